/*
 * Each time it runs, this Runnable moves the song preview's seek bar to the player's position,
 * shows the time left, and posts itself again on the dialog's handler. It keeps ticking until it
 * is removed from that handler.
 */
package com.braririx.android.dialogs;

import com.braririx.android.analytics.AudioPlayer;
import com.braririx.android.util.StringUtils;

import java.util.concurrent.TimeUnit;

class PlayerProgressUpdater implements Runnable {

        final SongPreviewDialog.SongPreviewDialogFragment
                playerHolder;

        final AudioPlayer
                player;

        PlayerProgressUpdater(SongPreviewDialog.SongPreviewDialogFragment playerHolder, AudioPlayer player) {
            this.playerHolder = playerHolder;
            this.player = player;
        }

        @Override
        public void run() {
            // Splits the time left into whole minutes and leftover seconds. For 200000 ms total
            // with 65000 played, 135000 ms are left, which gives 2 minutes and 135 - 120 = 15
            // seconds for the padded field.
            long durationInMilli = player.getDuration() - player.getCurrentPosition();
            long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(durationInMilli);
            long durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(durationInMilli) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMilli));

            playerHolder.seekBar.setProgress(player.getCurrentPosition());
            playerHolder.durationTextView.setText("-" + durationInMinutes + ":" + StringUtils.padToTwoDigits(durationInSeconds));
            // Refresh once per second
            playerHolder.handler.postDelayed(this, 1000);
        }

    }
