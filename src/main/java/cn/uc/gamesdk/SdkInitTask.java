/*
 * Runs the setup step of SDK initialization. It initializes DexLoader with the context and asks it
 * to create dispatchers. On success it packs the game parameters, debug flag, orientation, login
 * UI choice and log level into a Bundle and posts a task carrying that bundle to the main thread.
 * On failure it posts a different task instead, so either outcome reaches the main thread only
 * through SharedState.mainHandler.
 */
package cn.uc.gamesdk;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.loader.DexLoader;
import cn.uc.gamesdk.support.SharedState;

class SdkInitTask
  implements Runnable
{
  final UCGameSDK owner;
  final Context context;
  final GameParamInfo info;
  final boolean debugMode;
  final UCLogLevel level;
  final UCCallbackListener listener;

  SdkInitTask(UCGameSDK paramUCGameSDK, Context paramContext, GameParamInfo paramGameParamInfo, boolean paramBoolean, UCLogLevel paramUCLogLevel, UCCallbackListener paramUCCallbackListener)
  {
    owner = paramUCGameSDK;
    context = paramContext;
    info = paramGameParamInfo;
    debugMode = paramBoolean;
    level = paramUCLogLevel;
    listener = paramUCCallbackListener;
  }

  public void run()
  {
    // A null result from createDispatchers is the only failure checked; any non-null result counts
    // as success.
    if (DexLoader.getInstance().init(context).createDispatchers() != null)
    {
      // SdkCallbackRouter uses this context when it starts SdkActivity, so it is set before any
      // request can arrive.
      SdkCallbackRouter.getInstance().setContext(context);
      Bundle bundle = new Bundle();
      info.setDebugConfig(UCGameSDK.debugConfig);
      bundle.putBundle("gameParam", info.toBundleObject());
      bundle.putBoolean("debugMode", debugMode);
      // Enums travel as ordinals, so the receiver must map them back with the same constant order;
      // reordering an enum changes what is sent.
      bundle.putInt("orientation", UCGameSDK.mOrientation.ordinal());
      bundle.putInt("loginUISwitchByCp", owner.loginFaceType.ordinal());
      // A log level already stored on the owner wins; the level passed in is used only when
      // owner.ucLogLevel is null.
      if (owner.ucLogLevel == null) {
        bundle.putInt("logLevel", level.ordinal());
      } else {
        bundle.putInt("logLevel", owner.ucLogLevel.ordinal());
      }
      SharedState.mainHandler.post(new SdkInitDispatchTask(this, bundle));
    }
    else
    {
      SharedState.mainHandler.post(new SdkInitFailTask(this));
    }
  }
}
