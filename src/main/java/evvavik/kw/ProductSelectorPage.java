/*
 * Lists each OUWATCH product with a marker on the one currently chosen, and saves a tapped row as
 * the new choice.
 */
package evvavik.kw;

import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ui.save.SavePage;

/** The products the OUWATCH family reads, the chosen one checked; a row's tap chooses it. */
public class ProductSelectorPage {
    public static void setView(EvvaVikActivity act) {
        KwRef.PRODUCT[] products = KwRef.PRODUCT.values();
        String[] titles = new String[products.length];
        String[] values = new String[products.length];
        for (int i = 0; i < products.length; i++) {
            titles[i] = products[i].toString();
            // Compared by identity with the saved choice; rows not chosen get an empty value.
            values[i] = products[i] == KwRef.getCurProduct() ? act.getString(R.string.setting_selected) : "";
        }
        act.setListAdapter(new SavePage.ListAdapter(act, titles, values));
    }

    public static void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes the same values() order that setView listed; the refresh flag makes the
        // screen redraw with the new check.
        KwRef.setCurProduct(l.getContext(), KwRef.PRODUCT.values()[position]);
        ProductRef.refashScreen = true;
    }
}
