/*
 * Lists font files by full name and highlights the entry whose full name equals the current
 * font's: white text on blue for the match, blue on light blue for the rest. getView reads the
 * current font for every row, so it has to be set before the list draws. setCurrentFont does not
 * refresh the list, so a change appears only when the rows are drawn again.
 */
package com.torbetor.harakat.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torbetor.harakat.R;
import com.torbetor.harakat.util.FontRetriever.TTFFile;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<TTFFile> {

    private TTFFile mCurrentFont;

    public FontAdapter(Context context, ArrayList<TTFFile> data) {
        // Resource id 0 is passed because getView inflates item_font itself.
        super(context, 0, data);
    }

    public void setCurrentFont(TTFFile currentFont) {
        mCurrentFont = currentFont;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        TTFFile item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_font, parent, false);

            holder.mName = (TextView) convertView.findViewById(R.id.font);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {

            holder.mName.setText(item.getFullName());
            // Fonts are matched by full name, not by object identity, so an equal TTFFile from
            // another list still counts as selected.
            boolean isSelected = item.getFullName().equals(mCurrentFont.getFullName());
            holder.mName.setTextColor(ActivityCompat.getColor(getContext(), isSelected ? R.color.colorWhite : R.color.colorBlue));
            holder.mName.setBackgroundColor(ActivityCompat.getColor(getContext(), !isSelected ? R.color.colorLightBlue : R.color.colorBlue));
        }

        return convertView;
    }

    private static class ViewHolder {

        private TextView mName;
    }
}
