/*
 * Shows a user's profile screen. onContentReady takes the profile ID from the fragment arguments
 * or, failing that, from the host activity's deep link, sets up the click handlers that don't
 * depend on the data, then calls loadProfile. loadProfile clears the list sections, fetches the
 * profile with UserProfileTask and, in its callback, fills the header, counts, genres, artists,
 * most listened and chronological songs, showing each section only when it has items.
 * updateButtons chooses the action buttons from whether this is the signed-in user's profile and
 * whether it is followed, and calls itself again after each follow or unfollow so the buttons
 * match the result. profileId is used by nearly every method and must be set before isOwnProfile
 * or loadProfile runs.
 */
package com.braririx.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.BlockUserTask;
import com.braririx.android.api.task.FollowUserTask;
import com.braririx.android.api.task.UserProfileTask;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.model.Artist;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.data.cache.NotificationThrottle;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.adapter.ArtistAdapter;
import com.braririx.android.adapter.ChronologicalSongsAdapter;
import com.braririx.android.adapter.GenreAdapter;
import com.braririx.android.adapter.MostListenedSongsAdapter;
import com.braririx.android.ui.activity.ChatConversationActivity;
import com.braririx.android.ui.activity.CompleteTracksListActivity;
import com.braririx.android.ui.activity.EditAccountActivity;
import com.braririx.android.ui.activity.FollowersListActivity;
import com.braririx.android.ui.activity.FollowingListActivity;
import com.braririx.android.ui.activity.HiddenPostsActivity;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.SettingsActivity;
import com.braririx.android.ui.activity.UserArtistsListActivity;
import com.braririx.android.ui.view.ProfilePicImageView;
import com.braririx.android.util.CountFormatter;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;

import java.util.ArrayList;

public class ProfileFragment extends BaseFragment {

    /* Views
     */
    private MultiStateView multiStateView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView backArrowImage;
    private ImageView moreImage;
    private ProfilePicImageView profilePicImage;
    private TextView nameSurnameText;
    private TextView usernameText;
    private MaterialButton mainButton;
    private MaterialButton secondaryButton;
    private TextView numPlaysText;
    private TextView listenersText;
    private TextView numListenersText;
    private TextView numFollowingText;
    private NestedScrollView nestedScrollView;
    private RecyclerView genresRecycler;
    private View genresDivider;
    private TextView mostListenedTitle;
    private RecyclerView mostListenedRecycler;
    private TextView artistsTitle;
    private RecyclerView artistsRecycler;
    private TextView songsTitle;
    private RecyclerView songsRecycler;
    private Button songsShowAllButton;
    private View mostListenedDivider;
    private View artistsDivider;

    /* Vars
     */
    private int profileId = -1;
    /**
     * Block state of the viewed user, set from each loaded profile and flipped after a successful
     * block or unblock. The popup reads it at click time, so its label follows those changes
     * without a reload.
     */
    private boolean blocked;

    /**
     * Compares against the signed-in user's ID kept in PrefsStore. Integer.parseInt throws
     * NumberFormatException if the stored text is not a decimal integer, so every caller depends
     * on that value being present and numeric.
     */
    private boolean isOwnProfile() {
        return profileId == Integer.parseInt(PrefsStore.getInstance().getString(getContext(), "user_id"));
    }

    /**
     * Stores the ID under the same key that onContentReady reads. Passing -1 behaves like passing
     * no ID, and the deep link is used instead.
     */
    public static ProfileFragment newInstance(int profileId) {
        ProfileFragment fragment = new ProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", profileId);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void loadProfile() {
        // The spinner is turned off by the task callback, whether the profile loads or turns out
        // not to exist.
        swipeRefreshLayout.setRefreshing(true);

        // Load image
        ImageLoader.loadProfilePicture(getContext(), profileId, bitmap -> profilePicImage.setImage(bitmap));

        // Reset the adapters and hide the sections
        songsRecycler.setAdapter(null);
        // Clearing the adapters and hiding the titles first means a reload never shows rows from
        // the previous response while the new one is pending.
        artistsRecycler.setAdapter(null);
        mostListenedRecycler.setAdapter(null);
        mostListenedTitle.setVisibility(View.GONE);
        artistsTitle.setVisibility(View.GONE);
        songsTitle.setVisibility(View.GONE);
        songsShowAllButton.setVisibility(View.GONE);
        genresDivider.setVisibility(View.GONE);
        genresRecycler.setVisibility(View.GONE);

        // Load profile
        new UserProfileTask(getContext(), profileId, 1, profile -> {
            // The task answers asynchronously, so by then the fragment may have no context or be
            // detached. In that case the response is dropped and nothing is touched.
            if (getContext() != null && !isDetached()) {
                // An empty username is treated as a nonexistent user. The method stops the
                // spinners and returns before filling any field.
                if (TextUtils.isEmpty(profile.getUsername())) {
                    Toast.makeText(getContext(), R.string.user_doesnt_exist, Toast.LENGTH_SHORT).show();
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

                // This user object is shared by the button handlers, the song adapters and the
                // show-all and edit-profile intents.
                User user = new User(profileId, profile.getUsername(), profile.getName(), profile.getSurname());

                // Set name and surname
                nameSurnameText.setText(profile.getName() + " " + profile.getSurname());

                // Set username
                usernameText.setText("@" + profile.getUsername());

                // Set play num
                numPlaysText.setText(CountFormatter.formatCount(profile.getPlaysCount()));

                // Set listeners num
                numListenersText.setText(CountFormatter.formatCount(profile.getFollowersCount()));
                // The followers count goes into the listeners field, and the following count into
                // its own field.
                numFollowingText.setText(CountFormatter.formatCount(profile.getFollowingCount()));

                // Set artists num
                artistsTitle.setText(getString(R.string.artists_count, CountFormatter.formatCount(profile.getArtistsCount())));

                // Genres
                if (profile.getGenres().size() > 0) {
                    genresDivider.setVisibility(View.VISIBLE);
                    genresRecycler.setVisibility(View.VISIBLE);

                    genresRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                    genresRecycler.setAdapter(new GenreAdapter(profile.getGenres()));
                } else {
                    genresDivider.setVisibility(View.GONE);
                    genresRecycler.setVisibility(View.GONE);
                }

                // Runs before the sections are filled, so the buttons reflect the newly loaded
                // follow state.
                updateButtons(user, profile.isFollowing());

                // More
                if (!isOwnProfile()) {
                    blocked = profile.isBlocked();
                    moreImage.setOnClickListener(view -> {
                        PopupMenu popup = new PopupMenu(view.getContext(), view);
                        // The single item is Unblock when blocked is true, otherwise Block.
                        popup.getMenu().add(blocked ? R.string.unblock : R.string.block);

                        popup.setOnMenuItemClickListener(item -> {
                            // The title is matched against both strings because only one of them
                            // is ever added. Any other title is ignored but still counts as
                            // handled.
                            if (item.getTitle().equals(getString(R.string.unblock)) || item.getTitle().equals(getString(R.string.block))) {
                                swipeRefreshLayout.setRefreshing(true);

                                // The action comes from the field as it is at click time. When it
                                // reads true, the request is unblock.
                                new BlockUserTask(view.getContext(), blocked ? "unblock" : "block", profileId, succeeded -> {
                                    Context context = view.getContext();
                                    if (succeeded) {
                                        // The message is chosen before blocked is flipped, so it
                                        // names the action just done. If blocked was true, the
                                        // toast says unblocked and the field becomes false. On
                                        // failure the field stays as it was.
                                        Toast.makeText(context, blocked ? R.string.user_unblocked : R.string.user_blocked, Toast.LENGTH_SHORT).show();
                                        blocked = !blocked;
                                    } else {
                                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                    }

                                    swipeRefreshLayout.setRefreshing(false);
                                }).execute();
                            }

                            return true;
                        });

                        popup.show();
                    });
                }

                // These flags record whether the artists and most-listened sections had items, for
                // the divider checks at the end.
                boolean artistsShown = false;
                boolean mostListenedShown = false;

                // Artists
                ArrayList<Artist> artists = profile.getArtists();
                // A null list and an empty list are handled the same way: the section is hidden.
                if (artists != null && artists.size() > 0) {
                    artistsShown = true;

                    artistsTitle.setVisibility(View.VISIBLE);
                    artistsRecycler.setVisibility(View.VISIBLE);
                    artistsDivider.setVisibility(View.GONE);

                    ArtistAdapter artistAdapter = new ArtistAdapter(artists);
                    artistsRecycler.setAdapter(artistAdapter);
                } else {
                    artistsTitle.setVisibility(View.GONE);
                    artistsRecycler.setVisibility(View.GONE);
                    artistsDivider.setVisibility(View.VISIBLE);
                }

                // Most listened songs
                ArrayList<Track> mostListenedSongs = profile.getMostListenedTracks();
                // Needs at least one track. The adapter gets the same user object that is built
                // above.
                if (mostListenedSongs != null && mostListenedSongs.size() > 0) {
                    mostListenedShown = true;

                    mostListenedTitle.setVisibility(View.VISIBLE);
                    mostListenedRecycler.setVisibility(View.VISIBLE);
                    mostListenedDivider.setVisibility(View.GONE);

                    MostListenedSongsAdapter songsAdapter = new MostListenedSongsAdapter(user, mostListenedSongs);
                    mostListenedRecycler.setAdapter(songsAdapter);
                } else {
                    mostListenedTitle.setVisibility(View.GONE);
                    mostListenedRecycler.setVisibility(View.GONE);
                    mostListenedDivider.setVisibility(View.VISIBLE);
                }

                // Songs
                ArrayList<Track> songs = profile.getTracks();
                // Shows the songs title, list and show-all button first. The button may be hidden
                // again further down depending on the count.
                if (songs != null && songs.size() > 0) {
                    songsTitle.setVisibility(View.VISIBLE);
                    songsRecycler.setVisibility(View.VISIBLE);
                    songsShowAllButton.setVisibility(View.VISIBLE);

                    songsShowAllButton.setOnClickListener(showAllView ->
                            startActivity(new Intent(getContext(), CompleteTracksListActivity.class)
                                    .putExtra("com.braririx.android.data.bundle.EXTRA_USER", user)));

                    // loadProfile cleared this recycler's adapter before the request, so a new
                    // adapter is usually created here. Its callback reloads the whole profile.
                    ChronologicalSongsAdapter songsAdapter = (ChronologicalSongsAdapter) songsRecycler.getAdapter();
                    if (songsAdapter == null) {
                        songsAdapter = new ChronologicalSongsAdapter(user, view -> loadProfile());
                        songsRecycler.setAdapter(songsAdapter);
                    }

                    // Tracks are added through addTracks rather than being passed to the
                    // constructor, so an adapter found on the recycler keeps its rows and gets the
                    // new ones appended.
                    songsAdapter.addTracks(songs);

                    // Show all appears only when there are more than 10 songs. With 10 songs it is
                    // hidden; with 11 it stays visible.
                    if (songs.size() <= 10) {
                        songsShowAllButton.setVisibility(View.GONE);
                    }

                } else {
                    songsTitle.setVisibility(View.GONE);
                    songsRecycler.setVisibility(View.GONE);
                    songsShowAllButton.setVisibility(View.GONE);
                }

                // These checks run last, so an empty artists or most-listened section always ends
                // with its divider hidden, whatever the branches above set.
                if (!artistsShown) {
                    artistsDivider.setVisibility(View.GONE);
                }
                if (!mostListenedShown) {
                    mostListenedDivider.setVisibility(View.GONE);
                }

                // The spinner stops only after every section is laid out.
                swipeRefreshLayout.setRefreshing(false);
            }
        }).execute();
    }

    /**
     * The activity check stops the method from starting activities or changing buttons once the
     * host is closing. That matters because the follow callbacks can arrive late.
     */
    private void updateButtons(User user, boolean isFollowing) {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // Own profile
        if (isOwnProfile()) {
            secondaryButton.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainButton.getLayoutParams();
            params.setMarginStart(DimensionUtils.dpToPx(16));
            mainButton.setLayoutParams(params);

            mainButton.setText(R.string.edit_profile);
            mainButton.setOnClickListener(view ->
                    startActivity(new Intent(view.getContext(), EditAccountActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_USER", user))
            );
            return;
        }

        // When the user is followed, the main button's start margin shrinks to 8dp and the
        // secondary button, labeled added, is shown. Tapping it sends a FollowUserTask with false,
        // which unfollows.
        if (isFollowing) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainButton.getLayoutParams();
            params.setMarginStart(DimensionUtils.dpToPx(8));
            mainButton.setLayoutParams(params);

            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(R.string.added);
            secondaryButton.setOnClickListener(view ->
                    new FollowUserTask(getContext(), "user", String.valueOf(user.getId()), false, NotificationThrottle.canSendFollowNotification(getContext(), String.valueOf(user.getId())), nowFollowing -> {
                        Context context = getContext();
                        if (context != null) {
                            // The feed-update broadcast is sent before the buttons are redrawn.
                            // updateButtons is then called with the answer from the server, which
                            // sets up the listeners again for the new state.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.braririx.android.ACTION_UPDATE_FEED"));

                            updateButtons(user, nowFollowing);
                        }
                        mainButton.setClickable(true);
                    }).execute()
            );
        } else {
            secondaryButton.setVisibility(View.GONE);
        }

        // A followed profile shows message, which opens a chat. An unfollowed one shows add to
        // vibes, which sends a follow request.
        mainButton.setText(getString(isFollowing ? R.string.message : R.string.add_to_vibes));
        mainButton.setOnClickListener(view -> {
            if (isFollowing) {
                startActivity(new Intent(getContext(), ChatConversationActivity.class)
                        .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", user.getId()));
            } else {
                // Turning off clicks and showing the loading text block a second follow request
                // while one is in flight. The callback turns clicks back on whatever the result.
                mainButton.setClickable(false);
                mainButton.setText(getString(R.string.loading));

                new FollowUserTask(getContext(), "user", String.valueOf(user.getId()), true, NotificationThrottle.canSendFollowNotification(getContext(), String.valueOf(user.getId())), nowFollowing -> {
                    Context context = getContext();
                    if (context != null) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.braririx.android.ACTION_UPDATE_FEED"));

                        // Calling updateButtons with nowFollowing switches the main button to
                        // message and shows the secondary button once the follow succeeds.
                        updateButtons(user, nowFollowing);
                    }

                    // This runs even when the context is gone, so the button never stays disabled.
                    mainButton.setClickable(true);
                }).execute();
            }
        });
    }

    @Override
    public void onContentReady() {
        // Everything below uses the view fields, and the order matters. The margin is set first,
        // then profileId, then the handlers that depend on isOwnProfile, and last the load.
        super.onContentReady();

        // Inside HomeActivity the content is pushed below the status bar by that bar's height.
        if (getActivity() instanceof HomeActivity) {
            ((FrameLayout.LayoutParams) multiStateView.getLayoutParams()).topMargin = SystemBars.getStatusBarHeight(getActivity());
        }

        // Profile ID
        if (getArguments() != null) {
            // If the arguments are missing or lack the key, profileId stays at -1 and the deep
            // link below is used.
            profileId = getArguments().getInt("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1);
        }
        // If there is an activity but its intent has no data URI, this throws. If there is no
        // activity at all, profileId stays at -1.
        if (profileId == -1) {
            Activity activity = getActivity();
            if (activity != null) {
                Uri uri = activity.getIntent().getData();
                if (uri == null) {
                    throw new RuntimeException("Set the user ID");
                }

                // Extract the ID from the deep link
                String url = uri.toString();
                // For an app-scheme link, the fixed prefix is removed and what is left is parsed
                // as the ID.
                String toReplace = "app://music-share.example/user/";
                // For a web link, the host, every occurrence of user and the scheme are removed. A
                // path ending in /user/42 is reduced to three slashes and 42, and removing the
                // slashes leaves 42.
                if (url.contains("http")) {
                    String webHost = "http://www.music-share.example".replace("http://", "");
                    url = url.replace(webHost, "").replace("user", "").replace("https:", "").replace("http:", "");
                    toReplace = "/";
                }
                // Anything that is not a plain decimal integer after these replacements makes
                // Integer.parseInt throw NumberFormatException.
                profileId = Integer.parseInt(url.replace(toReplace, ""));
            }
        }

        // Back button
        backArrowImage.setOnClickListener(view -> {
            Activity activity = getActivity();
            if (activity != null) {
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).selectFeedTab();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        // Only the user's own profile gets the settings/hidden-posts menu and a clickable
        // followers list. Other profiles just recolor the followers labels, and their more button
        // is set up later in loadProfile.
        if (isOwnProfile()) {
            // More
            moreImage.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                popup.getMenu().add(R.string.settings);
                popup.getMenu().add(R.string.hidden_posts);

                // The chosen title decides which activity starts. An unknown title is ignored but
                // still returns true.
                popup.setOnMenuItemClickListener(item -> {
                    Intent intent;

                    if (item.getTitle().equals(getString(R.string.settings))) {
                        intent = new Intent(view.getContext(), SettingsActivity.class);
                    } else if (item.getTitle().equals(getString(R.string.hidden_posts))) {
                        intent = new Intent(view.getContext(), HiddenPostsActivity.class);
                    } else {
                        return true;
                    }

                    startActivity(intent);
                    return true;
                });

                popup.show();
            });

            // Listeners
            listenersText.setOnClickListener(view ->
                    startActivity(new Intent(getContext(), FollowersListActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", profileId))
            );
            // The number and its label open the same followers list, so either one can be tapped.
            numListenersText.setOnClickListener(view ->
                    startActivity(new Intent(getContext(), FollowersListActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", profileId))
            );
        } else {
            listenersText.setTextColor(ContextCompat.getColor(listenersText.getContext(), R.color.colorOnSurface));
            numListenersText.setTextColor(ContextCompat.getColor(numListenersText.getContext(), R.color.colorOnSurface));
        }
        // Any profile's following and artists open their lists.
        numFollowingText.setOnClickListener(view -> startActivity(new Intent(getContext(), FollowingListActivity.class)
                .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", profileId)));
        // The artists title opens the full artists list for any profile, including ones whose
        // artist section is hidden after loading.
        artistsTitle.setOnClickListener(view -> startActivity(new Intent(getContext(), UserArtistsListActivity.class)
                .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", profileId)));

        // Most listened songs
        mostListenedRecycler.setNestedScrollingEnabled(false);
        // Nested scrolling is turned off on the horizontal lists so vertical drags go to the
        // enclosing NestedScrollView.
        mostListenedRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // Artists
        artistsRecycler.setNestedScrollingEnabled(false);
        artistsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // Songs
        songsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Swipe to refresh
        swipeRefreshLayout.setProgressViewOffset(true, DimensionUtils.dpToPx(56), DimensionUtils.dpToPx(130));
        // Pulling to refresh runs the same full reload as the first load, including the reset of
        // every section.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadProfile();
        });

        // Load profile
        loadProfile();
    }

    /**
     * The null check makes a call before bindViews harmless.
     */
    public void scrollToTop() {
        if (nestedScrollView == null) {
            return;
        }

        nestedScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void bindViews(View rootLayout) {
        // Each view field used by the other methods is assigned here, and they use the fields
        // without null checks, except scrollToTop.
        super.bindViews(rootLayout);

        multiStateView = rootLayout.findViewById(R.id.profile_multi_state_view);
        swipeRefreshLayout = rootLayout.findViewById(R.id.profile_swipe_refresh_layout);
        backArrowImage = rootLayout.findViewById(R.id.profile_back_arrow_image_view);
        moreImage = rootLayout.findViewById(R.id.profile_more_image_view);
        profilePicImage = rootLayout.findViewById(R.id.profile_profile_pic_image);
        nameSurnameText = rootLayout.findViewById(R.id.profile_name_surname_text_view);
        usernameText = rootLayout.findViewById(R.id.profile_username_text_view);
        mainButton = rootLayout.findViewById(R.id.profile_main_button_material_button);
        secondaryButton = rootLayout.findViewById(R.id.profile_secondary_button_material_button);
        numPlaysText = rootLayout.findViewById(R.id.profile_num_plays_text_view);
        listenersText = rootLayout.findViewById(R.id.profile_listeners_text_view);
        numListenersText = rootLayout.findViewById(R.id.profile_num_listeners_text_view);
        numFollowingText = rootLayout.findViewById(R.id.profile_num_following_text_view);
        nestedScrollView = rootLayout.findViewById(R.id.profile_nested_scroll_view);
        genresRecycler = rootLayout.findViewById(R.id.profile_genres_recycler_view);
        genresDivider = rootLayout.findViewById(R.id.profile_genres_divider);
        mostListenedTitle = rootLayout.findViewById(R.id.profile_most_listened_tracks_text_view);
        mostListenedRecycler = rootLayout.findViewById(R.id.profile_most_listened_tracks_recycler_view);
        artistsTitle = rootLayout.findViewById(R.id.profile_artists_text_view);
        artistsRecycler = rootLayout.findViewById(R.id.profile_artists_recycler_view);
        songsTitle = rootLayout.findViewById(R.id.profile_songs_text_view);
        songsRecycler = rootLayout.findViewById(R.id.profile_songs_recycler_view);
        songsShowAllButton = rootLayout.findViewById(R.id.profile_songs_show_all_button);
        mostListenedDivider = rootLayout.findViewById(R.id.profile_most_listened_tracks_divider);
        artistsDivider = rootLayout.findViewById(R.id.profile_artists_divider);
    }

    /**
     * The layout whose IDs bindViews looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }
}
