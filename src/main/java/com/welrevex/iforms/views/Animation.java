/*
 * Abstract base for animations of a view: subclasses use the view field and implement animate(),
 * with shared integer constants for durations and directions.
 */
package com.welrevex.iforms.views;

import android.view.View;

public abstract class Animation {
    
    public final static int DURATION_DEFAULT = 300;
    
    public final static int DURATION_SHORT = 100;
    
    final static int DIRECTION_LEFT = 1;
    
    final static int DIRECTION_RIGHT = 2;
    
    public final static int DIRECTION_UP = 3;
    
    final static int DIRECTION_DOWN = 4;
    
    final static int DURATION_LONG = 500;
    
    View view;

    /*
     * Start animation
     */
    public abstract void animate();
}
