/*
 * Provides static helpers over the application context held in SharedState. They cover asset
 * reading, drawable loading, toasts, free-storage checks, orientation checks and foreground
 * checks. Every method reads SharedState.mAppContext, so that field must be set first. Toasts are
 * posted to SharedState.mainHandler, so callers may be on any thread.
 */
package cn.uc.gamesdk.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.widget.Toast;

import cn.uc.gamesdk.config.SdkConfig;
import cn.uc.gamesdk.io.StreamUtil;
import cn.uc.gamesdk.io.StringUtil;
import cn.uc.gamesdk.log.SdkLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AppEnvironment
{
  private static final String TAG = "UCApplication";

  public static AssetManager getAssetManager()
  {
    return SharedState.mAppContext.getAssets();
  }

  public static void showToast(final String txt)
  {
    // Toasts must be shown from a looper thread; posting lets showToast be called from background
    // threads.
    SharedState.mainHandler.post(new Runnable() {
      public final void run() {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(SharedState.mAppContext, txt, 1).show();
      }
    });
  }

  public static boolean hasFreeStorage(int paramInt) {
    // The comparison is strict: with exactly 10.0 MB free, hasFreeStorage(10) returns false.
    return getAvailableStorageMb() > paramInt;
  }

  public static Context getContext() {
    return SharedState.mAppContext;
  }

  public static Drawable loadAssetDrawable(String assetPath) {
    BitmapDrawable localObject = null;
    InputStream is = null;
    // Returns null when the asset cannot be opened or decoded; the error is logged at debug level
    // only.
    try {
      is = SharedState.mAppContext.getAssets().open(assetPath);
      localObject = new BitmapDrawable(is);
      is.close();
    } catch (IOException e) {
      SdkLog.logDebug("UCApplication", "getAssetDrawable", "", e);
    } finally {
      // closeQuietly also runs after the explicit close on the success path, so the stream is
      // closed on every exit.
      StreamUtil.closeQuietly(is);
    }
    return localObject;
  }

  public static InputStream openAsset(String assetPath) throws IOException {
    return SharedState.mAppContext.getAssets().open(assetPath);
  }

  public static boolean isLandscape() {
    // SdkConfig's orientation is "L" or "P" as written by RexProjConfig.applyOrientation; anything
    // other than "L" counts as portrait.
    return "L".equals(SdkConfig.getOrientation());
  }

  // Free space of the app's files directory, in MB
  public static double getAvailableStorageMb()
  {
    String path = SharedState.mAppContext.getFilesDir().getPath();
    StatFs localStatFs = new StatFs(path);
    long blockSize = localStatFs.getBlockSize();
    long freeCount = localStatFs.getAvailableBlocks();
    // Example: 2,560 available blocks of 4,096 bytes give 10,485,760 bytes, which divided by
    // 1,048,576 is 10.0 MB.
    double freeMb = freeCount * blockSize / 1048576.0D;
    return freeMb;
  }

  public static String readAssetText(String filePath) {
    InputStream is = null;
    String result = "";
    try {
      is = openAsset(filePath);
      // The buffer is sized from available() before reading; bytes are decoded with the platform
      // default charset, and an IOException leaves the empty-string result.
      byte[] buffer = new byte[is.available()];
      int total = 0;
      int n;
      while (total < buffer.length && (n = is.read(buffer, total, buffer.length - total)) != -1) {
        total += n;
      }
      result = new String(buffer, 0, total);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      StreamUtil.closeQuietly(is);
    }
    return result;
  }

  /**
   * Finds a manifest activity by exact name. Returns null for an empty name, a name not in the
   * manifest, or a failed package lookup.
   */
  public static ActivityInfo findActivityInfo(String activityName)
  {
    ActivityInfo result = null;
    if (!StringUtil.isEmpty(activityName))
    {
      PackageManager pkgManager = SharedState.mAppContext.getPackageManager();
      String packageName = SharedState.mAppContext.getApplicationInfo().packageName;
      try {
        // Flag 1 is PackageManager.GET_ACTIVITIES; without it the activities array is not filled
        // in.
        PackageInfo pkgInfo = pkgManager.getPackageInfo(packageName, 1);

        for (ActivityInfo actInfo : pkgInfo.activities) {
          // Prints every activity checked, up to and including the match.
          System.out.println("Activity name = " + actInfo.name + ", screenOrientation = " + actInfo.screenOrientation);

          if (activityName.equals(actInfo.name)) {
            result = actInfo;
            break;
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Returns true if any of up to 100 running tasks has its base activity in this package, so a
   * task in the background still counts. isAppOnTop checks only the frontmost task.
   */
  public static boolean isAppInForeground()
  {
    boolean result = false;
    String ucPackageName = SharedState.mAppContext.getPackageName();
    ActivityManager am = (ActivityManager)SharedState.mAppContext.getSystemService("activity");

    for (ActivityManager.RunningTaskInfo taskInfo : am.getRunningTasks(100)) {
      if (taskInfo.baseActivity.getPackageName().equals(ucPackageName)) {
        result = true;
        break;
      }
    }

    return result;
  }

  public static Drawable loadDrawableByName(String paramString) {
    Context localContext = SharedState.mAppContext;
    ApplicationInfo localApplicationInfo = localContext.getApplicationInfo();
    // getIdentifier returns 0 when no drawable of that name exists in the app package; that case
    // returns null.
    int resId = localContext.getResources().getIdentifier(paramString, "drawable", localApplicationInfo.packageName);

    if (resId == 0) {
      System.out.println("resId ----------------- 00000");
      return null;
    }
    return localContext.getResources().getDrawable(resId);
  }

  public static boolean isAppOnTop() {
    ActivityManager am = (ActivityManager)SharedState.mAppContext.getSystemService("activity");
    // Fetches only the most recent task; the method is true only when that task's base activity
    // belongs to this package.
    List taskInfoLst = am.getRunningTasks(1);

    if ((taskInfoLst.size() > 0) && 
      (((ActivityManager.RunningTaskInfo)taskInfoLst.get(0)).baseActivity.getPackageName().equals(SharedState.mAppContext.getPackageName())))
    {
      return true;
    }

    return false;
  }
}
