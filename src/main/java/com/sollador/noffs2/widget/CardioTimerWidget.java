/*
 * Draws a circular countdown: a background ring, a progress ring that fills as time passes, a
 * filled center circle, a play or pause image, the remaining time as m:ss and a title. Tapping
 * toggles between STOPPED and RUNNING. Starting creates a CountDownCounter with this view as its
 * listener. Its ticks update the label and redraw the view, and its finish sets the count to zero,
 * plays the default notification sound and informs the CardioTimerListener. The total defaults to
 * 10 seconds until setTimer is called, and it serves both as the denominator of the ring fraction
 * and as the value a finished count restarts from.
 */
package com.sollador.noffs2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sollador.noffs2.R;
import com.sollador.noffs2.util.CountDownCounter;

public class CardioTimerWidget extends View implements CountDownCounter.OnTickEventListener, View.OnClickListener {

	/**
	 * Decides whether a tap starts or stops the count, and which image setMode shows.
	 */
	public enum TimerMode {
		RUNNING,
		STOPPED
	}

	private RectF circleBounds = new RectF();
	private RectF centerCircleBounds = new RectF();

	private Paint highlightedRingCirclePaint; // highlighted ring
	private Paint ringCirclePaint; // main ring
	private Paint centerCirclePaint; // circle background

	private Paint counterTextPaint; // countdown counter
	private Paint titlePaint; // title

	private Bitmap playPauseImage; // play / pause button image;

	/**
	 * totalSeconds sets the ring fraction and the restart value; remainingTimeInSeconds is the
	 * value that counts down and feeds the label.
	 */
	private long totalSeconds = 10;
	private long remainingTimeInSeconds = totalSeconds;

	private String counterLabel = "";
	private String title = "test";

	private TimerMode mode = TimerMode.STOPPED;

	private CountDownCounter timer;

	private Ringtone ringTone;

	private CardioTimerListener cardioTimerListener;

	/**
	 * Flips on each redraw in the last five seconds so the center circle blinks; setMode(STOPPED)
	 * makes it visible again.
	 */
	private boolean isDisplayCenterBackground = true;


	public CardioTimerWidget(Context context) {
		super(context);
		init(context);
	}

	public CardioTimerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setCardioTimerListener(CardioTimerListener cardioTimerListener) {
		this.cardioTimerListener = cardioTimerListener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Neither rebuilds the running counter nor refreshes the label or the view. The new value
	 * takes effect on the next tap that starts the timer, or on the next setRemainingTime.
	 */
	public void setTimer(long totalSeconds) {
		this.totalSeconds = totalSeconds;
		this.remainingTimeInSeconds = totalSeconds;
	}

	public void setColors(String darkColor, String lightColor) {
		// The gradient runs vertically from the light color at y=0 to the dark color at y=200 and
		// is clamped beyond that, whatever the view's size. Both strings must be accepted by
		// Color.parseColor, such as the "#rrggbb" values in CircuitType, or an
		// IllegalArgumentException is thrown.
		Shader centerCircleShader = new LinearGradient(0, 0, 0, 200, Color.parseColor(lightColor), Color.parseColor(darkColor), Shader.TileMode.CLAMP);
		centerCirclePaint.setShader(centerCircleShader);
	}

	private void init(Context context) {
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ringTone = RingtoneManager.getRingtone(getContext(), notification);

		// Built with the default 10 seconds; onClick replaces it with one built from the current
		// remaining time before starting.
		timer = new CountDownCounter(this, remainingTimeInSeconds);

		highlightedRingCirclePaint = new Paint();
		highlightedRingCirclePaint.setColor(context.getResources().getColor(R.color.cardio_widget_ring_foreground));
		highlightedRingCirclePaint.setStyle(Paint.Style.STROKE);
		highlightedRingCirclePaint.setAntiAlias(true);

		ringCirclePaint = new Paint();
		ringCirclePaint.setColor(context.getResources().getColor(R.color.cardio_widget_ring_background));
		ringCirclePaint.setStyle(Paint.Style.STROKE);
		ringCirclePaint.setAntiAlias(true);

		centerCirclePaint = new Paint();
		centerCirclePaint.setStyle(Paint.Style.FILL);
		centerCirclePaint.setAntiAlias(true);

		counterTextPaint = new Paint();
		counterTextPaint.setColor(Color.WHITE);
		counterTextPaint.setTextAlign(Paint.Align.CENTER);
		counterTextPaint.setAntiAlias(true);
		// Both text paints load the same bold font from the app assets.
		counterTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));

		titlePaint = new Paint();
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setAntiAlias(true);
		titlePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
		// onDraw overwrites this size with one based on the ring width before any text is drawn.
		titlePaint.setTextSize(5);

		playPauseImage = BitmapFactory.decodeResource(getResources(), R.drawable.cardio_widget_play);

		// Builds the initial "0:10" label from the default total so the first frame already has
		// text.
		setRemainingTime(totalSeconds);
	}

	@Override
	public void onClick(View v) {
		Log.w("", "Click: " + mode);
		// When stopped, a finished count (0 left) restarts from totalSeconds; otherwise a new
		// counter continues from what is left. For example, stopping at 37 and tapping again
		// starts a fresh 37-second count.
		if (TimerMode.STOPPED == mode) {
			// Start timer
			if (remainingTimeInSeconds == 0) {
				remainingTimeInSeconds = totalSeconds;
			}
			timer = new CountDownCounter(this, remainingTimeInSeconds);
			timer.start();
			setMode(TimerMode.RUNNING);
		} else {
			// Stop timer
			timer.stop();
			// Stopping keeps remainingTimeInSeconds at its last tick, so the next tap continues
			// from there.
			setMode(TimerMode.STOPPED);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The click listener is registered on every draw, so taps only take effect once the view
		// has been drawn at least once.
		setOnClickListener(this);

		// In the last five seconds the center circle is drawn only on every other onDraw. With a
		// redraw on each 250 ms tick, it blinks about four times a second.
		if (remainingTimeInSeconds <= 5) {
			if (isDisplayCenterBackground) {
				canvas.drawArc(centerCircleBounds, 0, 360, false, centerCirclePaint);
			}
			isDisplayCenterBackground = !isDisplayCenterBackground;
		} else {
			canvas.drawArc(centerCircleBounds, 0, 360, false, centerCirclePaint);
		}

		// Stroke is 3.2% of the ring diameter, e.g. 300 px gives 9.6 px.
		float circleStrokeSize = circleBounds.width() * 0.032f;
		highlightedRingCirclePaint.setStrokeWidth(circleStrokeSize);
		ringCirclePaint.setStrokeWidth(circleStrokeSize);

		// main ring
		canvas.drawArc(circleBounds, 0, 360, false, ringCirclePaint);

		// highlighted ring
		float remainingFraction = ((float)remainingTimeInSeconds) / totalSeconds;

		// The sweep grows as time elapses. 0.25 remaining gives 270 degrees, starting at 270,
		// which is the top of the circle; with no time left the ring is full.
		float sweepAngle = remainingFraction == 0 ? 360 : 360*(1-remainingFraction);
		canvas.drawArc(circleBounds, 270, sweepAngle, false, highlightedRingCirclePaint);

		// Draw play / pause button
		float imageSize = getHeight() * 0.17f;
		// Rescaled on every draw to a square 17% of the view height.
		Bitmap scaledPlayPauseImage = Bitmap.createScaledBitmap(playPauseImage, (int)imageSize, (int)imageSize, true);

		// Centered horizontally on the ring, with its top at 68% of the view height.
		canvas.drawBitmap(scaledPlayPauseImage, circleBounds.centerX() - scaledPlayPauseImage.getWidth() / 2f, getHeight() * 0.68f, ringCirclePaint);

		// counter
		counterTextPaint.setTextSize(circleBounds.width() * 0.312f);

		// Text size is 31.2% of the diameter, and the baseline is lowered by half the text size
		// minus two stroke widths to sit the digits near the center. For a 300 px ring this is
		// 93.6 px text and an offset of 46.8 - 19.2 = 27.6 px.
		canvas.drawText(counterLabel, 0, counterLabel.length(), circleBounds.centerX(),
						circleBounds.centerY() + (counterTextPaint.getTextSize() / 2f - circleStrokeSize * 2), counterTextPaint);

		// title
		titlePaint.setTextSize(circleBounds.width() * 0.075f);
		// The baseline sits 5/8 of the way from the ring top to its center; for a 300 px ring at
		// the top edge this is 150 / 2 * 1.25 = 93.75 px.
		canvas.drawText(title, 0, title.length(), circleBounds.centerX(),
				circleBounds.top + (circleBounds.centerY() - circleBounds.top) / 2f * 1.25f, titlePaint);

	}

	@Override
	public void onFinish() {
		// The last tick may not have reached 0, so the label is forced to 0:00 here. A later tap
		// then restarts from totalSeconds.
		setRemainingTime(0);
		timer.stop();
		setMode(TimerMode.STOPPED);
		playDefaultNotificationSound();

		// The listener is optional; with none set, finishing still stops the timer and plays the
		// sound.
		if (cardioTimerListener != null) {
			cardioTimerListener.onCompleted();
		}
	}

	/**
	 * Unlike onFinish, this plays no sound, does not notify the listener and keeps the remaining
	 * time.
	 */
	public void stop() {
		timer.stop();
		setMode(TimerMode.STOPPED);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The ring is a square of the smaller padded side placed at the top-left padding corner,
		// so in a wide view it is left-aligned rather than centered.
		float xpad = getPaddingLeft() + getPaddingRight();
		float ypad = getPaddingTop() + getPaddingBottom();

		float ww = w - xpad;
		float hh = h - ypad;

		// Figure out how big we can make the pie.
		float diameter = Math.min(ww, hh);

		circleBounds = new RectF(0.0f, 0.0f, diameter, diameter);
		circleBounds.offsetTo(getPaddingLeft(), getPaddingTop());

		// The center circle is 90% of the diameter, inset 5% on each side; a 300 px ring gives a
		// 270 px circle offset by 15 px.
		float centerCirclePadding = diameter * 0.05f;
		float centerCircleDiameter = diameter * 0.9f;
		centerCircleBounds = new RectF(0.0f, 0.0f, centerCircleDiameter, centerCircleDiameter);
		centerCircleBounds.offsetTo(getPaddingLeft() + centerCirclePadding, getPaddingTop() + centerCirclePadding);
	}

	@Override
	public void onTick(long remainingTime) {
		// Each tick updates and redraws the label, then passes the same whole seconds on to the
		// listener.
		Log.w("", "REMAINING: " + remainingTime);
		setRemainingTime(remainingTime);

		if (cardioTimerListener != null) {
			cardioTimerListener.onTick(remainingTime);
		}
	}

	/**
	 * Any exception from playing, including one from a missing ringtone, is swallowed so onFinish
	 * still reaches the listener.
	 */
	private void playDefaultNotificationSound() {
		try {
			ringTone.play();
		} catch (Exception ignored) {}
	}

	/**
	 * Rejects values outside the int range with IllegalArgumentException; setRemainingTime calls
	 * this before storing.
	 */
	private int safeLongToInt(long l) {
	    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
	        throw new IllegalArgumentException
	            (l + " cannot be cast to int without changing its value.");
	    }
	    return (int) l;
	}

	/**
	 * Decodes the matching image from resources on each call and redraws. Stopping also makes the
	 * center circle visible again, so a stop during the blink cannot leave it hidden.
	 */
	public void setMode(TimerMode mode) {
		this.mode = mode;

		if (TimerMode.STOPPED == this.mode) {
			playPauseImage = BitmapFactory.decodeResource(getResources(), R.drawable.cardio_widget_play);
			this.isDisplayCenterBackground = true;
		} else {
			playPauseImage = BitmapFactory.decodeResource(getResources(), R.drawable.cardio_widget_pause);
		}

		invalidate();
	}

	public void setRemainingTime(long remainingTimeInSeconds) {
		// Formats the value as minutes and zero-padded seconds, e.g. 75 gives "1:15" and 5 gives
		// "0:05".
		this.remainingTimeInSeconds = safeLongToInt(remainingTimeInSeconds);

		long minutes = remainingTimeInSeconds / 60;
		long seconds = remainingTimeInSeconds % 60;
		this.counterLabel = String.format("%d:" + "%02d", minutes, seconds);

		invalidate();
	}

	public long getRemainingTime() {
		return remainingTimeInSeconds;
	}

	public long getTotalTime() {
		return totalSeconds;
	}
}
