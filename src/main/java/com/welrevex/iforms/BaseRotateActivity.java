package com.welrevex.iforms;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the camera screens: sets up the ImageLoader and builds the views in injectViews.
 */
public abstract class BaseRotateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        injectViews(savedInstanceState);
    }

    public abstract void injectViews(Bundle savedInstanceState);
}
