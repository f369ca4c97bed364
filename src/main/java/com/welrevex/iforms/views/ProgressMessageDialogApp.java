/*
 * Wraps the platform ProgressDialog as a modal, indeterminate spinner with an optional message.
 * Neither the back key nor an outside touch can dismiss it.
 */
package com.welrevex.iforms.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.welrevex.iforms.R;

public class ProgressMessageDialogApp extends ProgressDialog {

    public ProgressMessageDialogApp(Context context){
        super(context);
        configLoader(context);
    }

    public ProgressMessageDialogApp(Context context, String message){
        super(context);
        setMessage(message);
        configLoader(context);
    }

    public ProgressMessageDialogApp(Context context, int theme) {
        super(context, theme);
        configLoader(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawable is set in onCreate, after the base dialog has built its progress bar, so
        // the spinner shows anim_wait instead of the platform default.
        setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.anim_wait));
    }

    private void configLoader(Context context){
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setIndeterminate(true);
    }
}
