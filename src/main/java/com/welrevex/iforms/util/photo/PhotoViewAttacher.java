package com.welrevex.iforms.util.photo;

import android.widget.ImageView;

/**
 * Gesture zoom on an ImageView: the PhotoView library's PhotoViewAttacher.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
    }

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
