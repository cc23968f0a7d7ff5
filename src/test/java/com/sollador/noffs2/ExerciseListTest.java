package com.sollador.noffs2;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.widget.stickylistheader.StickyListHeadersListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Strength Series exercise list, opened from an exercise page's drop-down. The static helpers
 * serve the library test too.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseListTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = startMain();
    }

    /**
     * Native graphics draws real pixels: the sticky-header colour check below reads one from a
     * drawn bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsSectionsRepsAndThumbnailsAndATapOpensThatPage() {
        StickyListHeadersListView list = openList(activity);

        // Each section starts with its header above its first row.
        ListAdapter adapter = list.getAdapter();
        List<String> headers = new ArrayList<String>();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
            // A row with two children carries its section's header first; the exercise row is
            // always the last child.
            if (row.getChildCount() == 2) {
                headers.add(text(row.getChildAt(0), R.id.label));
            }
            rows.add(row.getChildAt(row.getChildCount() - 1));
        }
        assertEquals(Arrays.asList("PILLAR PREPARATION", "MOVEMENT PREPARATION", "STRENGTH",
                "ENERGY SYSTEM DEVELOPMENT", "RECOVERY"), headers);

        // Reps with their hold, a time, and a recovery hold; each row with its thumbnail.
        assertEquals("Glute Bridge", text(rows.get(1), R.id.label));
        // A counted row joins reps and hold with " - ": 8 reps, then a 5 S EA hold.
        assertEquals("8 - 5 S EA", text(rows.get(1), R.id.description));
        assertEquals("TIME", text(rows.get(2), R.id.repsLabel));
        assertEquals("30 S", text(rows.get(2), R.id.description));
        assertEquals("6 EA", text(rows.get(4), R.id.description));
        assertEquals("2 Hold Each - 30 S", text(rows.get(12), R.id.description));
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) rows.get(1).findViewById(R.id.icon)).getDrawable()).getBitmap();
        assertEquals(48, thumbnail.getWidth());

        // Scrolled into a section, its header stays drawn at the top.
        list.setSelection(2);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Front Plank", text(list.getChildAt(0), R.id.label));
        Bitmap drawn = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(drawn));
        // Pixel (2, 2) falls inside the sticky header drawn over the list, whose background is
        // lightgray.
        assertEquals(activity.getResources().getColor(R.color.lightgray), drawn.getPixel(2, 2));

        // Strap Row is the sixth exercise once the three titles above it are left out.
        list.performItemClick(rows.get(8), 8, adapter.getItemId(8));
        idle(activity);
        ViewPager pager = (ViewPager) content(activity).getView().findViewById(R.id.pager);
        // Pager items count from zero, so the sixth exercise is item 5.
        assertEquals(5, pager.getCurrentItem());
        assertNotNull(page(activity, "Strap Row"));
    }

    @Test
    public void aJumpToTheEndShowsTheLastRowEvenWithoutThumbnails() {
        // startMain has already copied a fresh database here; removing the small images before the
        // list is built leaves every row without a thumbnail.
        SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.sollador.noffs2/databases/fitness.sqlite",
                null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("exercise_image", "media_type = ?", new String[] { "small" });
        db.close();
        StickyListHeadersListView list = openList(activity);

        // Rows are asked for out of order, the last first.
        int end = list.getAdapter().getCount() - 1;
        list.setSelection(end);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        View last = list.getChildAt(list.getChildCount() - 1);
        // The bottom child must show the adapter's last item, read from the same data.
        assertEquals(((DisplayRow) list.getAdapter().getItem(end)).getLabel(), text(last, R.id.label));
    }

    /**
     * Opens the list from the first page's drop-down.
     */
    private static StickyListHeadersListView openList(MainActivity activity) {
        // Glute Bridge is the default series' first page, whose drop-down offers the list.
        View first = page(activity, "Glute Bridge");
        first.findViewById(R.id.btnSettings).performClick();
        first.findViewById(R.id.exerciseList).performClick();
        idle(activity);
        return (StickyListHeadersListView) content(activity).getView().findViewById(R.id.listing);
    }

    static MainActivity startMain() {
        File databases = new File("/data/data/com.sollador.noffs2/databases");
        // mkdirs first: listFiles returns null for a missing directory and the loop would throw.
        // Old .sqlite files go so each test starts from the shipped copy, not one an earlier test
        // changed.
        databases.mkdirs();
        for (File old : databases.listFiles((dir, name) -> name.endsWith(".sqlite"))) {
            old.delete();
        }
        // The video check runs on the calling thread, not beside the screens' own copy.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric keeps the animation clock's last reading from the test before, later than
        // this test's clock, so scrolling would wait for it; reading the clock once sets it to now.
        AnimationUtils.currentAnimationTimeMillis();
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(activity);
        return activity;
    }

    static void idle(MainActivity activity) {
        // Runs every task already due on the main looper; the clock does not move.
        shadowOf(activity.getMainLooper()).idle();
    }

    static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The pager's page whose title bar shows the title.
     */
    static View page(MainActivity activity, String title) {
        // Only the pages the pager holds as children are searched; a title not among them throws.
        ViewPager pager = (ViewPager) content(activity).getView().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(text(pager.getChildAt(i), R.id.actionbarTitle))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is built anew with no convertView, not just those on screen; each must
            // hold an R.id.label text.
            labels.add(text(list.getAdapter().getView(i, null, list), R.id.label));
        }
        return labels;
    }

    /**
     * Taps the row whose first text is the label.
     */
    static void click(MainActivity activity, ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(firstText(row))) {
                // The position is passed as the item id, not the adapter's getItemId.
                list.performItemClick(row, i, i);
                idle(activity);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Depth-first: the first TextView in child order wins, even one with empty text; null when the
     * tree holds none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
