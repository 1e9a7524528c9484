package com.selronix.confirmationcards.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selronix.confirmationcards.b.FontCache;

import java.util.List;

/**
 * Rows for the font picker: each font name is shown in its own typeface.
 */
public class FontListAdapter extends ArrayAdapter<String> {
    private final FontCache fontCache;

    public FontListAdapter(Context context, List<String> fontNames, FontCache fontCache) {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        this.fontCache = fontCache;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 is a single TextView, which ArrayAdapter fills with the name.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTypeface(fontCache.getTypeface(getItem(position)));
        return row;
    }
}
