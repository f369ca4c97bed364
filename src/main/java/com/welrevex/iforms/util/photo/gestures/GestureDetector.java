/*
 * Contract for a gesture recogniser that takes MotionEvents, reports whether it is scaling or
 * dragging, and accepts a listener.
 */
package com.welrevex.iforms.util.photo.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);


}
