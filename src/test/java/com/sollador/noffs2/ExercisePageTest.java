package com.sollador.noffs2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.sollador.noffs2.widget.WebViewWithHeight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static com.sollador.noffs2.ExerciseListTest.content;
import static com.sollador.noffs2.ExerciseListTest.page;
import static com.sollador.noffs2.ExerciseListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Strength Series pages of the default workout: a standard page, pages reached by swiping
 * and a timed page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ExercisePageTest.ShadowLoadedWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExercisePageTest {

	/**
	 * With the w360dp-h640dp qualifiers at Robolectric's default density a dp is a pixel, so 640
	 * below is the screen height in pixels and the swipe coordinates fall within a 360-wide
	 * screen.
	 */
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = ExerciseListTest.startMain();
	}

	@After
	public void tearDown() {
		// contentHeight is static, so a value set in one test would carry into the next.
		ShadowLoadedWebView.contentHeight = 0;
	}

	@Test
	public void standardPageShowsTheExerciseFlipsItsImagesAndBlursThemUnderTheContent() {
		View page = page(activity, "Glute Bridge");
		assertEquals("Pillar Preparation", text(page, R.id.sectionTitle));
		// At first the strip below the image shows the numbers' labels whole.
		int[] label = new int[2];
		page.findViewById(R.id.repsLabel).getLocationOnScreen(label);
		// The label's bottom edge must sit on the 640-pixel screen.
		assertTrue(label[1] + page.findViewById(R.id.repsLabel).getHeight() <= 640);
		assertEquals("8", text(page, R.id.repCount));
		assertEquals(View.GONE, page.findViewById(R.id.repType).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.setSection).getVisibility());
		assertEquals("5", text(page, R.id.holdValue));
		assertEquals("S EA", text(page, R.id.holdType));
		assertEquals(View.GONE, page.findViewById(R.id.timerSection).getVisibility());
		WebViewWithHeight description = (WebViewWithHeight) page.findViewById(R.id.description);
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Lift your hips"));

		// Once the description has loaded, the space below the content is sized so that the
		// content and the description fill the page under the title bar (48) and the dots (8).
		// The height listener removes itself while the web view calls it: later heights are
		// ignored.
		View details = ((ViewGroup) page.findViewById(R.id.scrollContent)).getChildAt(0);
		View contentPadding = page.findViewById(R.id.contentPadding);
		// Worked: 640 - 48 - 8 = 584 = details height + 150 + padding height.
		ShadowLoadedWebView.contentHeight = 150;
		// The test relies on invalidate to make the web view report its height.
		description.invalidate();
		assertEquals(640 - 48 - 8, details.getHeight() + 150 + contentPadding.getLayoutParams().height);
		ShadowLoadedWebView.contentHeight = 300;
		description.invalidate();
		// Still 150 in the sum: the 300 reported second left the padding as it was.
		assertEquals(640 - 48 - 8, details.getHeight() + 150 + contentPadding.getLayoutParams().height);

		// Two images: two dots, the first lit; every two seconds the next image and its dot.
		ViewFlipper images = (ViewFlipper) page.findViewById(R.id.exerciseImage);
		assertEquals(2, images.getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.page2).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.page3).getVisibility());
		assertTrue(lit(page, R.id.page1));
		// Two seconds is the flip interval; by then the second image shows.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, images.getDisplayedChild());
		// Robolectric's flipper swaps the images without the animation that lights the dot on a
		// device: the leaving image runs it here.
		images.getChildAt(0).startAnimation(images.getOutAnimation());
		// Drawing a frame runs the started animation, so the dot it drives changes.
		frame(activity);
		assertTrue(lit(page, R.id.page2));
		assertTrue(!lit(page, R.id.page1));

		// Swiping the content up blurs the image behind it; swiping it down clears it again.
		View scroller = page.findViewById(R.id.scroller);
		ImageView blurred = (ImageView) page.findViewById(R.id.exerciseBlurredImage);
		// x = 180 is the middle of the 360-wide screen; 500 to 250 moves the content up.
		swipe(activity, scroller, 180, 500, 180, 250);
		assertEquals(View.VISIBLE, blurred.getVisibility());
		assertNotNull(blurred.getDrawable());
		assertEquals(View.GONE, images.getVisibility());
		swipe(activity, scroller, 180, 250, 180, 600);
		assertEquals(View.GONE, blurred.getVisibility());
		assertEquals(View.VISIBLE, images.getVisibility());

		// The settings button opens the drop-down; its settings entry opens the workout wizard.
		View menu = page.findViewById(R.id.dropdownMenu);
		page.findViewById(R.id.btnSettings).performClick();
		assertTrue(menu.isShown());
		assertEquals("EXERCISE LIST", text(menu, R.id.exerciseList));
		menu.findViewById(R.id.exerciseSettings).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(ExerciseWizardActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void swipingThePagerShowsTheNextExercises() {
		ViewPager pager = pager(activity);
		// Right to left, 300 to 40, moves one page forward; two such swipes reach item 2.
		swipe(activity, pager, 300, 300, 40, 300);
		swipe(activity, pager, 300, 300, 40, 300);
		assertEquals(2, pager.getCurrentItem());
		View lunge = page(activity, "Forward Lunge");
		assertEquals("Movement Preparation", text(lunge, R.id.sectionTitle));
		assertEquals("6", text(lunge, R.id.repCount));
		assertEquals("EA", text(lunge, R.id.repType));

		swipe(activity, pager, 300, 300, 40, 300);
		// Two more swipes reach item 4, the Goblet Squat.
		swipe(activity, pager, 300, 300, 40, 300);
		View squat = page(activity, "Goblet Squat");
		assertEquals("10", text(squat, R.id.repCount));
		assertEquals(View.GONE, squat.findViewById(R.id.repType).getVisibility());
		assertEquals("1", text(squat, R.id.currentSet));
		assertEquals("3", text(squat, R.id.totalSets));
		assertEquals(View.GONE, squat.findViewById(R.id.holdSection).getVisibility());

		// Swiping back returns to the page before.
		swipe(activity, pager, 40, 300, 300, 300);
		assertEquals(3, pager.getCurrentItem());
		// The activity's selected exercise follows the pager.
		assertEquals(3, activity.getSelectedExercise());
	}

	@Test
	public void timedPageCountsDownEachSetAndStopsAfterTheLast() {
		// One swipe forward reaches item 1, the Front Plank.
		swipe(activity, pager(activity), 300, 300, 40, 300);
		View page = page(activity, "Front Plank");
		View timer = page.findViewById(R.id.timerSection);
		assertEquals(View.GONE, page.findViewById(R.id.repSection).getVisibility());
		assertEquals("30", text(page, R.id.timeValue));
		assertEquals(":30", text(page, R.id.timerValue));
		assertEquals("3", text(page, R.id.totalSets));

		// A tap starts the count-down, another pauses it, a third goes on from where it stopped.
		// It shows the whole seconds left, rounded down.
		timer.performClick();
		assertEquals(R.drawable.btn_hud_pause_2, icon(page));
		// Worked: 30 - 10.5 = 19.5 s left, shown as :19.
		run(Duration.ofMillis(10500));
		assertEquals(":19", text(page, R.id.timerValue));
		timer.performClick();
		assertEquals(R.drawable.btn_hud_play_2, icon(page));
		// Paused: ten seconds pass with no change.
		run(Duration.ofSeconds(10));
		assertEquals(":19", text(page, R.id.timerValue));
		timer.performClick();
		// Resumed with 19.5 s left; 21 s runs the set out with time to spare.
		run(Duration.ofSeconds(21));

		// The set is done: the next one waits, full length, for a tap.
		assertEquals("2", text(page, R.id.currentSet));
		assertEquals(":30", text(page, R.id.timerValue));
		assertEquals(R.drawable.btn_hud_play_2, icon(page));
		timer.performClick();
		// 31 s covers a whole 30-second set.
		run(Duration.ofSeconds(31));
		assertEquals("3", text(page, R.id.currentSet));
		timer.performClick();
		run(Duration.ofSeconds(31));

		// After the third set the timer rests at :00 and a tap does not start it.
		assertEquals(":00", text(page, R.id.timerValue));
		assertEquals(R.drawable.btn_hud_play_2, icon(page));
		timer.performClick();
		run(Duration.ofSeconds(5));
		assertEquals(":00", text(page, R.id.timerValue));

		// Reset goes back to the first set.
		page.findViewById(R.id.resetButton).performClick();
		assertEquals("1", text(page, R.id.currentSet));
		assertEquals(":30", text(page, R.id.timerValue));
		timer.performClick();
		run(Duration.ofMillis(3500));
		// Worked: 30 - 3.5 = 26.5 s left, shown as :26.
		assertEquals(":26", text(page, R.id.timerValue));
	}

	private void run(Duration duration) {
		shadowOf(activity.getMainLooper()).idleFor(duration);
	}

	private static int icon(View page) {
		ImageView play = (ImageView) page.findViewById(R.id.timerPlay);
		// The shadow records which drawable resource the icon was created from.
		return shadowOf(play.getDrawable()).getCreatedFromResId();
	}

	private static boolean lit(View page, int dot) {
		int selected = page.getResources().getColor(R.color.step_pager_selected_tab_color);
		// The dots' backgrounds are plain colours; any other drawable fails the cast.
		return ((ColorDrawable) page.findViewById(dot).getBackground()).getColor() == selected;
	}

	static ViewPager pager(MainActivity activity) {
		return (ViewPager) content(activity).getView().findViewById(R.id.pager);
	}

	/**
	 * A finger drawn across the view in a quarter of a second, on a screen left to settle first
	 * and after, as it is drawn.
	 */
	static void swipe(Activity activity, View view, float fromX, float fromY, float toX, float toY) {
		settle(activity);
		// Every event of the gesture shares the down time.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Five moves 50 ms apart make the quarter second; the fifth is the ACTION_UP at the end
		// point. From 300 to 40 the first move lands at x = 248.
		for (int step = 1; step <= 5; step++) {
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
			float x = fromX + (toX - fromX) * step / 5;
			float y = fromY + (toY - fromY) * step / 5;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// A vertical swipe makes the content snap, a task that posts itself again until its
		// 500 ms are over: the clock passes them first, as it does on a device while the task runs.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		settle(activity);
	}

	/**
	 * Lets a second pass, drawing the screen as it goes, so that scrolling comes to rest.
	 */
	static void settle(Activity activity) {
		// Three rounds of 400 ms, a frame after each: 1.2 s in all.
		for (int i = 0; i < 3; i++) {
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(400));
			frame(activity);
		}
	}

	/**
	 * Draws the screen once, as the device does for each frame.
	 */
	static void frame(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// The bitmap is thrown away; only the drawing matters. createBitmap throws on a zero size,
		// so the window must already be laid out.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		// Runs whatever the drawing posted.
		shadowOf(activity.getMainLooper()).idle();
	}

	/**
	 * A web view whose page has loaded to the height the test sets; Robolectric's lays out
	 * nothing.
	 */
	@Implements(WebView.class)
	public static class ShadowLoadedWebView extends ShadowWebView {

		/**
		 * Static, so every web view in the test reports the same height; tearDown resets it.
		 */
		static int contentHeight;

		@Implementation
		protected int getContentHeight() {
			return contentHeight;
		}
	}
}
