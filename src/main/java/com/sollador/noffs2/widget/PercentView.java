/*
 * Draws a percentage as a full ring in the lightgray color, an arc in the lightblue color running
 * clockwise from the top over that share of the circle, and the number with a percent sign at the
 * center. setPercent stores the value and requests a redraw. onSizeChanged sizes the ring from the
 * padded view area before onDraw uses it.
 */
package com.sollador.noffs2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sollador.noffs2.R;

public class PercentView extends View {

    private RectF circleBounds = new RectF();
    private Paint highlightedCirclePaint; // highlighted ring
    private Paint mainCirclePaint; // main ring
    private Paint textPaint; // percent text

    private int percent = 0;

    public PercentView(Context context) {
        super(context);
        init(context);
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getPercent() {
        return percent;
    }

    private void init(Context context) {
        highlightedCirclePaint = new Paint();
        highlightedCirclePaint.setColor(context.getResources().getColor(R.color.lightblue));
        highlightedCirclePaint.setStyle(Paint.Style.STROKE);
        highlightedCirclePaint.setAntiAlias(true);

        mainCirclePaint = new Paint();
        mainCirclePaint.setColor(context.getResources().getColor(R.color.lightgray));
        mainCirclePaint.setStyle(Paint.Style.STROKE);
        mainCirclePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(context.getResources().getColor(R.color.lightblue));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stroke and text size are based on circleBounds.right, which includes the left padding,
        // so they grow with padding as well as with the diameter. For example, a 200 px diameter
        // with 10 px left padding gives right = 210 and a 6.3 px stroke.
        float circleStrokeSize = circleBounds.right * 0.03f;
        highlightedCirclePaint.setStrokeWidth(circleStrokeSize);
        mainCirclePaint.setStrokeWidth(circleStrokeSize);

        // main ring
        canvas.drawArc(circleBounds, 0, 360, false, mainCirclePaint);

        // highlighted ring
        float sweepAngle = percent == 0 ? 0 : 360* ((float)percent/100);
        // Starts at 270 degrees, the top of the circle; 25 percent sweeps 360 * 0.25 = 90 degrees
        // clockwise.
        canvas.drawArc(circleBounds, 270, sweepAngle, false, highlightedCirclePaint);

        // percent text
        textPaint.setTextSize(circleBounds.right * 0.31f);
        String percentString = percent + "%";
        // The baseline is lowered by half the text size minus half the stroke, so the label sits
        // near the vertical center.
        canvas.drawText(percentString, 0, percentString.length(), circleBounds.centerX(),
                circleBounds.centerY() + (textPaint.getTextSize() / 2f - circleStrokeSize / 2f), textPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xpad = getPaddingLeft() + getPaddingRight();
        float ypad = getPaddingTop() + getPaddingBottom();

        float ww = w - xpad;
        float hh = h - ypad;

        // Figure out how big we can make the pie.
        float diameter = Math.min(ww, hh);

        // A square of the smaller padded side, placed at the top-left padding corner rather than
        // centered in the view.
        circleBounds = new RectF(0.0f, 0.0f, diameter, diameter);
        circleBounds.offsetTo(getPaddingLeft(), getPaddingTop());
    }

    public void setPercent(int percent) {
        this.percent = percent;
        // postInvalidate rather than invalidate, so setPercent can also be called from a thread
        // other than the UI thread.
        postInvalidate();
    }
}
