/*
 * Slides the view in by animating its translation from one full width or height away back to its
 * current value, using an accelerate-decelerate curve. For the run, the view is put inside a new
 * clipping FrameLayout that takes the view's layout params and its index in the parent. The part
 * of the view outside the frame is cut off. When the animation ends, the frame is removed and the
 * view is put back. setDirection returns this for chaining and has to be called before animate.
 */
package com.welrevex.iforms.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Slides the view in inside its own bounds, the reverse of SlideOutUnderneathAnimation: a
 * clipping frame takes the view's slot, so the view appears from that frame's edge.
 */
public class SlideInUnderneathAnimation extends Animation {
    /**
     * The side the view enters from: with the default LEFT, it starts one width to the left.
     */
    private int direction;
    private TimeInterpolator interpolator;
    private long duration;

    public SlideInUnderneathAnimation(View view) {
        this.view = view;
        direction = Animation.DIRECTION_LEFT;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = DURATION_LONG;
    }

    @Override
    public void animate() {
        final ViewGroup parentView = (ViewGroup) view.getParent();
        final FrameLayout slideInFrame = new FrameLayout(view.getContext());
        // The index is read before the view is removed, so the frame, and later the view, take the
        // same slot among the siblings.
        final int positionView = parentView.indexOfChild(view);
        slideInFrame.setLayoutParams(view.getLayoutParams());
        slideInFrame.setClipChildren(true);
        // The view has to leave its parent first, because addView rejects a child that already has
        // a parent.
        parentView.removeView(view);
        slideInFrame.addView(view);
        parentView.addView(slideInFrame, positionView);

        ObjectAnimator slideAnim = null;
        switch (direction) {
            case Animation.DIRECTION_UP:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY() - view.getHeight(), view.getTranslationY());
                break;
            case Animation.DIRECTION_RIGHT:
                // With width 300 and translationX 0, translationX animates from 300 down to 0.
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX() + view.getWidth(), view.getTranslationX());
                break;
            case Animation.DIRECTION_DOWN:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY() + view.getHeight(), view.getTranslationY());
                break;
            case Animation.DIRECTION_LEFT:
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX() - view.getWidth(), view.getTranslationX());
                break;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnim);
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the animation starts, so a view that was hidden becomes
                // visible as it slides in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Unwrap and put the view back at its original index.
                    slideInFrame.removeAllViews();
                    parentView.removeView(slideInFrame);
                    parentView.addView(view, positionView);
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.toString());
                }
            }
        });
        animatorSet.start();
    }

    public SlideInUnderneathAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }
}
