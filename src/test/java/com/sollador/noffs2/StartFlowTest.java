/*
 * Follows the app from its manifest launcher through the introduction wizard to the main screen.
 * launch() checks that the launch intent names IntroActivity and keeps the controller, so the
 * second test can recreate the activity partway through the flow. The tests tap views by id and
 * read titles, page URLs and the page indicator.
 */
package com.sollador.noffs2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollador.noffs2.wizard.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's disclaimer, Continue, the six introduction pages, the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Set by launch(); the flow test uses it to recreate the activity after Continue.
     */
    private ActivityController<IntroActivity> controller;

    private IntroActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails unless the manifest's launcher is the intro activity.
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void launcherShowsDisclaimerWithContinueButton() {
        IntroActivity activity = launch();

        assertEquals("Disclaimer", ((TextView) activity.findViewById(R.id.actionbarTitle)).getText().toString());
        WebView disclaimer = (WebView) activity.findViewById(R.id.disclaimer);
        assertTrue(shadowOf(disclaimer).getLastLoadDataWithBaseURL().data.contains("at your own risk"));
        ViewGroup button = (ViewGroup) activity.findViewById(R.id.continueButton);
        assertTrue(button.isShown());
        assertEquals("Continue", ((TextView) button.getChildAt(0)).getText().toString());
    }

    @Test
    public void continueLeadsThroughSixIntroductionPagesToMainActivity() throws Exception {
        IntroActivity activity = launch();
        // Continue moves from the disclaimer to the introduction pages; idle() runs what the tap
        // posted before the turn.
        activity.findViewById(R.id.continueButton).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Turned, the pages go on under their own title bar alone.
        controller.recreate();
        activity = controller.get();
        assertFalse(activity.getSupportActionBar().isShowing());

        assertEquals("Introduction", ((TextView) activity.findViewById(R.id.actionbarTitle)).getText().toString());
        // On the first page the home and previous buttons are hidden but keep their place.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnHome).getVisibility());
        WebView page = (WebView) activity.findViewById(R.id.webView);
        View previous = activity.findViewById(R.id.btnPrevious);
        View next = activity.findViewById(R.id.btnNext);
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // Next shows the next-page drawable; the last page's next is checked below to still be
        // visible.
        assertEquals(R.drawable.btn_page_next, shadowOf(((ImageView) next).getDrawable()).getCreatedFromResId());

        for (int i = 1; i <= 6; i++) {
            String url = shadowOf(page).getLastLoadedUrl();
            assertEquals("file:///android_asset/Introduction/introduction" + i + ".htm", url);
            // Opening the asset proves the page file exists; open throws IOException otherwise,
            // hence the throws clause.
            activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
            // For example, on the third page the indicator reads 3 / 6.
            assertEquals(i + " / 6", ((TextView) activity.findViewById(R.id.pageIndicator)).getText().toString());
            // No tap on the sixth page, so the loop ends there.
            if (i < 6) {
                next.performClick();
            }
        }
        // From page six, previous loads page five, and next returns to page six without starting
        // any activity.
        previous.performClick();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("introduction5.htm"));
        next.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The last page's next leads on to the main screen.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The intro activity finishes, so back from the main screen does not return to it.
        assertTrue(activity.isFinishing());
    }
}
