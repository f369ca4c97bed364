/*
 * Slides a view into its current position from just beyond one screen edge, in the direction set
 * by setDirection (left by default). getAnimatorSet builds the animator from the current field
 * values and the view's current layout, so the setters, which return this for chaining, must be
 * called first. animate() simply starts that set, while Combinable callers can take the set and
 * combine it with others. Before building the animator, clipping is turned off on every ancestor
 * up to the root, so the view stays drawn while it is outside its parents' bounds. The view is
 * made visible when the slide starts, and the listener is told when it ends.
 */
package com.welrevex.iforms.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class SlideInAnimation extends Animation
        implements Combinable {
    private int direction;
    private TimeInterpolator interpolator;
    private long duration;
    private AnimationListener listener;

    public SlideInAnimation(View view) {
        this.view = view;

        direction = Animation.DIRECTION_LEFT;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = DURATION_LONG;
        listener = null;
    }

    @Override
    public void animate() {
        AnimatorSet animatorSet = getAnimatorSet();

        animatorSet.start();
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        // Assigned only in the switch below, for the four direction constants.
        ObjectAnimator animatorInAnimation = null;

        ViewGroup parentView = (ViewGroup) view.getParent();
        ViewGroup rootView = (ViewGroup) view.getRootView();

        // Walks from the direct parent up to, but not including, the root. The root gets the same
        // setting right after the loop.
        while (!parentView.equals(rootView)) {
            parentView.setClipChildren(false);

            parentView = (ViewGroup) parentView.getParent();
        }

        rootView.setClipChildren(false);

        int viewCoordinates[] = new int[2];
        // Screen coordinates are used to find how far the view must start to be fully off-screen.
        view.getLocationOnScreen(viewCoordinates);

        switch (direction) {
            case Animation.DIRECTION_UP: {
                // The view's parent-relative Y, minus its screen y and its height, puts the view
                // at least one full height above the screen top. For example, screen y 300 and
                // height 100 give a start Y of -400.
                float yIn = -viewCoordinates[1] - view.getHeight();
                float yFin = view.getY();
                animatorInAnimation = ObjectAnimator.ofFloat(view, View.Y, yIn, yFin);
                break;
            }
            case Animation.DIRECTION_RIGHT: {
                // The start X equals the root's right edge in parent coordinates. The view is
                // therefore off-screen on the right whenever its parent sits at or right of the
                // root's left edge.
                float xIn = rootView.getRight();
                float xFin = view.getX();
                animatorInAnimation = ObjectAnimator.ofFloat(view, View.X, xIn, xFin);
                break;
            }
            case Animation.DIRECTION_DOWN: {
                float yIn = rootView.getBottom();
                float yFin = view.getY();
                animatorInAnimation = ObjectAnimator.ofFloat(view, View.Y, yIn, yFin);
                break;
            }
            case Animation.DIRECTION_LEFT: {
                // This mirrors the upward case horizontally. For example, screen x 50 and width
                // 200 give a start X of -250.
                float xIn = -viewCoordinates[0] - view.getWidth();
                float xFin = view.getX();
                animatorInAnimation = ObjectAnimator.ofFloat(view, View.X, xIn, xFin);
                break;
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorInAnimation);
        // Interpolator and duration are set on the whole set, so they govern its single animator.
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set only when the slide begins, so a view hidden beforehand first
                // appears off-screen.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getListener() != null) {
                    getListener().onAnimationEnd(SlideInAnimation.this);
                }
            }
        });
        return animatorSet;
    }

    public int getDirection() {
        return direction;
    }

    public SlideInAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public SlideInAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public SlideInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    private AnimationListener getListener() {
        return listener;
    }

    @Override
    public SlideInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }


}
