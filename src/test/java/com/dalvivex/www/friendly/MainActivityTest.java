/*
 * Robolectric tests of the home screen's four bottom tabs. Each test builds MainActivity, switches
 * tabs through click and checks the visible fragment with assertShown. The static block starts
 * TestServer once, when the class loads. The second test leaves for the login screen from a row of
 * the Me tab, signs in while the activity is stopped, then restarts it and expects the messages
 * tab to be checked again.
 */
package com.dalvivex.www.friendly;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.dalvivex.www.friendly.fragment.MainAccountFragment;
import com.dalvivex.www.friendly.fragment.MainFinderFragment;
import com.dalvivex.www.friendly.fragment.MainMessageFragment;
import com.dalvivex.www.friendly.fragment.MainPhoneBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static {
        // Runs when the class loads, so the server is up before any test builds MainActivity.
        TestServer.start();
    }

    /** The app starts on the messages tab, and each of the four tabs shows its screen. */
    @Test
    public void startsAndEachTabShowsItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(main, MainMessageFragment.class);
        // The sign-in comes after the start-up check, so that first check sees the screen as it
        // opens with no one signed in by this test.
        TestSupport.signIn("13800000001", "secret1");

        click(main, R.id.finder_mainAct);
        assertShown(main, MainFinderFragment.class);
        click(main, R.id.phoneBook_mainAct);
        assertShown(main, MainPhoneBookFragment.class);
        click(main, R.id.account_mainAct);
        assertShown(main, MainAccountFragment.class);
        click(main, R.id.msg_mainAct);
        assertShown(main, MainMessageFragment.class);
    }

    /** A login asked for by a row of the Me tab brings the home screen back on the messages tab, as the login asks. */
    @Test
    public void loginFromTheMeTabComesBackOnTheMessagesTab() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        click(main, R.id.account_mainAct);
        main.findViewById(R.id.collect_mainAccFrag).performClick();
        // The login screen is requested by action rather than by class, so the intent's action is
        // what gets compared.
        assertEquals(".friendly.activity.LoginActivity", shadowOf(main).getNextStartedActivity().getAction());
        // Pausing and stopping before the sign-in, then restarting and resuming after it, puts the
        // activity through the steps of leaving for the login screen and coming back.
        home.pause().stop();
        TestSupport.signIn("13800000002", "secret2");
        home.restart().resume();
        TestSupport.idleFor(300);
        assertTrue(((RadioButton) main.findViewById(R.id.msg_mainAct)).isChecked());
        assertShown(main, MainMessageFragment.class);
    }

    /**
     * Clicks a tab's radio button, then idles 300 ms so the fragment switch has settled before
     * assertShown reads the manager.
     */
    private static void click(MainActivity main, int tab) {
        ((RadioButton) main.findViewById(tab)).performClick();
        TestSupport.idleFor(300);
    }

    /**
     * Keeps the last visible fragment in the manager's list. The assertion fails when none is
     * visible, because isInstance(null) is false and the && stops before shown.getView() is
     * called. It also fails when the fragment's view is not shown. The message names the fragment
     * that was found.
     */
    private static void assertShown(MainActivity main, Class<? extends Fragment> screen) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown = f;
        }
        assertTrue("shown: " + shown, screen.isInstance(shown) && shown.getView().isShown());
    }
}
