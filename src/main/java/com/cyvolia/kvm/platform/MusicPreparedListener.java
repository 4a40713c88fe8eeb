/*
 * Starts playback as soon as MusicPlayer's prepareAsync completes for the player this listener was
 * set on.
 */
package com.cyvolia.kvm.platform;

import android.media.MediaPlayer;

final class MusicPreparedListener implements MediaPlayer.OnPreparedListener {

    final MusicPlayer owner;

    MusicPreparedListener(MusicPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }
}
