/*
 * Lists dictionary entries, each row showing the translated text and the entry's sample phrases
 * joined by newlines. In each phrase, the first case-insensitive occurrence of the entry's word is
 * set in bold. Rows are recycled through a ViewHolder kept in the view's tag, and the
 * part-of-speech view is always hidden.
 */
package com.torbetor.harakat.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torbetor.harakat.R;
import com.torbetor.harakat.model.Dictionary;

import java.util.List;

public class DictionaryAdapter extends ArrayAdapter<Dictionary> {

    public DictionaryAdapter(Context context, List<Dictionary> data) {
        // Resource id 0 is passed because getView inflates item_dictionary itself and never uses
        // the default layout.
        super(context, 0, data);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        Dictionary item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dictionary, parent, false);

            holder.mPartOfSpeech = (TextView) convertView.findViewById(R.id.part_of_speech);
            holder.mTranslation = (TextView) convertView.findViewById(R.id.translation);
            holder.mUsage = (TextView) convertView.findViewById(R.id.usage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {

            holder.mPartOfSpeech.setVisibility(View.GONE);

            holder.mTranslation.setText(item.getTranslatedText());

            SpannableStringBuilder spannable = new SpannableStringBuilder();
            int from = 0;
            if (item.getSamplePhrases() != null) {
                for (String selectedText : item.getSamplePhrases()) {
                    spannable.append(spannable.length() <= 0 ? "" : "\n").append(selectedText);
                    // Both sides are lowercased only for the search; the span uses the word's
                    // length, and lowercasing keeps that length for plain text like this.
                    int index = spannable.toString().toLowerCase().indexOf(item.getText().toLowerCase(), from);
                    // A phrase without the word, such as an inflected form, gets no bold.
                    if (index >= 0) {
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), index, index + item.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    from = spannable.length();
                }
            }
            holder.mUsage.setText(spannable);
        }

        return convertView;
    }

    private static class ViewHolder {

        private TextView mPartOfSpeech;
        private TextView mTranslation;
        private TextView mUsage;
    }
}
