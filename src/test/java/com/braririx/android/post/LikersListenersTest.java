/*
 * Tests LikersActivity and LikersActivity's sibling ListenersActivity for post 5, signed in as its
 * author, user 7. They check which pages are requested, the rows built from PostJobTest.users,
 * that a row opens ProfileActivity for its user, and the empty text shown when no answer comes.
 */
package com.braririx.android.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.LikersActivity;
import com.braririx.android.ui.activity.ListenersActivity;
import com.braririx.android.ui.activity.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

/** Who liked and who listened to one's own post, page by page, each row opening a profile. */
public class LikersListenersTest extends PostJobTest {

    /**
     * Opens a screen with post id 5 and idles so the first page is answered.
     */
    private <T extends Activity> T open(Class<T> screen) {
        T activity = start(screen, new Intent(app, screen).putExtra(EXTRA + "EXTRA_POST_ID", 5));
        idle();
        return activity;
    }

    /**
     * PostJobTest.users gives the user at index i the id 20 + i and the name "N" + i + " S". Row 1
     * is therefore "N1 S" with id 21.
     */
    private void assertRowOpensProfile(RecyclerView list, int position, String name, int userId) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertEquals(name, ((TextView) row.itemView.findViewById(R.id.search_user_item_name_surname_text_view)).getText().toString());
        row.itemView.performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(userId, profile.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));
    }

    @Test
    public void likersComePageByPage() {
        signIn(7, "ann");
        FakeServer.reply("/post/5/likers", users("likers", 2, "amy", "ben"));
        // The activity is only created here. The null reply for the second page is queued before
        // it is started, and the requests then show pages "1" and "2" in that order.
        ActivityController<LikersActivity> screen = Robolectric.buildActivity(LikersActivity.class,
                new Intent(app, LikersActivity.class).putExtra(EXTRA + "EXTRA_POST_ID", 5)).create();
        // Page 2, asked as the end of the list comes in view, gets no answer: the rows stay.
        FakeServer.reply("/post/5/likers", null);
        LikersActivity likers = screen.start().resume().visible().get();
        idle();
        List<String> pages = FakeServer.requests().stream().map(r -> r.params.get("page")).collect(Collectors.toList());
        assertEquals(List.of("1", "2"), pages);
        RecyclerView list = likers.findViewById(R.id.likers_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The unanswered second page leaves the two rows shown, with no empty state in their
        // place.
        assertTrue(list.isShown());
        assertEquals("@amy", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.search_user_item_username_text_view)).getText().toString());
        assertRowOpensProfile(list, 1, "N1 S", 21);
    }

    @Test
    public void listenersAreListed() {
        signIn(7, "ann");
        FakeServer.reply("/post/5/listeners", users("listeners", 1, "cat"));
        ListenersActivity listeners = open(ListenersActivity.class);
        assertEquals("get", FakeServer.last("/post/5/listeners").method);
        RecyclerView list = listeners.findViewById(R.id.listeners_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertRowOpensProfile(list, 0, "N0 S", 20);
    }

    @Test
    public void noAnswerShowsAnEmptyList() {
        signIn(7, "ann");
        // No reply is queued for either screen, and each shows "Nothing here yet".
        assertTrue(shownTexts(open(LikersActivity.class)).contains("Nothing here yet"));
        assertTrue(shownTexts(open(ListenersActivity.class)).contains("Nothing here yet"));
    }
}
