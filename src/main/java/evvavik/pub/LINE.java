package evvavik.pub;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ui.save.SavePage;

/**
 * The LINE slots; the web server keeps which LINE account each slot sends the mat's notices to. A
 * row's tap (the activity) takes its slot to the web page.
 */
public class LINE {
    public static void initData(EvvaVikActivity act) {
        act.setListAdapter(new SavePage.ListAdapter(act, slots(act, R.string.line_slot), null));
    }

    /** The five slots' names. */
    static String[] slots(EvvaVikActivity act, int nameId) {
        String[] titles = new String[5];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = act.getString(nameId, i + 1);
        }
        return titles;
    }
}
