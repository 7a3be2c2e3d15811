/*
 * Draws a ring-shaped progress indicator: a full background circle with a progress arc over it,
 * starting at the top and running clockwise. Attributes from the CircleProgressBar styleable set
 * the starting stroke width, colours, progress and limits, and each setter repaints on change.
 * onMeasure forces a square view and sizes the drawing bounds that onDraw uses.
 * setProgressWithAnimation animates the progress property through its setter.
 */
package nl.branorio.checkforhotmail.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import nl.branorio.checkforhotmail.R;

public class CircularProgressBar extends View {
    private Paint progressPaint;
    private Paint backgroundPaint;
    private int color = Color.DKGRAY;
    private int colorBackground = Color.DKGRAY;
    private RectF bounds;
    private float progress = 0;
    private float strokeWidth = 4;
    private int max = 100;
    private int min = 0;
    /**
     * In Canvas terms -90 degrees is twelve o'clock, so the arc begins at the top.
     */
    private int startAngle = -90;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        bounds = new RectF();
        // Values are read by index into the styleable array, and each falls back to the field's
        // current default when its attribute is absent. The recycle in finally returns the array
        // even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            strokeWidth = typedArray.getDimension(5, strokeWidth);
            progress = typedArray.getFloat(2, progress);
            color = typedArray.getInt(3, color);
            colorBackground = typedArray.getInt(4, colorBackground);
            min = typedArray.getInt(0, min);
            max = typedArray.getInt(1, max);
        } finally {
            typedArray.recycle();
        }
        // The paints are built after the attributes are read, so they pick up the styled stroke
        // width and colours.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(colorBackground);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.backgroundPaint.setStrokeWidth(strokeWidth);
        this.progressPaint.setStrokeWidth(strokeWidth);
        this.invalidate();
        // A new stroke width changes how far the bounds are inset, and the bounds are only
        // recomputed in onMeasure, so a new layout pass is requested.
        this.requestLayout();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        this.invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        this.invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        this.invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        this.progressPaint.setColor(color);
        this.invalidate();
        this.requestLayout();
    }

    public int getColorBackground() {
        return colorBackground;
    }

    public void setColorBackground(int colorBackground) {
        this.colorBackground = colorBackground;
        this.backgroundPaint.setColor(colorBackground);
        this.invalidate();
        this.requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(bounds, backgroundPaint);
        // The sweep is progress over max, so progress 25 with max 100 gives 90 degrees.
        float angle = 360 * progress / max;
        canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The smaller side sets both dimensions, so the ring is always a circle.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
        // The bounds are inset by half the stroke on each side so that the stroke, which is
        // centred on the oval's edge, stays inside the view; a size of 100 with a stroke of 4
        // gives 2 to 98.
        bounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
    }

    public void setProgressWithAnimation(float progress) {
        // The animator sets the property through setProgress, so each frame repaints.
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progress", progress);
        // The duration in milliseconds equals the target value, so a target of 75 runs for 75 ms.
        progressAnimator.setDuration((long) progress);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
