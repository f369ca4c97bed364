/*
 * Builds and shows AlertDialog instances, plus long or short toasts. Each shorter showDialog
 * overload fills the arguments it lacks with null or true and delegates to the nine-argument
 * version, the only one that builds a dialog. The dialog is returned even when it is not shown, so
 * a caller can keep a reference to it or dismiss it.
 */
package com.welrevex.iforms.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

/**
 * The app's dialogs and short messages. An empty title shows no title; the same listener gets
 * both buttons.
 */
public class DialogManager {

    public static AlertDialog showDialog(Activity activity, Drawable icono, String titulo, String mensaje, String boton) {
        return showDialog(activity, icono, true, titulo, mensaje, boton, null, null, null);
    }

    public static AlertDialog showDialog(Activity activity, Drawable icono, String titulo, String mensaje, String boton,
                                         DialogInterface.OnClickListener listener) {
        return showDialog(activity, icono, true, titulo, mensaje, boton, null, listener, null);
    }

    public static AlertDialog showDialog(Activity activity, Drawable icono, boolean cancelable, String titulo, String mensaje,
                                         String boton, DialogInterface.OnClickListener listener) {
        return showDialog(activity, icono, cancelable, titulo, mensaje, boton, null, listener, null);
    }

    public static AlertDialog showDialog(Activity activity, Drawable icono, String titulo, String mensaje, String botonSi,
                                         String botonNo, DialogInterface.OnClickListener listener) {
        return showDialog(activity, icono, true, titulo, mensaje, botonSi, botonNo, listener, null);
    }

    /**
     * One listener receives both positive and negative clicks; it tells them apart by the which
     * argument, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static AlertDialog showDialog(Activity activity, Drawable icono, boolean cancelable, String titulo, String mensaje,
                                         String botonSi, String botonNo, DialogInterface.OnClickListener listener,
                                         DialogInterface.OnCancelListener cancelListener) {
        // The positive button is always set; with a null listener, a click only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(mensaje)
                .setCancelable(cancelable)
                .setPositiveButton(botonSi, listener);
        // A null icon, a null or empty title, a null botonNo and a null cancelListener each leave
        // that part off the dialog.
        if (icono != null)
            builder.setIcon(icono);
        if (titulo != null && titulo.length() > 0)
            builder.setTitle(titulo);
        if (botonNo != null)
            builder.setNegativeButton(botonNo, listener);
        if (cancelListener != null)
            builder.setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        // When the activity is finishing, the dialog is not shown, since that activity is on its
        // way out; the built dialog is still returned.
        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }

    /**
     * The view only supplies the context for the toast.
     */
    public static void showToastLong(View view, String mensaje) {
        Toast.makeText(view.getContext(), mensaje, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(View view, String mensaje) {
        Toast.makeText(view.getContext(), mensaje, Toast.LENGTH_SHORT).show();
    }
}
