package evvavik.com.mainpage;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.evvavik.dev.R;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.frame.UiListFrame;
import evvavik.kp.KP_Interface;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.NFC_Interface;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar,
		MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface,
		HeadphonePlugListener {

	public static EvvaVikActivity activity;
	Intent intent;
	static SharedPreferences sharedPreferences;
	public static String BeaconFcmMessage = "";
	private ImageView adImage;

	/**
	 * The string parameters are ignored, and the task only triggers one UI refresh for the current
	 * screen.
	 */
	private class DataBaseInit extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// The screen setup runs in onProgressUpdate, which is on the UI thread, because it
			// touches views; the background step does no work.
			publishProgress(0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// show init screen
			initData();

			// screen_type is an ordinal index, and a value outside SCREEN_TYPE throws
			// ArrayIndexOutOfBoundsException.
			switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
			case INIT_SETTING:
			case KIDENY:
			case DENTIST:
			case INIT_SETTING_INSIDE:
				PID p = PID.values()[ProductRef.select_type];
				setListView(0);
				langList.setVisibility(View.VISIBLE);
				break;
			case TOP_USERID:
			case USERID:
			case NOTIFICATIONS:
			case LANGUAGE:
			case OTHER_LANG:
			case EMAIL:
			case SMS:
			case WECHAT:
			case LINE:
			case RESULT_TO_SMS:
			case RESULT_TO_EMAIL:

			// The cases from TOP_USERID down fall through to here, so they all reset the selection
			// array as well.
			case INIT_TO_USERID:
				Log.d("rob", "new SparseBooleanArray");
				ProductRef.isSelected = new SparseBooleanArray();
				setListView(0);
				langList.setVisibility(View.VISIBLE);
				break;

			case TREND_LINE:
			case TREND_BAR:
			case TREND_LINE_BMI:
			case TREND_LINE_FAT:
			case TREND_LINE_VISFAT:
			case TREND_WHO:

				setListView(0);
				langList.setVisibility(View.INVISIBLE);
				break;
			case SAVE:
			case FILTER:
				System.out.println("setListView ");
				// In portrait the list is offset by half the label height, for example 40 for a
				// lebelH of 80.
				if (isPortrait) {
					setListView(lebelH / 2);
				} else {
					setListView(0);
				}

				langList.setVisibility(View.VISIBLE);
				break;

			case HISTORY:
			case HISTORY1:
			case HISTORY2:
			case HISTORY3:
			case HISTORY4:
			case DELETE:
			case DATA_TO_SERVER:
			case MAT_MESSAGE:
			case MAT_DEL_MESSAGE:
			case FILTER_HISTORY:

				setListView(lebelH);
				langList.setVisibility(View.VISIBLE);
				break;
			case PRODUCT_SELECTOR:
				setListView(0);
				langList.setVisibility(View.VISIBLE);
				break;
			case REG_PAGE:
				setListView(lebelH);
				langList.setVisibility(View.VISIBLE);
				break;

			case BLE_SCAN_LIST:
				setBleListView();
				break;
			case PICTURE_LIST:
				setPicutreListView();
				langList.setDividerHeight(50);
				langList.setVisibility(View.VISIBLE);
				break;

			case SHOW_PICTURE:

				setListView(0);
				langList.setVisibility(View.VISIBLE);
				break;

			case SELECT_IMG_Type:
				setPicutreTypeView();
				langList.setVisibility(View.VISIBLE);
				break;
			
			case SCAN_QR_CODE:
				System.out.println("SCAN_QR_CODE");
				setCameraView();
			// SCAN_QR_CODE falls through to here and does not change langList.
			default:
				break;
			}

		}
	}

	public static class HeadPhonePlugReceiver extends BroadcastReceiver {
		private final HeadphonePlugListener listener;

		public HeadPhonePlugReceiver(HeadphonePlugListener listener) {
			this.listener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Test headphone plug", "onReceive");
			// Only headset plug broadcasts reach the listener.
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// state 1 means plugged, 0 unplugged
				boolean isConnected = intent.getIntExtra("state", 0) == 1;
				Log.d("Test headphone plug", "onReceive = " + isConnected);
				listener.headphonePlugListener(isConnected);
			}
		}
	}

	/// Ad
	public static class AdDialog extends Fragment {

		public static final String TAG = "AdDialog";
		private ImageView adImage;
		private int background;

		public static AdDialog newInstance() {
			return new AdDialog();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.ad_dialog_layout, container);

			adImage = (ImageView) v.findViewById(R.id.adImage);
			adImage.setOnClickListener(adLink);

			return v;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Instantiate the RequestQueue.
			RequestQueue queue = Volley.newRequestQueue(activity);

			// A max width and height of 0 decode the image at full size, and RGB_565 uses 2 bytes
			// per pixel with no alpha.
			ImageRequest imgRequest = new ImageRequest(ProductRef.IMAGE_URL, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					adImage.setImageBitmap(bitmap);
				}
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure the image is hidden rather than left empty.
					adImage.setVisibility(View.INVISIBLE);
				}
			});

			// Add the request to the RequestQueue.
			queue.add(imgRequest);
		}


		@Override
		public void onDetach() {
			super.onDetach();
		}

		protected View.OnClickListener adLink = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// START AD WEBSITE
				ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

				manager.getActiveNetworkInfo();
				Intent adLink = new Intent(Intent.ACTION_VIEW, Uri.parse(ProductRef.LINK));

				startActivity(adLink);

			}
		};

	};

	// sends the messages stored while offline, then clears them

	public static class sendUnNetworkMsg extends
			AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {

			String productId = params[0];
			try {
				// MAT_MSG and MAT_DATE must hold at least UNNET entries, and the static
				// sharedPreferences must be set before this task runs.
				for (int index = 0; index < SharedPrefsUtil.UNNET; index++) {
					System.out.println(productId
							+ "  =============   UP  UP "
							+ SharedPrefsUtil.MAT_DATE[index]);
					// Credentials are looked up per product and user, and an empty string is used
					// when no key is stored.
					ConnectServerN.sendUnNetworkMsg(
							sharedPreferences.getString("NOTIFI_ID"
									+ productId + ProductRef.userId, ""),
							sharedPreferences.getString("NOTIFI_SECRET"
									+ productId + ProductRef.userId, ""),
							SharedPrefsUtil.MAT_MSG[index],
							SharedPrefsUtil.MAT_DATE[index]);

				}
			} catch (Exception e) {
				Log.d("sendUnNetworkMsg", "Exception:" + e);
				e.printStackTrace();
			}
			// The stored messages are cleared even if a send threw partway, so unsent entries are
			// dropped, not retried.
			SharedPrefsUtil.MAT_MSG = null;
			SharedPrefsUtil.MAT_DATE = null;
			SharedPrefsUtil.UNNET = 0;
			return null;
		}
	}

	private class sendMsg extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				String productId = params[0];
				try {
					int device = -1;
					// Switching on a null String throws NullPointerException, so a missing device
					// or name lands in the catch below and sends the plain false message.
					switch (ProductRef.bleDevice.getName()) {
					case "KD-31601":
						device = 1;
						break;
					case "KD-3160":
						device = 0;
						break;
					case "KS-4390":
						device = 2;
						break;
					case "KS-43901":
						device = 3;
						break;
					}

					// This holds only when no case matched (device still -1): unknown device names
					// send false, and the four listed models send BeaconFcmMessage.
					if (device != 0 && device != 1 && device != 2
							&& device != 3) {
						ConnectServerN.sendMsg(
								sharedPreferences.getString("NOTIFI_ID"
										+ productId + ProductRef.userId, ""),
								sharedPreferences.getString("NOTIFI_SECRET"
										+ productId + ProductRef.userId, ""),
								false);

					} else {
						Log.d("FcmMsgTest", "sendMsg: ");
						ConnectServerN.sendMsg(
								sharedPreferences.getString("NOTIFI_ID"
										+ productId + ProductRef.userId, ""),
								sharedPreferences.getString("NOTIFI_SECRET"
										+ productId + ProductRef.userId, ""),
								BeaconFcmMessage);
					}

				} catch (Exception e) {
					ConnectServerN.sendMsg(
							sharedPreferences.getString("NOTIFI_ID"
									+ productId + ProductRef.userId, ""),
							sharedPreferences.getString("NOTIFI_SECRET"
									+ productId + ProductRef.userId, ""), false);
					Log.d("FcmMsgTest", "Exception: " + e);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

		}
	}
}
