/*
 * Spinner adapter that draws every entry in black with the medium text style, parsing entries as
 * HTML only in the open dropdown while the closed spinner shows the raw string.
 */
package com.welrevex.iforms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private final Context context;
    /**
     * The same array handed to the superclass; both view methods index it directly by position.
     */
    private String[] items;

    public SpinnerAdapter(Context context, int textViewResourceId,
                          String[] objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;


    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = convertView.findViewById(android.R.id.text1);
        tv.setText(Html.fromHtml(items[position]));
        tv.setTextColor(Color.BLACK);

        // The one-argument setTextAppearance exists only from API 23; older versions need the
        // Context overload.
        if(Build.VERSION.SDK_INT < 23){
            tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        }	else {
            tv.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = convertView.findViewById(android.R.id.text1);
        // Set as plain text, so any markup in an entry shows literally in the closed spinner.
        tv.setText(items[position]);
        tv.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT < 23) {
            tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        } else {
            tv.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        return convertView;
    }
}
