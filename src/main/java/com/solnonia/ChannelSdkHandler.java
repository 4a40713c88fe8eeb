/*
 * Bridges the game and each channel's SDK through one shared handler that registers itself as a
 * session listener. Outgoing calls go to ChannelManager, and most are filtered or shaped by
 * GameConfig.channel. Incoming work takes a few paths. SDK events in onEvent either send auth or
 * save data to the server or start a session through initSession. Server replies in
 * handleServerData and handleServerLogin are checked against the local channel id, then passed
 * back to the SDK, or for zhidian they start the session. Exit requests run from showExitDialog
 * through ExitDialog to exitGame, which may show a forum prompt before the game quits.
 */
package com.solnonia;

import com.solnonia.config.Entity;
import com.solnonia.dispatch.ServerMessageHandler;
import com.solnonia.dispatch.handlers.LoadingManager;
import com.solnonia.session.Dialog;
import com.solnonia.session.GameSession;
import com.solnonia.session.SessionListener;
import com.solnonia.widget.TextLabel2;
import com.cyvolia.channel.ChannelEventListener;
import com.cyvolia.channel.ChannelManager;
import com.cyvolia.text.ChannelId;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.widget.SimpleWidget;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.PromptDialog;
import com.cyvolia.kvm.platform.Renderer;

public final class ChannelSdkHandler implements SessionListener, ChannelEventListener {

	/**
	 * Single shared handler created when the class loads; because the constructor registers with
	 * GameSession, every further instance would add another listener.
	 */
	public static final ChannelSdkHandler instance = new ChannelSdkHandler();

	/**
	 * Empty until a 360, C1wan360, YYwan or Baina login event sets it; other classes read it
	 * through getLoginExtra.
	 */
	private String loginExtra = "";					// 渠道特有的登录信息
	/**
	 * Carries state from an SDK event to a later server reply: zhidian's ReAuthCode stores the
	 * fuid under CHANNEL_LOGIN_DATA, and handleServerLogin reads it back.
	 */
	private IntMap channelHelper = new IntMap();
	/**
	 * Choosing result 0 calls exitGame, so channels with a forum prompt still get it after
	 * confirming.
	 */
	private final PromptDialog exitDialog = new ExitDialog(this, "系统提示", "确定退出游戏？", "确定", "取消");

	/**
	 * Forum prompts used by exitGame, this one for C1wan360 and C1wan and the next for downjoy;
	 * both quit after any answer, opening a URL first on result 0.
	 */
	private final PromptDialog forumDialog = new OfficialForumDialog(this, "系统提示", "是否进入官方论坛？", "是", "否");
	private final PromptDialog circleDialog = new CircleForumDialog(this, "系统提示", "是否进入当乐游戏论坛？", "是", "否");

	public ChannelSdkHandler() {
		GameSession.addListener(this);
	}

	/**
	 * 将触发事件传递给SDK处理
	 * 
	 * @param args 触发事件参数
	 */
	public static int invoke(Renderer renderer, Object... args) {
		// Unlike sendToSdk this passes the renderer, is not filtered by channel, and returns
		// whatever ChannelManager.invokeHandler returns.
		return ChannelManager.invokeHandler(renderer, args);
	}

	/**
	 * The pay type int is read on every channel, so the packet is consumed the same way
	 * everywhere; only the listed channels send it on as a "gopay" action.
	 */
	public static void onPayRequest(Packet data) {
		int payType = data.readInt();
		switch (GameConfig.channel) {
		case CHANNEL_ID_xiaomi:
		case CHANNEL_ID_baidu:
		case CHANNEL_ID_UC:
		case CHANNEL_ID_5Gwan:
		case CHANNEL_ID_91:
		case CHANNEL_ID_showmeng:
		case CHANNEL_ID_AnZhi:
		case CHANNEL_ID_gfan:
		case CHANNEL_ID_Sijiu_49:
		case CHANNEL_ID_Baina:
		case CHANNEL_ID_downjoy:
		case CHANNEL_ID_zhidian:
		case CHANNEL_ID_EGAME:
			ChannelManager.sendAction("gopay", payType);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the account name per channel. CMGE keeps it as is, 360 wraps it as qihu360 + name +
	 * qihu360, and any other channel prepends its id and an underscore, so id 12 with "abc" gives
	 * "12_abc".
	 */
	private static void initSession(String username) {
		switch (GameConfig.channel) {
		case CHANNEL_ID_CMGE:
			break;
		case CHANNEL_ID_360:
			username = "qihu360" + username + "qihu360";
			break;
		default:
			username = GameConfig.channel.id + "_" + username;
			break;
		}
		GameSession.userName = username;
		// The loop yields 0, 1, 12, 123, 1234, 12345, 123456, so the token stored is "123456" for
		// every account.
		int key = 0;
		for (int i = 0; i < 7; i++) {
			key = key * 10 + i;
		}
		GameSession.userToken = new Integer(key).toString();
		// reloadSave runs only after name and token are set, and the login screen is marked shown
		// before it is started.
		GameSession.reloadSave();
		GameSession.loginScreen.setShown(true);
		GameSession.loginScreen.start();
	}

	/**
	 * 命格渠道在角色满足条件时通知SDK
	 */
	public static void checkCmgeLogin() {
		// Only CMGE and CMGEH report; each call sends "cmgevuser" again while the current entity
		// exists with posX of at least 2, so repeated checks repeat the report.
		switch (GameConfig.channel) {
		case CHANNEL_ID_CMGE:
		case CHANNEL_ID_CMGEH:
			Entity mainChar = Entity.current();
			if (mainChar != null) {
				if (mainChar.posX >= 2) {
					instance.sendToSdk("cmgevuser");
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Reply layout is a success flag, then either channel id, a count and that many strings, or
	 * one message string. Only 360 and C1wan360 use the strings, passing plans[0] as "renewtoken",
	 * so the server must send at least one.
	 */
	public static void handleServerData(Packet data) {
		if (data.readBoolean()) {
			int channelId = data.readInt();
			int length = data.readInt();
			String[] plans = new String[length];
			for (int i = 0; i < plans.length; i++) {
				plans[i] = data.readString();
			}

			if (GameConfig.channel.id == channelId) {//避免出现服务器与客户端渠道ID不同步
				switch (GameConfig.channel) {
				case CHANNEL_ID_360:
				case CHANNEL_ID_C1wan360:
					ChannelManager.sendCall("renewtoken", plans[0]);
					break;
				default:
					break;
				}
			} else {
				// The mismatch is raised only after the whole packet has been read.
				throw new RuntimeException("服务器和客户端处理渠道数据有关渠道配置不一致！！！");
			}
		} else {
			String tip = data.readString();
			new Dialog().showMessage(tip);
			// After showing the server's message, the SDK is called with no arguments.
			ChannelManager.sendCall();
		}
	}

	/**
	 * The DEFAULT channel has no SDK to call, so calls are dropped there; all other channels pass
	 * them to ChannelManager.sendCall.
	 */
	public static void sendToSdk(Object... args) {
		switch (GameConfig.channel) {
		case CHANNEL_ID_DEFAULT:
			break;
		default:
			ChannelManager.sendCall(args);
			break;
		}
	}

	/**
	 * Same channel filter as sendToSdk, but delivered through sendAction.
	 */
	public static void reportToSdk(Object... args) {
		switch (GameConfig.channel) {
		case CHANNEL_ID_DEFAULT:
			break;
		default:
			ChannelManager.sendAction(args);
			break;
		}
	}

	/**
	 * Not filtered by channel, so this submits even on the DEFAULT channel.
	 */
	public static void sendSdkEvent(Object... args) {
		ChannelManager.sendSubmit(args);
	}

	public final String getLoginExtra() {
		return loginExtra;
	}

	/**
	 * 为部分渠道添加个人中心按钮
	 */
	public final void addUserCenterItem(SimpleWidget items) {
		// Only YYwan and zhidian get the user-center label; a hit on it goes to UserCenterAction.
		switch (GameConfig.channel) {
		case CHANNEL_ID_YYwan:
		case CHANNEL_ID_zhidian:
			TextLabel2 userCenterBtn = new TextLabel2("个人中心");
			userCenterBtn.setActionListener(new UserCenterAction(this));
			items.addChild(userCenterBtn);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理渠道SDK回调事件
	 */
	@Override
	public final void onEvent(Object... params) {
		// params[0] names the action, and later slots hold data whose layout differs by channel.
		// Each branch reads only its own slots, so an array shorter than a branch expects throws.
		// Unknown actions and channels are ignored.
		switch (GameConfig.channel) {
		case CHANNEL_ID_zhidian: {	
			Object action = params[0];
			if ("ReAuthCode".equals(action)) {
				String code = params[1].toString();
				String fuid = params[2].toString();
				// The server gets fuid and code joined by '&', so fuid 77 and code ab give
				// "77&ab". The fuid is kept so handleServerLogin can log in with it.
				String receiptData = fuid + "&" + code;
				ServerMessageHandler.sendTextRequest(GameConfig.channel.id, receiptData);
				channelHelper.put(StoreKeys.CHANNEL_LOGIN_DATA, new Object[] { fuid });
			}
		}
			break;		
		case CHANNEL_ID_360:
		case CHANNEL_ID_C1wan360: {
			Object action = params[0];
			if ("ReAuthCode".equals(action)) {
				String code = params[1].toString();
				ServerMessageHandler.sendTextRequest(GameConfig.channel.id, code);
			} else if ("login".equals(action)) {
				String account = params[1].toString();// ACCOUNT
				// Set before initSession, so the value is in place when the login screen starts.
				loginExtra = params[2].toString();// EXTRA
				initSession(account);
			} else if ("exit".equals(action)) {
				exitGame();
			}
		}
			break;
		case CHANNEL_ID_xiaomi: {
			Object action = params[0];
			if ("getlogindata".equals(action)) {
				String channelData = params[1].toString();
				String saveData = params[2].toString();
				ServerMessageHandler.sendTextRequest(GameConfig.channel.id, channelData + "&" + saveData);
			} else if ("login".equals(action)) {
				String account = params[1].toString();// ACCOUNT
				initSession(account);
			} else if ("exit".equals(action)) {
				exitGame();
			}
		}
			break;
		case CHANNEL_ID_baidu:
		case CHANNEL_ID_UC: {
			Object action = params[0];

			if ("getlogindata".equals(action)) {
				String saveData = params[1].toString();
				ServerMessageHandler.sendTextRequest(GameConfig.channel.id, saveData);
			} else if ("login".equals(action)) {
				String account = params[1].toString();// ACCOUNT
				System.err.println("用户名称 用以登录游戏的账户名称    " + account);
				initSession(account);
			} else if ("exit".equals(action)) {
				exitGame();
			}
		}
			break;
		case CHANNEL_ID_5Gwan: {
			Object action = params[0];
			if ("getlogindata".equals(action)) {
				String channelData = params[1].toString();
				String saveData = params[2].toString();
				ServerMessageHandler.sendTextRequest(GameConfig.channel.id, channelData + "&" + saveData);
			} else if ("login".equals(action)) {
				String account = params[1].toString();// ACCOUNT
				initSession(account);
			} else if ("exit".equals(action)) {
				exitGame();
			}
		}
			break;
		case CHANNEL_ID_91:
		case CHANNEL_ID_showmeng: {
			Object action = params[0];
			if ("getlogindata".equals(action)) {
				// For these channels slot 1 is the name and slot 2 the save data, sent as
				// name&saveData.
				String saveData = params[2].toString();
				String name = params[1].toString();
				ServerMessageHandler.sendTextRequest(GameConfig.channel.id, name + "&" + saveData);
			} else if ("login".equals(action)) {
				String account = params[1].toString();// ACCOUNT
				initSession(account);
			} else if ("exit".equals(action)) {
				exitGame();
			}
		}
			break;
		case CHANNEL_ID_AnZhi:
		case CHANNEL_ID_gfan:
		case CHANNEL_ID_Sijiu_49:
		case CHANNEL_ID_CMGE:
		case CHANNEL_ID_CMGEH: {
			Object action = params[0];
			if ("getlogindata".equals(action)) {
				// These channels send an empty string as request text, leaving the channel id as
				// the only data.
				String name = "";
				ServerMessageHandler.sendTextRequest(GameConfig.channel.id, name);
			} else if ("login".equals(action)) {
				String account = params[1].toString();
				initSession(account);
			} else if ("exit".equals(action)) {
				exitGame();
			}
		}
			break;
		
		case CHANNEL_ID_C1wan: {
			Object action = params[0];
			if ("login".equals(action)) {
				String token = params[1].toString();
				String channel = params[2].toString();
				String nickname = params[3].toString();
				// C1wan logs in with the nickname from slot 3 as the account name.
				initSession(nickname);
			} else if ("exit".equals(action)) {

			}
		}
			break;
		case CHANNEL_ID_YYwan: {
			Object action = params[0];
			if ("login".equals(action)) {
				String account = params[1].toString();
				String extra = params[2].toString();
				loginExtra = account + "&" + extra;
				initSession(account);
			} else if ("exit".equals(action)) {
				exitGame();
			}
		}
			break;
		case CHANNEL_ID_Baina: {
            Object action = params[0];
            if ("getlogindata".equals(action)) {
                String name = "";
                ServerMessageHandler.sendTextRequest(GameConfig.channel.id, name);
            } else if ("login".equals(action)) {
                String loginName = params[1].toString();
                String loginToken = params[2].toString();
                String extra = params[3].toString();
                // Baina stores extra&loginName as the extra data and logs in with the token from
                // slot 2, not the name.
                loginExtra = extra + "&" + loginName;
                initSession(loginToken);
            } else if ("exit".equals(action)) {
                exitGame();
            }
            break;
		}
      	  case CHANNEL_ID_downjoy:{
              Object action = params[0];
              if ("ReAuthCode".equals(action)) {
                  String code = params[1].toString();
                  ServerMessageHandler.sendTextRequest(GameConfig.channel.id, code);
              } else if ("login".equals(action)) {
                  initSession(params[1].toString());
              } else if ("exit".equals(action)) {
                  exitGame();
              }
              break;
          }

		default:
			break;
		}
	}

	/**
	 * 处理服务器返回的登录数据
	 */
	public final void handleServerLogin(Packet data) {
		// Same packet layout as handleServerData. Branches index plans directly, so the server
		// must send at least as many strings as a branch reads: three for 360, two for AnZhi,
		// Sijiu_49 and Baina, and one for baidu, UC, CMGE and downjoy.
		if (data.readBoolean()) {
			int channelId = data.readInt();
			int length = data.readInt();
			String[] plans = new String[length];
			for (int i = 0; i < plans.length; i++) {
				plans[i] = data.readString();
			}

			if (GameConfig.channel.id == channelId) {//避免出现服务器与客户端渠道ID不同步
				Object[] loginData = null;
				switch (GameConfig.channel) {
				case CHANNEL_ID_360:
				case CHANNEL_ID_C1wan360:
					ChannelManager.sendCall("retoken", plans[0], plans[1], plans[2]);
					break;
				case CHANNEL_ID_xiaomi:
				case CHANNEL_ID_5Gwan:
				case CHANNEL_ID_91:
				case CHANNEL_ID_showmeng:
				case CHANNEL_ID_gfan:
					ChannelManager.sendCall("getl_lKey");
					break;
				case CHANNEL_ID_baidu:
				case CHANNEL_ID_UC:

					String luid = plans[0];
					ChannelManager.sendCall("getl_lKey", luid);
					System.err.println("登陆_正式进入登录    "+plans[0]);
					break;
				case CHANNEL_ID_AnZhi:
				case CHANNEL_ID_Sijiu_49:
					ChannelManager.sendCall("getl_lKey", plans[0], plans[1]);
					break;
				case CHANNEL_ID_CMGE:
				case CHANNEL_ID_CMGEH:
					// luid was declared in the baidu case; switch cases share one scope, so it is
					// only reassigned here.
					luid = plans[0];
					ChannelManager.sendCall("getl_lKey", luid);
					break;
				case CHANNEL_ID_zhidian:
					// Needs zhidian's ReAuthCode event to have stored the fuid first; the session
					// starts with that fuid, not with the server's strings.
					loginData = (Object[]) channelHelper.get(StoreKeys.CHANNEL_LOGIN_DATA);
					luid = loginData[0].toString();
					initSession(luid);										
					break;
				case CHANNEL_ID_Baina:
                    luid = plans[0];
                    ChannelManager.sendCall("getl_lKey", luid, plans[1]);	
                    break;
				case CHANNEL_ID_downjoy:
					ChannelManager.sendCall("getl_lKey", plans[0]);
					break;
				default:
					break;
				}
			} else {
				throw new RuntimeException("服务器和客户端处理渠道数据有关渠道配置不一致！！！");
			}
		} else {
			String tip = data.readString();
			new Dialog().showMessage(tip);
			// On failure the server's message is shown and the SDK is sent "gologin".
			ChannelManager.sendCall("gologin");
		}
	}

	@Override
	public final void onNotify(Object... params) {
		// For the listed channels a "getorderid" action makes LoadingManager send a buy request
		// tagged with the channel id; other actions are only logged.
		System.err.println("callBackPayment " + GameConfig.channel.label);
		switch (GameConfig.channel) {
		case CHANNEL_ID_xiaomi:
		case CHANNEL_ID_baidu:
		case CHANNEL_ID_UC:
		case CHANNEL_ID_5Gwan:
		case CHANNEL_ID_91:
		case CHANNEL_ID_showmeng:
		case CHANNEL_ID_AnZhi:
		case CHANNEL_ID_gfan:
		case CHANNEL_ID_Sijiu_49:
		case CHANNEL_ID_Baina:
           case CHANNEL_ID_downjoy:
		case CHANNEL_ID_zhidian:
		case CHANNEL_ID_EGAME:
			Object action = params[0];
			System.err.println("callBackPayment " + action);
			if ("getorderid".equals(action)) {
				LoadingManager.sendBuy(GameConfig.channel.id);
			}
			break;
		default:
			break;
		}
	}

	public final void showExitDialog() {
		// ChannelId 91 gets no confirmation dialog.
		if (GameConfig.channel != ChannelId.CHANNEL_ID_91) {
			Platform.showDialog(exitDialog);
		}
	}

	/**
	 * 退出游戏
	 */
	public final void exitGame() {
		// Channels with a forum prompt leave the exit to that dialog's onResult, which quits after
		// either answer; all others quit at once.
		switch (GameConfig.channel) {
		case CHANNEL_ID_C1wan360:
		case CHANNEL_ID_C1wan:
			Platform.showDialog(forumDialog);
			break;
		case CHANNEL_ID_downjoy:
			Platform.showDialog(circleDialog);			
			break;
		default:
			Platform.exit();
			break;
		}
	}

	@Override
	public final void onSessionStop() {// 隐藏悬浮球
		sendToSdk("showicon", "false");
	}

	@Override
	public final void onSessionStart() {// 隐藏悬浮球
		// Start sends the same call as stop, so neither session event turns the floating icon on.
		sendToSdk("showicon", "false");
	}

	// Other spellings callers use

	/**
	 * Forwards a key/value setting to the channel SDK, e.g. "showicon" for the floating icon.
	 */
	public final void setProperty(String key, String value) {
		sendToSdk(key, value);
	}

	/**
	 * Both remaining methods are aliases of checkCmgeLogin and report only on CMGE channels.
	 */
	public final void checkChannelLogin() {
		checkCmgeLogin();
	}

	public final void checkLogin() {
		checkCmgeLogin();
	}
}
