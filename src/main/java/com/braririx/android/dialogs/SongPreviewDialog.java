/*
 * Shows a bottom sheet that previews a track with its artwork, title and artist, a share button, a
 * button that opens OpenPlayerActivity and, when the track has a preview URL, playback through the
 * shared AudioPlayer singleton with a play/pause control, seek bar and remaining-time label.
 * show() builds the fragment from arguments, shows it and broadcasts the exit-picture-in-picture
 * action. onViewCreated reads the arguments and wires the views, but the playback controls get
 * their listeners only inside the callback passed to play(). onPause pauses playback, and
 * onDismiss releases the player, drops queued progress updates and runs the optional dismiss
 * callback.
 */
package com.braririx.android.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.callback.Callback;
import com.braririx.android.analytics.AudioPlayer;
import com.braririx.android.model.Track;
import com.braririx.android.ui.activity.OpenPlayerActivity;
import com.braririx.android.util.StreamingIcons;
import com.braririx.android.util.StringUtils;

import java.util.concurrent.TimeUnit;

public class SongPreviewDialog {
    /**
     * The fragment is shown under a fixed tag and returned, so the caller can give it a dismiss
     * callback through setOnDismissCallback.
     */
    public static SongPreviewDialogFragment show(@NonNull AppCompatActivity activity, Track track, boolean playWhenOpened) {
        SongPreviewDialogFragment songPreviewDialogFragment = SongPreviewDialogFragment.newInstance(track, playWhenOpened);
        songPreviewDialogFragment.show(activity.getSupportFragmentManager(), "song_preview_dialog_fragment");
        // close picture-in-picture
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.braririx.android.ui.activity.ACTION_EXIT_PIP"));
        return songPreviewDialogFragment;
    }

    public static class SongPreviewDialogFragment extends BottomSheetDialogFragment {
        private ImageView artworkImageView;
        private TextView titleTextView;
        private TextView artistTextView;
        private MultiStateView multiStateView;
        TextView durationTextView;
        SeekBar seekBar;
        /**
         * new Handler() binds to the looper of the thread that creates the fragment; it queues
         * PlayerProgressUpdater, and onDismiss clears everything it holds.
         */
        final Handler handler = new Handler();
        ImageView playPauseImageView;
        private MaterialButton shareButton;
        private MaterialButton playButton;

        private Callback<Void> onDismissCallback;

        /**
         * When true, the play/pause listener is triggered once the player callback runs.
         */
        private boolean playOnDialogShown;
        private Track track;

        /**
         * Track and flag travel in the arguments Bundle rather than fields, so they are read back
         * in onViewCreated; the track must be Parcelable for putParcelable.
         */
        private static SongPreviewDialogFragment newInstance(Track track, boolean playOnDialogShown) {
            SongPreviewDialogFragment songPreviewDialogFragment = new SongPreviewDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("com.braririx.android.data.bundle.EXTRA_TRACK", track);
            args.putBoolean("com.braririx.android.data.bundle.EXTRA_PLAY_ON_DIALOG_SHOWN", playOnDialogShown);
            songPreviewDialogFragment.setArguments(args);
            return songPreviewDialogFragment;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Bundle arguments = getArguments();
            // Returning here happens before any view lookup, so every view field stays null.
            if (arguments == null) return;

            track = arguments.getParcelable("com.braririx.android.data.bundle.EXTRA_TRACK");
            playOnDialogShown = arguments.getBoolean("com.braririx.android.data.bundle.EXTRA_PLAY_ON_DIALOG_SHOWN");

            artworkImageView = view.findViewById(R.id.dialog_spotify_preview_player_artwork_image_view);
            titleTextView = view.findViewById(R.id.dialog_spotify_preview_player_title_text_view);
            multiStateView = view.findViewById(R.id.dialog_spotify_preview_multi_state_view);
            artistTextView = view.findViewById(R.id.dialog_spotify_preview_player_artist_text_view);
            durationTextView = view.findViewById(R.id.dialog_spotify_preview_duration_text_view);
            seekBar = view.findViewById(R.id.dialog_spotify_preview_current_seek_bar);
            playPauseImageView = view.findViewById(R.id.dialog_spotify_preview_play_pause_image_view);
            shareButton = view.findViewById(R.id.dialog_spotify_preview_share_material_button);
            playButton = view.findViewById(R.id.dialog_spotify_preview_play_material_button);

            FragmentActivity activity = getActivity();
            // The views are already looked up at this point, but no artwork, text, listeners or
            // playback are set when getActivity() returns null.
            if (activity == null) return;

            // Glide is scoped to the host activity, not the fragment.
            Glide.with(activity).load(track.getArtworkUrl()).into(artworkImageView);

            // getActivity() is cast to AppCompatActivity at click time, not when the listener is
            // set.
            shareButton.setOnClickListener(v -> SharePostDialogs.show((AppCompatActivity) getActivity(), track));

            playButton.setIconResource(StreamingIcons.getStreamingServiceIcon(getContext()));
            playButton.setOnClickListener(v -> startActivity(new Intent(getContext(), OpenPlayerActivity.class).putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", track)));

            titleTextView.setText(track.getName());
            artistTextView.setText(track.getArtist());

            // A preview counts as missing when the URL is null, empty or the literal text "null";
            // the content state is then shown at once without animation and the seek bar and
            // play/pause control are hidden, leaving only share and play buttons.
            if (TextUtils.isEmpty(track.getPreviewUrl()) || track.getPreviewUrl().equals("null")) {
                multiStateView.setAnimateLayoutChanges(false);
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

                seekBar.setVisibility(View.GONE);
                playPauseImageView.setVisibility(View.GONE);
            } else {
                // One player instance is shared, so the completion listener and play() set here
                // act on the same object that onDismiss and onPause later reach through
                // getInstance().
                AudioPlayer audioPlayer = AudioPlayer.getInstance();

                // At the end of the track the player is paused and the icon reset to play, keeping
                // the icon in step with isPlaying().
                audioPlayer.setOnCompletionListener(mediaPlayer -> {
                    mediaPlayer.pause();
                    playPauseImageView.setImageResource(R.drawable.ic_play);
                });

                // Until this callback runs, the multi-state view keeps its initial state and the
                // play/pause control has no click listener.
                audioPlayer.play(track.getPreviewUrl(), mediaPlayer -> {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

                    // The icon always shows the action the next tap will take: play while paused,
                    // pause while playing.
                    playPauseImageView.setOnClickListener(v -> {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                            playPauseImageView.setImageResource(R.drawable.ic_play);
                        } else {
                            audioPlayer.resume();
                            playPauseImageView.setImageResource(R.drawable.ic_pause);
                        }
                    });

                    // callOnClick runs the listener just set, so when the player is not yet
                    // playing this calls resume() and switches the icon to pause.
                    if (playOnDialogShown) playPauseImageView.callOnClick();

                    seekBar.setProgress(0);
                    // The seek bar maximum comes from audioPlayer.getDuration(), while the label
                    // below uses mediaPlayer.getDuration() in milliseconds.
                    seekBar.setMax(audioPlayer.getDuration());

                    seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this, audioPlayer));

                    // remaining time shown as "-m:ss"
                    String durationDisplay = "-"
                            + TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration())
                            + ":"
                            + StringUtils.padToTwoDigits(TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration())));

                    // Worked example: 95000 ms gives toMinutes 1 and toSeconds 95, so seconds are
                    // 95 - 60 = 35 and the label reads "-1:35"; 30500 ms gives "-0:" followed by
                    // the padded value of 30.
                    this.durationTextView.setText(durationDisplay);

                    // The first progress update runs one second after the callback; it receives
                    // this fragment and the player.
                    handler.postDelayed(new PlayerProgressUpdater(this, audioPlayer), 1000);
                });
            }
        }

        /**
         * The callback is run with a null result each time onDismiss runs.
         */
        public void setOnDismissCallback(Callback<Void> onDismissCallback) {
            this.onDismissCallback = onDismissCallback;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_song_preview, container, false);
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);

            // Releasing the player and then removing every queued message stops further progress
            // updates after dismissal.
            AudioPlayer.getInstance().release();
            handler.removeCallbacksAndMessages(null);

            if (onDismissCallback != null) onDismissCallback.onResult(null);
        }

        @Override
        public void onPause() {
            super.onPause();
            AudioPlayer audioPlayer = AudioPlayer.getInstance();
            // Pausing only when playing keeps the icon change tied to a real state change;
            // resuming is left to a user tap.
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                playPauseImageView.setImageResource(R.drawable.ic_play);
            }
        }
    }
}
