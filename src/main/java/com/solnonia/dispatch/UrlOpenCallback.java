/*
 * Dialog callback holding a URL: it opens the URL only when the dialog result is 0, and returns
 * true for every result.
 */
package com.solnonia.dispatch;

import com.solnonia.session.Dialog;
import com.solnonia.session.DialogCallback;
import com.cyvolia.kvm.platform.Platform;

final class UrlOpenCallback implements DialogCallback {
    final String url;

    UrlOpenCallback(String url) {
        this.url = url;
    }

    @Override
    public final boolean onResult(Dialog dialog, int result) {
        if (result == 0) {
            Platform.openUrl(this.url);
        }
        return true;
    }
}
