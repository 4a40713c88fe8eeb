/*
 * Bridges the Android activity lifecycle and input to an engine that subclasses supply through the
 * abstract hooks. onCreate stores the device id in Platform, then calls initEngine before
 * initResources, and ends the process if either throws. onPause and onResume forward to
 * pauseEngine and resumeEngine after the superclass call. Touches are converted from screen pixels
 * to game coordinates using the offset and scale held by GameSurfaceView, then passed to
 * Platform's callback. Key code 4 is answered on release, either by stopping the game view or by
 * calling handleBack.
 */
package com.cyvolia.kvm.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;

public abstract class App
  extends Activity
{
  PowerManager.WakeLock wakeLock = null;
  boolean running = false;
  
  public abstract void initEngine();
  
  public abstract void initResources();
  
  public abstract void pauseEngine();
  
  public abstract void resumeEngine();
  
  public abstract void cleanup();
  
  public abstract void handleBack();
  
  public abstract void destroyEngine();
  
  public abstract void gc();
  
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // An exception here leaves the engine half built, so the activity finishes and System.exit(0)
    // ends the process; the log after this block is reached only when both init steps succeeded.
    try
    {
      Platform.versionName = ((TelephonyManager)getSystemService("phone")).getDeviceId();
      getWindow().setFlags(128, 128);
      initEngine();
      initResources();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      com.cyvolia.kvm.platform.KnightLog.log("初始化失败");
      finish();
      System.exit(0);
    }
    com.cyvolia.kvm.platform.KnightLog.log("xxxxxxxxxxxxxxxxxxxxxxxxxxxx onCreate");
  }
  
  public final void installApk(String paramString)
  {
    // Asks the system to open the file at the given path with the package-archive MIME type
    // through a VIEW intent.
    Intent localIntent = new Intent("android.intent.action.VIEW");
    localIntent.setFlags(268435456);
    localIntent.setDataAndType(Uri.fromFile(new File(paramString)), "application/vnd.android.package-archive");
    super.startActivity(localIntent);
  }
  
  public void onDestroy()
  {
    com.cyvolia.kvm.platform.KnightLog.log("xxxxxxxxxxxxxxxxxxxxxxxxxxxx onDestroy");
    super.onDestroy();
    // Killing the process after super.onDestroy means static state in Platform, FileStorage and
    // GameSurfaceView does not carry into the next launch.
    Process.killProcess(Process.myPid());
  }
  
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key down for code 4 is consumed so the default handling does not run; the action happens on
    // key up instead.
    if (paramInt == 4) {
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
  
  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    if (paramInt == 4)
    {
      // If the game view reports ready, a stop is posted to it; otherwise the subclass decides
      // through handleBack. Both paths return true.
      if (Platform.getGameView().isReady()) {
        GameSurfaceView.postStop();
      } else {
        handleBack();
      }
    }
    else {
      return super.onKeyUp(paramInt, paramKeyEvent);
    }
    return true;
  }
  
  public void onPause()
  {
      com.cyvolia.kvm.platform.KnightLog.log("xxxxxxxxxxxxxxxxxxxxxxxxxxxx onPause");
      super.onPause();
      pauseEngine();
  }
  
  public void onResume()
  {
      com.cyvolia.kvm.platform.KnightLog.log("xxxxxxxxxxxxxxxxxxxxxxxxxxxx onResume");
      super.onResume();
      resumeEngine();
  }
  
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // Each branch maps screen pixels to game space as (x - offsetX) / scale, truncated to int;
    // with offsetX 40, offsetY 0 and scale 2, a touch at (240, 100) becomes (100, 50). Action 0
    // reports down, 2 move and 1 up, any other action is only logged, and every event returns
    // true.
    if (paramMotionEvent.getAction() == 0)
    {
      int i = (int)paramMotionEvent.getX();
      int i2 = (int)paramMotionEvent.getY();
      int gameX = (int)((i - com.cyvolia.kvm.platform.GameSurfaceView.offsetX) / com.cyvolia.kvm.platform.GameSurfaceView.scale);
      int gameY = (int)((i2 - com.cyvolia.kvm.platform.GameSurfaceView.offsetY) / com.cyvolia.kvm.platform.GameSurfaceView.scale);
      Platform.getCallback().onTouchDown(gameX, gameY);
    }
    else
    {
      if (paramMotionEvent.getAction() == 2)
      {
        int i = (int)paramMotionEvent.getX();
        int i2 = (int)paramMotionEvent.getY();
        int gameX = (int)((i - com.cyvolia.kvm.platform.GameSurfaceView.offsetX) / com.cyvolia.kvm.platform.GameSurfaceView.scale);
        int gameY = (int)((i2 - com.cyvolia.kvm.platform.GameSurfaceView.offsetY) / com.cyvolia.kvm.platform.GameSurfaceView.scale);
        Platform.getCallback().onTouchMove(gameX, gameY);
      }
      else if (paramMotionEvent.getAction() == 1)
      {
        int i = (int)paramMotionEvent.getX();
        int i2 = (int)paramMotionEvent.getY();
        int gameX = (int)((i - com.cyvolia.kvm.platform.GameSurfaceView.offsetX) / com.cyvolia.kvm.platform.GameSurfaceView.scale);
        int gameY = (int)((i2 - com.cyvolia.kvm.platform.GameSurfaceView.offsetY) / com.cyvolia.kvm.platform.GameSurfaceView.scale);
        Platform.getCallback().onTouchUp(gameX, gameY);
      }
      else
      {
        com.cyvolia.kvm.platform.KnightLog.log(paramMotionEvent.toString());
      }
    }
    return true;
  }
  
  public abstract void onFrame(long paramLong);
}
