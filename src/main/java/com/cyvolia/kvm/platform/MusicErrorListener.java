/*
 * On any playback error releases that MediaPlayer, ignoring failures, and returns true so
 * MediaPlayer treats the error as handled and skips its completion callback.
 */
package com.cyvolia.kvm.platform;

import android.media.MediaPlayer;

final class MusicErrorListener implements MediaPlayer.OnErrorListener {

    final MusicPlayer owner;

    MusicErrorListener(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        try {
            player.release();
        } catch (Exception e) {
        }
        return true;
    }
}
