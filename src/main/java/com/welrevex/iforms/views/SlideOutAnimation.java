/*
 * Slides a view from where it is to just beyond one screen edge, then hides it and moves it back.
 * getAnimatorSet turns off clipping on all ancestors up to the root and builds a one-value
 * animator, so the slide starts from the view's current X or Y. When the set ends, the view is
 * made invisible and the same animator is reversed, returning the hidden view to its place so it
 * can later be shown again. Setters return this and must be called before getAnimatorSet reads the
 * fields.
 */
package com.welrevex.iforms.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class SlideOutAnimation extends Animation
        implements Combinable {
    private int direction;
    private TimeInterpolator interpolator;
    private long duration;
    private AnimationListener listener;
    /**
     * Kept as a field because the end listener reverses this same animator.
     */
    private ValueAnimator slideAnim;

    public SlideOutAnimation(View view) {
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
        ViewGroup parentView = (ViewGroup) view.getParent();
        ViewGroup rootView = (ViewGroup) view.getRootView();

        while (!parentView.equals(rootView)) {
            parentView.setClipChildren(false);

            parentView = (ViewGroup) parentView.getParent();
        }

        rootView.setClipChildren(false);

        int viewCoordinates[] = new int[2];
        view.getLocationOnScreen(viewCoordinates);

        switch (direction) {
            case Animation.DIRECTION_UP: {
                // With a single value, ObjectAnimator animates from the property's current value.
                // For example, screen y 300 and height 100 give a target Y of -400, which is above
                // the screen top.
                float yFin = -viewCoordinates[1] - view.getHeight();
                slideAnim = ObjectAnimator.ofFloat(view, View.Y, yFin);
                break;
            }
            case Animation.DIRECTION_RIGHT: {
                // The target X equals the root's right edge in parent coordinates, which puts the
                // view past the right side of the screen.
                float xFin = rootView.getRight();
                slideAnim = ObjectAnimator.ofFloat(view, View.X, xFin);
                break;
            }
            case Animation.DIRECTION_DOWN: {
                float yFin = rootView.getBottom();
                slideAnim = ObjectAnimator.ofFloat(view, View.Y, yFin);
                break;
            }
            case Animation.DIRECTION_LEFT: {
                // This mirrors the upward case horizontally. For example, screen x 50 and width
                // 200 give a target X of -250.
                float xFin = -viewCoordinates[0] - view.getWidth();
                slideAnim = ObjectAnimator.ofFloat(view, View.X, xFin);
                break;
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnim);

        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden first, so the reverse trip back to its place is not seen. The
                // listener is called as soon as the reverse starts, not when it ends.
                view.setVisibility(View.INVISIBLE);
                slideAnim.reverse();
                if (getListener() != null) {
                    getListener().onAnimationEnd(SlideOutAnimation.this);
                }
            }
        });
        return animatorSet;
    }

    public int getDirection() {
        return direction;
    }

    public SlideOutAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public SlideOutAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public SlideOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    private AnimationListener getListener() {
        return listener;
    }

    @Override
    public SlideOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

}
