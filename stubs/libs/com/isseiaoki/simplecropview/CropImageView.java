// Stand-in for the SimpleCropView library (not served by any registry here): an image view with a crop frame.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows the image with a centred square crop frame; getCroppedBitmap returns the part inside it. */
public class CropImageView extends ImageView {
    private final Paint framePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public Bitmap getCroppedBitmap() {
        Bitmap source = sourceBitmap();
        if (source == null) {
            return null;
        }
        Rect frame = frameOf(source);
        // The frame is fixed in this stub; SimpleCropView lets the user move and resize it before
        // cropping.
        return Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap source = sourceBitmap();
        if (source == null) {
            return;
        }
        // the frame in drawable coordinates, which differ from the bitmap's when their densities differ
        Rect inBitmap = frameOf(source);
        float sx = (float) getDrawable().getIntrinsicWidth() / source.getWidth();
        float sy = (float) getDrawable().getIntrinsicHeight() / source.getHeight();
        RectF frame = new RectF(inBitmap.left * sx, inBitmap.top * sy, inBitmap.right * sx, inBitmap.bottom * sy);
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }

    private Bitmap sourceBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static Rect frameOf(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
