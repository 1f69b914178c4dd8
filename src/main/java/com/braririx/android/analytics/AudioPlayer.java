/*
 * Plays one audio source at a time through a lazily created singleton that owns a single
 * MediaPlayer. play releases any previous player and prepares a new one asynchronously, so sound
 * starts only when the caller's prepared listener, or a later resume, calls start. The paused and
 * released flags guard the other calls, because release frees the player but leaves the field set.
 */
package com.braririx.android.analytics;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayer {
    private static AudioPlayer instance;
    private MediaPlayer player;
    /**
     * Read when play creates the player, so setting it afterwards affects only the next play.
     */
    private MediaPlayer.OnCompletionListener completionListener;

    private boolean paused;
    private boolean released;

    private AudioPlayer() {

    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public int getCurrentPosition() {
        // Returns 0 instead of querying a freed or absent player.
        if (released || player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public int getDuration() {
        if (released || player == null) {
            return 0;
        }
        return player.getDuration();
    }

    public boolean isPlaying() {
        return !released && player != null && player.isPlaying();
    }

    public void pause() {
        // Set before the guard, so it is recorded even with no live player; play clears it again
        // through release.
        paused = true;
        if (!released && player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (released) {
            // After release, resume throws instead of starting a freed player; a new play is
            // needed first.
            throw new UnsupportedOperationException("MediaPlayer is released!");
        }
        if (player != null) {
            if (paused) {
                player.start();
                paused = false;
            } else {
                try {
                    player.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void play(String source, MediaPlayer.OnPreparedListener onPreparedListener) {
        try {
            release();
            // Cleared right after release so the new player can be used. If setDataSource or
            // prepareAsync throws, the error is only logged and the player stays unprepared.
            released = false;
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(source);
            player.setOnCompletionListener(completionListener);

            player.setOnPreparedListener(onPreparedListener);

            player.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }

    public void release() {
        paused = false;
        released = true;

        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception ignore) {

            }
        }
    }

    public void seekTo(int msec) {
        if (!released && player != null) {
            try {
                player.seekTo(msec);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
