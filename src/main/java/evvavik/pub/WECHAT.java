package evvavik.pub;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ui.save.SavePage;

/** The WeChat slots, as the LINE page has them. */
public class WECHAT {
    public static void initData(EvvaVikActivity act) {
        act.setListAdapter(new SavePage.ListAdapter(act, LINE.slots(act, R.string.wechat_slot), null));
    }
}
