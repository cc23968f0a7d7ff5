/*
 * Writes an Exercise into a Parcel with writeParcelable, rewinds, reads it back with Exercise's
 * class loader and compares each getter with what was set. A timed exercise with every field and
 * one cardio circuit shows the values and the circuit survive. A second exercise with only a label
 * and reps shows that unset Integer and String fields come back null, not zero or empty.
 */
package com.sollador.noffs2;

import android.os.Parcel;

import com.sollador.noffs2.domain.Circuit;
import com.sollador.noffs2.domain.Exercise;
import com.sollador.noffs2.type.ExerciseType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * An exercise page's arguments are parcelled when Android saves the page: every value comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseParcelTest {

	@Test
	public void roundTripKeepsEveryValue() {
		Exercise timed = new Exercise();
		timed.setLabel("Side Plank");
		timed.setRowDescription("<p>Hold a straight line.</p>");
		timed.setReps("20s");
		timed.setTotalSets(3);
		timed.setTime(20);
		timed.setHoldLength("20s");
		timed.setVideoFileName("side_plank.mp4");
		timed.setCardioMultiplier(2);
		Circuit circuit = new Circuit();
		circuit.setTitle("HARD 9/10");
		circuit.setTime(45);
		timed.addCircuit(circuit);

		Exercise back = roundTrip(timed);
		assertEquals("Side Plank", back.getLabel());
		// It comes back with no module: its text is the label alone.
		assertEquals("Side Plank", back.toString());
		assertEquals("<p>Hold a straight line.</p>", back.getRowDescription());
		assertEquals("20s", back.getReps());
		assertEquals(Integer.valueOf(3), back.getTotalSets());
		assertEquals(Integer.valueOf(20), back.getTime());
		// The type is never set: it comes back TIMER for the exercise with a time and STANDARD for
		// the one without.
		assertEquals(ExerciseType.TIMER, back.getType());
		assertEquals("20s", back.getHoldLength());
		assertEquals("side_plank.mp4", back.getVideoFileName());
		assertEquals(Integer.valueOf(2), back.getCardioMultiplier());
		assertEquals(1, back.getCardioCircuits().size());
		assertEquals("HARD 9/10", back.getCardioCircuits().get(0).getTitle());
		assertEquals(45, back.getCardioCircuits().get(0).getTime());

		// Values never set stay unset.
		Exercise counted = new Exercise();
		counted.setLabel("Push-up");
		counted.setReps("12");
		back = roundTrip(counted);
		assertEquals("12", back.getReps());
		assertNull(back.getTotalSets());
		assertNull(back.getTime());
		assertNull(back.getHoldLength());
		assertEquals(ExerciseType.STANDARD, back.getType());
	}

	private static Exercise roundTrip(Exercise exercise) {
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(exercise, 0);
		// The write leaves the position at the end of the data; without the rewind the read would
		// start past the written exercise.
		parcel.setDataPosition(0);
		Exercise back = parcel.readParcelable(Exercise.class.getClassLoader());
		parcel.recycle();
		return back;
	}
}
