/*
 * Starts whatever the manifest names as the launcher and checks that it is LaunchScreenActivity.
 * It then lets 1500 ms pass so the screen's timer fires and expects LoginActivity, since no
 * session is stored. Finally it builds that screen from the intent and prints its name and each
 * visible text, as collected by shownTexts.
 */
package com.braririx.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.braririx.android.testing.AppTest;
import com.braririx.android.ui.activity.LaunchScreenActivity;
import com.braririx.android.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the launcher's intent opens the launch screen, whose timer then opens the next
 * screen. Also the README's start command, which prints the screen reached.
 */
public class StartTest extends AppTest {

    @Test
    public void freshStartReachesSignIn() throws Exception {
        // Reading the launcher intent from the package manager tests the manifest entry rather
        // than a class chosen here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", launcher);
        // Class.forName turns the manifest's class name into the class to start, and asSubclass
        // fails at once if that class is not an Activity.
        Activity launch = start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        assertEquals(LaunchScreenActivity.class, launch.getClass());

        runFor(1500);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built here because Robolectric records the start intent but does not open
        // the next screen.
        Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        for (String text : shownTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
