/*
 * Shows one stored image, chosen by a long id passed in the launching intent, in a window that
 * spans the full width and wraps its content height. injectViews starts loading the image into the
 * view with its progress bar, adds pinch-zoom handling to the same view, and wires the close
 * button. A tap on the photo or on the button finishes the screen. A missing or non-positive id
 * finishes it at once.
 */
package com.welrevex.iforms.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.util.Tools;
import com.welrevex.iforms.util.photo.PhotoViewAttacher;

public class ImagenZoomActivity extends BaseActivity implements View.OnClickListener {

    public static final String PARAM_ARCHIVO_ID = "PARAM_ARCHIVO_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void injectViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_imagen_zoom);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        // A missing extra yields 0, which the check below treats as "no image", so only positive
        // ids are ever displayed.
        long archivoId= getIntent().getLongExtra(PARAM_ARCHIVO_ID,0);


        if(archivoId>0) {
            ImageView imagenZoomImageView = findViewById(R.id.imagen_zoom_image_view);
            ProgressBar imagenZoomImageProgress = findViewById(R.id.imagen_zoom_image_progress);

            findViewById(R.id.imagen_zoom_button_close).setOnClickListener(this);
            Tools.loadImage(archivoId,"FormsImagen_",imagenZoomImageView,imagenZoomImageProgress,this);

            // Zoom handling wraps the same ImageView the image is loaded into, and FIT_CENTER
            // makes the unzoomed image fit inside the window.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(imagenZoomImageView);
            mAttacher.setOnPhotoTapListener(new PhotoTapListener());
            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else {
            //Se cierra el activit si no se envio un archivo
            finish();
        }

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imagen_zoom_button_close) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, not only when finishing, so this transition pair is applied
        // whenever the screen leaves the foreground.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /**
     * Any tap on the photo closes the screen, just like the close button, and the tap coordinates
     * are ignored.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }
    }
}
