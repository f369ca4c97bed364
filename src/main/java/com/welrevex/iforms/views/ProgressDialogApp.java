/*
 * Builds a modal loading dialog whose only content is an ImageView playing the anim_wait frame
 * animation. Neither the back key nor an outside touch can dismiss it.
 */
package com.welrevex.iforms.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.welrevex.iforms.R;

public class ProgressDialogApp extends Dialog {

    public ProgressDialogApp(Context context){
        this(context, R.style.dialog_progress_transparente);
        configLoader(context);
    }

    public ProgressDialogApp(Context context, int theme) {
        super(context, theme);
        configLoader(context);
    }

    private void configLoader(Context context){
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ImageView imgView = new ImageView(context);
        imgView.setBackgroundResource(R.drawable.anim_wait);
        // The cast requires anim_wait to be a frame-animation drawable; the animation is started
        // before the dialog is shown.
        AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
        frameAnimation.start();

        setContentView(imgView);
    }
}
