/*
 * Draws a ring progress indicator: a full background circle with a clockwise arc over it, whose
 * sweep is progress out of max. Stroke width, colours, progress, min and max come from the
 * CircleProgressBar styleable attributes, falling back to the field defaults. onMeasure forces a
 * square and sizes the drawing rectangle, which onDraw then reuses. setProgress updates the value
 * and redraws.
 */
package ransomware.defender.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ransomware.defender.R;

public class CircularProgressBar extends View {

    /**
     * Stroke width in pixels, as returned by getDimension for the attribute.
     */
    private float strokeWidth = 4f;
    private float progress = 0f;
    private int min = 0;
    private int max = 100;
    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 starts the arc at the top.
     */
    private int startAngle = -90;
    private int color = Color.RED;
    private int bgColor = Color.DKGRAY;
    private Paint backgroundPaint;
    private Paint foregroundPaint;
    private RectF rectF;

    public CircularProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        rectF = new RectF();

        // When attrs is null, as in code-only construction, each lookup returns the default passed
        // in.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            strokeWidth = attributes.getDimension(R.styleable.CircleProgressBar_progressBarThickness, strokeWidth);
            progress = attributes.getFloat(R.styleable.CircleProgressBar_progress, progress);
            color = attributes.getInt(R.styleable.CircleProgressBar_progressbarColor, color);
            bgColor = attributes.getInt(R.styleable.CircleProgressBar_progressbarBgColor, bgColor);
            min = attributes.getInt(R.styleable.CircleProgressBar_min, min);
            max = attributes.getInt(R.styleable.CircleProgressBar_max, max);
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            attributes.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(bgColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(rectF, backgroundPaint);
        // Sweep in degrees. Example: progress 25 with max 100 sweeps 90 degrees, from the top
        // round to three o'clock.
        float angle = 360 * progress / max;
        canvas.drawArc(rectF, startAngle, angle, false, foregroundPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = getSuggestedMinimumWidth();
        int minHeight = getSuggestedMinimumHeight();
        int width = getDefaultSize(minWidth, widthMeasureSpec);
        int height = getDefaultSize(minHeight, heightMeasureSpec);
        // Measured as a square of the smaller side; a 300x200 offer becomes 200x200.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
        // The stroke is centred on the oval outline, so insetting by half the stroke keeps it
        // inside the view: stroke 4 and side 200 give an oval spanning 2 to 198.
        rectF.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
    }

    /**
     * Uses the same scale as max; with the default max of 100 the argument is a percentage.
     */
    public void setProgress(float percentOutof100) {
        this.progress = percentOutof100;
        invalidate();
    }
}
