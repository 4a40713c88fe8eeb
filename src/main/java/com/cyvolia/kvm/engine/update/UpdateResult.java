package com.cyvolia.kvm.engine.update;

import com.cyvolia.kvm.engine.callback.ResourceEntry;

/**
 * What UpdateManager.checkUpdate found for one download url (callback.ResourceEntry's id and
 * name). code: -1 the url names no configured target (already reported to the user); 0 the file
 * still needs downloading (new or partial), message then tells how much is already there; 1 a zip
 * downloaded whole but not yet unzipped (download mode not 2); 100 anything else, such as a zip
 * already unzipped. message is null except for code 0.
 */
public final class UpdateResult {
    public final int code;
    public final String message;

    public UpdateResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    UpdateResult(ResourceEntry entry) {
        this(entry.id, entry.name);
    }
}
