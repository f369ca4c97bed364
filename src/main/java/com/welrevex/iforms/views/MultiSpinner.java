/*
 * A spinner that opens a multi-choice dialog instead of a dropdown, then shows the chosen items
 * joined by ", " as its single displayed entry. setItems sets the items and a parallel boolean
 * array, and it must run before the spinner is tapped or any selection is read. The dialog edits
 * the array in place through onClick. Both OK and dismissal end in onCancel, which rebuilds the
 * summary text, notifies the listener and runs the optional Runnable. setSelectedMultiSpinner
 * applies the same refresh to a selection supplied from outside.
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

@SuppressWarnings("unused")
public class MultiSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	private List<String> items;
	/**
	 * Indexed like items, and the two must keep the same length; setItems(List) on its own does
	 * not enforce this.
	 */
	private boolean[] selected;
	private String defaultText;
	private MultiSpinnerListener listener;
	private String question;
	private Runnable runnableOnClick;
	/**
	 * Used as the dialog's context. It stays null when the view is built with a Context that is
	 * not an Activity.
	 */
	private Activity activity;

	public MultiSpinner(Context context) {
		super(context);
		if (context instanceof Activity){
			activity = (Activity) context;
		}
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Activity){
			activity = (Activity) context;
		}
	}

	public MultiSpinner(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.activity = activity;
	}

	public MultiSpinner(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setMultiListener(MultiSpinnerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the item index in the dialog, so the array records every toggle before the
		// dialog closes.
		selected[which] = isChecked;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// refresh text on spinner
		StringBuilder spinnerBuffer = new StringBuilder();
		int selectedItemCount = 0;
		// Example: items [A, B, C] with selection {true, false, true} yield "A, C"; with nothing
		// checked, the default text is shown instead.
		for (int i = 0; i < items.size(); i++) {
			if (selected[i] == true) {
				if (selectedItemCount != 0) {
					spinnerBuffer.append(", ");
				}
				spinnerBuffer.append(items.get(i));
				selectedItemCount++;
			}
		}
		String spinnerText = spinnerBuffer.toString();
		if (selectedItemCount == 0) {
			spinnerText = defaultText;
		}
		// The adapter is replaced by one holding only the summary, so the spinner displays that
		// text rather than listing the items.
		SpinnerAdapter adapter = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item,
				new String[]{spinnerText});
		setAdapter(adapter);
		listener.onItemsSelected(selected);
		if (runnableOnClick != null) {
			runnableOnClick.run();
		}
	}

	public boolean[] getSelected() {
		return selected;
	}

	public void setSelectedMultiSpinner(boolean[] seleccion) {
		// The array is kept by reference and must have at least items.size() entries.
		this.selected = seleccion;
		// refresh text on spinner
		StringBuilder spinnerBuffer = new StringBuilder();
		int selectedItemCount = 0;
		for (int i = 0; i < items.size(); i++) {
			if (selected[i] == true) {
				if (selectedItemCount != 0) {
					spinnerBuffer.append(", ");
				}
				spinnerBuffer.append(items.get(i));
				selectedItemCount++;
			}
		}
		String spinnerText = spinnerBuffer.toString();
		if (selectedItemCount == 0) {
			spinnerText = defaultText;
		}
		SpinnerAdapter adapter = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item,
				new String[]{spinnerText});
		setAdapter(adapter);
		listener.onItemsSelected(selected);
		if (runnableOnClick != null) {
			runnableOnClick.run();
		}
	}

	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(question);
		builder.setMultiChoiceItems(
				items.toArray(new CharSequence[items.size()]),
				selected, MultiSpinner.this);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling routes the OK button through onCancel, so confirming and
						// backing out both refresh the summary.
						dialog.cancel();
					}
				});
		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	@SuppressWarnings("ConstantConditions")
	public void setItems(List<String> aItems, String aDefaultText, MultiSpinnerListener aListener, String question) {
		items = new ArrayList<>();

		for (String item : aItems) {
			// "&#44;" is turned back into a comma for display. Such commas then also appear inside
			// the ", "-joined summary.
			items.add(item.replaceAll("&#44;", ","));
		}

		defaultText = aDefaultText;
		listener = aListener;
		this.question = question;

		// all unselected by default
		selected = new boolean[aItems.size()];
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}

		// default text on the spinner
		SpinnerAdapter adapter = new SpinnerAdapter(getContext(), android.R.layout.simple_spinner_item,
				new String[]{aDefaultText});
		setAdapter(adapter);
	}

	public interface MultiSpinnerListener {

		void onItemsSelected(boolean[] selected);

	}

	/**
	 * Returns indices in ascending order; an empty list means nothing is selected.
	 */
	public ArrayList<Integer> getSelectedItemIndex() {
		ArrayList<Integer> indexList = new ArrayList<>();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] == true) {
				indexList.add(i);
			}
		}
		return indexList;
	}

	public void setRunnable(Runnable run) {
		runnableOnClick = run;
	}

	public Runnable getRunnable() {
		return runnableOnClick;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

}
