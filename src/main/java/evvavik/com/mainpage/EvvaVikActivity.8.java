package evvavik.com.mainpage;
import android.graphics.Rect;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.evvavik.dev.R;
import java.util.Timer;
import evvavik.CMD_STATUS;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.kp.KP_Interface;
import evvavik.kw.KwRef;
import evvavik.misc.DataEdit;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.NFC_Interface;
import evvavik.ui.measure.BeaconMeasure;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.result.KdBbtResult;
import evvavik.ui.transfer.iBeaconTransfer;

/**
 * Main screen activity. It turns touches and the back key into changes on shared static state,
 * chosen by the current screen and product.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener {
	// ==== Widget ====
	private MeasurePage measurePage;

	// ==== Touch areas ====
	private Rect avgRcct;
	private Rect modeRcct;
	private Rect stopRcct;
	private Rect smsRcct;
	private Rect emailRcct;
	private Rect result_Bt1, result_Bt2, result_Bt3;

	public static Timer pillTimer;


	/**
	 * Routes each touch first by screen type, then by product. screen_type and select_type must be
	 * valid ordinals of SCREEN_TYPE and PID, or values()[] throws. The case numbers 0, 6, 12, 13,
	 * 27 and 33 follow SCREEN_TYPE order, so reordering that enum changes which branch runs. The
	 * base handler is always called last.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int X = (int) event.getX();
		int Y = (int) event.getY();

		Log.d("onTouchEvent", "event:" + event.getAction());
		// screen types are matched by their ordinal
		switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
			case 0:
				drawThread.setProcessTime(5);
				Evvavik.onTouchEvent(this, event);
				break;
			case 6:
				switch (PID.values()[ProductRef.select_type]) {
					case KD:
						break;
					case KB:
						// 1 is MotionEvent.ACTION_UP, so these taps act when the finger lifts.
						if (1 == event.getAction()) {
							if (null != measurePage)
								measurePage.onTouchEvent(event);
						}

						break;
					case KP:
						if (1 == event.getAction()) {
							if (null != stopRcct && stopRcct.contains(X, Y)) {
							}
						}

						if (ProductRef.isBleScan) {
							// Pill_XY is read as left, top, right, bottom, with the right and
							// bottom edges excluded. This runs for every action, not only lift.
							// The PillAlpha check for 100 and the switch to 255 below keep one
							// touch from starting several timers.
							if (BeaconMeasure.Pill_XY[0] <= X && X < BeaconMeasure.Pill_XY[2]
									&& BeaconMeasure.Pill_XY[1] <= Y && Y < BeaconMeasure.Pill_XY[3] && BeaconMeasure.PillAlpha == 100) {
								Log.d("onTouchEvent", "X:" + X);
								Log.d("onTouchEvent", "Y:" + Y);
								BeaconMeasure.PillAlpha = 255;
								BeaconMeasure.isPillTouch = true;
								iBeaconTransfer.ID_img.put(iBeaconTransfer.PillId, R.drawable.checkbox_on);

								pillTimer = new Timer();

								setPillTimerTask();

							}
						}
						break;
					case KI:
						if (1 == event.getAction()) {
							if (null != stopRcct && stopRcct.contains(X, Y)) {
								// A measurement starts only with a headset plugged in. The fields
								// below clear the previous result before the command status moves
								// to KI_OFFSET.
								if (!KiFunc.isMeasure) {
									if (ProductRef.headsetPlugged) {
										try {
											mServiceMessenger.send(Message.obtain(null, STATUS.VOICE_STOP.ordinal()));
										} catch (RemoteException e) {
											e.printStackTrace();
										}

										KiFunc.isMeasure = true;
										KiFunc.isSetting = false;
										KiFunc.isMemory = false;
										ProductRef.GET_TEMPER = false;
										ProductRef.value_pressure = 0;
										ProductRef.RESULT_ID = 0;
										ProductRef.INFO = 0;
										ProductRef.cmdWait = 0;
										ProductRef.lowBettary = false;
										KiFunc.testCont = 0;
										ProductRef.cmd_status = CMD_STATUS.KI_OFFSET;
										KiFunc.tempRam[0] = 0;
										KiFunc.tempRam[1] = 0;
									}
									// Any stop-area tap while idle ends KI handling here, even
									// without a headset. The same tap is then not also read as a
									// mode, SMS or email tap.
									break;
								}

							}
						}

						if (1 == event.getAction()) {// mode change
							if (null != modeRcct && modeRcct.contains(X, Y)) {
								// The mode can change when no measurement runs. It can also change
								// during a measurement once either tempRam slot holds a reading.
								if (!KiFunc.isMeasure || KiFunc.tempRam[0] != 0 || KiFunc.tempRam[1] != 0) {
									KiFunc.isMeasure = false;
									ProductRef.GET_TEMPER = false;
									ProductRef.RESULT_ID = 0;
									KiFunc.tempRam[0] = 0;
									KiFunc.tempRam[1] = 0;

									// Only OBJECT and FOREHEAD swap. Any other mode stays as it is
									// but is still saved and redrawn.
									switch (KiRef.MODE.values()[KiRef.SelectMode]) {
										case OBJECT:
											KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
											break;
										case FOREHEAD:
											KiRef.SelectMode = KiRef.MODE.OBJECT.ordinal();
											break;
									}
									SharedPrefsUtil.putValue(getApplicationContext(), "temper_view_mode", KiRef.SelectMode);
									ProductRef.refashScreen = true;
									// Stops here so a mode tap is not also taken as an SMS or
									// email tap.
									break;
								}
							}
						}

						if (1 == event.getAction()) {//sms
							if (null != smsRcct && smsRcct.contains(X, Y)) {
								if (ProductRef.GET_TEMPER) {
									sendResultBySms();
									// Stops here so the same tap does not send email too.
									break;
								}
							}
						}
						if (1 == event.getAction()) {//email
							if (null != emailRcct && emailRcct.contains(X, Y)) {
								if (ProductRef.GET_TEMPER) {
									sendResultByEmail(0);
								}
							}
						}

						break;
				}
				break;
			case 33:
				if (1 == event.getAction()) {// mode change
					if (null != modeRcct && modeRcct.contains(X, Y)) {
						boolean isMode = SharedPrefsUtil.getValue(getApplicationContext(), "ouwatch_mode", false);

						// Flips the stored ouwatch_mode flag, then asks the service to disconnect
						// bleDevice. A failed send is only logged and the new mode stays stored.
						if (isMode) {
							SharedPrefsUtil.putValue(getApplicationContext(), "ouwatch_mode", false);
						} else {
							SharedPrefsUtil.putValue(getApplicationContext(), "ouwatch_mode", true);
						}

						try {
							mServiceMessenger.send(Message.obtain(null, STATUS.BLE_DISCONNECT.ordinal(), ProductRef.bleDevice));
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}

				break;
			case 12:
			case 13:
				switch (PID.values()[ProductRef.select_type]) {
					case KB:
						break;
					case KP:
						if (ProductRef.KdRfcType == KdRef.MODE.BASAL.ordinal() ||
								ProductRef.KdRfcType == KdRef.TYPE.BODY.ordinal()) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								//Picture
								if (KdBbtResult.picTouch[0] <= X && X < KdBbtResult.picTouch[2]
										&& KdBbtResult.picTouch[1] <= Y && Y < KdBbtResult.picTouch[3]) {
									Log.d("onTouchEvent", "PicX:" + X);
									Log.d("onTouchEvent", "PicY:" + Y);
									ProductRef.screen_type = SCREEN_TYPE.PICTURE_LIST.ordinal();

								}
								//blood
								if (KdBbtResult.bloodTouch[0] <= X && X < KdBbtResult.bloodTouch[2]
										&& KdBbtResult.bloodTouch[1] <= Y && Y < KdBbtResult.bloodTouch[3]) {
									Log.d("onTouchEvent", "bloodX:" + X);
									Log.d("onTouchEvent", "bloodY:" + Y);
									KdBbtResult.isbloodTouch = !KdBbtResult.isbloodTouch;
									// Bit 0 marks blood and bit 1 marks heart. Turning blood off
									// keeps only bit 1, so INFO 0x13 becomes 0x02 and any higher
									// bits are dropped.
									ProductRef.INFO = KdBbtResult.isbloodTouch ? ProductRef.INFO | 1 : ProductRef.INFO & 2;
									Log.d("Click", "isbloodTouch:" + KdBbtResult.isbloodTouch);
									Log.d("Click", "ProductRef.INFO:" + ProductRef.INFO);
									KdBbtResult.setPeriodIcon("ipd", ProductRef.INFO);
									// Blocks the UI thread for 200 ms after each toggle.
									SystemClock.sleep(200);


								}
								//Heart
								if (KdBbtResult.heartTouch[0] <= X && X < KdBbtResult.heartTouch[2]
										&& KdBbtResult.heartTouch[1] <= Y && Y < KdBbtResult.heartTouch[3]) {
									Log.d("onTouchEvent", "heartX:" + X);
									Log.d("onTouchEvent", "heartY:" + Y);
									KdBbtResult.isheartTouch = !KdBbtResult.isheartTouch;
									// Turning heart off keeps only bit 0, so INFO 3 becomes 1 and
									// INFO 0x12 becomes 0.
									ProductRef.INFO = KdBbtResult.isheartTouch ? ProductRef.INFO | 2 : ProductRef.INFO & 1;

									Log.d("Click", "isheartTouch:" + KdBbtResult.isheartTouch);
									Log.d("Click", "ProductRef.INFO:" + ProductRef.INFO);

									KdBbtResult.setPeriodIcon("ipd", ProductRef.INFO);
									SystemClock.sleep(200);
								}
								//next
								if (KdBbtResult.NextTouch[0] <= X && X < KdBbtResult.NextTouch[2]
										&& KdBbtResult.NextTouch[1] <= Y && Y < KdBbtResult.NextTouch[3]) {
									Log.d("onTouchEvent", "lastX:" + X);
									Log.d("onTouchEvent", "lastY:" + Y);

									KdBbtResult.isnextTouch = true;
								}
								//pre
								if (KdBbtResult.PreNextTouch[0] <= X && X < KdBbtResult.PreNextTouch[2]
										&& KdBbtResult.PreNextTouch[1] <= Y && Y < KdBbtResult.PreNextTouch[3]) {
									Log.d("onTouchEvent", "nextX:" + X);
									Log.d("onTouchEvent", "nextY:" + Y);
									KdBbtResult.isPernextTouch = true;
								}

								//text
								if (KdBbtResult.TextTouch[0] <= X && X < KdBbtResult.TextTouch[2]
										&& KdBbtResult.TextTouch[1] <= Y && Y < KdBbtResult.TextTouch[3]) {
									Log.d("onTouchEvent", "nextX:" + X);
									Log.d("onTouchEvent", "nextY:" + Y);
									SystemClock.sleep(200);
									// Steps 9, 10, 12 and back to 9 by the low four bits, but
									// stores the plain value, so 0x19 becomes 10. Any other low
									// nibble leaves Humidity unchanged.
									switch (ProductRef.Humidity & 0x0f) {
										case 9:
											ProductRef.Humidity = 10;
											break;
										case 10:
											ProductRef.Humidity = 12;
											break;
										case 12:
											ProductRef.Humidity = 9;
											break;
									}
									KdBbtResult.setPeriodIcon("temperature", ProductRef.Humidity);
								}

							}
						}
						// Runs for every event in this branch, even when no KP type matches or the
						// finger has not lifted.
						KdBbtResult.Data_Update();
						break;
					case OUWATCH:
						if (PID.KD != KwRef.getCurPid()) {
							break;
						}
						// an OUWATCH reporting KD is handled as KD
					case KD:
						if (KdRef.PRODUCT.BBT == KdRef.getProduct()) {
							if (1 == event.getAction()) {
								if (null != result_Bt1 && result_Bt1.contains(X, Y)) {
									// Flips bit 0x10 and saves the record under select_type and
									// RESULT_ID, so 0x13 becomes 0x03 and 0x03 becomes 0x13.
									ProductRef.INFO = (ProductRef.INFO & 0x10) == 0x10 ?
											ProductRef.INFO & 0xef : ProductRef.INFO | 0x10;
									new DataEdit(getApplicationContext()).changeTo(ProductRef.select_type,
											ProductRef.RESULT_ID, ProductRef.INFO);
								}
							}

							if (1 == event.getAction()) {
								if (null != result_Bt2 && result_Bt2.contains(X, Y)) {
									// Flips bit 0x08 and saves the record the same way, so 0x0b
									// becomes 0x03 and 0x03 becomes 0x0b.
									ProductRef.INFO = (ProductRef.INFO & 0x08) == 0x08 ?
											ProductRef.INFO & 0xf7 : ProductRef.INFO | 0x08;
									new DataEdit(getApplicationContext()).changeTo(ProductRef.select_type,
											ProductRef.RESULT_ID, ProductRef.INFO);
								}
							}
						}
						if (ProductRef.KdRfcType == KdRef.MODE.BASAL.ordinal() ||
								ProductRef.KdRfcType == KdRef.TYPE.BODY.ordinal()) {

							if (event.getAction() == MotionEvent.ACTION_UP) {
								//Picture
								if (KdBbtResult.picTouch[0] <= X && X < KdBbtResult.picTouch[2]
										&& KdBbtResult.picTouch[1] <= Y && Y < KdBbtResult.picTouch[3]) {
									Log.d("onTouchEvent", "PicX:" + X);
									Log.d("onTouchEvent", "PicY:" + Y);
									ProductRef.screen_type = SCREEN_TYPE.PICTURE_LIST.ordinal();

								}
								//blood
								if (KdBbtResult.bloodTouch[0] <= X && X < KdBbtResult.bloodTouch[2]
										&& KdBbtResult.bloodTouch[1] <= Y && Y < KdBbtResult.bloodTouch[3]) {
									Log.d("onTouchEvent", "bloodX:" + X);
									Log.d("onTouchEvent", "bloodY:" + Y);
									KdBbtResult.isbloodTouch = !KdBbtResult.isbloodTouch;
									ProductRef.INFO = KdBbtResult.isbloodTouch ? ProductRef.INFO | 1 : ProductRef.INFO & 2;
									Log.d("Click", "isbloodTouch:" + KdBbtResult.isbloodTouch);
									Log.d("Click", "ProductRef.INFO:" + ProductRef.INFO);
									KdBbtResult.setPeriodIcon("ipd", ProductRef.INFO);
									SystemClock.sleep(200);


								}
								//Heart
								if (KdBbtResult.heartTouch[0] <= X && X < KdBbtResult.heartTouch[2]
										&& KdBbtResult.heartTouch[1] <= Y && Y < KdBbtResult.heartTouch[3]) {
									Log.d("onTouchEvent", "heartX:" + X);
									Log.d("onTouchEvent", "heartY:" + Y);
									KdBbtResult.isheartTouch = !KdBbtResult.isheartTouch;
									ProductRef.INFO = KdBbtResult.isheartTouch ? ProductRef.INFO | 2 : ProductRef.INFO & 1;

									Log.d("Click", "isheartTouch:" + KdBbtResult.isheartTouch);
									Log.d("Click", "ProductRef.INFO:" + ProductRef.INFO);

									KdBbtResult.setPeriodIcon("ipd", ProductRef.INFO);
									SystemClock.sleep(200);
								}
								//next
								if (KdBbtResult.NextTouch[0] <= X && X < KdBbtResult.NextTouch[2]
										&& KdBbtResult.NextTouch[1] <= Y && Y < KdBbtResult.NextTouch[3]) {
									Log.d("onTouchEvent", "lastX:" + X);
									Log.d("onTouchEvent", "lastY:" + Y);

									KdBbtResult.isnextTouch = true;
								}
								//pre
								if (KdBbtResult.PreNextTouch[0] <= X && X < KdBbtResult.PreNextTouch[2]
										&& KdBbtResult.PreNextTouch[1] <= Y && Y < KdBbtResult.PreNextTouch[3]) {
									Log.d("onTouchEvent", "nextX:" + X);
									Log.d("onTouchEvent", "nextY:" + Y);
									KdBbtResult.isPernextTouch = true;
								}

								//text
								if (KdBbtResult.TextTouch[0] <= X && X < KdBbtResult.TextTouch[2]
										&& KdBbtResult.TextTouch[1] <= Y && Y < KdBbtResult.TextTouch[3]) {
									Log.d("onTouchEvent", "nextX:" + X);
									Log.d("onTouchEvent", "nextY:" + Y);
									SystemClock.sleep(200);
									switch (ProductRef.Humidity & 0x0f) {
										case 9:
											ProductRef.Humidity = 10;
											break;
										case 10:
											ProductRef.Humidity = 12;
											break;
										case 12:
											ProductRef.Humidity = 9;
											break;
									}
									KdBbtResult.setPeriodIcon("temperature", ProductRef.Humidity);
								}

							}
						}

						KdBbtResult.Data_Update();
						break;
					case HOSPITAL:
						if (1 == event.getAction()) {
							if (null != result_Bt3 && result_Bt3.contains(X, Y)) {
								// Alternates between 0 and 1, and folds any non-negative stored
								// value into that range, so 3 becomes 0.
								ProductRef.ACPC = (ProductRef.ACPC + 1) % 2;
							}
						}
						break;
					case KI:
						break;
				}
				break;
			case 27:

				if (PID.values()[ProductRef.select_type] == PID.KD) {
					if (1 == event.getAction()) {
						if (null != avgRcct && avgRcct.contains(X, Y)) {

							ProductRef.kd_Avg_mode += 1;
							ProductRef.kd_Avg_mode = ProductRef.kd_Avg_mode % 3;//0,1,2
						}
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}


	/**
	 * On the back key, voice output is stopped and then backFunction runs. Returning true keeps
	 * the default back handling from running. isSpeaking is cleared only when the send succeeds.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
//    			back function
				{
					try {
						mServiceMessenger.send(Message.obtain(null,
								STATUS.VOICE_STOP.ordinal()));

						isSpeaking = false;
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					backFunction();

				}
				return true;
			}
		}// switch
		return super.onKeyDown(keyCode, event);
	}

}
