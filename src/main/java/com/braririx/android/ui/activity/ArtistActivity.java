package com.braririx.android.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.ArtistFetchTask;
import com.braririx.android.api.task.FollowUserTask;
import com.braririx.android.model.Album;
import com.braririx.android.model.Genre;
import com.braririx.android.model.Track;
import com.braririx.android.adapter.AlbumAdapter;
import com.braririx.android.adapter.SongSearchAdapter;
import com.braririx.android.adapter.GenreAdapter;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.CountFormatter;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.util.SystemBars;

import java.util.ArrayList;

/**
 * Shows one artist, identified by EXTRA_ARTIST_ID. That extra is required, and initData throws
 * without it.
 */
public class ArtistActivity extends BaseActivity {

    // String
    private String artistId;

    // The adapters for the lists in ArtistActivity
    private AlbumAdapter albumsAdapter = new AlbumAdapter();
    private SongSearchAdapter tracksAdapter = new SongSearchAdapter();

    // Tracks or albums text views
    private TextView albumsTextView;
    private TextView tracksTextView;
    private View genresDivider;

    // Views
    private MultiStateView multiStateView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView nestedScrollView;
    private ImageView backArrowImageView;
    private View underCornersView;
    private ImageView picImageView;
    private ImageView picOverlayImageView;
    private MaterialButton followButton;
    private TextView nameTextView;
    private TextView followersTextView;
    private RecyclerView albumsRecyclerView;
    private RecyclerView tracksRecyclerView;
    private RecyclerView genresRecyclerView;

    /**
     * Apply the colors of the entire activity, using the colors of the given bitmap
     *
     * @param bitmap the artist image, or null if there is none
     */
    private void applyArtistColors(Bitmap bitmap) {
        // Check if the bitmap is null: no background for the artist image
        if (bitmap == null) {
            // Content
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

            // Text
            nameTextView.setTextColor(Color.WHITE);

            // Image
            picImageView.setImageBitmap(null);
            // With no picture, the overlay falls back to black and the name and arrow to white.
            picOverlayImageView.setImageTintList(ColorStateList.valueOf(Color.BLACK));

            // Under corners view
            underCornersView.setBackgroundColor(Color.BLACK);

            // Back arrow
            backArrowImageView.setImageTintList(ColorStateList.valueOf(Color.WHITE));

            // Status bar
            SystemBars.setLightStatusBar(this, false);
            SystemBars.setTransparentStatusBar(this, true);

            // Both paths switch to CONTENT and end with the same status bar settings; only the
            // colors differ.
            return; // Exit
        }

        // Get colors
        i.a.a paletteColor = new i.a.a(this, bitmap);
        int mostImportantColor = paletteColor.g();
        int titleColor = paletteColor.i();
        paletteColor.j();

        // Content
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        // Text
        nameTextView.setTextColor(titleColor);

        // Image
        picImageView.setImageBitmap(bitmap);
        picOverlayImageView.setImageTintList(ColorStateList.valueOf(mostImportantColor));

        // Under corners view
        underCornersView.setBackgroundColor(mostImportantColor);

        // Back arrow
        backArrowImageView.setImageTintList(ColorStateList.valueOf(titleColor));

        // Status bar
        SystemBars.setLightStatusBar(this, false);
        SystemBars.setTransparentStatusBar(this, true);
    }

    /**
     * Loads the artist different information from the server
     */
    private void loadArtist() {
        // The spinner stays on until the end of the callback. When the artist is null, the
        // activity finishes without clearing it.
        swipeRefreshLayout.setRefreshing(true); // Set refreshing state to true

        // Launch the task
        new ArtistFetchTask(this, artistId, artist -> {
            if (artist == null) {
                // Toast
                Toast.makeText(this, R.string.artist_does_not_exist, Toast.LENGTH_SHORT).show();
                finish(); // Dismiss the activity
                return;
            }

            // Set the pic
            String pic = artist.getImageUrl();
            // The literal string "null" is treated like a missing picture. Both branches reach
            // applyArtistColors, which is what moves the view to CONTENT.
            if (pic == null || TextUtils.isEmpty(pic) || pic.equals("null")) applyArtistColors(null);
            else ImageLoader.loadImage(this, pic, this::applyArtistColors);

            // Set name
            nameTextView.setText(artist.getName());
            followersTextView.setText(getString(R.string.followers_count, CountFormatter.formatCount(artist.getFollowersCount())));

            // Clear previous albums and tracks
            albumsAdapter.clearAlbums();
            // Cleared first so that a pull-to-refresh does not keep the entries already shown.
            tracksAdapter.clearTracks();

            // Tracks and albums text view
            ArrayList<Album> albums = artist.getAlbums();
            ArrayList<Track> tracks = artist.getTracks();

            // Check if there are albums
            if (albums.size() > 0) {
                albumsAdapter.setAlbums(artist.getAlbums());
                // Shown again after a load that hid the section.
                albumsTextView.setVisibility(View.VISIBLE);
                albumsRecyclerView.setVisibility(View.VISIBLE);
            } else {
                albumsTextView.setVisibility(View.GONE);
                albumsRecyclerView.setVisibility(View.GONE);
            }

            // Check if there are tracks
            if (tracks.size() > 0) {
                tracksAdapter.addTracks(artist.getTracks());
                tracksRecyclerView.setVisibility(View.VISIBLE);
                tracksTextView.setVisibility(View.VISIBLE);
            } else {
                tracksRecyclerView.setVisibility(View.GONE);
                tracksTextView.setVisibility(View.GONE);
            }

            // Define the follow/unfollow button state
            setFollowState(artistId, artist.isFollowed());

            // Split genres
            String allGenresString = artist.getGenres();
            // "".split(",") gives [""], which has length 1, so the isEmpty check is what catches
            // an empty string. Empty items are skipped below; for example, "rock,,pop" gives rock
            // and pop.
            String[] allGenres = allGenresString.split(",");
            if (TextUtils.isEmpty(allGenresString) || allGenres.length == 0) {
                genresRecyclerView.setVisibility(View.GONE);
                genresDivider.setVisibility(View.GONE);
            } else {
                // Loop through all of the genres and build the genres list
                ArrayList<Genre> genres = new ArrayList<>();
                for (String genre : allGenres)
                    if (!TextUtils.isEmpty(genre))
                        genres.add(new Genre(genre, -1.0));
                genresRecyclerView.setAdapter(new GenreAdapter(genres));
                genresRecyclerView.setVisibility(View.VISIBLE);
                genresDivider.setVisibility(View.VISIBLE);
            }

            swipeRefreshLayout.setRefreshing(false); // Stop loading
        }).execute();
    }

    /**
     * Define the follow/unfollow button state
     *
     * @param artistId the ID of the artist to follow/unfollow
     * @param follow   if we follow or not the artist
     */
    private void setFollowState(String artistId, boolean follow) {
        // Each call rebinds the listener with the current state, so a click always requests the
        // opposite of the last confirmed state.
        followButton.setText(getString(follow ? R.string.unfollow : R.string.follow));
        followButton.setOnClickListener(v -> {
            followButton.setText(getString(R.string.loading)); // Set loading label
            // The loading label stays until the task's callback calls setFollowState with the
            // returned state.
            new FollowUserTask(this, "artist", artistId, !follow, // Launch follow task
                    false, followed -> setFollowState(artistId, followed)).execute();
        });
    }

    // Views
    @Override
    public void initViews() {
        super.initViews();
        swipeRefreshLayout = findViewById(R.id.artist_swipe_refresh_layout);
        nestedScrollView = findViewById(R.id.artist_nested_scroll_view);
        backArrowImageView = findViewById(R.id.artist_back_arrow_image_view);
        picImageView = findViewById(R.id.artist_pic_image_view);
        picOverlayImageView = findViewById(R.id.artist_pic_overlay_image_view);
        multiStateView = findViewById(R.id.artist_multi_state_view);
        followButton = findViewById(R.id.artist_follow_unfollow_material_button);
        underCornersView = findViewById(R.id.artist_view_under_corners);
        nameTextView = findViewById(R.id.artist_name_text_view);
        followersTextView = findViewById(R.id.artist_followers_text_view);
        albumsRecyclerView = findViewById(R.id.artist_albums_recycler_view);
        albumsTextView = findViewById(R.id.artist_albums_text_view);
        tracksRecyclerView = findViewById(R.id.artist_tracks_recycler_view);
        tracksTextView = findViewById(R.id.artist_tracks_text_view);
        genresRecyclerView = findViewById(R.id.artist_genres_recycler_view);
        genresDivider = findViewById(R.id.artist_genres_divider);
    }

    // Layout
    @Override
    public int getLayoutRes() {
        return R.layout.activity_artist;
    }

    @Override
    public void initData() {
        super.initData();

        // Get the Artist ID
        artistId = getIntent().getStringExtra("com.braririx.android.data.bundle.EXTRA_ARTIST_ID");

        // Fails fast before any view setup when the artist id is missing.
        if (artistId == null)
            throw new RuntimeException("Set the artist ID");

        // Set top margin to the back arrow image view
        ((LinearLayout.LayoutParams) backArrowImageView.getLayoutParams()).topMargin = SystemBars.getStatusBarHeight(this);

        // Back arrow click listener
        backArrowImageView.setOnClickListener(v -> onBackPressed());
        followersTextView.setOnClickListener(v -> startActivity(new Intent(this, ArtistFollowersListActivity.class)
                .putExtra("com.braririx.android.data.bundle.EXTRA_ARTIST_ID", artistId)));

        // Set the layout managers and adapters for the Recycler views
        albumsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        albumsRecyclerView.setAdapter(albumsAdapter);
        tracksRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        tracksRecyclerView.setAdapter(tracksAdapter);
        genresRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // Setup swipe refresh layout
        swipeRefreshLayout.setOnRefreshListener(this::loadArtist); // Reload artist when re-pull
        // The refresh spinner starts 16dp from the top and rests at 100dp.
        swipeRefreshLayout.setProgressViewOffset(true, DimensionUtils.dpToPx(16),
                DimensionUtils.dpToPx(100)); // Set the offset

        // Nested scroll view scroll listener
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                SystemBars.setTransparentStatusBar(this, true)); // Keep fully transparent status bar every time we scroll

        // Load the artist
        loadArtist();
    }
}
