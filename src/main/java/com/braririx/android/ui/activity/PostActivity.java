/*
 * Shows one post: its author, the track or an embedded YouTube video, the like and play counts,
 * and a paged comment list with a box for new comments. initData registers a local receiver that
 * finishes the screen on the exit-PiP action, then passes the launch intent through onNewIntent to
 * handleIntent. handleIntent binds a post carried in the extras at once, or first fetches it by an
 * id taken from an extra or from the launch link. bindPost fills the views, wires the listeners
 * and stores the post and author in currentTrack and currentUser, which the like, comment and
 * message paths later read, so it has to run before loadComments or submitComment can act. Likes
 * change the shown state first and then send a LikeTask, while new comments and pull-to-refresh
 * refetch the post and rebind without reloading the video. While a video plays on a device that
 * supports picture-in-picture, back and leaving the app enter that mode instead of closing.
 */
package com.braririx.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.kennyc.view.MultiStateView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.braririx.android.R;
import com.braririx.android.api.task.CommentPostTask;
import com.braririx.android.api.task.CommentsFetchTask;
import com.braririx.android.api.task.LikeTask;
import com.braririx.android.api.task.ListenPreviewTask;
import com.braririx.android.api.task.PostFetchTask;
import com.braririx.android.api.task.SendMessageTask;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.data.cache.NotificationThrottle;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.adapter.UserListAdapter;
import com.braririx.android.dialogs.SharePostDialogs;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.view.MorphImageView;
import com.braririx.android.ui.view.ProfilePicImageView;
import com.braririx.android.util.CountFormatter;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.util.PermissionUtils;
import com.braririx.android.util.StreamingIcons;
import com.braririx.android.util.SystemBars;
import com.braririx.android.util.TimeFormatter;
import com.braririx.android.util.VersionFlags;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;

import lib.list.recycler.paging.EndlessScrollListener;

public class PostActivity extends BaseActivity {

    /**
     * Finishes this screen when the exit-PiP local broadcast arrives; it is registered in initData
     * and unregistered in onDestroy, so it only fires while the activity exists.
     */
    private final BroadcastReceiver exitPipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PostActivity.this.finish();
        }
    };
    private MultiStateView multiStateView;
    private View profileCloseIconWrapper;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private ViewGroup contentWrapper;
    private ProfilePicImageView profileImageView;
    private TextView profileNameText;
    private TextView profileUsernameText;
    private YouTubePlayerView youTubePlayerView;
    /**
     * Becomes true on the first bind that loads a video; once set, later video binds reuse the
     * ready player instead of adding another listener.
     */
    private boolean playerInitialized;
    /**
     * Added to the player on each video load; isVideoPlayingInPip reads its state to choose
     * between picture-in-picture and a normal close.
     */
    private YouTubePlayerTracker playerTracker = new YouTubePlayerTracker();
    private ImageView artworkImageView;
    private TextView timeTextView;
    private TextView trackTitleTextView;
    private TextView artistTextView;
    private CardView likeCardView;
    private MorphImageView likeMorphView;
    private TextView likesCountTextView;
    private TextView playsCountTextView;
    private MaterialButton shareButton;
    private MaterialButton openButton;
    /**
     * Set at the start of each bindPost; loadComments, submitComment, the like broadcast and the
     * sent-message text read the post from here rather than from a parameter.
     */
    private Track currentTrack;
    private User currentUser;
    private TextView commentsCountTextView;
    private ImageView commentProfilePicImageView;
    private RecyclerView commentsRecyclerView;
    /**
     * Replaced on each bind; loadComments compares the adapter it captured with this field to tell
     * whether its reply is still current.
     */
    private UserListAdapter commentsAdapter;
    private EditText commentEditText;
    private CardView commentNewButtonWrapper;
    private ImageView commentNewButtonImageView;
    /**
     * Recreated on each bind; loadComments writes its loading flag, current page and total count
     * from each reply, and the current page is the base for the next onLoadMore request.
     */
    private EndlessScrollListener commentsPager;

    /**
     * Shared by the close icon, the back press and the post-not-found paths, so all of them return
     * a notification launch to the home screen.
     */
    private void closeActivity() {
        // If launched from notifications, return to the home activity
        Intent intent = getIntent();
        // With the extra absent the default false applies and the screen simply finishes.
        boolean launchedFromNotifications = intent.getBooleanExtra(
                "com.braririx.android.data.bundle.EXTRA_LAUNCHED_FROM_NOTIFICATIONS",
                false
        );
        if (launchedFromNotifications) {
            // CLEAR_TOP brings a HomeActivity already in the task to the front and closes the
            // activities above it, rather than stacking a second home screen.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            // The fade has to follow the startActivity and finish calls to replace their default
            // transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            finish();
        }
    }

    /**
     * Runs with the intent's copy, again after the refetch and after each reload. Each run
     * replaces listeners, the comments adapter and the pager, and reloads page 1 of comments. The
     * refetch and a reload (loadVideo false) leave the video as it plays.
     */
    private void bindPost(Track post, User user, boolean loadVideo) {
        // Stored first because loadComments, called near the end of this method, reads the post id
        // from currentTrack.
        currentTrack = post;
        currentUser = user;
        // Shows the content even when handleIntent set the loading state while it fetched the
        // post.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        // Image
        ImageLoader.loadProfilePicture(this, user.getId(), bitmap -> profileImageView.setImageBitmap(bitmap));

        // Profile pic click -> Profile activity
        profileImageView.setOnClickListener(v ->
                startActivity(new Intent(this, ProfileActivity.class).putExtra(
                        "com.braririx.android.data.bundle.EXTRA_PROFILE_ID",
                        user.getId()
                )));

        // Disable nested scrolling on the scroll view
        scrollView.setNestedScrollingEnabled(false);

        // Name and surname
        profileNameText.setText(user.getName() + " " + user.getSurname());

        // Username and post time
        profileUsernameText.setText("@" + user.getUsername() + " " + "\u2022" + " " + TimeFormatter.formatRelativeTime(this, post.getListenTime()));

        // Image
        ImageLoader.loadProfilePicture(this, user.getId(), bitmap -> profileImageView.setImage(bitmap));

        // Set up swipe refresh layout offset
        refreshLayout.setProgressViewOffset(
                true,
                DimensionUtils.dpToPx(72),
                DimensionUtils.dpToPx(100)
        );

        // Reload post on refresh
        refreshLayout.setOnRefreshListener(() -> reloadPost(post.getPostId()));

        // Share button click
        shareButton.setOnClickListener(v -> SharePostDialogs.show(this, post));

        // Time
        timeTextView.setText(TimeFormatter.formatRelativeTime(this, post.getListenTime()));

        // Track title and artist
        trackTitleTextView.setText(post.getName());
        artistTextView.setText(post.getArtist());

        // Like icon state
        if (post.isLikedByViewer()) {
            // false sets the heart without animating for the first display; the click handler
            // below passes true.
            likeMorphView.morphToEnd(false);
        } else {
            likeMorphView.morphToStart(false);
        }

        // Like count
        if (isOwnPost(user)) {
            // Only the author sees the like count and can open the likers list; other users get
            // the count hidden.
            likesCountTextView.setText(CountFormatter.formatCount(post.getLikes()));
            likesCountTextView.setOnClickListener(v -> {
                // Compares the displayed text, which the like click rewrites, with "0"; any other
                // text opens LikersActivity for this post.
                if (likesCountTextView.getText().toString().equals("0")) {
                    // There are no likes yet
                    Toast.makeText(this, R.string.this_post_doesnt_have_any_likes, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, LikersActivity.class).putExtra(
                            "com.braririx.android.data.bundle.EXTRA_POST_ID",
                            post.getPostId()
                    ));
                }
            });
        } else {
            likesCountTextView.setVisibility(View.GONE);
        }

        // Like click
        likeCardView.setOnClickListener(v -> {
            // Change the state for the current UI
            post.likedByViewer = !post.likedByViewer;
            // Optimistic update on the post object before the server replies: 5 likes and not
            // liked becomes liked with 6, and a second tap returns it to 5.
            post.likes = post.likedByViewer
                    ? post.likes + 1
                    : post.likes - 1;
            // Sends the new state rather than a toggle; the broadcast in toggleLike then carries
            // currentTrack, which is this same post because each bind replaces this listener.
            toggleLike(post.getPostId(), post.isLikedByViewer());

            // Update views
            likesCountTextView.setText(CountFormatter.formatCount(post.getLikes()));
            if (post.isLikedByViewer()) {
                // This post is being liked by the viewer
                likeMorphView.morphToEnd(true);
            } else {
                // This post is being disliked by the viewer
                likeMorphView.morphToStart(true);
            }
        });

        // Plays count
        int playsCount = post.getNumUsersListened();
        // A count of exactly 1 picks the play string and any other count, 0 included, picks the
        // plays string; the word is lower-cased after the formatted number.
        String playsCountString = CountFormatter.formatCount(playsCount)
                + " "
                + (playsCount == 1 ? getString(R.string.play) : getString(R.string.plays)).toLowerCase();
        playsCountTextView.setText(playsCountString);

        // If owner, open plays activity
        if (isOwnPost(user)) {
            // Only the author can open the listeners list; for other users no click listener is
            // set on the plays count.
            playsCountTextView.setOnClickListener(v -> {
                startActivity(new Intent(this, ListenersActivity.class).putExtra(
                        "com.braririx.android.data.bundle.EXTRA_POST_ID",
                        post.getPostId()
                ));
            });
        }

        // Open post
        openButton.setIconResource(StreamingIcons.getStreamingServiceIcon(this));
        View.OnClickListener onOpenClickListener = v -> {
            // Open
            startActivity(new Intent(this, OpenPlayerActivity.class).putExtra(
                    "com.braririx.android.data.bundle.EXTRA_TRACK",
                    post
            ));
        };
        openButton.setOnClickListener(onOpenClickListener);

        // Artwork
        ImageLoader.loadImage(this, post.getArtworkUrl(), bitmap -> artworkImageView.setImageBitmap(bitmap));

        // Current user profile picture
        ImageLoader.loadProfilePicture(
                this,
                Integer.parseInt(PrefsStore.getInstance().getString(this, "user_id")),
                bitmap -> commentProfilePicImageView.setImageBitmap(bitmap)
        );

        // Edit text action
        commentEditText.setOnEditorActionListener((v, actionId, event) -> {
            // With an empty box any editor action shows a toast and returns false, so the
            // keyboard's default handling still runs; a non-empty box submits only on Done and
            // consumes that action.
            if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                // The comment is empty
                Toast.makeText(this, R.string.insert_comment, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // The comment is not empty
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitComment();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Comments and adapter
        commentsAdapter = new UserListAdapter(this, unused -> reloadPost(post.getPostId()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        commentsRecyclerView.setLayoutManager(linearLayoutManager);
        // Setting a new adapter drops the comments the previous bind loaded; loadComments(1) below
        // fills it again.
        commentsRecyclerView.setAdapter(commentsAdapter);

        // New comment click
        commentNewButtonWrapper.setOnClickListener(v -> submitComment());

        // New comment enabled
        commentNewButtonWrapper.setClickable(false);
        // Starts off with an empty box and the watcher below turns it on once text exists;
        // clearing the box in submitComment fires the watcher again and turns it off.
        commentNewButtonWrapper.setFocusable(false);

        // New comment icon color
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int color;

                if (TextUtils.isEmpty(s)) {
                    color = ContextCompat.getColor(PostActivity.this, R.color.colorOnSurfaceSecondary);
                } else {
                    color = ContextCompat.getColor(PostActivity.this, R.color.colorSecondary);
                }

                // Clickable, focusable and tint all follow whether the box is empty; the Done
                // action skips this button, so submitComment checks the text itself.
                commentNewButtonWrapper.setClickable(!TextUtils.isEmpty(s));
                commentNewButtonWrapper.setFocusable(!TextUtils.isEmpty(s));
                commentNewButtonImageView.setImageTintList(ColorStateList.valueOf(color));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Comments paging listener
        commentsPager = new EndlessScrollListener(this, commentsRecyclerView, linearLayoutManager);
        // Asks for one page past the page the last reply recorded, so after page 2 arrives the
        // next request is page 3.
        commentsPager.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                // Load the next page
                loadComments(commentsPager.getCurrentPage() + 1);
            }

            @Override
            public void onScrollEnd() {

            }
        });
        // Each bind restarts from page 1, which also empties the adapter inside loadComments.
        loadComments(1);

        // Youtube
        String youtubeUrl = post.getYoutubeUrl();
        // Only a bind with loadVideo true and a non-empty URL that lacks the excluded text swaps
        // the track details for the player; other binds leave those views as they were.
        if (loadVideo && !TextUtils.isEmpty(youtubeUrl) && !youtubeUrl.contains("song.link")) {
            // Show video only
            trackTitleTextView.setVisibility(View.GONE);
            timeTextView.setVisibility(View.GONE);
            artistTextView.setVisibility(View.GONE);
            artworkImageView.setVisibility(View.GONE);
            youTubePlayerView.setVisibility(View.VISIBLE);

            // Load YouTube player
            getLifecycle().addObserver(youTubePlayerView);
            // Takes the "v" parameter, or else the last path segment. For "...watch?v=abc123&t=5"
            // and for "https://youtu.be/abc123" the id is "abc123".
            Uri youtubeUri = Uri.parse(youtubeUrl);
            String youtubeId = youtubeUri.getQueryParameter("v") != null ? youtubeUri.getQueryParameter("v") : youtubeUri.getLastPathSegment();
            // The listener branch runs only on the first bind with a video. Later binds that load a
            // video, those of a new intent, take the else branch.
            if (!playerInitialized) {
                playerInitialized = true;
                youTubePlayerView.addYouTubePlayerListener(new YouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        // loadVideo starts playback from 0 seconds, so an explicit pause is needed
                        // when the autoplay preference is off.
                        youTubePlayer.loadVideo(youtubeId, 0);
                        youTubePlayer.addListener(playerTracker);
                        // The preference is stored as text; anything other than "true" in any
                        // case, null included, counts as off.
                        if (Boolean.parseBoolean(PrefsStore.getInstance().getString(PostActivity.this, "is_autoplay_enabled"))) {
                            youTubePlayer.play();
                        } else {
                            youTubePlayer.pause();
                        }

                        // Send listen preview
                        new ListenPreviewTask(PostActivity.this, post.getPostId(), success -> {
                        }).execute();
                    }

                    // These callbacks are required by the interface and left empty; playback state
                    // is read through playerTracker instead.
                    @Override
                    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {

                    }

                    @Override
                    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {

                    }

                    @Override
                    public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playbackRate) {

                    }

                    @Override
                    public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality playbackQuality) {

                    }

                    @Override
                    public void onApiChange(YouTubePlayer youTubePlayer) {

                    }

                    @Override
                    public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {

                    }

                    @Override
                    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {

                    }

                    @Override
                    public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction) {

                    }

                    @Override
                    public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {

                    }
                });
            } else {
                // A later video bind waits for the existing player and loads the new id on it,
                // repeating the autoplay choice and the listen preview of the first bind.
                youTubePlayerView.getYouTubePlayerWhenReady(youTubePlayer -> {
                    youTubePlayer.loadVideo(youtubeId, 0);
                    youTubePlayer.addListener(playerTracker);
                    if (Boolean.parseBoolean(PrefsStore.getInstance().getString(PostActivity.this, "is_autoplay_enabled"))) {
                        youTubePlayer.play();
                    } else {
                        youTubePlayer.pause();
                    }

                    // Send listen preview
                    new ListenPreviewTask(PostActivity.this, post.getPostId(), success -> {
                    }).execute();
                });
            }
        }
    }

    /**
     * Refetches the post and rebinds it without reloading the video; it runs on pull-to-refresh,
     * from the adapter callback and after a comment is posted, and while the fetch is out the like
     * card and count ignore taps.
     */
    private void reloadPost(int postId) {
        refreshLayout.setRefreshing(true);

        // Disable clicks once again
        likeCardView.setClickable(false);
        likesCountTextView.setClickable(false);

        new PostFetchTask(this, postId, postPair -> {
            // A null pair means no post came back, so the screen closes instead of rebinding.
            if (postPair == null) {
                // Post doesn't exist
                Toast.makeText(this, R.string.post_doesnt_exist, Toast.LENGTH_SHORT).show();
                closeActivity();
            } else {
                // Update without animations
                refreshLayout.setRefreshing(false);

                // Enable click
                likeCardView.setClickable(true);
                likesCountTextView.setClickable(true);

                // Post and comments
                bindPost(postPair.getSong(), postPair.getUser(), false);
            }
        }).execute();
    }

    /**
     * Compares the author id with the signed-in user id stored as text under "user_id"; parseInt
     * throws NumberFormatException if the stored text is not a whole number.
     */
    private boolean isOwnPost(User user) {
        return user.getId() == Integer.parseInt(PrefsStore.getInstance().getString(this, "user_id"));
    }

    /**
     * Sends the new like state together with whether the throttle allows a like notification for
     * this post; on any reply, success or not, it broadcasts currentUser and currentTrack for
     * listeners of the single-post update action.
     */
    private void toggleLike(int postId, boolean liked) {
        new LikeTask(this, postId, liked, NotificationThrottle.canSendLikeNotification(this, postId), success -> {
            // Notify this post to update the grid
            Intent intent = new Intent("com.braririx.android.ACTION_UPDATE_SINGLE_POST")
                    .putExtra("com.braririx.android.data.bundle.EXTRA_USER", currentUser)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", currentTrack);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }).execute();
    }

    /**
     * Requests one page of comments for currentTrack; page 1 empties the adapter first, and later
     * pages append to it.
     */
    private void loadComments(int page) {
        // Disable the paging listener callback
        commentsPager.setLoading(true);

        // Update view
        commentsCountTextView.setText(R.string.loading_comments);

        // Reset adapter if it's the first page
        if (page == 1) {
            commentsAdapter.clearComments();
        }

        UserListAdapter adapter = commentsAdapter;
        new CommentsFetchTask(this, currentTrack.getPostId(), page, comments -> {
            // A reply arriving after the activity is destroyed, or after a later bind replaced the
            // adapter and the pager, is dropped without touching views or the pager.
            if (isDestroyed() || adapter != commentsAdapter) {
                // Do nothing
            } else {
                // Activity is alive
                commentsPager.setLoading(false);
                // The page is recorded only when its reply arrives, so onLoadMore asks for the
                // page after this one; setTotalCount receives the reply's page count.
                commentsPager.setCurrentPage(page);
                commentsPager.setTotalCount(comments.getPages());

                // Update count
                int commentsSize = currentTrack.getComments();
                // The post's comment count, as the feed shows it. For example, 1 gives "1 comment"
                // and 0 gives "0 comments".
                String commentsCount = CountFormatter.formatCount(commentsSize) + " "
                        + (commentsSize == 1
                        ? getString(R.string.comment)
                        : getString(R.string.comments)).toLowerCase();
                // The count comes from the post rather than from the fetched comments, so it stays
                // the same as pages are added.
                commentsCountTextView.setText(commentsCount);

                commentsAdapter.addComments(comments);
            }
        }).execute();
    }

    /**
     * Called by both the send button and the keyboard Done action.
     */
    private void submitComment() {
        // Guards a tap that comes before any bind has set the post.
        if (currentTrack == null) {
            // Do nothing
            return;
        }

        String newCommentString = commentEditText.getText().toString();

        // Accepts 1 to 4096 characters; a 4097-character text shows the insert_comment toast and
        // stays in the box.
        if (TextUtils.isEmpty(newCommentString) || newCommentString.length() > 4096) {
            // New comment is empty or too long
            Toast.makeText(this, R.string.insert_comment, Toast.LENGTH_SHORT).show();
        } else {
            // New comment is valid
            Toast.makeText(this, R.string.publishing_comment, Toast.LENGTH_SHORT).show();
            // Whatever the result, the post is reloaded, which rebinds and fetches comments from
            // page 1; the new comment is shown only through that refetch.
            new CommentPostTask(this, currentTrack.getPostId(), newCommentString, commentUploaded -> {
                Toast.makeText(this, commentUploaded ? R.string.comment_inserted : R.string.error, Toast.LENGTH_SHORT).show();

                // Load the post and its comments again
                reloadPost(currentTrack.getPostId());
            }).execute();
            // The box is cleared as soon as the request is sent, before any reply, and this fires
            // the watcher that disables the send button.
            commentEditText.setText("");
        }
    }

    /**
     * Takes the post from the track and user extras, else from a post id extra, else from the
     * launch link, in that order.
     */
    private void handleIntent(Intent intent) {
        // Status/navigation bar
        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        // Get data from intent
        Track trackFromIntent = intent.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_TRACK");
        User userFromIntent = intent.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_USER");

        // Both parcelables are needed to bind without waiting; with either missing the screen
        // shows its loading state and fetches by id.
        if (trackFromIntent == null || userFromIntent == null) {
            // These two values are not passed via bundles
            multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            // -1 means the id extra is absent, so the id has to come from the link data.
            int maybePostId = intent.getIntExtra("com.braririx.android.data.bundle.EXTRA_POST_ID", -1);

            if (maybePostId == -1) {
                // No post id extra, read it from the link
                Uri data = intent.getData();
                if (data == null) {
                    Toast.makeText(this, R.string.post_doesnt_exist, Toast.LENGTH_SHORT).show();
                    closeActivity();
                    return;
                }
                String dataString = data.buildUpon().clearQuery().fragment(null).build().toString();
                String strip;

                // If the link comes from website
                // Web links lose the site host, any "http:"/"https:" scheme, every "post" and
                // every slash. For example, an https link with path /post/42 leaves "42". Scheme
                // links lose only their fixed prefix.
                if (dataString.contains("http")) {
                    String domain = "http://www.tunesite.example".replace("http://", "");
                    strip = dataString.replace(domain, "");
                    // Drop the remaining scheme
                    strip = strip.replace("https:", "").replace("http:", "");
                    strip = strip.replace("post", "");

                    strip = strip.replace("/", "");
                } else {
                    // The link comes from scheme
                    strip = dataString.replace("app://vibes/post/", "");
                }

                // The query and fragment are dropped first. Any other leftover text besides digits,
                // such as another host, makes this throw NumberFormatException.
                maybePostId = Integer.parseInt(strip);
            }

            // The loading state stays until this reply; bindPost with loadVideo true then shows
            // the content and starts any video.
            new PostFetchTask(this, maybePostId, postPair -> {
                if (postPair == null) {
                    Toast.makeText(this, R.string.post_doesnt_exist, Toast.LENGTH_SHORT).show();
                    closeActivity();
                    return;
                }
                Track post = postPair.getSong();
                User user = postPair.getUser();
                bindPost(post, user, true);
            }).execute();
        } else {
            // These two values are passed via bundles
            bindPost(trackFromIntent, userFromIntent, true);

            // Fetch the post again
            new PostFetchTask(this, trackFromIntent.getPostId(), postPair -> {
                // The refetch rebinds with server data and leaves the video of the first bind as
                // it plays. If the post is gone, the screen closes even though the intent's copy
                // was already shown.
                if (postPair == null) {
                    Toast.makeText(this, R.string.post_doesnt_exist, Toast.LENGTH_SHORT).show();
                    closeActivity();
                    return;
                }
                bindPost(postPair.getSong(), postPair.getUser(), false);
            }).execute();
        }

        // Set after either branch has started, so the close icon works while a fetch is still out.
        profileCloseIconWrapper.setOnClickListener(v -> closeActivity());
    }

    /**
     * True only on Nougat or later, where picture-in-picture exists, on a device that supports it,
     * with the tracker reporting PLAYING; a paused or ended video keeps the normal back behavior.
     */
    private boolean isVideoPlayingInPip() {
        if (!VersionFlags.IS_NOUGAT_OR_LATER || !PermissionUtils.isPictureInPictureSupported(this)) {
            return false;
        }

        return playerTracker != null && playerTracker.getState() == PlayerConstants.PlayerState.PLAYING;
    }

    /**
     * Binds each view field by id; this has to run before initData, whose handleIntent and
     * bindPost use these fields.
     */
    @Override
    public void initViews() {
        super.initViews();

        multiStateView = findViewById(R.id.post_multi_state_view);
        profileCloseIconWrapper = findViewById(R.id.profile_close_icon_wrapper);
        profileImageView = findViewById(R.id.post_profile_image_view);
        refreshLayout = findViewById(R.id.post_swipe_refresh_layout);
        scrollView = findViewById(R.id.post_scrollview);
        contentWrapper = findViewById(R.id.post_content_wrapper);
        findViewById(R.id.post_profile_header_bar_wrapper);
        profileImageView = findViewById(R.id.post_profile_image_view);
        profileNameText = findViewById(R.id.post_profile_name_surname_text_view);
        profileUsernameText = findViewById(R.id.post_profile_username_timestamp_text_view);
        profileCloseIconWrapper = findViewById(R.id.profile_close_icon_wrapper);
        youTubePlayerView = findViewById(R.id.post_youtube_player_view);
        artworkImageView = findViewById(R.id.post_artwork_image_view);
        timeTextView = findViewById(R.id.post_time_text_view);
        trackTitleTextView = findViewById(R.id.post_track_title_text_view);
        artistTextView = findViewById(R.id.post_artist_text_view);
        likeCardView = findViewById(R.id.post_like_card_view);
        likeMorphView = findViewById(R.id.post_like_morph_view);
        likesCountTextView = findViewById(R.id.post_likes_count_text_view);
        playsCountTextView = findViewById(R.id.post_plays_count_text_view);
        shareButton = findViewById(R.id.post_share_wrapper);
        openButton = findViewById(R.id.post_open_wrapper);
        commentsCountTextView = findViewById(R.id.post_comments_count_text_view);
        commentsRecyclerView = findViewById(R.id.post_comments_recycler_view);
        findViewById(R.id.post_comment_wrapper);
        commentProfilePicImageView = findViewById(R.id.post_comment_profile_pic_image_view);
        commentEditText = findViewById(R.id.post_comment_edit_text);
        commentNewButtonWrapper = findViewById(R.id.post_comment_new_button_wrapper);
        commentNewButtonImageView = findViewById(R.id.post_comment_new_button_image_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_post;
    }

    /**
     * Registers the receiver before the first bind, then uses the onNewIntent path so a first
     * launch and a later intent are handled the same way.
     */
    @Override
    public void initData() {
        super.initData();

        // BroadcastReceivers
        LocalBroadcastManager.getInstance(this).registerReceiver(exitPipReceiver, new IntentFilter("com.braririx.android.ui.activity.ACTION_EXIT_PIP"));

        // Views
        onNewIntent(getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 937 && resultCode == RESULT_OK) {
            // A user has been selected for which this post should be sent
            User user = data.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_USER");
            // A null user in the result is ignored; otherwise the message is the post id after a
            // fixed prefix, so post 42 sends "vibes_post_id:42", and the toast names the recipient
            // or shows the error string.
            if (user != null) {
                // Auto message generation
                new SendMessageTask(this, user.getId(), "vibes_post_id:" + currentTrack.getPostId(), success -> {
                    String feedbackMessage = success
                            ? getString(R.string.sent_to_name_surname, user.getName() + " " + user.getSurname())
                            : getString(R.string.error);
                    Toast.makeText(this, feedbackMessage, Toast.LENGTH_SHORT).show();
                }).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close a playing video on a supported device; it goes through
        // onUserLeaveHint, which repeats the check and enters picture-in-picture.
        if (isVideoPlayingInPip()) {
            // Pip mode
            onUserLeaveHint();
        } else {
            // Normal screen
            closeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this no exit-PiP broadcast can reach the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitPipReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent is bound again through handleIntent; a new post with a video reuses the
        // player the first bind set up.
        handleIntent(intent);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // Entering picture-in-picture hides each child of the content wrapper except the artwork
        // card, and leaving shows them all again; the last check keeps the artwork card visible in
        // both cases.
        for (int i = 0; i < contentWrapper.getChildCount(); i++) {
            View child = contentWrapper.getChildAt(i);
            if (isInPictureInPictureMode) {
                // Normal mode to picture-in-picture mode
                if (child.getId() != R.id.post_artwork_card_view) {
                    // If not video, hide
                    child.setVisibility(View.GONE);
                }
            } else {
                // Back from picture-in-picture mode
                child.setVisibility(View.VISIBLE);
            }

            // This can't be hidden
            if (child.getId() == R.id.post_artwork_card_view) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Runs when the user leaves the app and when onBackPressed calls it;
        // enterPictureInPictureMode needs API 24, which the Nougat check in isVideoPlayingInPip
        // covers, hence the NewApi suppression.
        if (isVideoPlayingInPip()) {
            // Pip mode
            this.enterPictureInPictureMode();
        }
    }
}
