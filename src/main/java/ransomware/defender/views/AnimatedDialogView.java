/*
 * Shows a horizontal band of a bitmap stretched over the whole view, with the band's height chosen
 * to keep the view's aspect ratio. The bitmap is decoded when the view is built, and onSizeChanged
 * records the view's height-to-width ratio. Nothing is drawn until that ratio is set.
 * setMovingStart slides the band down the bitmap and setDrawable swaps the image, and both redraw
 * at once.
 */
package ransomware.defender.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ransomware.defender.R;

public class AnimatedDialogView extends View {
    Paint paint = new Paint();
    private int mShapeW;
    private int mShapeH;
    private Bitmap mBitmap;
    private int mDrawable;
    /**
     * View height divided by view width; it stays 0 until the first size change, which keeps
     * onDraw from drawing.
     */
    private double proportion;
    /**
     * Height in bitmap pixels of the band shown, equal to bitmap width times proportion.
     */
    private int calculatedHeight;
    /**
     * Top row in the bitmap of the band being shown.
     */
    private int movingStart;

    public AnimatedDialogView(Context context) {
        super(context);
        setupView(context);
    }

    public AnimatedDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public AnimatedDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    private void setupView(Context context) {
        setWillNotDraw(false);
        mDrawable = R.drawable.sdcard_not_selected;
        mBitmap = BitmapFactory.decodeResource(getResources(), mDrawable);
        mShapeW = mBitmap.getWidth();
        mShapeH = mBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (proportion != 0 && mBitmap != null && !mBitmap.isRecycled()) {
            Rect srcR = new Rect();
            srcR.set(0, 0, getWidth(), getHeight());
            Rect dstR = new Rect();
            // This band of the bitmap is passed to drawBitmap as the source rectangle, and the
            // whole-view rectangle is the destination.
            dstR.set(0, movingStart, mShapeW, movingStart + (int) (mShapeW * proportion));
            canvas.drawBitmap(mBitmap, dstR, srcR, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a 100x150 view gives proportion 1.5, so a 200-pixel-wide bitmap yields a
        // 300-pixel band.
        proportion = (double) h / (double) w;
        calculatedHeight = (int) (mShapeW * proportion);

        invalidate();
    }

    public void setDrawable(int resID) {
        mDrawable = resID;
        // The old bitmap is recycled before the new one is decoded and must not be drawn again;
        // onDraw checks isRecycled for that reason.
        mBitmap.recycle();
        mBitmap = null;
        mBitmap = BitmapFactory.decodeResource(getResources(), mDrawable);
        mShapeW = mBitmap.getWidth();
        mShapeH = mBitmap.getHeight();
        // Uses the proportion from the last size change; before any size change the band height is
        // 0.
        calculatedHeight = (int) (mShapeW * proportion);
        requestLayout();
        invalidate();
    }

    public void setMovingStart(float movingStart) {
        // The argument is a fraction: 0 puts the band at the top of the bitmap, 1 at the bottom.
        // Example: a 600-pixel-tall bitmap with a 300-pixel band and 0.5 starts the band at row
        // 150.
        this.movingStart = (int) (movingStart * (mShapeH - calculatedHeight));
        invalidate();
    }

}
