/*
 * Shows and drives an on/off switch for Bluetooth LE inside a settings view, and places a scaled
 * icon on a canvas. POSInit must run before doDraw or modeBtnRccts, because they read the scaled
 * icon box it fills. setView stores the activity and messenger in static fields, inflates the
 * layout and sets the switch image from the current Bluetooth and location state. A tap does not
 * flip the switch itself: it broadcasts the requested state. The switch image changes only when
 * setCheckBox runs, and checkChangedEvent turns the adapter on or off.
 */
package evvavik.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.evvavik.dev.R;

import evvavik.PID;
import evvavik.com.bluetooth.BLEProcessor;
import evvavik.com.bluetooth.CheckBLEScan;
import evvavik.com.filter.UiTodo;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.MyServiceWithBle;

public class BLE_SET {
    private static Activity curActivity;
    private static boolean isCheck;
	/**
	 * Unscaled icon box {x, y, width, height}, one row per lanIndex, so lanIndex must be 0 or 1.
	 */
	private static final int[][] typeIconPos = {
			{16, 192, 125, 113},
			{108, 88, 123, 113},
	};
	/**
	 * Scaled copy of the chosen typeIconPos row, shared by doDraw and modeBtnRccts; it stays all
	 * zeros until POSInit runs.
	 */
	private static int[] typeIconPOS = new int[4];
    private static ImageView acCheckBox;
	static Messenger ServiceMessenger;

	public static void POSInit(int lanIndex, float screenWidthRatio, float screenHeightRatio, int portTextSize, int landTextSize)
	{
		// The smaller ratio scales both axes, so the icon keeps its shape: with ratios 1.5 and
		// 2.0, row 0 becomes {24, 288, 187, 169} after truncation (125*1.5=187.5 becomes 187).
		float widthPOSRatio = (screenWidthRatio < screenHeightRatio) ? screenWidthRatio : screenHeightRatio;

		typeIconPOS[0] = (int)(typeIconPos[lanIndex][0] * widthPOSRatio);
		typeIconPOS[1] = (int)(typeIconPos[lanIndex][1] * widthPOSRatio);
		typeIconPOS[2] = (int)(typeIconPos[lanIndex][2] * widthPOSRatio);
		typeIconPOS[3] = (int)(typeIconPos[lanIndex][3] * widthPOSRatio);
	}

	public static View setView(Activity activity, Messenger msger, int W, int H, int x, int y) {
		curActivity = activity;

		ServiceMessenger = msger;

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(W, H, x, y);
		LayoutInflater mInflater = LayoutInflater.from(activity);
		View view = mInflater.inflate(R.layout.ble_setting, null);  // 自訂佈局的xml檔
		view.setLayoutParams(params);

		// Must be assigned before initSetting, because setCheckBox uses it without a null check.
		acCheckBox = (ImageView) view.findViewById(R.id.checkBoxAC);

		initSetting(activity.getApplicationContext());
		return view;
	}

    public static void doDraw(Activity activity, Canvas c){
        // The bitmap is scaled to the box width and height, then drawn at the box's top-left
        // corner.
        Bitmap bitmap = AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.function_empty, typeIconPOS[2], typeIconPOS[3]);
        c.drawBitmap(bitmap, typeIconPOS[0], typeIconPOS[1], paintIcon);
    }

    private static Paint paintLCD = new Paint();
    private static Paint paintSmallLCD = new Paint();
    private static Paint  paintIcon = new Paint();

    public static void paintInit(Typeface tf){
        paintLCD = new Paint();
        paintLCD.setColor(Color.argb(255, 104, 77, 0));
        paintLCD.setAntiAlias(true);
        paintLCD.setTypeface(tf);
        paintLCD.setTextAlign(Paint.Align.RIGHT);

        paintSmallLCD = new Paint();
        paintSmallLCD.setColor(Color.argb(255, 104, 77, 0));
        paintSmallLCD.setAntiAlias(true);
        paintSmallLCD.setTypeface(tf);
        paintSmallLCD.setTextAlign(Paint.Align.RIGHT);
        
        paintIcon = new Paint();
        new Paint();
    }

    private static void initSetting(Context context)
	{
		boolean ret = false;
		LocationManager locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// The switch is shown off when BLE is unsupported, when scanning is not possible, or when
		// the SDK is 30 or lower and GPS is off. Otherwise it mirrors whether the adapter is
		// enabled.
		if (ProductRef.BLEsupport)
		{
			acCheckBox.setOnClickListener(myCheckImageViewOnClickListener);

			if (!CheckBLEScan.ability(context))
				isCheck = false;

			else if ((Build.VERSION.SDK_INT <= 30) && !locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
				isCheck = false;
			else
			{
				// With no adapter, isCheck keeps whatever value it had before.
				if (MyServiceWithBle.mBluetoothAdapter != null)
				{
					ret = MyServiceWithBle.mBluetoothAdapter.isEnabled();
					isCheck = ret;
				}
			}
		}
		else
		{
			isCheck = false;
		}
		setCheckBox(isCheck);
	}

	public static Rect modeBtnRccts()
	{
		// Converts width and height into right and bottom edges: box {24, 288, 187, 169} gives
		// Rect(24, 288, 211, 457).
		return new Rect(typeIconPOS[0], typeIconPOS[1], typeIconPOS[0] + typeIconPOS[2],  typeIconPOS[1] + typeIconPOS[3]);
	}

	public static void bleStateChanged(boolean isON)
	{
		// Skips the update while setView has not run yet and no switch exists.
		if (acCheckBox != null)
		{
			setCheckBox(isON);
		}
	}

	public static void locationStateChanged(boolean isON)
	{
		if (acCheckBox != null)
		{
			setCheckBox(isON);
		}
	}

	public static void setCheckBox(boolean flag)
	{
		isCheck = flag;
	    if (isCheck)
	    {
	        acCheckBox.setImageResource(R.drawable.slide_on);
	    }
	    else
	    {
	        acCheckBox.setImageResource(R.drawable.slide_off);
	    }
	}

	static View.OnClickListener myCheckImageViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent("ui.change.action");
			Bundle bundle = new Bundle();
			bundle.putInt("do.thing.uiprocessor", UiTodo.BLE_CHECKBOX_CLICK.ordinal());
			// Sends the opposite of the current state as the requested new state.
			bundle.putBoolean("isCheck", !isCheck);
			i.putExtras(bundle);
			curActivity.sendBroadcast(i);
		}
	};
	
	public static void checkChangedEvent(final Context context, final boolean isChecked)
	{
		// The requested state is recorded even on products without BLE support.
		ProductRef.bleStatus = isChecked;
		if(ProductRef.BLEsupport)
		{
			if(isChecked)
			{
				BLEProcessor.enableBLE(context);
				Log.d("testEnableBLE", "8");
			}
			else
			{
				// When switching off, the stored uid is cleared on the calling thread. The adapter
				// shutdown and device-list clearing run on a separate thread, and any exception
				// from clearing the list is only printed.
				ProductRef.uidInDevice = null;

				Thread close_bt_thread = new Thread(new Runnable() {
					public void run() {
						ProductRef.stillReading = false;
						MyServiceWithBle.setmBluetoothDeviceAddress1("null");
						MyServiceWithBle.mBluetoothAdapter.disable();
						try {
							MyServiceWithBle.mLeDevices.clear();
						} catch (Exception ex) {
							ex.printStackTrace();
						}	
					}
				});
				close_bt_thread.start();

				// A running realtime task has its current PID reset to PID.NULL.
				if(ProductRef.RealtimeTaskRun)
				{
					ProductRef.curPID = PID.NULL;
				}
			}
		}
	}
}
