package evvavik.com.mainpage;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import com.evvavik.dev.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import evvavik.CMD_STATUS;
import evvavik.COMMAND;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdFunc;
import evvavik.kd.KdRef;
import evvavik.kg.KgFunc;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_Interface;
import evvavik.kp.KpFunc;
import evvavik.kp.WaveMoveTask;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.AudioCmdTaskGrad;
import evvavik.pub.DialogSwitch;
import evvavik.pub.KD2206.CheckAudioStatus;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.KD2206.KD2206FlowChecker;
import evvavik.pub.KD2206.VolumeDialog;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.transfer.TransferPage;

/**
 * Routes audio-jack, measurement and idle-bus messages to the page or product family that matches
 * the current screen_type and select_type.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction,
		NFC_Interface, KP_Interface, HeadphonePlugListener {
	private static AudioCmdTaskGrad mAudioCmdTaskGrad;
	// Executor
	private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

	private static int nfc_value_pressure = 0;

	int close=0;

	private Handler handler2 = new Handler();

	private TransferPage transferPage;
	private MeasurePage measurePage;
	private HistoryPage historyPage;

	KD2206FlowChecker kd2206FlowChecker;

	private Runnable update;

	/**
	 * 處理裝置狀態監控事件
	 */
	@Override
	public void handsetDetectFunction(Messenger mService, Message msg) throws RemoteException {
		// While an NFC session is active, or an NFC-V read has finished initialising, handset
		// events are dropped so they never reach the audio pages.
		if (ProductRef.isNFC || (ProductRef.isReadNFCV && ProductRef.isInitFinished)) {
			return;
		}

		// screen types are matched by ordinal
		switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
		// Screen 6 goes to the measure page, 2, 29, 30, 35 and 36 go to the history page, 0 is
		// ignored, and all other screens fall through to the product family.
		case 6:
			if (measurePage != null) {
				measurePage.handsetDetectFunction(this, mService, msg);
			}
			break;
		case 2:
		case 29:
		case 30:
		case 35:
		case 36:
			if (historyPage != null) {
				historyPage.handsetDetectFunction(mService, msg);
			}
			break;
		case 0:
			break;
		default:
			/* product dependency check iSMedic family */
			switch (PID.values()[ProductRef.select_type]) {
			// select_type indexes PID.values(); families without a handset handler here, such as
			// KD, do nothing.
			case KP:
				KpFunc.HandsetFunction(this, mService, msg);
				break;
			case KI:
				KiFunc.HandsetFunction(this, mService, msg);
				break;
			case KG:
				KgFunc.HandsetFunction(this, mService, msg);
				break;
			default:
				break;
			}
			break;
		}


	}

	/**
	 * 接收量測結果的數據
	 */
	@Override
	synchronized public void dataEncoderFunction(Messenger mService,
                                                 Message msg) throws RemoteException {

		if ((ProductRef.isNFC || (ProductRef.isReadNFCV && ProductRef.isInitFinished))) {
			return;
		}
		// On screen 5 the codes at index 0 and 3 are read, so a message there needs at least four
		// values.
		int[] intArray = msg.getData().getIntArray("recData");
		readTime();
		// Every accepted message goes through the flow checker and the volume check, whatever
		// screen is shown.
		kd2206FlowChecker.getCode(intArray);
		if(CheckAudioStatus.Companion.checkDialog(ProductRef.deviceName,ProductRef.headsetPlugged,this) == VolumeDialog.RaiseVolume){
			Log.d(TAG,"RaiseVolume");
			CheckAudioStatus.Companion.showRaiseVolumeDialog(this);
		}

		// screen types are matched by ordinal
		switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
		case 6:

			if (measurePage != null) {
				measurePage.dataEncoderFunction(this, mService, msg);
			}
			break;
		case 5:
			/** Setting 功能 */
			if(SharedPrefsUtil.CF==1){

				// The progress dialog opens once per setting cycle; DialogOpen is cleared right
				// away so later messages do not reopen it.
				if(SharedPrefsUtil.DialogOpen==1){
					errDialog(POP.PROGRESS_BAR1.ordinal());
					MyDialog.setProgressPercent("Setting...");
					SharedPrefsUtil.DialogOpen=0;
					long cker = System.currentTimeMillis()+5000;
					if(System.currentTimeMillis() > cker){
						SharedPrefsUtil.CF=0;
						MyDialog.cancel();
					}
				}
				// A reply whose first code is 0x54 and fourth is 0x00 ends the setting cycle: CF
				// returns to 0 and the dialog closes.
				if(intArray[0]==0x54&&intArray[3]==0x00){
					SharedPrefsUtil.CF=0;
					makeTextAndShow(this, "Successfully!!", 1000);
					MyDialog.cancel();
				}
			}
			break;
		case 0:
			/* u01 family */
			Evvavik.dataEncoderFunction(this, mService, msg);
			break;
		case 1:
			break;
		case 2:
		case 29:
		case 30:
		case 35:
		case 36:
			// The first message after DialogOpen is set starts a memory read, repeating READMEMORY
			// commands until READDTT becomes non-zero.
			if (SharedPrefsUtil.DialogOpen == 1) {
				SharedPrefsUtil.DialogOpen = 0;
				close = 0;
				while (SharedPrefsUtil.READDTT == 0) {

					SharedPrefsUtil.WAIT50 = 1;

					// Each attempt spins until FIRST50 is set or 2000 ms pass, then clears FIRST50
					// so the next attempt waits again.
					long cker = System.currentTimeMillis()+2000;

					while ((SharedPrefsUtil.FIRST50 == 0)
							&& (System.currentTimeMillis() <= cker)) {
					}
					SharedPrefsUtil.FIRST50 = 0;
					ProductRef.cmd_status = CMD_STATUS.READMEMORY;

					COMMAND command = COMMAND.READMEMORY;
					mAudioCmdTaskGrad = new AudioCmdTaskGrad(this,
							getResources(),
							(AudioManager) getSystemService(Context.AUDIO_SERVICE),
							command);
					// Audio command tasks run on a shared cached thread pool instead of the serial
					// AsyncTask executor.
					mAudioCmdTaskGrad.executeOnExecutor(FULL_TASK_EXECUTOR, new Integer[0]);
				}
				if (SharedPrefsUtil.READDTT != 0) {
					SharedPrefsUtil.RESAVE = 0;
					handler2.removeCallbacks(update);
					// Any pending update is removed first, so only one update runs, 100 ms later.
					handler2.postDelayed(update, 100);
				}

			}

			/* product dependency check iSMedic family */
			if (historyPage != null) {
				historyPage.dataEncoderFunction(mService, msg);
			}


			break;
		default:
			/* product dependency check iSMedic family */

			switch (PID.values()[ProductRef.select_type]) {
			case KD:
				KdFunc.DCodeFunc(this, mService, msg);
				break;
			case KI:

				KiFunc.DCodeFunc(this, mService, msg);
				break;
			case KG:
				KgFunc.DCodeFunc(this, mService, msg);
				break;
			case KP:
				KpFunc.DCodeFunc(this, mService, msg);
				break;

			default:
				break;
			}
			break;
		}

	}

	/**
	 * 用以閒置命令的執行
	 */
	@Override
	public void busIdelFunction(Messenger mService, Message msg)
			throws RemoteException {
		super.busIdelFunction(mService, msg);

		if (!(ProductRef.isReadNFCV && ProductRef.isInitFinished)) {
			// screen types are matched by ordinal
			switch (SCREEN_TYPE.values()[ProductRef.screen_type].ordinal()) {
			case 5:
				if (transferPage != null) {
					switch (PID.values()[ProductRef.select_type]) {
					case KI:
						// For KI on the transfer screen the idle call is held back 500 ms,
						// blocking the calling thread.
						SystemClock.sleep(500);
						transferPage.busIdelFunction(this, mService, msg);
						break;
					default:
						break;
					}
				}
				break;
			case 6:
				if (measurePage != null) {
					measurePage.busIdelFunction(this, mService, msg);
				}
				switch (PID.values()[ProductRef.select_type]) {
				case KP:
					if (ProductRef.isNFC) {
						// reset the idle counter while the pressure value changes
						if (nfc_value_pressure != ProductRef.value_pressure
								|| ProductRef.value_pressure == 170) {
							// A reading of 170 also keeps the counter at zero, so the session does
							// not time out while it is shown.
							ProductRef.noDataTime = 0;
						}
						nfc_value_pressure = ProductRef.value_pressure;
						// At pressure 0 the session stops after more than 10 idle ticks; at a
						// non-zero, unchanged pressure after more than 3.
						if (ProductRef.value_pressure == 0) {
							if (ProductRef.noDataTime > 10) {
								// The stop command is written three times, 300 ms apart, then the
								// wave stops and the screen returns to MAIN; this blocks for about
								// 900 ms.
								NFC_CMD_BUFFER = STOP_NFC_BMP;
								SystemClock.sleep(300);
								NFC_CMD_BUFFER = STOP_NFC_BMP;
								SystemClock.sleep(300);
								NFC_CMD_BUFFER = STOP_NFC_BMP;
								SystemClock.sleep(300);
								WaveMoveTask.waveLoop = false;
								ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
							}
						} else if (ProductRef.noDataTime > 3) {
							NFC_CMD_BUFFER = STOP_NFC_BMP;
							SystemClock.sleep(300);
							NFC_CMD_BUFFER = STOP_NFC_BMP;
							SystemClock.sleep(300);
							NFC_CMD_BUFFER = STOP_NFC_BMP;
							SystemClock.sleep(300);
							WaveMoveTask.waveLoop = false;
							ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
						}
					}
					break;
				case KD:
					KdFunc.busIdelFunction(this, mService, msg);
					break;
				default:
					break;
				}
				break;
			case 0:
				Evvavik.busIdelFunction(this, mService, msg);
				break;
			case 2:
			case 29:
			case 30:
			case 35:
			case 36:
				if (historyPage != null) {
					historyPage.busIdelFunction(mService, msg);
					if (ProductRef.isNFC && ProductRef.select_type == PID.KP.ordinal()) {
						NFC_CMD_BUFFER = STOP_NFC_BMP;
					}
				}
				break;
			default:
				switch (PID.values()[ProductRef.select_type]) {
				case KP:
					KpFunc.busIdelFunction(this, mService, msg);
					if (ProductRef.isNFC && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
						NFC_CMD_BUFFER = STOP_NFC_BMP;
					}
					break;
				case KD:
					KdFunc.busIdelFunction(this, mService, msg);
					break;
				case KI:
					KiFunc.busIdelFunction(this, mService, msg);
					break;
				case KG:
					KgFunc.busIdelFunction(this, mService, msg);
					break;
				default:
					break;
				}
				break;
			}
		}

		// Volume is restored and both services are stopped before System.exit, which ends the
		// process with no further lifecycle callbacks.
		if(ProductRef.exitApp){
			APP.RestoreStreamVolume(this);
			if(ProductRef.BLEsupport){
				bleServiceIntent = new Intent(this, MyServiceWithBle.class);
			}else{
				bleServiceIntent = new Intent(this, MyService.class);
			}			
			stopService(bleServiceIntent);
			stopService(networkConnectChangedIntent);
			System.exit(0);

		}
		else {
			// Any exception while scanning or connecting is only logged, so the tick still reaches
			// restTime--.
			try{
				if(ProductRef.BLEsupport){
					// No scan starts while an NFC-V or NFC-A read is in progress.
					if(MyServiceWithBle.mBluetoothAdapter.isEnabled() && !ProductRef.isReadNFCV && !ProductRef.isReadNFCA){
					
						mService.send(Message.obtain(null, STATUS.BLE_SCAN_START.ordinal()));


						List<String> deviceList = new ArrayList<String>();

						//get device name based on product family
						SharedPrefsUtil.getValue(getApplicationContext(), "ouwatch_mode", false);
						// The name list decides which advertised devices may be auto-connected: KD
						// DTT uses its own list, other KD products take KD and mat names, and KP
						// reuses the mat list; families not listed leave it empty unless the
						// product screen adds all names.
						switch (PID.values()[ProductRef.select_type]) {
							case KD:
								switch (KdRef.getProduct()) {
									case DTT:
										String[] dttBleDevices = getResources().getStringArray(R.array.kd_dtt_device_name);
										for (String deviceName: dttBleDevices) {
											deviceList.add(deviceName);
										}
										break;
									default:
										String[] kdBleDevices = getResources().getStringArray(R.array.kd_device_name);
										for (String deviceName: kdBleDevices) {
											deviceList.add(deviceName);
										}
										String[] matBleDevices = getResources().getStringArray(R.array.mat_device_name);
										for (String deviceName: matBleDevices) {
											deviceList.add(deviceName);
										}
										break;
								}
								break;
							case KG:
								String[] kgBleDevices = getResources().getStringArray(R.array.kg_device_name);
								for (String deviceName: kgBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case KI:
								String[] kiBleDevices = getResources().getStringArray(R.array.ki_device_name);
								for (String deviceName: kiBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case KP:
								String[] kpBleDevices = getResources().getStringArray(R.array.mat_device_name);
								for (String deviceName: kpBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case HOSPITAL:
								String[] hBleDevices = getResources().getStringArray(R.array.ddc_device_name);
								for (String deviceName: hBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case KN:
								String[] knBleDevices = getResources().getStringArray(R.array.kn_device_name);
								for (String deviceName: knBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case KB:
								String[] kbBleDevices = getResources().getStringArray(R.array.kb_device_name);
								for (String deviceName: kbBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							case OUWATCH:
								String[] ouWatchBleDevices = getResources().getStringArray(R.array.ouwatch_device_name);
								for (String deviceName: ouWatchBleDevices) {
									deviceList.add(deviceName);
								}
								break;
							}

							if (ProductRef.screen_type==SCREEN_TYPE.PRODUCT.ordinal()) {
								String[] allBleDevices = getResources().getStringArray(R.array.all_device_name);
								for (String deviceName: allBleDevices) {
									deviceList.add(deviceName);
								}
							}
					
						if(MyServiceWithBle.mBluetoothAdapter.isEnabled()){
							Log.w("gattConBleSever", "mLeDevices: " + MyServiceWithBle.mLeDevices + ", RealtimeTaskRun: " + ProductRef.RealtimeTaskRun);	
							Log.w("gattConBleSever", "isAutoConnect: " + BluetoothScan.isAutoConnect + ", bleConnected: " + ProductRef.bleConnected);
							Log.w("gattConBleSever", "deviceList: " + deviceList);
							Log.d("gattConBleSever", "RealtimeTaskRun: " + ProductRef.RealtimeTaskRun);
							Log.d("gattConBleSever", "mLeDevices: " + MyServiceWithBle.mLeDevices);
							// No connection is tried while a realtime task is running.
							if(!ProductRef.RealtimeTaskRun){
								// The list is walked by index under the mLeDevices lock, so other
								// code locking the same object cannot change it mid-walk.
								synchronized(MyServiceWithBle.mLeDevices) {
									connectAvaiableDevice(deviceList);
								}
							}													
						}
										
					}
				}
			}catch(Exception e){
				Log.d("busIdelFunction", "Exception:" + e);
			}
	
		}
		// restTime drops by one on every idle message that does not exit the app.
		ProductRef.restTime--;
	}

	/**
	 * Audio errors reach only the measure page; other screens get only the base handling.
	 */
	@Override
	protected void audioErrFunction(Messenger mService, Message msg) {
		super.audioErrFunction(mService, msg);
		switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
		case MEASURE:
			if (measurePage != null) {
				measurePage.audioErrFunction(this, mService, msg);
			}
			break;
		}
	}

	private void connectAvaiableDevice(List<String> deviceList) {
		// The highest index is tried first, and the loop stops after the first connection attempt.
		for (int i=MyServiceWithBle.mLeDevices.size()-1;i>=0;i--) {
			final BluetoothDevice device = MyServiceWithBle.mLeDevices.get(i);
			final String address = device.getAddress();
			String deviceName = device.getName();
			final int deviceBondState = device.getBondState();
			// For HOSPITAL, once a previous DDC address is known, every other address is skipped.
			if (PID.HOSPITAL.ordinal()==ProductRef.select_type && mPreviousDdcDeviceAddress!=null && !mPreviousDdcDeviceAddress.equals(address)) {
				Log.i(TAG,"Not preivous 7800 device " + deviceName + " : " + address);
				continue;
			}
	
			// Only unbonded devices whose name is in deviceList are connected, and only while no
			// BLE link is up.
			if (deviceList.contains(deviceName) && deviceBondState==BluetoothDevice.BOND_NONE) {
				Log.w("connectKS4520", "bleConnected: " + ProductRef.bleConnected);
				Log.d("gattConBleSever", "bleConnected: " + ProductRef.bleConnected);
				if(!ProductRef.bleConnected){
					connect2GattSever(device);
					break;
				}
			}
		}
	}

	@Override
	public void errDialog(int iPopType) {
		DialogSwitch.info(this, iPopType);
	}

}
