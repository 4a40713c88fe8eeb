/*
 * A PLAIN STAND-IN FOR THE CHANNEL SDK'S IMPLEMENTATION (sign-in and billing), which the vendor
 * ships as jars in the app's assets and which cannot be had, nor its servers. It implements the
 * SDK's own cn.uc.gamesdk.iface.Dispatcher and is found the way the code finds the vendor's
 * class: src/main/assets/ucgamesdk/config/init_rexproj_landscape.xml names the project "standin",
 * whose jars/entry.xml lists every command with this class as its entry (DexLoader loads it
 * through DexClassLoader, whose parent is the app's class loader).
 *
 * It signs in one test account (ucid 10001) whose session id TEST_SID the stand-in game server
 * accepts for packet 103 (GameServerStub.channelLogin). Pay and U-point charge always answer
 * unpaid: the user left the pay screen (-500), never success; it keeps no balance and makes no
 * order. Membership, friends and the user center answer "none" or "closed"; guest login and
 * binding fail. The float button, exit, zone and extend-data calls are only recorded.
 */
package stubs;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Dispatcher;

import java.util.ArrayList;
import java.util.List;

public class UcSdkStub extends Dispatcher {
	public static final String TEST_SID = "standin-sid-10001";
	static final int TEST_UCID = 10001;

	/** Every command invoked, in order. */
	public final List<Commands> calls = new ArrayList<Commands>();
	private boolean loggedIn;

	public Bundle invoke(Commands command, Bundle data, Activity activity, UCCallbackListener callback) {
		calls.add(command);
		Bundle result = new Bundle();
		result.putInt("status", 0);
		switch (command) {
		case InitSdk:
			callback.callback(0, "stand-in SDK ready");
			break;
		case Login:
			loggedIn = true;
			Bundle ucid = new Bundle();
			ucid.putInt("ucid", TEST_UCID);
			getSdkCallbackListener().callback(4, ucid);
			callback.callback(0, "stand-in login");
			break;
		case GetSid:
			if (loggedIn) {
				result.putString("sid", TEST_SID);
			} else {
				result.putInt("status", -11);
			}
			break;
		case Logout:
			loggedIn = false;
			Bundle status = new Bundle();
			status.putInt("status", 0);
			status.putString("msg", "logout");
			getSdkCallbackListener().callback(3, status);
			break;
		case Pay:
		case UPointCharge:
			callback.callback(-500, null);
			result.putInt("status", -2);
			break;
		case IsUCVip:
			callback.callback(-400, null);
			break;
		case GetUCVipInfo:
			callback.callback(-401, null);
			break;
		case GetUCZoneFriendList:
			callback.callback(-300, null);
			break;
		case EnterUserCenter:
		case EnterUI:
			callback.callback(-701, null);
			break;
		case LoginGuest:
		case BindGuest:
			callback.callback(-2, null);
			break;
		case ActivityCallback:
			activity.finish();
			break;
		default:
			break;
		}
		return result;
	}
}
