package evvavik.ui.save;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

import com.evvavik.dev.R;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;

/**
 * The KD save screen: what can be done with the saved readings. Each row opens its screen: the
 * date filter or the average of the readings.
 */
public class KdSave extends SavePage {
	private static final SCREEN_TYPE[] ITEM_SCREEN = {SCREEN_TYPE.FILTER, SCREEN_TYPE.RESULT_AVG};

	public KdSave(ListActivity context) {
		super(context);
	}

	@Override
	public void initData(float scale) {
		setItems(context.getResources().getStringArray(R.array.save_items), null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ProductRef.setScreenType(ITEM_SCREEN[position]);
	}
}
