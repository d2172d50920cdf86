/*
 * Fills a rounded rectangle with a paint whose clamped BitmapShader is rescaled each time the
 * bounds change. Until bounds are set, mRect stays empty, so draw has nothing visible to fill.
 */
package id.co.raltatec.android.sdk.ui.component;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched over the bounds with rounded corners (the corner radius in pixels),
 * like SdkUtils.getRoundedCornerBitmap but at any size. A null bitmap draws nothing.
 */
public class MgRoundedDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final float mCornerRadius;
    private final Paint mPaint;
    /**
     * Float copy of the bounds, written by onBoundsChange and read by draw.
     */
    private final RectF mRect = new RectF();

    public MgRoundedDrawable(Bitmap aBitmap, float aCornerRadius) {
        mBitmap = aBitmap;
        mCornerRadius = aCornerRadius;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        if (mBitmap != null) {
            // The shader exists only when there is a bitmap, which is why onBoundsChange and draw
            // check for null before using it.
            mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onBoundsChange(Rect aBounds) {
        super.onBoundsChange(aBounds);
        mRect.set(aBounds);
        // A zero-size bitmap skips the matrix, since its width or height would be a divisor.
        if (mBitmap != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
            // Stretch the bitmap over the bounds.
            Matrix matrix = new Matrix();
            // Example: a 100x50 bitmap in 200x200 bounds at (10,20) gets scale 2 by 4, then is
            // moved to (10,20), so its corners meet those of the bounds.
            matrix.setScale(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight());
            matrix.postTranslate(mRect.left, mRect.top);
            mPaint.getShader().setLocalMatrix(matrix);
        }
    }

    @Override
    public void draw(Canvas aCanvas) {
        if (mBitmap == null) {
            return;
        }
        aCanvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public void setAlpha(int aAlpha) {
        // Alpha and colour filter live on the one paint, so they apply from the next draw, which
        // invalidateSelf requests.
        mPaint.setAlpha(aAlpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter aColorFilter) {
        mPaint.setColorFilter(aColorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave pixels uncovered, whatever the bitmap
        // holds.
        return PixelFormat.TRANSLUCENT;
    }
}
