/*
 * Plays one looping background track at a time through MediaPlayer. onMessage(src) releases any
 * current player, loads src from the app's assets or, failing that, as a URI, and prepares it
 * asynchronously. MusicPreparedListener starts playback once it is ready and MusicErrorListener
 * releases it on error. onLoaded stops and releases the current player and forgets its source.
 */
package com.cyvolia.kvm.platform;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileNotFoundException;

final class MusicPlayer extends Callback {

    private MediaPlayer player;
    private MediaPlayer.OnPreparedListener preparedListener = new MusicPreparedListener(this);
    private MediaPlayer.OnErrorListener errorListener = new MusicErrorListener(this);
    /**
     * Source of the player last set up; a repeat request for it is ignored.
     */
    private String lastPlayMusicSource;

    @Override
    public void onLoaded() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (Exception e) {
                System.out.println("\u5173\u95ed\u58f0\u97f3\u5931\u8d25\uff01");
            } finally {
                // Release runs even if stopping threw; clearing lastPlayMusicSource lets the same
                // track be started again afterwards.
                player.release();
                player = null;
                lastPlayMusicSource = null;
            }
        }
    }

    @Override
    public void onMessage(String src) {
        App app = Platform.getApp();
        if (app == null) {
            System.err.println("\u6ca1\u6709\u8d77\u52a8\u5f15\u64ce");
            return;
        }

        // Null, or a repeat of the current source, leaves playback as it is.
        if (src != null && !src.equals(lastPlayMusicSource)) {
            try {
                onLoaded();
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                player.setLooping(true);

                AssetFileDescriptor afd = null;

                // Try the bundled asset first, then fall back to a URI
                try {
                    afd = app.getAssets().openFd(src);
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                } catch (FileNotFoundException e) {
                    // Only a FileNotFoundException from openFd leads here; other failures go to
                    // the outer catch.
                    Uri uri = Uri.parse(src);
                    if (uri != null) {
                        player.setDataSource(app, uri);
                    } else {
                        throw new FileNotFoundException(src);
                    }
                }

                player.setOnPreparedListener(preparedListener);
                player.setOnErrorListener(errorListener);

                if (afd != null) {
                    afd.close();
                }

                // Playback starts once preparation finishes
                player.prepareAsync();
                // Set only after the whole setup succeeded, so a failed src is tried again on the
                // next call, and onLoaded then releases the half-built player.
                lastPlayMusicSource = src;
            } catch (Exception e) {
                System.err.println("\u64ad\u653e\u51fa\u73b0\u5f02\u5e38!");
                e.printStackTrace();
            }
        }
    }
}
