/*
 * The SDK's commands: the keys of DexLoader's command map and the first argument of every
 * IDispatcher.invoke. entry.xml names them in its jarApi tags.
 */
package cn.uc.gamesdk.iface;

public enum Commands {
	InitSdk, Login, LoginGuest, BindGuest, GetSid, Logout, Pay, UPointCharge, CreateFloatButton,
	ShowFloatButton, DestroyFloatButton, EnterUI, EnterUserCenter, ExitSdk, GetUCVipInfo, IsUCVip,
	GetUCZoneFriendList, NotifyZone, SubmitExtendData, ActivityCallback;

	/** The command of a jarApi name, or null for a name that is none. */
	public static Commands getCommand(String name) {
		for (Commands command : values()) {
			if (command.name().equals(name)) {
				return command;
			}
		}
		return null;
	}
}
