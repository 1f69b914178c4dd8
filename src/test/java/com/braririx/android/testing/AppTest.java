package com.braririx.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braririx.android.data.prefs.PrefsStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app in Robolectric with FakeServer in the server's place. AsyncTasks run their
 * background work at once on the calling thread; their results arrive when the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeServer.class, instrumentedPackages = "com.braririx.android.analytics")
public abstract class AppTest {

    protected Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // PrefsStore keeps the preferences of the first Context it saw: a new test has a new app.
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        FakeServer.reset();
    }

    /** Stores a session as a successful sign-in does. */
    protected void signIn(int userId, String username) {
        PrefsStore prefs = PrefsStore.getInstance();
        prefs.putString(app, "user_id", String.valueOf(userId));
        prefs.putString(app, "email", username + "@mail.example");
        prefs.putString(app, "password", "password1");
        prefs.putString(app, "username", username);
        prefs.putString(app, "name", "Name" + userId);
        prefs.putString(app, "surname", "Surname" + userId);
        prefs.putString(app, "token", "token" + userId);
    }

    protected String pref(String key) {
        return PrefsStore.getInstance().getString(app, key);
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on. */
    protected static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates, starts and resumes an activity the way the system does for the intent. */
    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(app, activityClass));
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The text of a TextView found by id. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls to refresh: calls the listener that the swipe gesture calls. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** The texts of the shown text views of an activity, top to bottom in layout order. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
