/*
 * A spinner that opens a single-choice AlertDialog of its items when tapped, instead of a
 * dropdown, and shows the chosen text as its adapter's only entry. setItems must run before the
 * first tap, because performClick reads items and question. Picking an entry stores its index and
 * cancels the dialog. onCancel then rebuilds the one-entry adapter with the choice, or with
 * defaultText when nothing is chosen, and runs the optional runnable. The Context constructors set
 * activity only when the context is an Activity, and performClick builds its dialog on that
 * activity.
 */
package com.welrevex.iforms.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import com.welrevex.iforms.adapter.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SingleSpinner extends AppCompatSpinner implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {
    private List<String> items;
    private AlertDialog dialog;
    /**
     * Index into items; -1 means nothing chosen, and the dialog then opens with no entry checked.
     */
    private int selectedItem = -1;
    private String defaultText;
    private String question;
    private Runnable runnableOnClick;
    private Activity activity;

    public SingleSpinner(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public SingleSpinner(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
    }

    public SingleSpinner(Context context) {
        super(context);
        if (context instanceof Activity) {
            this.activity = (Activity)context;
        }
    }

    public SingleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            this.activity = (Activity)context;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is cancelled rather than dismissed so that onCancel runs, which refreshes the
        // shown text and fires the runnable.
        selectedItem = which;
        this.dialog.cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // For example, with items ["A", "B"] and a tap on the second entry, which is 1, so the
        // spinner shows "B". With -1 it shows defaultText.
        String text = (selectedItem == -1) ? defaultText : items.get(selectedItem);
        SpinnerAdapter adapter = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, new String[]{text});
        setAdapter(adapter);
        if(runnableOnClick != null) {
            runnableOnClick.run();
        }
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(question);
        // The stored index is passed as the checked entry, so reopening the dialog shows the
        // earlier choice.
        builder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), selectedItem,
            this);
        builder.setOnCancelListener(this);
        dialog = builder.create();
        dialog.show();
        return true;
    }

    public void setItems(List<String> items, String allText, String pregunta) {
        // The incoming list is copied, so later changes to the caller's list do not reach the
        // dialog.
        this.items = new ArrayList<String>();
        for(String item: items){
            // Entries arrive with commas encoded as "&#44;". They are turned back into commas for
            // display.
            this.items.add(item.replaceAll("&#44;", ","));
        }

        this.defaultText = allText;
        this.question = pregunta;
        // Until a choice is made, the spinner shows allText as its only entry.
        SpinnerAdapter adapter = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, new String[]{allText});
        setAdapter(adapter);
        if(runnableOnClick != null) {
            runnableOnClick.run();
        }
    }

    public int getSelectedItemIndex(){
        return selectedItem;
    }

    public void setSelectedItemIndex(int selected){
        // selected must be -1 or a valid index into items, because onCancel calls items.get with
        // it.
        this.selectedItem = selected;
        // onCancel(null) refreshes the shown text and already runs the runnable once. The block
        // below runs it a second time.
        onCancel(null);
        if(runnableOnClick != null) {
            runnableOnClick.run();
        }
    }

    public void setRunnable(Runnable runnableOnClick){
        this.runnableOnClick = runnableOnClick;
    }

    public Runnable getRunnable(){
        return runnableOnClick;
    }

}
