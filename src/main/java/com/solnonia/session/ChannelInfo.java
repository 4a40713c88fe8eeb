/*
 * One server-sent link for ServerDialog: a request code, where 0 means none, and its text.
 */
package com.solnonia.session;

final class ChannelInfo {
    final ServerDialog owner;
    String message;
    int code;

    ChannelInfo(final ServerDialog owner) {
        super();
        this.owner = owner;
        this.message = null;
        this.code = 0;
    }
}
