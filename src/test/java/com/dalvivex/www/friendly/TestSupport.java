package com.dalvivex.www.friendly;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvivex.www.friendly.activity.LoginActivity;
import com.dalvivex.www.friendly.utils.ApplicationUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while the app talks to the back-end replacement on another thread. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Signs a registered user in through the app's own login screen; MainActivity must be open. The login screen
     * closes and brings back the home screen: that start is taken here, so no later screen is mistaken for it.
     */
    public static void signIn(String mobile, String password) {
        TestServer.user(mobile, password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_loginAct)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_loginAct)).setText(password);
        login.findViewById(R.id.loginBtn_loginAct).performClick();
        if (!idleUntil(login::isFinishing) || !ApplicationUtils.sharedPreferences.getBoolean("isLogin", false)) {
            throw new AssertionError("login did not finish");
        }
        Intent home = shadowOf(login).getNextStartedActivity();
        if (home == null || !MainActivity.class.getName().equals(home.getComponent().getClassName())) {
            throw new AssertionError("the login did not bring back the home screen but " + home);
        }
    }

    /** Runs the main looper until the condition holds (30 s at most: a loaded machine is slow); returns whether it held. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            sleep(20);
        }
        return false;
    }

    /** Runs the main looper for this long of real time, letting requests come back. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the shown TextViews (buttons included) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    /** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
