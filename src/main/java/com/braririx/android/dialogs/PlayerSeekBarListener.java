/*
 * Seek bar listener for the song preview. A drag by the user seeks the player, resumes playback if
 * it was paused, and refreshes the bar and the time-left label the same way PlayerProgressUpdater
 * does.
 */
package com.braririx.android.dialogs;

import android.widget.SeekBar;

import com.braririx.android.R;
import com.braririx.android.analytics.AudioPlayer;
import com.braririx.android.util.StringUtils;

import java.util.concurrent.TimeUnit;

class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        final SongPreviewDialog.SongPreviewDialogFragment
                playerHolder;

        final AudioPlayer
                player;

        PlayerSeekBarListener(SongPreviewDialog.SongPreviewDialogFragment playerHolder, AudioPlayer player) {
            this.playerHolder = playerHolder;
            this.player = player;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic changes return at once, including the setProgress calls here and in
            // PlayerProgressUpdater, so they never seek and never loop back into this method as a
            // seek.
            if (!fromUser)
                return;

            player.seekTo(progress);

            if (!player.isPlaying()) {
                player.resume();
                playerHolder.playPauseImageView.setImageResource(R.drawable.ic_pause);
            }

            // Remaining time shown as "-m:ss"
            long durationInMilli = player.getDuration() - player.getCurrentPosition();
            long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(durationInMilli);
            long durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(durationInMilli) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMilli));

            // The bar is reset to the position the player reports, so it shows where playback
            // actually is after the seek.
            playerHolder.seekBar.setProgress(player.getCurrentPosition());
            playerHolder.durationTextView.setText("-" + durationInMinutes + ":" + StringUtils.padToTwoDigits(durationInSeconds));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }
