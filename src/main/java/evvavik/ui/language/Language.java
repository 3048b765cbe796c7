package evvavik.ui.language;

import com.evvavik.dev.R;

import evvavik.LANGUAGE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.save.SavePage;

/**
 * The language list: the built-in languages (row = LANGUAGE ordinal), then the row that lists the
 * server's other languages; the user's language is checked. The activity handles a row's tap.
 */
public class Language {
    /** The number of built-in languages; the rows after them are not downloaded by index. */
    public static int tatal_lang;

    public static void initData(EvvaVikActivity act) {
        String[] names = act.getResources().getStringArray(R.array.CONTRTY_NAME);
        tatal_lang = names.length;
        String[] titles = new String[tatal_lang + 1];
        String[] values = new String[tatal_lang + 1];
        System.arraycopy(names, 0, titles, 0, tatal_lang);
        titles[tatal_lang] = act.getString(R.string.lang_other);
        int lang = SharedPrefsUtil.getValue(act, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal());
        for (int i = 0; i < values.length; i++) {
            values[i] = i == lang ? act.getString(R.string.setting_selected) : "";
        }
        act.setListAdapter(new SavePage.ListAdapter(act, titles, values));
    }
}
