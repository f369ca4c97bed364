/*
 * Collects a handwritten signature on a CanvasView and saves it as a JPEG at the path given in
 * PARAM_ARCHIVO_PATH, with the screen title taken from PARAM_TITULO. Erase animates the canvas
 * out, clears it and animates it back. Save refuses an empty canvas, writes the bitmap and
 * finishes with RESULT_OK on success or RESULT_CANCELED on an I/O error. Cancel and back both
 * finish with RESULT_CANCELED.
 */
package com.welrevex.iforms.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.welrevex.iforms.BaseActivity;
import com.welrevex.iforms.R;
import com.welrevex.iforms.util.DialogManager;
import com.welrevex.iforms.views.CanvasView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FirmaActivity extends BaseActivity implements View.OnClickListener {
    public static final String PARAM_ARCHIVO_PATH = "PARAM_ARCHIVO_PATH";
    public static final String PARAM_TITULO = "PARAM_TITULO";

    private CanvasView customCanvas;
    private String pathFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void injectViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_firma);

        // Full width but only as tall as the content, so the activity sizes like a popup window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        customCanvas = findViewById(R.id.firma_canvas_view);


        findViewById(R.id.firma_btn_borrar).setOnClickListener(this);
        findViewById(R.id.firma_btn_guardar).setOnClickListener(this);
        findViewById(R.id.firma_btn_cancelar).setOnClickListener(this);
        pathFile = getIntent().getStringExtra(PARAM_ARCHIVO_PATH);
        // Without a target path there is nowhere to write, so the activity is closed. finish()
        // only schedules the close, so the title below is still set.
        if (pathFile == null || pathFile.trim().length() == 0)
            finish();

        String titulo = getIntent().getStringExtra(PARAM_TITULO);
        ((TextView) findViewById(R.id.firma_titulo)).setText(titulo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.firma_btn_borrar) {

            // The canvas is cleared only when the roll-out ends, while it is off screen, so the
            // strokes never vanish in view. It then rolls back in empty; each animation takes 500
            // ms.
            YoYo.with(Techniques.RollOut)
                    .duration(500)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            customCanvas.clearCanvas();

                            YoYo.with(Techniques.RollIn)
                                    .duration(500)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    })
                                    .playOn(customCanvas);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .playOn(customCanvas);


        } else if (v.getId() == R.id.firma_btn_guardar) {
            // An untouched canvas is rejected with a dialog, and the activity stays open for
            // drawing.
            if (customCanvas.isEmpty()) {
                DialogManager.showDialog(this, null, "", getString(R.string.firma_error_vacia), getString(R.string.aceptar));
            } else {
                File file = new File(pathFile);

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // The canvas bitmap is written at quality 100, replacing any file already at
                    // the path.
                    customCanvas.getmBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    // Only a signature that was written is returned as a result.
                    setResult(Activity.RESULT_OK);
                } catch (IOException e) {
                    Log.e("SAVE_FILE", e.toString());
                    setResult(Activity.RESULT_CANCELED);
                } finally {
                    try {
                        if (out != null) out.close();
                    } catch (IOException ignored) {
                    }
                }

                // Reached after both success and failure; the result set above tells the caller
                // which one happened.
                finish();
            }

        } else if (v.getId() == R.id.firma_btn_cancelar) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back counts as a cancel, so the caller never reads a file that was not written.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the app's close animation whenever this popup leaves the foreground.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }


}
