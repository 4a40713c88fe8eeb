/*
 * Callback that receives an integer status and an extra object, and returns an object.
 */
package cn.uc.gamesdk.iface.Listener;

public interface SdkCallbackListener {
	Object callback(int status, Object extJson);
}
