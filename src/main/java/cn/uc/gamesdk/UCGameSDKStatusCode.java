/*
 * Defines the integer codes passed to callbacks. 0 means success and every other code is negative,
 * grouped by feature in hundreds: init -100, login -2xx, friends -300, VIP -4xx, pay -500, login
 * exit -600, SDK open and close -70x, guest and account -80x, bind -900.
 */
package cn.uc.gamesdk;

public class UCGameSDKStatusCode
{
  public static final int SUCCESS = 0;
  public static final int FAIL = -2;
  public static final int NO_INIT = -10;
  public static final int NO_LOGIN = -11;
  public static final int NO_NETWORK = -12;
  public static final int INIT_FAIL = -100;
  public static final int LOGIN_FAIL = -200;
  public static final int LOGIN_GAME_USER_AUTH_FAIL = -201;
  /**
   * Same value as LOGIN_GAME_USER_AUTH_FAIL, so a receiver cannot tell these two apart by code
   * alone.
   */
  public static final int LOGIN_ALPHA_CODE_MISSING = -201;
  public static final int LOGIN_GAME_USER_NETWORK_FAIL = -202;
  /**
   * SdkCallbackRouter also replies with this value as loginResult when no login handler is
   * registered.
   */
  public static final int LOGIN_GAME_USER_OTHER_FAIL = -203;
  public static final int LOGIN_EXIT = -600;
  public static final int PAY_USER_EXIT = -500;
  public static final int VIP_FAIL = -400;
  public static final int VIPINFO_FAIL = -401;
  public static final int BIND_EXIT = -900;
  public static final int GUEST = -800;
  public static final int UC_ACCOUNT = -801;
  public static final int GETFRINDS_FAIL = -300;
  public static final int SDK_OPEN = -700;
  public static final int SDK_CLOSE = -701;
}
