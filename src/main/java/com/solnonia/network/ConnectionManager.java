/*
 * Base connection handler whose subclasses supply onRelogin and onRetry, which the dialog
 * callbacks call. The constructor builds one socket connection and most of the error dialogs once,
 * each wired to a callback that holds this manager and, for the retry dialogs, the mode. onError
 * picks a dialog by error kind, and isShowing checks stop an open dialog from being shown again.
 * sendOrConnect sends at once when connected, or else starts a ConnectThread that connects and
 * then sends.
 */
package com.solnonia.network;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.solnonia.session.GameSession;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.net.SocketConnection;
import com.cyvolia.kvm.engine.net.ConnectionListener;
import com.cyvolia.kvm.engine.net.Message2;
import com.cyvolia.kvm.platform.Platform;

public abstract class ConnectionManager implements ConnectionListener {
    private Dialog errorCodeDialog = null;
    private Dialog disconnectDialog = null;
    private Dialog networkErrorDialog = null;
    private Dialog serverErrorDialog = null;
    private Dialog timeoutDialog = null;
    private Dialog connectFailDialog = null;
    SocketConnection connection = null;
    private String serverAddress = null;
    String sessionInfo = null;
    int retryCount = 0;
    private Dialog reconnectDialog = null;
    private DialogCallback reloginListener = null;

    public abstract void onRelogin();

    public abstract void onRetry();

    /**
     * Mode 1 picks one cancel label and every other mode picks another. The mode is also passed to
     * the retry callbacks, where 0 makes their cancel button exit the app.
     */
    public ConnectionManager(int mode, String address) {
        String cancelLabel;
        if (mode == 1) {
            cancelLabel = "\u53d6\u6d88";
        } else {
            cancelLabel = "\u9000\u51fa\u6e38\u620f";
        }
        this.serverAddress = address;
        this.connection = new SocketConnection(address);
        this.disconnectDialog = Dialog.createModal();
        this.disconnectDialog.showThreeButtons("\u7f51\u7edc\u5f02\u5e38\uff0c\u4e0e\u670d\u52a1\u5668\u65ad\u5f00\uff0c\u5f02\u5e38\u7801=2", "\u91cd\u65b0\u767b\u5f55", "\u9000\u51fa\u6e38\u620f", new ServerDisconnectCallback(this));
        this.networkErrorDialog = Dialog.createModal();
        this.networkErrorDialog.showFourButtons("\u7f51\u7edc\u5f02\u5e38\uff0c\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u8bbe\u5907\u662f\u5426\u662f\u8054\u7f51\u72b6\u6001!", "\u8bbe\u7f6e\u7f51\u7edc", "\u91cd\u8bd5\u8fde\u63a5", cancelLabel, new NetworkSettingsCallback(this, mode));
        this.serverErrorDialog = Dialog.createModal();
        this.serverErrorDialog.showThreeButtons("\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002", "\u91cd\u8bd5\u8fde\u63a5", cancelLabel, new ServerRetryCallback(this, mode));
        this.timeoutDialog = Dialog.createModal();
        this.timeoutDialog.showThreeButtons("\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u7f51\u7edc\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!", "\u91cd\u8bd5\u8fde\u63a5", cancelLabel, new TimeoutRetryCallback(this, mode));
        this.connectFailDialog = Dialog.createModal();
        this.connectFailDialog.showThreeButtons("\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25!", "\u91cd\u8bd5\u8fde\u63a5", cancelLabel, new ConnectFailCallback(this, mode));
        // Created blank; its text and buttons are set each time a disconnect is reported, so the
        // code shown can differ between shows.
        this.reconnectDialog = Dialog.createModal();
        this.reloginListener = new ReloginCallback(this);
    }

    /**
     * Synchronized on this manager. Shows the loading screen, if there is one, then starts a new
     * thread named after the address; each call starts its own thread.
     */
    private synchronized void startConnectThread(Message2 request) {
        if (GameSession.loadingScreen != null) {
            GameSession.loadingScreen.showCentered();
        }
        new ConnectThread(this, this.serverAddress + " thread", this, request).start();
    }

    /**
     * The code is shifted left by two before it is shown, so errorCode 3 appears as 12. While the
     * reconnect dialog is already open nothing happens, and the first message stays.
     */
    public final void showDisconnectDialog(int errorCode) {
        if (!this.reconnectDialog.isShowing()) {
            EngineDispatcher.clearDeferred();
            this.reconnectDialog.showThreeButtons("\u7f51\u7edc\u65ad\u8fdeH=" + (errorCode << 2), "\u91cd\u65b0\u767b\u5f55", "\u9000\u51fa\u6e38\u620f", this.reloginListener);
            this.reconnectDialog.showCentered();
        }
    }

    @Override
    public final void onError(Exception e, int recoverable, int errorCode, String message) {
        if (e != null) {
            e.printStackTrace();
        }
        if (GameSession.loadingScreen != null) {
            GameSession.loadingScreen.setShown(false);
        }
        // Subclasses may override shouldReconnect to suppress the dialogs for some error kinds;
        // the default allows every kind.
        boolean allowed = shouldReconnect(recoverable);
        if (allowed) {
            switch (recoverable) {
                case 0:
                    if (!this.reconnectDialog.isShowing()) {
                        EngineDispatcher.clearDeferred();
                        this.reconnectDialog.showThreeButtons("\u7f51\u7edc\u65ad\u8fdeW=" + (errorCode << 2), "\u91cd\u65b0\u767b\u5f55", "\u9000\u51fa\u6e38\u620f", this.reloginListener);
                        this.reconnectDialog.showCentered();
                    }
                    break;
                case 1:
                    if (!this.reconnectDialog.isShowing()) {
                        EngineDispatcher.clearDeferred();
                        // Kind 1 differs from kind 0 only in its prefix letter and in appending
                        // the message text.
                        this.reconnectDialog.showThreeButtons("\u7f51\u7edc\u65ad\u8fdeR=" + (errorCode << 2) + ", " + message, "\u91cd\u65b0\u767b\u5f55", "\u9000\u51fa\u6e38\u620f", this.reloginListener);
                        this.reconnectDialog.showCentered();
                    }
                    break;
                case 2:
                    // When the network is up, the server-error dialog is shown; when it is down,
                    // the dialog that offers network settings is shown instead.
                    if (Platform.isNetworkAvailable()) {
                        if (!this.serverErrorDialog.isShowing()) {
                            this.serverErrorDialog.showCentered();
                        }
                    } else if (!this.networkErrorDialog.isShowing()) {
                        this.networkErrorDialog.showCentered();
                    }
                    break;
                case 4:
                    if (!this.disconnectDialog.isShowing()) {
                        this.disconnectDialog.showCentered();
                    }
                    break;
                case 5:
                    if (!this.disconnectDialog.isShowing()) {
                        this.disconnectDialog.showCentered();
                    }
                    break;
            }
        }
    }

    public boolean shouldReconnect(int errorType) {
        return true;
    }

    public final void setSessionInfo(String sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public final boolean isConnected() {
        return this.connection.isConnected();
    }

    /**
     * Unlike sendOrConnect, nothing is queued and no connect is started while offline; the caller
     * only gets false.
     */
    public final boolean trySend(Message2 packet) {
        boolean sent;
        if (this.connection.isConnected()) {
            this.connection.send(packet);
            sent = true;
        } else {
            sent = false;
        }
        return sent;
    }

    public final void closeConnection() {
        this.connection.close();
    }

    /**
     * Makes the same network check and shows the same dialogs as error kind 2 in onError, but does
     * not touch the loading screen.
     */
    public final void showConnectFailDialog() {
        if (Platform.isNetworkAvailable()) {
            if (!this.serverErrorDialog.isShowing()) {
                this.serverErrorDialog.showCentered();
            }
        } else if (!this.networkErrorDialog.isShowing()) {
            this.networkErrorDialog.showCentered();
        }
    }

    public final void showErrorCodeDialog() {
        // Built on first use, then reused for every later call.
        if (this.errorCodeDialog == null) {
            this.errorCodeDialog = Dialog.createModal();
            this.errorCodeDialog.showThreeButtons("网络异常，与服务器断开，异常码=10", "重新登录", "退出游戏", new ErrorCodeCallback(this));
        }
        if (!this.errorCodeDialog.isShowing()) {
            this.errorCodeDialog.showCentered();
        }
    }

    /**
     * ConnectThread reads this when it runs, so set it before sendOrConnect starts a connect.
     */
    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * While offline, the packet is sent only after the new thread connects; if that connect fails,
     * the packet is not sent and the loading screen is hidden.
     */
    public final void sendOrConnect(Message2 packet) {
        if (this.connection.isConnected()) {
            this.connection.send(packet);
        } else {
            this.startConnectThread(packet);
        }
    }
}
