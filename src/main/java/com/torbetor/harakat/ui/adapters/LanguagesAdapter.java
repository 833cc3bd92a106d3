/*
 * Binds a list of Language items to rows of the item_language layout, and caches each row's child
 * views in a ViewHolder kept as the view's tag. Each row shows the original and English names. The
 * check icon and both text colours follow the item's selected flag. The flag icon is hidden when
 * the adapter is built for interface use.
 */
package com.torbetor.harakat.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetor.harakat.R;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.util.UIUtils;

import java.util.List;

public class LanguagesAdapter extends ArrayAdapter<Language> {
    /**
     * When true, every bound row hides its flag image with GONE.
     */
    private boolean isInterface;

    private boolean isAutoSelect;

    /**
     * Stores the flag and calls notifyDataSetChanged, so the list view runs getView again for its
     * visible rows.
     */
    public void setAutoSelect(boolean autoSelect) {
        isAutoSelect = autoSelect;

        notifyDataSetChanged();
    }

    public LanguagesAdapter(Context context, boolean isInterface, List<Language> languages) {
        // Resource 0 is passed because getView inflates item_language itself instead of using the
        // ArrayAdapter default layout.
        super(context, 0, languages);
        this.isInterface = isInterface;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Language language = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;

        // A null convertView means there is no recycled row, so the layout is inflated and its
        // four child views are looked up once. A recycled row reuses the holder cached in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_language, parent, false);
            viewHolder.mNameOrigin = (TextView) convertView.findViewById(R.id.language_origin);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.language);
            viewHolder.mFlag = (ImageView) convertView.findViewById(R.id.icon_language);
            viewHolder.mCheck = (ImageView) convertView.findViewById(R.id.check);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item skips binding and returns the row as it was inflated or recycled.
        if (language != null) {
            viewHolder.mNameOrigin.setText(language.getOriginalName());
            viewHolder.mName.setText(language.getEnglishName());
            viewHolder.mCheck.setImageResource(language.isSelected() ? R.drawable.ic_check : R.drawable.ic_check_grey);
            viewHolder.mNameOrigin.setTextColor(ActivityCompat.getColor(getContext(), language.isSelected() ? R.color.colorBlue : R.color.colorDarkGrey));
            viewHolder.mName.setTextColor(ActivityCompat.getColor(getContext(), language.isSelected() ? R.color.colorBlue : R.color.colorDarkGrey));

            new UIUtils().loadImage(getContext(), language.getIcon(), viewHolder.mFlag);

            viewHolder.mFlag.setVisibility(isInterface ? View.GONE : View.VISIBLE);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    private static class ViewHolder {
        private TextView mNameOrigin, mName;
        private ImageView mFlag, mCheck;
    }
}
