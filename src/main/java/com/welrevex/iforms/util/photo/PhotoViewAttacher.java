package com.welrevex.iforms.util.photo;

import android.widget.ImageView;

/**
 * Zoom con gestos sobre un ImageView: el PhotoViewAttacher de la libreria PhotoView.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
    }

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
