package evvavik.ui.history;

import android.app.ListActivity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.util.Vector;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;

/**
 * The pictures of the shown result's day (PICTURE_LIST). Tapping one shows it (SHOW_PICTURE).
 */
public class PictureList extends HistoryPage
{
	/** The name of the picture chosen last, a file in ProductRef.imagePath. */
	public static String UsingImg = "";

	public PictureList(ListActivity context)
	{
		super(context);
	}

	@Override
	public void initData()
	{
		final Vector<String> names = KdHistory.pictures(ProductRef.resultDate);
		final LayoutInflater inflater = LayoutInflater.from(context);
		context.setListAdapter(new BaseAdapter()
		{
			public int getCount()
			{
				return names.size();
			}

			public Object getItem(int position)
			{
				return names.get(position);
			}

			public long getItemId(int position)
			{
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
					convertView = inflater.inflate(R.layout.picture_list_item, parent, false);
				final String name = names.get(position);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				((ImageView) convertView.findViewById(R.id.pictureImg))
						.setImageBitmap(BitmapFactory.decodeFile(ProductRef.imagePath + name, options));
				((TextView) convertView.findViewById(R.id.pictureName)).setText(name);
				// The activity passes no list clicks on this screen, so the row itself opens the
				// picture.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						UsingImg = name;
						ProductRef.screen_type = SCREEN_TYPE.SHOW_PICTURE.ordinal();
					}
				});
				return convertView;
			}
		});
	}
}
