package com.welrevex.iforms.views;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

/**
 * Animation that can be combined through its AnimatorSet. The setters return the Animation so
 * calls can be chained.
 */
interface Combinable {
    
    /*
     * Get set for combine 2 animations
     */
    AnimatorSet getAnimatorSet();
    
    /*
     * Setup duration
     */
    Animation setDuration(long duration);

    /*
     * Get duration
     */
    long getDuration();

    /*
     * Set interpolator
     */
    Animation setInterpolator(TimeInterpolator interpolator);
    
    /*
     * Set animation listener
     */
    Animation setListener(AnimationListener animationListener);
    
    /*
     * Start animation
     */
    void animate();
}
