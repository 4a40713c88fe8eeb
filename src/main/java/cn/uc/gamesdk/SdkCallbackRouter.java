/*
 * Receives numbered requests from the loaded SDK code and routes them to the game's registered
 * handlers. A request can be a status message for the callback listener, an intent that launches
 * SdkActivity, a game-account login, a guest bind, or a ucid update. Replies come back in a Bundle
 * that stays empty unless the request expects an answer. One lazily created instance holds the
 * context and handlers, and the game must set each one before the matching request arrives.
 */
package cn.uc.gamesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.support.SharedState;

public class SdkCallbackRouter
  implements SdkCallbackListener
{
  private static SdkCallbackRouter instance = null;
  private UCCallbackListener callbackListener;
  private IGameUserLogin loginHandler;
  private IUCBindGuest bindGuestHandler;
  private Context context = null;

  /**
   * Created on first use; every caller then shares the same handlers and context.
   */
  public static SdkCallbackRouter getInstance()
  {
    if (instance == null)
      instance = new SdkCallbackRouter();
    return instance;
  }

  /**
   * Request codes: 3 status callback, 0 start activity, 1 login, 2 bind guest, 4 store ucid. Any
   * other code returns an empty bundle.
   */
  public Bundle handleMessage(int whatToDo, Bundle params)
  {
    Bundle result = new Bundle();
    switch (whatToDo)
    {
    case 3:
      int status = params.getInt("status");
      String msg = params.getString("msg");
      // setCallbackListener must have run first; otherwise this call fails with
      // NullPointerException.
      getCallbackListener().callback(status, msg);
      break;
    case 0:
      Intent intent = (Intent)params.getParcelable("intent");
      if (intent != null) {
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is required when the context used to start
        // the activity is not an Activity.
        intent.addFlags(268435456);
        // Any component named in the incoming intent is replaced by SdkActivity; only its action,
        // data and extras carry over.
        intent.setClass(context, SdkActivity.class);
        context.startActivity(intent);
      }
      break;
    case 1:
      if (loginHandler != null) {
        String gameAccount = params.getString("gameAccount");
        String password = params.getString("password");

        GameUserLoginResult loginResultObj = loginHandler.process(gameAccount, password);
        int loginResult = loginResultObj.getLoginResult();
        String sid = loginResultObj.getSid();
        result.putInt("loginResult", loginResult);
        result.putString("sid", sid);
      } else {
        result.putInt("loginResult", -203);
        result.putString("sid", ""); } break;
    case 2:
      if (bindGuestHandler != null) {
        String guestSid = params.getString("sid");
        UCBindGuestResult bindResult = bindGuestHandler.bind(guestSid);
        Boolean isSuccess = bindResult.isSuccess();
        // Reuses the msg variable declared under case 3, because all cases share one switch scope.
        msg = bindResult.getMsg();
        result.putBoolean("isSuccess", isSuccess);
        result.putString("msg", msg);
      } else {
        result.putBoolean("isSuccess", false);
        result.putString("msg", "没有对应的绑定操作，请退出重置");
      }break;
    case 4:
      // Stored in the shared static so that other code reads the current ucid from SharedState.
      SharedState.ucid = params.getInt("ucid");

      break;
    }
    return result;
  }

  public SdkCallbackRouter setContext(Context context) {
    this.context = context;
    // Returns the static instance rather than this; the two are the same object only when this was
    // obtained from getInstance.
    return instance;
  }

  public void setLoginHandler(IGameUserLogin paramIGameUserLogin) {
    loginHandler = paramIGameUserLogin;
  }

  public void setBindGuestHandler(IUCBindGuest paramIBindGuest) {
    bindGuestHandler = paramIBindGuest;
  }

  public void setCallbackListener(UCCallbackListener callbackListener) {
    this.callbackListener = callbackListener;
  }

  public UCCallbackListener getCallbackListener() {
    return callbackListener;
  }

  /**
   * Entry point for SdkCallbackListener; data must be a Bundle or the cast throws.
   */
  public Object callback(int whatToDo, Object data) {
    return handleMessage(whatToDo, (Bundle)data);
  }
}
