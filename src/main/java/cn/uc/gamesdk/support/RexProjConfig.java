/*
 * Picks and reads the SDK's project XML from assets. The base asset depends on the orientation in
 * SdkConfig, which applyOrientation derives from SharedState.orientation, so it should run before
 * readProjectName. An optional suffix from SdkConfig selects a variant file when that asset
 * exists. readProjectName parses the chosen file with a pull parser and returns the first
 * attribute of the first "project" element.
 */
package cn.uc.gamesdk.support;

import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.config.SdkConfig;
import cn.uc.gamesdk.io.StreamUtil;
import cn.uc.gamesdk.io.StringUtil;
import cn.uc.gamesdk.log.SdkLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RexProjConfig
{
  private static final String TAG = "UIRexConf";
  private static final String PROJECT_TAG = "project";
  private static final String DEFAULT_CONFIG_PATH = "ucgamesdk/config/init_rexproj.xml";
  private static final String LANDSCAPE_CONFIG_PATH = "ucgamesdk/config/init_rexproj_landscape.xml";

  public static String readProjectName()
  {
    String projectName = null;
    InputStream is = null;
    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setValidating(false);
      XmlPullParser parser = factory.newPullParser();
      is = AppEnvironment.openAsset(resolveConfigPath());
      parser.setInput(is, null);

      while (true)
      {
        // Event 1 is END_DOCUMENT and 2 is START_TAG. The loop stops at the first project tag or
        // at the end of the file, leaving null when no project tag exists.
        int eventType = parser.next();

        if (eventType == 1) {
          break;
        }
        if ((eventType == 2) && ("project".equals(parser.getName()))) {
          // Index 0 takes the first attribute, whatever its name.
          projectName = parser.getAttributeValue(0);
          break;
        }
      }
    }
    catch (XmlPullParserException e) {
      // Parse and I/O errors are logged and leave the result null.
      SdkLog.logError("UIRexConf", "getAssetsRexProj", "INNER", "读取init_rexproj.xml文件错误", e, 2, LogConfig.DEFAULT);
    }
    catch (IOException e)
    {
      SdkLog.logError("UIRexConf", "getAssetsRexProj", "INNER", "读取init_rexproj.xml文件错误", e, 2, LogConfig.DEFAULT);
    }
    finally {
      StreamUtil.closeQuietly(is);
    }
    return projectName;
  }

  public static String buildUiPath(String pagePath) {
    // Example: buildUiPath("login.html") yields "ucgamesdk/ui/login.html", since File.separator is
    // "/" on Android.
    return "ucgamesdk" + File.separator + "ui" + File.separator + pagePath;
  }

  public static void applyOrientation() {
    // Ordinals are compared, so every orientation other than LANDSCAPE maps to "P".
    String orientation = UCOrientation.LANDSCAPE.ordinal() == SharedState.orientation.ordinal() ? "L" : "P";

    SdkConfig.setOrientation(orientation);
  }
  private static String getConfigPath() {
    return AppEnvironment.isLandscape() ? "ucgamesdk/config/init_rexproj_landscape.xml" : "ucgamesdk/config/init_rexproj.xml";
  }
  // Prefers the suffixed asset when it exists, otherwise falls back to the base path
  private static String resolveConfigPath() {
    InputStream is = null;
    String base = getConfigPath();
    // Example: suffix "x" in portrait gives "ucgamesdk/config/init_rexproj.xml.x" if that asset
    // opens, otherwise the base path.
    String extension = SdkConfig.getConfigSuffix();
    String chosen = base;
    if (!StringUtil.isEmpty(extension))
    {
      chosen = base + "." + extension;
      // The asset is opened only to test that it exists and is closed right away in finally.
      try {
        is = AppEnvironment.openAsset(chosen);
      } catch (IOException ioe) {
        SdkLog.logDebugMessage("UIRexConf", "getInitRexProjXmlPath", "读取资源配置文件失败，asset path=" + chosen);
        chosen = base;
      }
      finally {
        StreamUtil.closeQuietly(is);
      }
    }

    SdkLog.logDebugMessage("UIRexConf", "getInitRexProjXmlPath", "读取资源配置文件路径，asset path=" + chosen);
    return chosen;
  }
}
