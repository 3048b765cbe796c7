/*
 * Builds the other-language list from the index that LangIndexDownloadTask stored last. A row is
 * checked only when the user's language setting is LANGUAGE.OTHER and the row's type equals the
 * saved other_language. Each row handles its own tap rather than leaving it to the activity.
 */
package evvavik.ui.language;

import android.view.View;
import android.view.ViewGroup;

import com.evvavik.dev.R;

import java.util.ArrayList;

import evvavik.LANGUAGE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;
import evvavik.ui.save.SavePage;

/**
 * The other languages, from the server's index (LangIndexDownloadTask.langItems); the user's one
 * is checked. A row's tap chooses it (seclect) and asks whether to download it.
 */
public class Language_Other {
    /** The language chosen on this list, which the download dialog downloads. */
    public static OtherLangItem seclect;

    public static void initData(final EvvaVikActivity act) {
        final ArrayList<OtherLangItem> items = LangIndexDownloadTask.langItems;
        // Both keys include the user id and match the ones LangDownloadTask writes after a
        // non-hospital download, so the check follows the last pack downloaded.
        boolean other = SharedPrefsUtil.getValue(act, "language" + ProductRef.userId, 0) == LANGUAGE.OTHER.ordinal();
        int type = SharedPrefsUtil.getValue(act, "other_language" + ProductRef.userId, -1);
        String[] titles = new String[items.size()];
        String[] values = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getLanguage();
            values[i] = other && items.get(i).getLangType() == type ? act.getString(R.string.setting_selected) : "";
        }
        act.setListAdapter(new SavePage.ListAdapter(act, titles, values) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The row is the parent adapter's view; the listener is set again on every call,
                // so a recycled view opens the item at its current position.
                View row = super.getView(position, convertView, parent);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        seclect = items.get(position);
                        act.errDialog(POP.DOWNLOAD_LANG.ordinal());
                    }
                });
                return row;
            }
        });
    }
}
