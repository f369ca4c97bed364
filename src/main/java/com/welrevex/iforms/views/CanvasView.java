/*
 * Signature pad view that keeps the stroke in progress in path and draws it live over an offscreen
 * bitmap. When the finger lifts, the stroke is painted into that bitmap through mCanvas. The
 * bitmap is recreated and filled white whenever the view's size changes, which also wipes earlier
 * strokes. vacio records whether anything was drawn since the last clear, and getmBitmap exposes
 * the bitmap for saving.
 */
package com.welrevex.iforms.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Canvas for the signature: finger strokes are drawn onto a white bitmap.
 */
public class CanvasView extends View {
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private boolean vacio = true;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap rejects a zero dimension, so the old bitmap is kept until a real size
        // arrives.
        if (w > 0 && h > 0) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            clearCanvas();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null)
            canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                vacio = false;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                vacio = false;
                if (mCanvas != null)
                    mCanvas.drawPath(path, paint);
                // The path is reset once the stroke is in the bitmap, so onDraw does not paint it
                // twice.
                path.reset();
                break;
            default:
                // Other actions, such as cancel, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void clearCanvas() {
        path.reset();
        if (mCanvas != null)
            mCanvas.drawColor(Color.WHITE);
        vacio = true;
        invalidate();
    }

    public boolean isEmpty() {
        return vacio;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }
}
