package com.dalvivex.www.friendly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.TestServer;

/**
 * The start command (README): starts the back-end replacement, opens the app's launcher activity
 * under Robolectric, prints the texts the first screen shows and writes a screenshot of it.
 * Run it with: mvn -B test -Dtest=AppStart (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    static {
        TestServer.start();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(2000);
        System.out.println("== The first screen shows:");
        for (String text : TestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File shot = new File("target/start-screen.png");
        TestSupport.screenshot(activity, shot);
        System.out.println("== Screenshot: " + shot.getAbsolutePath());
    }
}
