/*
 * Lists locales, with a checkbox marking each row whose language matches the app's current locale.
 */
package com.lorsavex.android.adapter;

import android.content.Context;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.util.LocaleHelper;

import java.util.Locale;

public class LanguageAdapter extends BaseAdapter<Locale> {

    public LanguageAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bind(ItemViewHolder holder, int position, Locale locale) {
        // Read on each bind. The comparison uses only the language code and ignores case, so a
        // current "en" locale checks both en_US and en_GB rows.
        String currentLanguage = LocaleHelper.getCurrentLocale(context).getLanguage();
        Logger.log("LanguageAdapter", "language is " + currentLanguage);
        holder.setChecked(R.id.checkbox_state,
                currentLanguage.equalsIgnoreCase(locale.getLanguage()));
        holder.setText(R.id.tv_language, locale.getDisplayLanguage());
    }
}
