package com.sollador.noffs2.widget;

/**
 * Callbacks for the cardio timer. remainingSeconds is the remaining whole seconds passed on from
 * the countdown.
 */
public interface CardioTimerListener {

	void onTick(long remainingSeconds);
	void onCompleted();
}
