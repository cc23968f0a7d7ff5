package com.sollador.noffs2.widget;

/**
 * Callbacks for the cardio timer. elapsedTime is the remaining whole seconds passed on from the
 * countdown.
 */
public interface CardioTimerListener {

	void onTick(long elapsedTime);
	void onCompleted();
}
