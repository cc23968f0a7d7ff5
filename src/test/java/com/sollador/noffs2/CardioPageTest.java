/*
 * Drives the cardio exercise page inside MainActivity under Robolectric, moving the main looper's
 * clock forward to make the interval timer run. Each test reads the page's views: the circuit
 * rows, the chart's bars and its arrow, the interval counter, the next-up line and the total time
 * left. The workout's bike page is reached by swiping the pager. Other exercises are built in the
 * test and shown after their arguments make a round trip through a parcel.
 */
package com.sollador.noffs2;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import com.sollador.noffs2.domain.Circuit;
import com.sollador.noffs2.domain.Exercise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sollador.noffs2.ExerciseListTest.content;
import static com.sollador.noffs2.ExerciseListTest.page;
import static com.sollador.noffs2.ExerciseListTest.text;
import static com.sollador.noffs2.ExercisePageTest.frame;
import static com.sollador.noffs2.ExercisePageTest.pager;
import static com.sollador.noffs2.ExercisePageTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cardio page: its intervals, their chart and the interval timer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardioPageTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		// Each test gets its own activity from ExerciseListTest.startMain.
		activity = ExerciseListTest.startMain();
	}

	@Test
	public void cardioPageTimesItsIntervalsOneAfterTheOther() {
		View page = bikePage();
		// The bar heights follow the rating in each title: 5/10 gives 10, 7/10 gives 20 and 9/10
		// gives 30.
		assertEquals(Arrays.asList("WARM UP", "MODERATE", "HARD", "COOL DOWN"), texts(page, R.id.category));
		assertEquals("(01:00) 65% MAX HR - 5/10", texts(page, R.id.detail).get(0));
		assertEquals("(00:20) 90% MAX HR - 9/10", texts(page, R.id.detail).get(2));
		assertEquals(Arrays.asList(10, 20, 30, 10), barHeights(page));
		assertEquals(0, arrowAt(page));
		assertEquals("1/4", text(page, R.id.intervalCounter));
		assertEquals("NEXT UP: MODERATE 7/10", text(page, R.id.nextExercise));
		// 3:00 is the sum of all four intervals; the warm-up alone is 01:00 and the hard one
		// 00:20.
		assertEquals("3:00", text(page, R.id.timer));

		// A tap starts the warm-up; the total left counts down with it. Another tap stops it.
		View screen = page.findViewById(R.id.scroller);
		screen.performClick();
		run(Duration.ofMillis(10500));
		// 10.5 s off 180 s leaves 169.5 s, shown as 2:49, so the display drops the part second.
		assertEquals("2:49", text(page, R.id.timer));
		screen.performClick();
		run(Duration.ofSeconds(5));
		// While the timer is stopped the clock moves on but the time left does not.
		assertEquals("2:49", text(page, R.id.timer));

		// At its end the next interval starts by itself.
		screen.performClick();
		run(Duration.ofSeconds(50));
		// 10.5 + 50 = 60.5 s of running is past the 60 s warm-up, so the second interval is under
		// way.
		assertEquals("2/4", text(page, R.id.intervalCounter));
		assertEquals("NEXT UP: HARD 9/10", text(page, R.id.nextExercise));
		assertEquals(1, arrowAt(page));
		run(Duration.ofSeconds(61));
		// 61 s more, 121.5 s in all, lands in the cool-down, which is the last interval, so the
		// next-up line is empty.
		assertEquals("4/4", text(page, R.id.intervalCounter));
		assertEquals("", text(page, R.id.nextExercise));
		assertEquals(3, arrowAt(page));

		// After the cool-down everything has run; reset starts over.
		run(Duration.ofSeconds(60));
		// 181.5 s have run, past the 180 s total, so the timer rests at zero and the counter stays
		// on the last interval.
		assertEquals("0:00", text(page, R.id.timer));
		assertEquals("4/4", text(page, R.id.intervalCounter));
		// Reset puts the counter, the total, the next-up line and the arrow back as they were at
		// the start.
		page.findViewById(R.id.resetButton).performClick();
		assertEquals("1/4", text(page, R.id.intervalCounter));
		assertEquals("3:00", text(page, R.id.timer));
		assertEquals("NEXT UP: MODERATE 7/10", text(page, R.id.nextExercise));
		assertEquals(0, arrowAt(page));
		// After a reset the intervals count from 1 again: the second is 2.
		screen.performClick();
		run(Duration.ofSeconds(61));
		// 61 s passes only the 60 s warm-up, so 2/4 shows that the count started again from the
		// first interval.
		assertEquals("2/4", text(page, R.id.intervalCounter));
		assertEquals(1, arrowAt(page));
	}

	@Test
	public void backFromTheExerciseListTheArrowShowsUnderTheRunningInterval() {
		View page = bikePage();
		page.findViewById(R.id.btnSettings).performClick();
		page.findViewById(R.id.exerciseList).performClick();
		// Idling runs the pending fragment change before the list page's own button is looked up.
		shadowOf(activity.getMainLooper()).idle();
		content(activity).getView().findViewById(R.id.btnSettings).performClick();
		shadowOf(activity.getMainLooper()).idle();
		frame(activity);

		// No interval was ever started, so the arrow must stand under the first bar.
		assertEquals(0, arrowAt(page(activity, "Bike Cardio Intervals")));
	}

	@Test
	public void anotherCardioExerciseStartsAtItsFirstInterval() {
		View bike = bikePage();
		bike.findViewById(R.id.scroller).performClick();
		// 111 s of running passes the 60 s warm-up and the second interval and lands in the third.
		run(Duration.ofSeconds(111));
		assertEquals("3/4", text(bike, R.id.intervalCounter));

		// 90 + 120 = 210 s, shown as 3:30; the new page starts at its own first interval, not at
		// the bike page's third.
		View page = show("Rower Cardio", new Object[][] {{"WARM UP 5/10", 90}, {"COOL DOWN 5/10", 120}});
		assertEquals("1/2", text(page, R.id.intervalCounter));
		assertEquals("3:30", text(page, R.id.timer));
	}

	@Test
	public void intervalsKeepTheirOrderAndAddUpToTheTotal() {
		// 90 + 15 + 45 + 30 + 120 = 300 s, the 5:00 total checked below.
		View page = show("Rower Cardio", new Object[][] {{"WARM UP 5/10", 90}, {"MAX", 15}, {"EASY 5/10", 45},
				{"HARD 9/10", 30}, {"COOL DOWN 5/10", 120}});
		assertEquals("Rower Cardio", text(page, R.id.actionbarTitle));
		assertEquals(Arrays.asList("WARM UP", "MAX", "EASY", "HARD", "COOL DOWN"), texts(page, R.id.category));
		// The 120 s cool-down shows as (02:00), and its 5/10 as 65% MAX HR.
		assertEquals("(02:00) 65% MAX HR - 5/10", texts(page, R.id.detail).get(4));
		// MAX has no rating and gets the tallest bar, 40; the rated intervals get 10 and 30 for
		// 5/10 and 9/10.
		assertEquals(Arrays.asList(10, 40, 10, 30, 10), barHeights(page));
		assertEquals("5:00", text(page, R.id.timer));
		assertEquals("1/5", text(page, R.id.intervalCounter));
		// The next title has no rating, so the next-up line shows the title alone.
		assertEquals("NEXT UP: MAX", text(page, R.id.nextExercise));
	}

	/**
	 * Shows a cardio page restored from its saved arguments: the circuits come back from the parcel.
	 */
	private View show(String label, Object[][] circuits) {
		Exercise exercise = new Exercise();
		exercise.setLabel(label);
		for (Object[] circuit : circuits) {
			Circuit c = new Circuit();
			c.setTitle((String) circuit[0]);
			c.setTime((Integer) circuit[1]);
			exercise.addCircuit(c);
		}
		Bundle args = new Bundle();
		args.putParcelable(ExercisePageCardioFragment.PARAM_EXERCISE, exercise);
		Parcel parcel = Parcel.obtain();
		// Writing the bundle to a parcel and reading it back makes the page get its exercise and
		// circuits through Exercise's Parcelable code, as it would after a restore.
		args.writeToParcel(parcel, 0);
		// Rewinds the parcel so that reading starts at the bundle just written.
		parcel.setDataPosition(0);
		// The class loader lets the bundle find the Exercise class when it unparcels the value.
		Bundle restored = parcel.readBundle(Exercise.class.getClassLoader());
		ExercisePageCardioFragment fragment = new ExercisePageCardioFragment();
		fragment.setArguments(restored);
		activity.switchContent(label, fragment);
		// Idling runs the fragment change that switchContent queued.
		shadowOf(activity.getMainLooper()).idle();
		frame(activity);
		return content(activity).getView();
	}

	/**
	 * Swipes on to the workout's cardio page.
	 */
	private View bikePage() {
		// Six swipes over the pager bring the bike cardio page into view.
		for (int i = 0; i < 6; i++) {
			swipe(activity, pager(activity), 300, 300, 40, 300);
		}
		return page(activity, "Bike Cardio Intervals");
	}

	private void run(Duration duration) {
		// idleFor moves the looper's clock forward and runs each callback that falls due, so the
		// page's timer ticks as it would over that much time.
		shadowOf(activity.getMainLooper()).idleFor(duration);
	}

	private static List<String> texts(View page, int id) {
		// One entry per circuit row, in the list's order.
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.circuit_list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(text(rows.getChildAt(i), id));
		}
		return texts;
	}

	/**
	 * The chart's bars, left to right; the first and the last stand apart from the middle ones.
	 */
	private static List<ViewGroup> bars(View page) {
		ViewGroup chart = (ViewGroup) page.findViewById(R.id.linearChart);
		List<ViewGroup> bars = new ArrayList<ViewGroup>();
		for (int i = 0; i < chart.getChildCount(); i++) {
			ViewGroup bar = (ViewGroup) chart.getChildAt(i);
			// Children with no views inside are spacers and are left out.
			if (bar.getChildCount() > 0) {
				bars.add(bar);
			}
		}
		// The chart holds an empty child just inside each end, second and second-to-last, which
		// sets the first and last bars apart.
		assertEquals(0, ((ViewGroup) chart.getChildAt(1)).getChildCount());
		assertEquals(0, ((ViewGroup) chart.getChildAt(chart.getChildCount() - 2)).getChildCount());
		return bars;
	}

	private static List<Integer> barHeights(View page) {
		List<Integer> heights = new ArrayList<Integer>();
		for (ViewGroup bar : bars(page)) {
			// The height is the one set in the layout params of the bar's first child.
			heights.add(bar.getChildAt(0).getLayoutParams().height);
		}
		return heights;
	}

	/**
	 * The bar under which the arrow of the running interval shows.
	 */
	private static int arrowAt(View page) {
		List<ViewGroup> bars = bars(page);
		int at = -1;
		for (int i = 0; i < bars.size(); i++) {
			// A bar's second child is its arrow; a second visible arrow fails the test.
			if (bars.get(i).getChildAt(1).getVisibility() == View.VISIBLE) {
				assertEquals(-1, at);
				at = i;
			}
		}
		// -1 when no arrow shows.
		return at;
	}
}
