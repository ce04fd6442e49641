/*
 * Builds MainActivity through its lifecycle against the local test server, which is started once
 * before the test, then waits on the main looper until the channel list has an adapter and the
 * live playlist has been fetched. It then prints the server URL, the title and every visible
 * non-empty text, walking the decor view depth first. Finally it renders that same decor view into
 * a bitmap.
 */
package com.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.senator_app.MainActivity;
import com.example.senator_app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start (not part of the test run): the stand-in backend, then the app as Android
 * starts it; prints what the main screen shows and saves it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Runs once before the test, so the Settings URLs and keys already name the local server when
     * the activity is created.
     */
    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.start();
    }

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is attached and laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Matching on a prefix accepts the live playlist request whatever query string it carries.
        StubBackend.await(() -> list.getAdapter() != null && StubBackend.requested("GET /envivo/playlist/playlist.m3u8"));
        PlayerTest.ready(activity.findViewById(R.id.player));
        System.out.println("Backend: " + StubBackend.server.url());
        System.out.println("Screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        System.out.println("Player: READY");
        System.out.println("Requests: " + StubBackend.server.requests);

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws when the width or height is zero, which happens if the view was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing real pixels depends on the NATIVE graphics mode set on the class.
        screen.draw(new Canvas(bitmap));
        // The target folder must exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    /**
     * Returns at once when isShown() is false for a view, which also skips its whole subtree. A
     * view is not shown when it or any ancestor is not VISIBLE.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
