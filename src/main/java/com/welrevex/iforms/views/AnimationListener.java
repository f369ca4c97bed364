package com.welrevex.iforms.views;

/**
 * Callback run when an animation finishes, with that animation passed in.
 */
interface AnimationListener {
    
    /*
     * On animation end
     */
    void onAnimationEnd(Animation animation);
}
