/*
 * Slides a view out through its own edge, so it seems to pass underneath and vanish in place
 * rather than crossing the screen. animate() swaps the view for a clipping FrameLayout at the same
 * child index with the same layout params, moves the view inside, and translates it by one full
 * width or height. When the slide ends, the view is hidden, its translation is reversed, the frame
 * is taken out, and the view goes back to its old index before the listener is told. Unlike the
 * other slides it has no getAnimatorSet and is not Combinable, so it can only be started through
 * animate().
 */
package com.welrevex.iforms.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class SlideOutUnderneathAnimation extends Animation {
    /**
     * Kept as a field because the end listener reverses this same animator.
     */
    private ValueAnimator slideAnim;
    private int direction;
    private TimeInterpolator interpolator;
    private long duration;
    private AnimationListener listener;

    public SlideOutUnderneathAnimation(View view) {
        this.view = view;

        direction = Animation.DIRECTION_LEFT;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = DURATION_LONG;
        listener = null;
    }

    @Override
    public void animate() {
        final ViewGroup parentView = (ViewGroup) view.getParent();
        FrameLayout slideOutFrame = new FrameLayout(view.getContext());
        // The index is taken before removal, so the frame, and later the view itself, return to
        // the same place among their siblings.
        final int positionView = parentView.indexOfChild(view);
        slideOutFrame.setLayoutParams(view.getLayoutParams());
        // Clipping hides whatever part of the view moves past the frame's bounds, which gives the
        // slide-under look.
        slideOutFrame.setClipChildren(true);
        // A view can have only one parent, so it must leave parentView before the frame can add
        // it.
        parentView.removeView(view);
        slideOutFrame.addView(view);
        parentView.addView(slideOutFrame, positionView);

        switch (direction) {
            case Animation.DIRECTION_UP: {
                // Translation is relative to the frame, so moving by one full height clears it.
                // For example, translationY 0 and height 200 give -200, and the view is then fully
                // clipped above the frame's top.
                float yFin = view.getTranslationY() - view.getHeight();
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, yFin);
                break;
            }
            case Animation.DIRECTION_RIGHT: {
                float xFin = view.getTranslationX() + view.getWidth();
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, xFin);
                break;
            }
            case Animation.DIRECTION_DOWN: {
                float yFin = view.getTranslationY() + view.getHeight();
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, yFin);
                break;
            }
            case Animation.DIRECTION_LEFT: {
                float xFin = view.getTranslationX() - view.getWidth();
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, xFin);
                break;
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnim);

        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            // Any exception is only logged. If a step throws, the steps after it, including the
            // listener call, are skipped.
            public void onAnimationEnd(Animator animation) {
                try {
                    view.setVisibility(View.INVISIBLE);
                    // Reversing the translation while the view is invisible puts it back at its
                    // resting offset without being seen.
                    slideAnim.reverse();
                    // The frame must release the view before parentView adds it again, or that add
                    // would fail because the view still has a parent.
                    slideOutFrame.removeAllViews();
                    parentView.removeView(slideOutFrame);
                    parentView.addView(view, positionView);
                    if (getListener() != null) {
                        getListener().onAnimationEnd(SlideOutUnderneathAnimation.this);
                    }
                }catch(Exception e){
                    Log.e(getClass().getName(), e.toString());
                }

            }
        });
        animatorSet.start();
    }

    public int getDirection() {
        return direction;
    }

    public SlideOutUnderneathAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public SlideOutUnderneathAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public SlideOutUnderneathAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    private AnimationListener getListener() {
        return listener;
    }

    public SlideOutUnderneathAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

}
