/*
 * Starts whatever activity the manifest names as launcher, in Robolectric with native graphics,
 * and reports what it shows. start() resolves the launch intent, loads the named class and runs
 * the activity to visible. print() then walks the window's view tree for texts and pages, and the
 * decor view is drawn into a bitmap saved as PNG.
 */
package com.sollador.noffs2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the manifest's launcher activity as the host does,
 * prints the texts on screen and saves a screenshot to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity that answers MAIN with LAUNCHER for this package, so the run
        // follows the manifest rather than a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The launch intent is passed on, so the activity sees the same intent as when started
        // from the home screen.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Started " + launcher.getName());
        View decor = activity.getWindow().getDecorView();
        print(decor);

        // Draws the decor view at its laid-out size into an ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for FileOutputStream to open the file.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Prints the visible texts and the pages that web views show, in view tree order.
     */
    private static void print(View view) {
        // Views that are INVISIBLE or GONE are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            if (web.getLastLoadDataWithBaseURL() != null) {
                String html = web.getLastLoadDataWithBaseURL().data;
                // Drops the head section, then every tag, then folds whitespace around line breaks
                // into single newlines, leaving the page's readable text.
                System.out.println(html.replaceAll("(?s)<head>.*</head>", "")
                        .replaceAll("<[^>]+>", "").replaceAll("\\s*\n\\s*", "\n").trim());
            } else if (web.getLastLoadedUrl() != null) {
                System.out.println("[page " + web.getLastLoadedUrl() + "]");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
