/*
 * Holds process-wide mutable state as plain statics shared across the SDK. It has a handler on the
 * main looper for posting UI work, the application context, game parameters, the current ucid and
 * orientation, and a general map and list. Readers and writers access the fields directly.
 */
package cn.uc.gamesdk.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.GameParamInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SharedState
{
  private static final String TAG = "SharedVars";
  /**
   * Built at class load from the main looper, so anything posted from any thread runs on the UI
   * thread.
   */
  public static Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Must be set before any AppEnvironment helper runs, because they dereference it directly.
   */
  public static Context mAppContext = null;
  public static GameParamInfo gameParamInfo = null;
  public static HashMap statTimes = new HashMap();
  public static ArrayList statFilters = new ArrayList();
  public static int ucid = 0;
  public static boolean majiaProject = false;
  public static UCOrientation orientation = UCOrientation.PORTRAIT;
  /** How the SDK is reached, written into log records; 0 as nothing sets it. */
  public static int accessType = 0;
  /** initSDK's doDangerousAction. */
  public static boolean enabled = false;
}
