/*
 * Drives the main screen in Robolectric and checks where the side menu's rows lead. Each test
 * starts from a fresh MainActivity built in setUp. It opens the menu through the home button of
 * whatever fragment fills the content frame, then taps rows by their visible text. click() finds a
 * row by building every adapter view and matching its first text, performs the item click and runs
 * the main looper, so fragment switches have finished before content() reads the frame. Screen
 * titles come from the fragment's own title bar view, and pages come from the shadow of each
 * WebView.
 */
package com.sollador.noffs2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollador.noffs2.fragment.HtmlFragment;
import com.sollador.noffs2.fragment.LearnListFragment;
import com.sollador.noffs2.fragment.LearnNutritionFragment;
import com.sollador.noffs2.fragment.SupportFragment;
import com.sollador.noffs2.mealbuilder.fragment.MealBuilderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's side menu and where each row leads: the sections, the Learn pages, the
 * nutrition pages and the other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnMenuTest {

    /**
     * Kept so the nutrition test can recreate the activity as a turn of the screen does; activity
     * must then be read again from it.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // and are laid out before any test looks them up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the tasks posted while starting, such as the first fragment's transaction, so
        // content() already finds the start screen.
        idle();
    }

    @Test
    public void menuRowsSwitchContentWithTheirTitle() {
        assertTrue(content() instanceof ExercisePagerFragment);
        openMenu();
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // texts() builds every row from the adapter, so rows below the visible part of the list
        // count as well; section headers sit among the tappable rows, here as the first and
        // seventh rows.
        assertEquals(Arrays.asList("MAIN MENU", "Strength Series", "Exercise Library", "Meal Builder", "Learn",
                "Feedback", "OTHER APPS", "Endurance", "Sandbag", "Operational"), texts(menu, R.id.title));

        // A header does nothing.
        click(menu, "MAIN MENU");
        // A header tap leaves the menu open, which is why the loop below skips openMenu on its
        // first pass.
        assertTrue(activity.getSlidingMenu().isMenuShowing());

        // targets and titles are read in pairs by index; the last pair goes back to the start
        // screen's fragment, so the loop ends where the test began.
        Class<?>[] targets = { ExerciseLibraryFragment.class, MealBuilderFragment.class, LearnListFragment.class,
                SupportFragment.class, ExercisePagerFragment.class };
        String[] titles = { "Exercise Library", "Meal Builder", "Learn", "Feedback", "Strength Series" };
        for (int i = 0; i < titles.length; i++) {
            if (i > 0) {
                openMenu();
            }
            click(menu, titles[i]);
            assertEquals(targets[i], content().getClass());
            assertEquals(titles[i], activity.getTitle().toString());
            assertFalse(activity.getSlidingMenu().isMenuShowing());
            // Only the support screen is checked for a web page; its title bar shows the same text
            // as the activity title.
            if (targets[i] == SupportFragment.class) {
                assertEquals("Feedback", title());
                WebView web = (WebView) content().getView().findViewById(R.id.supportWeb);
                assertEquals("https://feedback.example/", shadowOf(web).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void otherAppsOpenWhenInstalledElseTheirStorePage() {
        // Registers one app's activity with the shadow package manager; the package behind the
        // Endurance row gets no such entry, so it counts as not installed.
        ComponentName installed = new ComponentName("com.sollador.noffs", "com.sollador.noffs.Start");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is matched by action MAIN with category LAUNCHER, the pair a launch intent
        // for the package looks for.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installed, filter);

        openMenu();
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        click(menu, "Endurance");
        // getNextStartedActivity takes the intent off the shadow's queue, so the next call sees
        // only what the second tap starts.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sollador.noffs2.endurance", store.getDataString());

        // Tapped on the same list without reopening the menu.
        click(menu, "Operational");
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(installed, app.getComponent());
        // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on top of this
        // one.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void learnPagesGoInOrder() {
        openMenu();
        click((ListView) activity.findViewById(android.R.id.list), "Learn");
        // The Learn screen's rows are read from its own list, not from the side menu's.
        ListView learn = (ListView) content().getView().findViewById(R.id.listing);
        assertEquals(Arrays.asList("Introduction", "Guided Tour", "Nutrition"), texts(learn, R.id.label));

        click(learn, "Guided Tour");
        assertTrue(content() instanceof LearnIntroductionFragment);
        assertEquals("Guided Tour", title());
        WebView page = (WebView) content().getView().findViewById(R.id.webView);
        View next = content().getView().findViewById(R.id.btnNext);
        List<String> pages = new ArrayList<String>();
        pages.add(shadowOf(page).getLastLoadedUrl());
        // Each next tap loads the following page into the same WebView; the loop stops once the
        // last page hides the next button, so it records the first page plus one URL per tap.
        while (next.getVisibility() == View.VISIBLE) {
            next.performClick();
            pages.add(shadowOf(page).getLastLoadedUrl());
        }
        List<String> expected = new ArrayList<String>();
        for (String name : new String[] { "tour_leftright_swipe", "tour_up", "tour_exerciselist",
                "tour_slide_settings", "tour_exercise_timer", "tour_cardio_timer" }) {
            expected.add("file:///android_asset/guided_tour/" + name + ".htm");
        }
        // Out of the introduction, the last page ends the pages: nothing is started.
        assertEquals(expected, pages);
        // getNextStartedActivity returns null when no activity was started since the last call.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The home button opens the side menu as in openMenu, here without checking it, and the
        // Learn row brings the list back.
        content().getView().findViewById(R.id.btnHome).performClick();
        click((ListView) activity.findViewById(android.R.id.list), "Learn");
        click((ListView) content().getView().findViewById(R.id.listing), "Introduction");
        page = (WebView) content().getView().findViewById(R.id.webView);
        // The introduction's first page loads in the WebView found under the same webView id.
        assertEquals("file:///android_asset/Introduction/introduction1.htm", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void nutritionRowOpensItsPageAndBackLeavesAnImage() {
        openMenu();
        click((ListView) activity.findViewById(android.R.id.list), "Learn");
        click((ListView) content().getView().findViewById(R.id.listing), "Nutrition");
        // The nutrition list replaces the Learn list in the content frame, using the same listing
        // id and label row layout.
        assertTrue(content() instanceof LearnNutritionFragment);
        ListView nutrition = (ListView) content().getView().findViewById(R.id.listing);
        assertEquals(Arrays.asList("Hydration", "Fueling Before Training", "Recovery Nutrition"),
                texts(nutrition, R.id.label));

        click(nutrition, "Fueling Before Training");
        // The cast itself checks that a nutrition row opens an HtmlFragment.
        HtmlFragment html = (HtmlFragment) content();
        assertEquals("Fueling Before Training", title());
        WebView web = (WebView) html.getView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // Relative links resolve in the page's own folder; the showImage: prefix is gone.
        assertEquals("file:///android_asset/nutrition/", shadow.getLastLoadDataWithBaseURL().baseUrl);
        String page = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("href=\"plate.png\""));

        // Following the image link, then back: the page shows again.
        String image = "file:///android_asset/nutrition/plate.png";
        // Calls the page's WebViewClient directly, as a tap on the image link would; the image
        // must then be the last URL loaded.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, image);
        assertEquals(image, shadow.getLastLoadedUrl());
        // The page and then the image are pushed onto the shadow's history, so there is one step
        // to go back to.
        shadow.pushEntryToHistory("file:///android_asset/nutrition/before_training.htm");
        shadow.pushEntryToHistory(image);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKey returning true means the fragment handled back itself instead of leaving the
        // screen; the page's HTML must then be loaded again, equal to the first load.
        assertTrue(html.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertFalse(web.getUrl().endsWith("png"));
        assertEquals(page, shadow.getLastLoadDataWithBaseURL().data);

        // Turned, the screen is made again with the same page.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("Fueling Before Training", title());
        web = (WebView) content().getView().findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    @Config(qualifiers = "large")
    public void onLargeScreenMenuStaysBesideContent() {
        // The large qualifier makes isTablet true, and the menu list is shown without a tap on the
        // home button.
        assertTrue(activity.isTablet());
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        assertTrue(menu.isShown());
        click(menu, "Learn");
        assertTrue(content() instanceof LearnListFragment);
        // With the menu kept beside the content, the Learn screen hides its home button but keeps
        // its space, as INVISIBLE does, unlike GONE.
        assertEquals(View.INVISIBLE, content().getView().findViewById(R.id.btnHome).getVisibility());
        assertTrue(menu.isShown());
    }

    private void idle() {
        // Runs every task queued on the main looper, such as posted fragment transactions, before
        // returning.
        shadowOf(activity.getMainLooper()).idle();
    }

    private Fragment content() {
        // Every screen check goes through the fragment now in the frame, so it must be read after
        // idle().
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String title() {
        // Reads the fragment's own title bar, which is separate from the activity title checked in
        // the first test.
        return ((TextView) content().getView().findViewById(R.id.actionbarTitle)).getText().toString();
    }

    /**
     * Taps the home button of the screen in the content frame.
     */
    private void openMenu() {
        // Works only while the current fragment has a home button in its view.
        content().getView().findViewById(R.id.btnHome).performClick();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertTrue(activity.findViewById(android.R.id.list).isShown());
    }

    private List<String> texts(ListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row for each position.
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void click(ListView list, String text) {
        int position = -1;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The loop does not stop at a match, so with duplicate texts the last matching row is
            // tapped.
            if (text.equals(firstText(row))) {
                position = i;
            }
        }
        // An absent text fails here, with the text as the message.
        assertTrue(text, position >= 0);
        // The click goes to a newly built row view, so the row need not be on screen; idle() then
        // finishes what the listener posted.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    /**
     * Depth-first search of the view tree: the first TextView found gives the row's text, even
     * inside nested layouts, and null means none was found.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
