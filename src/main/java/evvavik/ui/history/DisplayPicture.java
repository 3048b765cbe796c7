/*
 * Shows the picture named by PictureList.UsingImg as a one-row list. The file under
 * ProductRef.imagePath is decoded once in initData, and every bind of the row sets that same
 * bitmap.
 */
package evvavik.ui.history;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;

/**
 * One picture, the one chosen in the picture list (SHOW_PICTURE).
 */
public class DisplayPicture extends HistoryPage
{
	public DisplayPicture(ListActivity context)
	{
		super(context);
	}

	@Override
	public void initData()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four, halving the decoded picture's memory
		// at the cost of alpha and some colour depth.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		final Bitmap picture = BitmapFactory.decodeFile(ProductRef.imagePath + PictureList.UsingImg, options);
		final LayoutInflater inflater = LayoutInflater.from(context);
		context.setListAdapter(new BaseAdapter()
		{
			public int getCount()
			{
				return 1;
			}

			public Object getItem(int position)
			{
				return PictureList.UsingImg;
			}

			public long getItemId(int position)
			{
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A recycled row is reused as it is, and only its image is set again.
				if (convertView == null)
					convertView = inflater.inflate(R.layout.show_picture, parent, false);
				((ImageView) convertView.findViewById(R.id.showPicture)).setImageBitmap(picture);
				return convertView;
			}
		});
	}
}
