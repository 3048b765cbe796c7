/*
 * Runs one Bluetooth device session as an AsyncTask and moves readings between the device, the app
 * database and the screen. The constructor resets shared ProductRef flags and picks KB mode when
 * the device name is in a resource list. doInBackground then either polls a scale or runs a loop
 * switched on ProductRef.nfcCmdStatus that drives a UART blood-pressure measurement, decodes
 * streamed pressure and result frames and reports them through publishProgress. onProgressUpdate
 * turns each reported NFCV ordinal into dialogs and screen state on the UI thread, and
 * onPostExecute ends the session. The other methods read stored records or card blocks over I2CCmd
 * with retries, save them through SaveResult, and write settings built in the static InitFormat;
 * other code steers the loop by writing nfcCmdStatus and stillReading.
 */
package evvavik.com.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evvavik.dev.R;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import evvavik.LANGUAGE;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.InitFormat;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KiFormat;
import evvavik.data.fromat.Kp7800Format;
import evvavik.data.fromat.Kp7800FormatV2;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.KsFormat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.data.fromat.MakeCardFormat;
import evvavik.data.fromat.TptFormat;
import evvavik.hospital.HospitalRef;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_Interface;
import evvavik.kw.KwRef;
import evvavik.misc.FullName;
import evvavik.misc.RayCRC;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;
import evvavik.pub.POP;
import evvavik.pub.User;

/**
 * Each progress value is a Byte array whose first element is an NFCV ordinal; any further elements
 * carry payload such as flags and raw measurement bytes. doInBackground returns null on every
 * path, so onPostExecute always receives null.
 */
public class BLE4STRealtimeTask1 extends AsyncTask<Void, Byte, TASK_RESULT> implements
        NFC_Interface,KP_Interface {

  private static final String TAG = BLE4STRealtimeTask1.class.getSimpleName();
  /**
   * Attempt limit shared by the retry loops, whose counts differ: loops written with "<
   * RETRY_COUNT" make 3 attempts, while the card profile readers (retry running 0 to RETRY_COUNT)
   * and readDDCDeviceInfo (which gives up once retry exceeds RETRY_COUNT) make 4.
   */
  private static final int RETRY_COUNT = 3;
  /**
   * Milliseconds slept between retry attempts through SystemClock.sleep.
   */
  private static final int RETRY_TIME = 100;
  static Vector<Byte> busData;
  /**
   * Passed to every UartCmd and I2CCmd call and used directly to send status messages such as
   * BLE_DISCONNECT and VOICE_ERR.
   */
  Messenger mServiceMessenger;
  EPromInfoBLE device = null;
  /**
   * The connected device; its name picks the parsing branch, address layout and command variant in
   * several methods below.
   */
  BluetoothDevice bleDevice;

  String CID = null;
  /**
   * Cleared by irtForBleReadBack when a record cannot be read; while false, that method skips
   * copying the last reading to the display values.
   */
  boolean isReadMem = true;
  boolean isTaskErr = false;
  byte[] data = null;
  /**
   * Counts NFCV ordinal 10 reports in onProgressUpdate; the second report ends reading, and an
   * ordinal 0 report resets the count to zero.
   */
  int err = 0;
  /**
   * When 0, both sendCmd2Device overloads replace whatever command they chose with 0x66.
   */
  int type_mode;
  private ConnectivityManager cm;
  private Handler mHandler;
  /**
   * The idle branch does its timed work only while the current time is past this value; starting
   * at 0 lets the first idle pass through.
   */
  long nextMili = 0;
  private String mDccSn = null;
  private String mDccSn2 = null;
  /**
   * max, start and amount are set by setPointer4KI8186 and consumed by irtForBleReadBack: max is 0
   * or 10, start is the newest slot index and amount is the number of records to read.
   */
  private int max;
  private int start;
  private int amount;
  /**
   * Created on the thread that builds the task; onProgressUpdate posts the restart runnable and
   * the delayed dialog cancel through it.
   */
  public Handler handler = new Handler();
  /**
   * Armed when a measurement starts; in the idle branch it drives a timed stop and user-number
   * command sequence for one device name, then is cleared.
   */
  boolean bat = false;
  /**
   * nextMili2 spaces the armed sequence steps 3 s apart; nextMili4 spaces the periodic user-number
   * command 10 s apart.
   */
  long nextMili2 = 0;
  long nextMili4 = 0;
  /**
   * Step counter of the armed sequence: step 15 sends a stop command, step 16 a reset and
   * user-number command, and at 17 the sequence is disarmed and the count returns to 0.
   */
  int batCount = 0;
  int first = 0;
  /**
   * Scratch pair for ordinal 0 pressure updates: element 0 takes payload byte 2 and element 1
   * takes payload byte 1 before Helper turns them into an int.
   */
  byte[] ArrayToConvert = new byte[2];

  //BBT,CBT
  ArrayList<KdFormat> kdSaveData;
  /**
   * kdResult, kpResult and kgResult hold the latest parse attempt of a retry loop; callers test
   * isValided() on them right after each loop.
   */
  KdFormat kdResult;
  // BP
  ArrayList<KpFromat> kpSaveData;
  KpFromat kpResult;
  // BT
  ArrayList<KgFormat> kgSaveData;
  KgFormat kgResult;

  CardFormat cardInfo;
  BufferedWriter bw;
  TptFormat temperature;
  String readMSg;
  /**
   * Ordinal handled by the previous onProgressUpdate call; ordinals 45 and 46 skip rebuilding
   * their dialog when they repeat.
   */
  byte dialogShow = 0;
  /**
   * Activity frame used for resources, preferences, dialogs and SaveResult; constructing the task
   * calls getSystemService on it, so it must not be null.
   */
  UiListFrame context;

  //-- DDC card data
  private static Kp7800Format hospitalData;
  private static Kp7800FormatV2 hospitalDataV2;

  /**
   * Posted 5 s after a nonzero error code arrives in the GET_RESULT handler; when KIDNEY_RESTART
   * is nonzero it closes the dialog and sets the status to START_MEASRUE, so the background loop
   * sends the stop and start sequence again.
   */
  private Runnable restart= new Runnable() {
    @Override
    public void run() {
      if(ProductRef.KIDNEY_RESTART!=0) {
        MyDialog.cancel();
        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.START_MEASRUE
            .ordinal();
      }
    }
  };

  /**
   * Stores the collaborators and marks a transfer in progress with reading active and isBLE false;
   * doInBackground later sets isBLE true for UART devices. curPID becomes KB only when the device
   * name appears in the kb_device_name string array.
   */
  public BLE4STRealtimeTask1(UiListFrame applicationContext,
      Messenger aService, BluetoothDevice BleDevice,int type_mode) {
    mServiceMessenger = aService;
    bleDevice = BleDevice;
    context = applicationContext;
    this.type_mode = type_mode;

    mHandler = new Handler();
    // Building the task calls getSystemService on the frame, so a null applicationContext fails
    // here with a NullPointerException.
    cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    ProductRef.isTransfer = true;
    isTaskErr=false;
    ProductRef.stillReading = true;
    ProductRef.isBLE=false;
    first=0;

    //----- check KB device name
    List<String> loadAsList;
    Resources res = context.getResources();
    String[] deviceName = res.getStringArray(R.array.kb_device_name);
    loadAsList = Arrays.asList(deviceName);

    // Interface marker 0 here; the UART branch of doInBackground sets it to 1.
    ProductRef.bleInterface=0;

    // Blocks whichever thread constructs the task for 1.5 s before the name check.
    SystemClock.sleep(1500);
    // Any exception from the name lookup is swallowed, leaving curPID at its previous value.
    try {
      if ((loadAsList.contains(bleDevice.getName()))) {
        ProductRef.curPID=PID.KB;
      }
    } catch (Exception e) {

    }

  }

  @Override
  protected TASK_RESULT doInBackground(Void... aParams) {
    Log.i("Curry_KP_6525", "doInBackground");

    //-----KB mode
    if (ProductRef.curPID == PID.KB) {
      // For one device name, polls vscaleStatus: 0 sends a read and waits 250 ms, 1 reloads user
      // info on every pass with no pause, and other values loop without pausing until stillReading
      // is cleared elsewhere.
      if (bleDevice.getName().equals("VScale")) {
        do {
          switch (ProductRef.vscaleStatus) {
            case 0:
              VscaleCmd.Read(mServiceMessenger);
              SystemClock.sleep(250);
              break;
            case 1:
              new User().loadUserInfo(context);
              break;
            default:
              ;
          }
        }
        while (ProductRef.stillReading);
      } else {
        // Other KB devices only load user info once and fall straight through to the end of the
        // method.
        new User().loadUserInfo(context);
      }
    }

    //-----KP mode
    else {
      Log.i("kavor", "UART MODE");
      // Marks the session as a UART blood-pressure session; curPID is forced to KP here even if
      // the constructor set something else.
      ProductRef.bleInterface = 1;
      ProductRef.curPID = PID.KP;
      ProductRef.isBLE=true;

      Date mDate = new Date();

      // The UartSetTimeCmd resource array gets the current clock and the alarm switch in elements
      // 1 to 7 and is then written to the log.
      int[] set = context.getResources().getIntArray(
          R.array.UartSetTimeCmd);


      // getYear() counts from 1900, so subtracting 100 gives years since 2000, with one more
      // added. getMonth() is zero-based, hence the +1.
      set[1] = mDate.getYear() - 100+1;
      set[2] = mDate.getMonth() + 1;
      set[3] = mDate.getDate();
      set[4] = mDate.getHours();
      set[5] = mDate.getMinutes();
      set[6] = mDate.getSeconds();
      set[7] = ProductRef.ALARM_ON_OFF;

      Log.d("mycommand", "command:" + Arrays.toString(set));

      // Asks the device for its UID before the loop starts.
      UartCmd.ReadUid(mServiceMessenger, context);

      // Stamps the history id only when it has no value yet, so every later session keeps the
      // first stamp.
      saveMatHistoryDay();

      RayCRC crc;
      // Bytes left over from earlier packets, prepended to the next packet so a frame split across
      // two 20-byte notifications can still be decoded; null when nothing is pending.
      byte extraInBuffer[] = null;
      // Set once a result frame is decoded; further result frames are ignored until the idle
      // branch clears it after a 1 s pause.
      boolean ped_complete =false;
      // Counts consecutive READ_P_BUFFER passes that find no received data at all.
      int mEmptyBluRecCount=0;


      do {
        // Dispatches on the status ordinal, which the UI thread, the restart runnable and
        // onProgressUpdate also write, so each pass may see a new state; an ordinal outside
        // NFC_STATUS.values() throws.
        switch (
            NFC_STATUS.values()[
                ProductRef.nfcCmdStatus
            ]) {
          // Up to six write attempts (i from 0 to 5) that stop after the first success; a reset
          // follows every attempt, including the successful one.
          case WRITE_UID_TO_DEVICE: {
            final User cUser = User.load(context, ProductRef.userId);
            boolean writeOk = false;
            for (int i = 0; !writeOk && i <= 5; i++) {
              if (UartCmd.WriteUid(mServiceMessenger, cUser.getUidBytes())) {
                writeOk = true;
              }
              UartCmd.Reset(mServiceMessenger);
            }
            // Whatever the outcome, the wait dialog closes and the loop goes idle; the result is
            // shown only as a toast.
            MyDialog.cancel();
            ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
            final boolean finalWriteResult = writeOk;
            // Toasts must run on the UI thread, so the message is posted through the activity
            // instead of shown from this background thread.
            EvvaVikActivity.activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(EvvaVikActivity.activity,
                    String.format("UID '%s' was written in %s.", cUser.getFirstName(),
                        finalWriteResult ? "successfully" : "failed"),
                    Toast.LENGTH_LONG).show();
              }
            });
            break;
          }
          // Starts a measurement: clears any earlier run with stop commands, resets the link,
          // sends start commands, waits a device-specific time and then switches to READ_P_BUFFER.
          case START_MEASRUE: {

            // Arms the idle-branch stop sequence and zeroes the pressure so the first decoded
            // pressure only needs to be under 301.
            bat = true;
            ProductRef.value_pressure = 0;
            // Up to three stop commands 100 ms apart; the loop ends early only when a reply has
            // arrived whose byte 1 equals 49, while any other reply just clears the flag and the
            // next command is sent.
            for (int i = 0; i < 3; i++) {
              int[] stopCmd = context.getResources().getIntArray(
                  R.array.UartStopCmd);
              // RayCRC builds the framed command bytes from the resource ints; the frame is
              // rebuilt on every pass.
              crc = new RayCRC((byte) 3, stopCmd);
              UartCmd.Write(mServiceMessenger, crc.getCmd());
              SystemClock.sleep(100);
              if (ProductRef.getUARTData) {

                if (ProductRef.bleRecData != null && ProductRef.bleRecData[1] == 49) {
                  ProductRef.getUARTData = false;
                  break;
                } else {
                  ProductRef.getUARTData = false;
                }
              }
            }
            Log.i("BLE UART", "---reset uart cmdsend");

            UartCmd.Reset(mServiceMessenger);

            SystemClock.sleep(10);
            Log.i("BLE UART", "---uart cmdsend");
            // Up to ten start commands 50 ms apart; the first reply of any kind ends the loop.
            for (int i = 0; i < 10; i++) {
              int[] startCmd = context
                  .getResources()
                  .getIntArray(
                      R.array.UartStartCmd);
              crc = new RayCRC((byte) 3, startCmd);
              UartCmd.Write(mServiceMessenger, crc.getCmd());
              SystemClock.sleep(50);
              if (ProductRef.getUARTData) {
                ProductRef.getUARTData = false;
                break;
              }
            }
            Log.i("BLE UART", "uart cmdsend");

            // Two named models wait 10 s and 5 s, other names wait 2 s, and a null device name
            // skips the wait entirely.
            if (ProductRef.deviceName != null) {
              if (ProductRef.deviceName.equals("KP-7660")) {
                SystemClock.sleep(10000);
              }
              else if (ProductRef.deviceName.equals("KP-7590")) {
                SystemClock.sleep(5000);
              }
              else {
                SystemClock.sleep(2000);
              }
            }
            // Turning testUARTBus off stops the idle-branch housekeeping, including leftover
            // clearing, until the measurement ends.
            ProductRef.testUARTBus = false;

            ProductRef.nfcCmdStatus = NFC_STATUS.READ_P_BUFFER.ordinal();
            break;
          }

          // Sends a stop and reset, returns to the main screen, re-enables idle housekeeping and
          // reports the emergency stop ordinal to the UI.
          case STOP_MEASURE: {
            int[] stopCmd = context.getResources().getIntArray(
                R.array.UartStopCmd);
            crc = new RayCRC((byte) 3, stopCmd);
            UartCmd.Write(mServiceMessenger, crc.getCmd());
            UartCmd.Reset(mServiceMessenger);

            ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();

            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
            ProductRef.testUARTBus = true;

            publishProgress(new Byte[]{(byte) NFCV.BPM_EMERGENCY_STOP
                .ordinal()});
            break;
          }

          // Decodes at most one 20-byte packet per pass; otherwise it counts empty passes and
          // gives up after too many.
          case READ_P_BUFFER: {
            MyDialog.cancel();
            Log.d("KP7860Test", "READ_P_BUFFER: " + ProductRef.getUARTData);

            Log.d("KP7860Test", "getHexStr: " + Helper.getHexStr(ProductRef.bleRecData));
            // getUARTData is raised elsewhere when a packet lands in bleRecData; it is cleared
            // below after decoding so the same packet is not decoded twice.
            if (ProductRef.getUARTData) {
              byte[] mEmptyBytes = null;
              byte[] mwholeDate = null;

              // With leftovers, the work buffer is their length plus 20: three carried bytes make
              // a 23-byte buffer.
              if (extraInBuffer != null) {
                mwholeDate = new byte[20 + extraInBuffer.length];
                mEmptyBytes = new byte[extraInBuffer.length];
                for (int i = 0; i < extraInBuffer.length; i++) {
                  mEmptyBytes[i] = (byte) 0x00;
                }
                // If bleRecData is shorter than 20 bytes the copy throws, the exception is only
                // logged, and the untouched tail stays zero.
                try {
                  // leftover bytes first, then the new 20-byte packet behind them
                  System.arraycopy(extraInBuffer, 0, mwholeDate, 0, extraInBuffer.length);
                  System.arraycopy(ProductRef.bleRecData, 0, mwholeDate, extraInBuffer.length, 20);
                } catch (Exception e) {
                  Log.i("BLE UART", "2");
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mwholeDate.length; i++) {
                  sb.append(String.format("%2x ", mwholeDate[i]));
                }
                Log.i("BLE UART", sb.toString());

              } else {
                // No leftovers, so the work buffer is exactly the 20 received bytes.
                mwholeDate = new byte[20];
                try {
                  System.arraycopy(ProductRef.bleRecData, 0, mwholeDate, 0, 20);
                } catch (Exception e) {
                  Log.i("BLE UART", "ERROR 1");
                }
              }

              // index of the last consumed byte
              int lastConsumed = 0;

              // Scans byte by byte for two frame kinds: a 3-byte pressure frame and an 11-byte
              // result frame; bytes matching neither are skipped.
              for (int k = 0; k < mwholeDate.length; k++) {

                Log.i("CurryUART", "" + Helper.getHexStr(mwholeDate));
                // Pressure frame: first byte -0x02 or -0x03 (0xFE or 0xFD), two more bytes
                // present, a signed third byte below 2 (so 0x80 to 0xFF also pass), and, as
                // combined here, a second byte other than -0x02.
                if ((mwholeDate[k] == -0x02 || mwholeDate[k] == -0x03)
                    && k + 2 < mwholeDate.length
                    && mwholeDate[k + 2] < 0x02
                    && (mwholeDate[k + 1] != -0x02
                    || mwholeDate[k + 1] == -0x03)) {
                  // Builds a mask from byte 2 and ANDs it with the sign-extended byte 1: byte2=0
                  // and byte1=0x78 gives 255 & 120 = 120; byte2=1 and byte1=0xB0 gives 510 &
                  // 0xFFFFFFB0 = 432.
                  int tempint = (0xFF & (mwholeDate[k + 2])) * 255 + 255;
                  tempint = tempint & mwholeDate[k + 1];
                  // A zero reading keeps the previous pressure value.
                  if (tempint == 0){
                    tempint = ProductRef.value_pressure;
                  }


                  // 有些型號 前幾個值會跳，誤差過大
                  if (ProductRef.value_pressure == 0)
                  {
                    if ( tempint < 301)
                      ProductRef.value_pressure = tempint;
                  }
                  else {
                    if (Math.abs(ProductRef.value_pressure - tempint) < 20 && tempint < 301)
                      ProductRef.value_pressure = tempint;
                  }

                  k += 2;// 跳至下一個的資料開頭
                  // lastConsumed points at the last byte of the frame, not past it, so that byte
                  // is also included in any carry.
                  lastConsumed = k;
                } else if (
                    (mwholeDate[k] == 45 || mwholeDate[k] == 42)
                        && k + 10 < mwholeDate.length
                        && mwholeDate[k + 6] == 65) {

                  // Sums the 11 bytes as unsigned values; the two frame kinds test different low
                  // bits of this sum.
                  int checksum = 0;
                  for (int i = 0; i < 11; i++) {
                    checksum += 0xFF & mwholeDate[k + i];
                  }

                  Log.i("BLE UART", "Checksum == " + checksum);

                  if (!ped_complete ) {

                    // A 0x2D frame is accepted when the low 8 bits of the sum are zero. Byte 8
                    // packs flags: bit 0 clear means IPD, bit 7 means AFIB and bits 1 to 7 give
                    // temperatureF, so 0x4E yields IPD true, AFIB false and temperatureF 39, which
                    // sets haveTemp because it exceeds 38.
                    if ((checksum & 0xFF) == 0 && mwholeDate[k] == 45) {
                      ProductRef.Systolic = 0xFF & mwholeDate[k + 1];
                      ProductRef.Diastolic = 0xFF & mwholeDate[k + 2];
                      ProductRef.Pulse = 0xFF & mwholeDate[k + 4];
                      ProductRef.IPD = (mwholeDate[k+8] & 0x01) == 0;// 0 == IPD
                      ProductRef.AFIB = (mwholeDate[k+8] & 0x80) == 0x80;
                      ProductRef.temperatureF = ((mwholeDate[k+8] >> 1) & 0x7F);
                      ProductRef.haveTemp =  ProductRef.temperatureF > 38;
                      // This frame carries its own timestamp: month in byte 9, day in byte 3, hour
                      // in byte 5 and minute in byte 7.
                      ProductRef.tempMonth = 0xFF & mwholeDate[k + 9];
                      ProductRef.tempDate = 0xFF & mwholeDate[k + 3];
                      ProductRef.tempHour = 0xFF & mwholeDate[k + 5];
                      ProductRef.tempMinute = 0xFF & mwholeDate[k + 7];

                      Log.i("BLE UART", "Checksum OK " + ped_complete);

                      Log.i("BLE UART", "2D INTO GetRESULT ");
                      //---- GET Systolic diastolic pulse
                      publishProgress(new Byte[]
                          {(byte) NFCV.GET_RESULT.ordinal(),
                              (byte) (ProductRef.IPD ? 0x80 : 0), mwholeDate[k + 1],
                              mwholeDate[k + 2],
                              mwholeDate[k + 4],});

                      // Going idle ends the READ_P_BUFFER passes; ped_complete then keeps a second
                      // frame in the same buffer from being reported.
                      ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL
                          .ordinal();
                      ped_complete = true;

                    } else if ((checksum & 0x3F) == 0 && mwholeDate[k] == 42) {
                      // 0x2A packet
                      ProductRef.Systolic = (0xFF & (mwholeDate[k + 3] & 0x1F) << 4) + (0xFF & (mwholeDate[k + 4]& 0x0F)) + ((mwholeDate[k + 3] & 0x10) != 0 ? 256 : 0);
                      // A 0x2A frame is accepted when the low 6 bits of the sum are zero. Systolic
                      // above is ((byte3 & 0x1F) << 4 masked to 8 bits) plus the byte 4 low nibble
                      // plus 256 when bit 4 of byte 3 is set: byte3=0x12 and byte4=0x04 give 32 +
                      // 4 + 256 = 292. Diastolic joins the byte 5 and byte 7 low nibbles.
                      ProductRef.Diastolic = (0xFF & (mwholeDate[k + 5] & 0x0F) << 4) + (0xFF & (mwholeDate[k + 7] & 0x0F));
                      // Pulse joins the byte 8 and byte 9 low nibbles: 0x04 and 0x08 give 64 + 8 =
                      // 72.
                      ProductRef.Pulse = (0xFF & (mwholeDate[k + 8] & 0x0F) << 4) + (0xFF & (mwholeDate[k + 9]& 0x0F));

                      // temperatureF takes bits 0 to 2 of byte 1 as the high part and the byte 2
                      // low nibble as the low part; IPD here is bit 3 of byte 1 being set, the
                      // opposite polarity to the 0x2D frame.
                      ProductRef.temperatureF = (0xFF & (mwholeDate[k + 1] & 0x07) << 4) + (0xFF & (mwholeDate[k + 2]& 0x0F));
                      ProductRef.IPD = (mwholeDate[k + 1] & 0x08) != 0;
                      ProductRef.haveTemp =  ProductRef.temperatureF > 38;

                      // This frame carries no timestamp, so the phone clock supplies month, day,
                      // hour and minute.
                      Date now = new Date();
                      System.out.println("**********2nd way"  + now);

                      ProductRef.tempMonth = now.getMonth() + 1;
                      ProductRef.tempDate = now.getDate();
                      ProductRef.tempHour = now.getHours();
                      ProductRef.tempMinute = now.getMinutes();

                      Log.i("BLE UART", "2A INTO GetRESULT ");

                      // The values are narrowed to bytes, so systolic 292 travels as 36; the
                      // GET_RESULT handler adds 256 back to any systolic below 46.
                      publishProgress(new Byte[]
                          {(byte) NFCV.GET_RESULT.ordinal(),
                              (byte) (ProductRef.IPD ? 0x80 : 0),
                              (byte)ProductRef.Systolic,
                              (byte) ProductRef.Diastolic,
                              (byte)ProductRef.Pulse,});

                      ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL
                          .ordinal();
                      ped_complete = true;
                    }
                  }
                  // With the loop increment, scanning resumes at byte 9 of this frame, and any
                  // carry starts at byte 8.
                  k += 8;
                  lastConsumed = k;
                }
              }

              // Everything from lastConsumed onward, that byte included, is kept for the next
              // packet. With no frame found, lastConsumed stays 0 and the whole buffer is carried.
              // Carried data is capped at 80 bytes; anything longer is dropped. A pressure frame at
              // k = 15 of a 20-byte packet ends with lastConsumed = 17, so bytes 17 to 19 are
              // carried.
              if (mwholeDate.length - lastConsumed != 0
                  && mwholeDate.length - lastConsumed <= 80) {
                extraInBuffer = new byte[mwholeDate.length - lastConsumed];
                System.arraycopy(mwholeDate, lastConsumed, extraInBuffer, 0,
                    extraInBuffer.length);

              } else {
                extraInBuffer = null;
              }

              // Cleared so the next pass waits for a fresh packet instead of decoding the same one
              // again.
              ProductRef.getUARTData = false;
            } else {

              // Unless isGen2BTModule is set, an explicit 20-byte read is requested while no data
              // is pending.
              if (!ProductRef.isGen2BTModule) {
                UartCmd.Read(mServiceMessenger, 20);
              }

              // Once more than 15 consecutive passes find bleRecData null, the link is reset, the
              // main screen returns and the loop goes idle; any received data sets the count back
              // to zero.
              if (ProductRef.bleRecData == null) {
                mEmptyBluRecCount++;
                if (mEmptyBluRecCount > 15) {

                  UartCmd.Reset(mServiceMessenger);
                  ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();

                  ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
                  UartCmd.Reset(mServiceMessenger);
                  ProductRef.testUARTBus = true;
                }
              } else {
                mEmptyBluRecCount = 0;
              }
            }
            Log.d("BufferCountKP", "BufferCountKP 01: " + BluetoothLeService.BufferCountKP);
            // BluetoothLeService.BufferCountKP is incremented on each pass here; past 50 the link
            // is reset, the screen returns to main, the loop goes idle and the counter restarts at
            // 0. With the 50 ms sleep per pass this takes at least about 2.5 s of passes.
            if (BluetoothLeService.BufferCountKP > 50) {
              // 等太久 回傳
              UartCmd.Reset(mServiceMessenger);

              ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();

              ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
              UartCmd.Reset(mServiceMessenger);
              BluetoothLeService.BufferCountKP = 0;
              ProductRef.testUARTBus = true;
              break;
            } else {
              BluetoothLeService.BufferCountKP++;
            }
            SystemClock.sleep(50);

            break;
          }

          // Every other status, IDEL included, lands here to run idle housekeeping.
          default: {

            // Right after a result, housekeeping is re-enabled after a 1 s pause and result frames
            // are accepted again.
            if (ped_complete)
            {
              ProductRef.testUARTBus = true;
              SystemClock.sleep(1000);
              ped_complete=false;
            }

            else if (ProductRef.testUARTBus) {

              long mMT = System.currentTimeMillis();

              // Everything below runs only while the clock is past nextMili.
              if (mMT > nextMili) {

                // For one device name, a reset and user-number command are sent at most once every
                // 10 s.
                if (mMT > nextMili4 && ProductRef.deviceName != null
                    && ProductRef.deviceName.equals("KP-6520")) {

                  Log.d("BMIRE", "KP-6520 : ");
                  nextMili4 = System.currentTimeMillis() + 10000;

                  UartCmd.Reset(mServiceMessenger);
                  int[] scmd = context.getResources().getIntArray(
                      R.array.UartUserNumberCmd);
                  crc = new RayCRC((byte) 3, scmd);
                  UartCmd.Write(mServiceMessenger, crc.getCmd());

                }

                if (ProductRef.deviceName != null) {
                  // While armed, one step runs every 3 s for that same name; counting from the
                  // first step, the stop command goes out about 42 s later at step 15.
                  if (bat && ProductRef.deviceName.equals("KP-6520")) {
                    if (System.currentTimeMillis() > nextMili2) {
                      batCount++;
                      nextMili2 = System.currentTimeMillis() + 3000;

                      if (batCount == 15) {
                        int[] stopCmd = context.getResources().getIntArray(
                            R.array.UartStopCmd);
                        crc = new RayCRC((byte) 3, stopCmd);
                        UartCmd.Write(mServiceMessenger, crc.getCmd());
                      }
                      else if (batCount == 16) {
                        UartCmd.Reset(mServiceMessenger);
                        int[] scmd = context
                            .getResources()
                            .getIntArray(
                                R.array.UartUserNumberCmd);
                        crc = new RayCRC((byte) 3, scmd);
                        UartCmd.Write(mServiceMessenger, crc.getCmd());
                      }

                      if (batCount >= 17) {
                        bat = false;
                        batCount = 0;
                      }
                    }
                  }
                }
                // Liveness probe: the flag is taken and, 2.5 s later on mHandler, if nothing set
                // bleActive meanwhile the session ends by clearing curPID and stillReading; either
                // way the probe is re-armed and bleActive cleared for the next round.
                if (ProductRef.bleTestUnit) {
                  ProductRef.bleTestUnit = false;
                  mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      if (!ProductRef.bleActive) {
                        ProductRef.curPID = PID.NULL;
                        ProductRef.stillReading = false;
                      }

                      ProductRef.bleTestUnit = true;
                      ProductRef.bleActive = false;
                    }
                  }, 2500);
                }
                ProductRef.bleCmdFinished = false;

              }
              // Leftover bytes are dropped while idle so a stale fragment is not prepended to the
              // first packet of the next measurement.
              extraInBuffer = null;
            }
            break;
          }
        }

      }
      while (ProductRef.stillReading);


    }

    // A short pause before returning null, which hands control to onPostExecute.
    Log.i("kavor", "delay 5 Secs");
    SystemClock.sleep(1000);

    return null;
  }

  /**
   * Maps a six-digit client code to a client id string, storing it both in preferences under
   * client_id and in the static KPCID2, which the GET_RESULT error handler checks; unknown codes
   * map to none.
   */
  private void ReadCID(String NowCID) {

    switch (NowCID) {
      case "001111":
        SharedPrefsUtil.putValue(context, "client_id", "tree");
        SharedPrefsUtil.KPCID2="tree";
        break;
      case "001112":
        SharedPrefsUtil.putValue(context, "client_id", "beauty");
        SharedPrefsUtil.KPCID2="beauty";
        break;

      case "009148":
        SharedPrefsUtil.putValue(context, "client_id", "Loving");
        SharedPrefsUtil.KPCID2="Loving";
        break;

      case "009150":
        SharedPrefsUtil.putValue(context, "client_id", "icare");
        SharedPrefsUtil.KPCID2="icare";
        break;

      case "907700":
        SharedPrefsUtil.putValue(context, "client_id", "lichi");
        SharedPrefsUtil.KPCID2="lichi";
        break;

      case "912500":
        SharedPrefsUtil.putValue(context, "client_id", "ruiyi");
        SharedPrefsUtil.KPCID2="ruiyi";
        break;

      case "912700":
        SharedPrefsUtil.putValue(context, "client_id", "chiayi");
        SharedPrefsUtil.KPCID2="chiayi";
        break;

      case "912701":
        SharedPrefsUtil.putValue(context, "client_id", "Jiamei");
        SharedPrefsUtil.KPCID2="Jiamei";
        break;

      case "913400":
        SharedPrefsUtil.putValue(context, "client_id", "tyvh");
        SharedPrefsUtil.KPCID2="tyvh";
        break;

      case "913600":
        SharedPrefsUtil.putValue(context, "client_id", "dentist");
        SharedPrefsUtil.KPCID2="dentist";
        break;

      default:
        SharedPrefsUtil.putValue(context, "client_id", "none");
        SharedPrefsUtil.KPCID2="none";
        break;
    }

  }

  /**
   * Command byte: 0x88 by default, -0x67 (0x99) when the clear_mem preference for this PID is set,
   * and 0x66 whenever type_mode is 0. The InitFormat data goes to address 0x54; BLE_SUCCESS is
   * published whatever the write returns, then the thread sleeps 1.5 s.
   */
  private void sendCmd2Device(PID pid, boolean clearMem) {
    Log.i("KiData", "sendCmd2Device");

    byte cmd = -0x78;//0x88
    if (SharedPrefsUtil.getValue(context, "clear_mem" + pid.ordinal(), false))
      cmd = -0x67;

    if (type_mode == 0) {
      cmd = (byte) 0x66;
    }

    System.out.printf("----command 0x%2x \n", cmd);
    InitFormat.setCmd(cmd);

    // BLE_WRITE is reported only when the request came in as BLE_SET_DEVICE.
    if (ProductRef.nfcCmdStatus == NFC_STATUS.BLE_SET_DEVICE.ordinal())
      publishProgress(new Byte[]{(byte) NFCV.BLE_WRITE.ordinal()});

    I2CCmd.Write(mServiceMessenger, 0x54,
        InitFormat.getData());

    publishProgress(new Byte[]{(byte) NFCV.BLE_SUCCESS.ordinal()});

    SystemClock.sleep(1500);
  }

  /**
   * Fills the static InitFormat with the current date and the stored alarm and user settings for
   * KP or KD; other PIDs get only the date. It reads the device field, which must hold an
   * EPromInfoBLE before a KP or KD call.
   */
  private void setInitData2Device(PID pid) {
    InitFormat.setDate(new Date());

    System.out.println("Write Initial");

    switch (pid) {
      case KP:

        InitFormat.setCurent_user(device.getCurUser());
        InitFormat.setAlarm_1(ProductRef.ALARM1_HR, ProductRef.ALARM1_MIN);

        InitFormat.setAlarm_2(ProductRef.ALARM2_HR, ProductRef.ALARM2_MIN);

        InitFormat.setAlarm_3(ProductRef.ALARM3_HR, ProductRef.ALARM3_MIN);

        InitFormat.setAlarm_4(ProductRef.ALARM4_HR, ProductRef.ALARM4_MIN);

        InitFormat.setStatus(ProductRef.ALARM_ON_OFF);

        break;

      case KD:
        // The alarm status is reloaded from preferences; bit 0x08 of it also decides whether the
        // single KD alarm is enabled.
        ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(context,
            "alarm_status_kd", 0);
        InitFormat.setStatus(ProductRef.ALARM_ON_OFF_KD);
        System.out.println("ProductRef.ALARM_ON_OFF_KD " + ProductRef.ALARM_ON_OFF_KD);
        // The fever alarm preference defaults to 995 and is sent as (value - 320) * 10, so the
        // default becomes 6750.
        InitFormat.setFeverAlarm((SharedPrefsUtil.getValue(context,
            "faver_alarm_f" + KdRef.SelectMode, 995) - 320) * 10);
        InitFormat.setTempUnit(ProductRef.Scale);
        InitFormat.setCurent_user(device.getCurUser());

        InitFormat.setAlarm(ProductRef.ALARM_HR, ProductRef.ALARM_MIN,
            (ProductRef.ALARM_ON_OFF_KD & 0x08) == 0x08);
        break;

      default:
        break;
    }
  }

  @Override
  protected void onPostExecute(TASK_RESULT result) {
    super.onPostExecute(result);
    MyDialog.cancel();
    if (result != null) {
      switch (result) {
        case TIMEOUT_AND_RECONNECT:
          MyDialog.cancel();
          context.errDialog(POP.INTERNET_ERR.ordinal());
          MyDialog.typeTxt.setText(context
              .getString(R.string.title_device_disconnected));
          MyDialog.msgTxt.setText(context.getString(R.string.reconnecting));
          break;
        default:
          break;
      }
    }

    // A RemoteException from the service messenger is only printed; the local teardown below still
    // runs.
    try {
      mServiceMessenger.send(Message.obtain(null,
          STATUS.BLE_DISCONNECT.ordinal()));
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    ProductRef.isBLE=false;
    ProductRef.stillReading = false;
    ProductRef.bleConnected = false;
    ProductRef.curPID = PID.NULL;
    ProductRef.RealtimeTaskRun=false;
    mDccSn = null;
    MyDialog.cancel();
    context.errDialog(POP.UNPLUG.ordinal());

    // KPCID2 is set to two spaces, which matches none of the client ids compared in the error
    // handler.
    SharedPrefsUtil.KPCID2 = "  ";
    Log.i(TAG, "END　===== BLE4STRealtimeTask1");
  }

  /**
   * Lets the card readers report a single ordinal without building the Byte array themselves.
   */
  public void publishMassage(byte stat) {
    publishProgress(new Byte[]{stat});
  }

  @Override
  protected void onProgressUpdate(Byte... stat) {
    super.onProgressUpdate(stat);

    Log.d("NFCV123456", "NFCV:  " + NFCV.values()[stat[0]]);
    // cases are NFCV ordinals
    switch (NFCV.values()[stat[0]].ordinal()) {
      // Most cases below close the current dialog, open errDialog(INTERNET_ERR) as a general
      // message box, and then set its title and message text.
      case 57:
        MyDialog.cancel();
        context.errDialog(POP.EMERGENCY_STOP.ordinal());
        break;
      case 45:
        // Repeated reports of the same step leave the open dialog alone instead of rebuilding it.
        if(dialogShow!=stat[0]) {
          MyDialog.cancel();
          context.errDialog(POP.INTERNET_ERR.ordinal());
          MyDialog.typeTxt.setText(context
              .getString(R.string.title_card_creating));
          MyDialog.msgTxt.setText(context
              .getString(R.string.place_your_card_close_to_the_device));
        }
        break;
      case 46:
        if(dialogShow!=stat[0]) {
          MyDialog.cancel();
          context.errDialog(POP.INTERNET_ERR.ordinal());
          MyDialog.typeTxt.setText(context
              .getString(R.string.title_card_creating));
          MyDialog.msgTxt.setText(context.getString(R.string.writing_in)+"\n"+
              context.getString(R.string.please_wait));
        }
        break;
      case 40:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_card_creating));
        MyDialog.msgTxt.setText(context
            .getString(R.string.please_fill_the_profile));
        break;
      case 44:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_card_creating));
        MyDialog.msgTxt.setText(context
            .getString(R.string.please_wait));
        break;

      case 41:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_card_creating));
        MyDialog.msgTxt.setText(context
            .getString(R.string.success));
        // After a successful card creation the pending card data is replaced by a fresh
        // MakeCardFormat and the screen is asked to redraw.
        ProductRef.cardinfo = new MakeCardFormat();
        ProductRef.refashScreen = true;
        break;

      case 43:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_card_creating));
        MyDialog.msgTxt.setText(context
            .getString(R.string.failed));
        break;

      case 42:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_card_creating));
        MyDialog.msgTxt.setText(context
            .getString(R.string.stop_creating_card));
        break;
      case 47:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_card_creating));
        MyDialog.msgTxt.setText(context
            .getString(R.string.invalid_profile));
        break;
      case 48:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_uploading_card_profile));
        MyDialog.msgTxt.setText(context
            .getString(R.string.please_wait));
        break;
      case 49:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_uploading_card_profile));
        MyDialog.msgTxt.setText(context
            .getString(R.string.failed));
        break;
      case 50:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_sync_the_profile));
        MyDialog.msgTxt.setText(context
            .getString(R.string.please_wait));
        break;
      case 51:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_sync_the_profile));
        MyDialog.msgTxt.setText(context
            .getString(R.string.creating_card_success_sync_failed));
        break;
      case 52:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_sync_the_profile));
        MyDialog.msgTxt.setText(context
            .getString(R.string.creating_card_failed_sync_failed));
        break;

      case 35:
        MyDialog.cancel();
        break;

      case 39:
        MyDialog.cancel();

        context.errDialog(POP.SET_HIGHT_VALUE.ordinal());

        MyDialog.typeTxt.setText(context.getString(R.string
            .title_please_enter_your_height));
        break;
      case 36:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        break;
      case 37:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.msgTxt.setText(context
            .getString(R.string.failed_please_check_internet));
        break;
      case 38:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_card_error));
        MyDialog.msgTxt.setText(context
            .getString(R.string.remove_the_card_and_reinsert_the_card));
        break;
      case 33:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_card_reading));
        MyDialog.msgTxt.setText(context
            .getString(R.string.please_wait));
        break;
      case 34:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_card_reading));
        MyDialog.msgTxt.setText(context
            .getString(R.string.please_wait));
        break;
      case 31:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_data_transferring));
        MyDialog.msgTxt.setText(context
            .getString(R.string.please_wait));
        break;
      case 32:
        MyDialog.cancel();
        // Unlike its neighbours, this case opens no new dialog; it rewrites the texts of the one
        // currently shown.
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_data_transferring));
        MyDialog.msgTxt.setText(context
            .getString(R.string.done));
        break;
      case 25:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_device_connected));
        MyDialog.msgTxt.setText(context
            .getString(R.string.initializing));
        break;
      case 26:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_device_connected));
        MyDialog.msgTxt.setText(context
            .getString(R.string.initialized_please_insert_card));
        break;
      case 27:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_device_connected));
        MyDialog.msgTxt.setText(context
            .getString(R.string.initialized_place_your_card_close_to_the_device));
        break;
      case 28:
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.typeTxt.setText(context
            .getString(R.string.title_device_reconnected));
        MyDialog.msgTxt.setText(context
            .getString(R.string.please_keep_on_measuring));
        break;

      case 29:
        ProductRef.refashScreen = true;
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.msgTxt.setText(context.getString(R.string.please_insert_the_card));
        break;

      case 30:
        ProductRef.refashScreen = true;
        MyDialog.cancel();
        context.errDialog(POP.INTERNET_ERR.ordinal());
        MyDialog.msgTxt.setText(context
            .getString(R.string.place_your_card_close_to_the_device));
        break;

      // -----------ble status----------------------------------
      case 19:
        // Scanning progress dialog; its cancel button clears isTransfer and closes the dialog.
        context.errDialog(POP.PROGRESS_BAR.ordinal());
        MyDialog.setProgressPercent("Scanning ...");
        MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ProductRef.isTransfer = false;

            MyDialog.cancel();
          }
        });
        break;
      case 20:
        // This case opens its dialog through EvvaVikActivity.activity rather than the task's
        // frame.
        EvvaVikActivity.activity.errDialog(POP.PROGRESS_BAR1.ordinal());
        MyDialog.setProgressPercent("Scan...");
        MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ProductRef.isTransfer = false;
            MyDialog.cancel();
          }
        });
        break;
      case 22:
        MyDialog.setProgressPercent("Connect...");
        break;

      case 21:
        // readMSg is written as "done/total" by the background readers just before they publish
        // this ordinal.
        MyDialog.setProgressPercent("Read...\n" + readMSg);
        break;
      case 23:

        MyDialog.setProgressPercent("Write...\n");
        break;
      case 24:
        MyDialog.setProgressPercent("Successfully!!\n");
        // The success message closes itself 3 s later through the task's handler.
        handler.postDelayed(MyDialog::cancel, 3000);
        break;
      // end ------------------------ble status--------------------------------
      case 0:
        // Live pressure report during READ_P_BUFFER. Payload byte 2 equal to 0xAA moves to
        // GET_RESULT while reading on the measure screen, 0x55 stops the measurement and shows the
        // emergency stop dialog, and any other pair of bytes becomes a pressure value, kept only
        // when under 300.
        context.errDialog(POP.NULL.ordinal());
        err = 0;
        if (ProductRef.nfcCmdStatus == NFC_STATUS.READ_P_BUFFER.ordinal()) {

          System.out.println(String.format("READ_P_BUFFER ---- %2x %2x",
              stat[2], stat[1]));
          switch ((byte) stat[2]) {
            case (byte) 0xAA:
              if (ProductRef.stillReading) {
                if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                  ProductRef.nfcCmdStatus = NFC_STATUS.GET_RESULT.ordinal();
                }

              }
              break;
            case (byte) 0x55:
              ProductRef.nfcCmdStatus = NFC_STATUS.STOP_MEASURE.ordinal();
              ProductRef.curPID = PID.NULL;

              context.errDialog(POP.EMERGENCY_STOP.ordinal());

              break;
            default:
              ArrayToConvert[0] = stat[2];
              ArrayToConvert[1] = stat[1];

              Log.i("robtest1", "pump:"+Helper.Convert2bytesHexaFormatToInt(ArrayToConvert) );
              if ( Helper.Convert2bytesHexaFormatToInt(ArrayToConvert) < 300 )
                ProductRef.value_pressure = Helper.Convert2bytesHexaFormatToInt(ArrayToConvert);
              break;
          }

        }

        break;

      // Result handler. It acts only while reading on the measure screen; payload byte 1 bit 7 is
      // IPD and bytes 2 to 4 are systolic, diastolic and pulse read as unsigned.
      case 9:
        System.out.println("GET_RESULT");
        Log.i("BLE UART ","GET RESULT");
        if (ProductRef.stillReading) {

          if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
            APP.RestoreRingVolume(context);

            ProductRef.Systolic = 0xFF & stat[2];
            ProductRef.Diastolic = 0xFF & stat[3];
            ProductRef.Pulse = 0xFF & stat[4];
            ProductRef.IPD = (0xFF & stat[1] & 0x80) == 0x80;

            ProductRef.INFO = 0;

            // identical values carry an error code
            if (stat[2] == stat[3] && stat[3] == stat[4]) {
              // Error codes are handled only below 0x15 and while errMessage is false. Code 0
              // resets the link and returns to main; codes 1 to 4, 19 and 20 open their own
              // dialogs; other codes open no dialog but still get the sound and restart steps.
              if (stat[4] < 0x15 && !ProductRef.errMessage) {

                switch (stat[2]){

                  case 0:
                    UartCmd.Reset(mServiceMessenger);

                    ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                    break;
                  case 19:
                    context.errDialog(POP.HI_ERR.ordinal());
                    break;
                  case 20:
                    context.errDialog(POP.LOW_BETTERY.ordinal());
                    break;

                  case 1:
                    context.errDialog(POP.LL_ERR.ordinal());
                    break;
                  case 2:
                    context.errDialog(POP.UU_ERR.ordinal());
                    break;
                  case 3:
                    context.errDialog(POP.P_ERR.ordinal());
                    break;
                  case 4:
                    context.errDialog(POP.RR_ERR.ordinal());
                    break;
                }



                // For one client id an error voice message is sent with the user's stored language
                // (default ENIGISH); for another a raw sound resource plays on a new MediaPlayer,
                // released when playback completes or when preparing fails.
                try {
                  if (SharedPrefsUtil.KPCID2.equals("lichi")) {

                    LANGUAGE vlang = LANGUAGE
                        .values()[SharedPrefsUtil
                        .getValue(context,
                            "language" + ProductRef.userId,
                            LANGUAGE.ENIGISH
                                .ordinal())];

                    mServiceMessenger.send(Message.obtain(
                        null,
                        STATUS.VOICE_ERR
                            .ordinal(), vlang
                            .ordinal(),
                        LANGUAGE.ENIGISH
                            .ordinal()));

                  }
                  else if  (SharedPrefsUtil.KPCID2.equals("Jiamei")) {

                    MediaPlayer player = new MediaPlayer();
                    player.stop();
                    player.reset();
                    try {
                      Uri uri = Uri.parse("android.resource://"+ this.context.getPackageName() +"/"+R.raw.other);
                      player.setDataSource(this.context,uri);
                      player.prepare();
                      player.setOnCompletionListener(MediaPlayer::release);
                      player.start();
                    } catch (IOException e) {
                      e.printStackTrace();
                      player.release();
                    }

                  }

                } catch (RemoteException e) {

                  e.printStackTrace();
                }

                // Nonzero codes schedule a single restart 5 s later; removing the pending callback
                // first keeps two from stacking up.
                if (stat[2]!=0)
                {
                  handler.removeCallbacks(restart);
                  handler.postDelayed(restart,5000);
                }
              }
            }
            else {
              // A systolic below 46 is taken as a value that lost its high bit when sent as a
              // byte: 36 becomes 292.
              ProductRef.Systolic = ProductRef.Systolic < 46 ? ProductRef.Systolic + 256
                  : ProductRef.Systolic;

              // A result needs systolic at least diastolic + 15, diastolic above 20 and pulse at
              // least 20; anything else is ignored so a later frame can replace it. For example
              // 120/80 with pulse 70 passes and moves on to STOP_WAIT, the result screen and the
              // voice readout.
              if (ProductRef.Systolic < ProductRef.Diastolic + 15 || ProductRef.Diastolic<=20 || ProductRef.Pulse<20) {
                // not result yet
              } else {
                ProductRef.nfcCmdStatus = NFC_STATUS.STOP_WAIT.ordinal();
                ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                System.out.println("**************RESULT 2");
                try {
                  context.resultSpeakerNew(STATUS.VOICE_RESULT);
                } catch (RemoteException e) {
                  e.printStackTrace();
                }
              }
            }
          }

        }

        break;

      case 8:

        // No-memory report. Off the measure screen it switches to RESULT when the device is not in
        // real-time mode and to MAIN when it is; the device field must be set by then. Two device
        // names leave isInitFinished untouched.
        if (ProductRef.screen_type != SCREEN_TYPE.MEASURE.ordinal()) {
          if (!device.isRealTime()) {
            ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
            System.out.println("**************RESULT 3");
          } else {
            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
          }

          ProductRef.refashScreen = true;
          ProductRef.autoSwitchScreen = false;
        }
        Toast.makeText(context,
            context.getResources().getString(R.string.NO_MEMORRY),
            Toast.LENGTH_SHORT).show();

        MyDialog.cancel();
        switch (bleDevice.getName()) {
          case "KI-8360":
            break;
          case "KI-8370":
            break;
          default:
            ProductRef.isInitFinished = true;
            break;
        }

        break;

      // Same message as the previous case but without any screen change.
      case 1:
        Toast.makeText(context,
            context.getResources().getString(R.string.NO_MEMORRY),
            Toast.LENGTH_SHORT).show();

        MyDialog.cancel();
        switch (bleDevice.getName()) {
          case "KI-8360":
            break;
          case "KI-8370":
            break;
          default:
            ProductRef.isInitFinished = true;
            break;
        }
        break;

      case 2:
        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
        Toast.makeText(context,
            context.getResources().getString(R.string.SUCCESS),
            Toast.LENGTH_SHORT).show();
        MyDialog.cancel();
        break;

      case 4:
        Toast.makeText(context, " Retry again !!", Toast.LENGTH_SHORT).show();
        MyDialog.cancel();
        ProductRef.isInitFinished = true;
        break;

      case 10:
        // The second report of this ordinal stops reading; an ordinal 0 report resets the count.
        err++;
        System.out.println(err + " ---- " + err);
        if (err > 1) {
          ProductRef.stillReading = false;
        }
        break;

      case 62:
        Toast.makeText(context, " Memory Error !!", Toast.LENGTH_SHORT).show();
        MyDialog.cancel();
        ProductRef.isInitFinished = true;
        break;

      case 12:
        MyDialog.cancel();
        context.errDialog(POP.MENUAL_PASSWORD_INPUT.ordinal());
        break;

      case 11:
        MyDialog.cancel();
        context.errDialog(POP.PASSWORD_INPUT.ordinal());
        break;
      case 13:
        MyDialog.cancel();
        context.errDialog(POP.UNPLUG.ordinal());
        break;
      case 14:
        MyDialog.cancel();
        context.errDialog(POP.NFC_KEY_CMD_OK.ordinal());
        break;
      case 18:
        MyDialog.cancel();
        context.errDialog(POP.NFC_KEY_NO_CMD.ordinal());
        break;
      case 15:
        MyDialog.cancel();
        context.errDialog(POP.NFC_KEY_ERR.ordinal());
        break;
      case 16:
        MyDialog.cancel();
        context.errDialog(POP.NFC_KEY_ERR.ordinal());
        break;
      case 17:
        MyDialog.cancel();
        context.errDialog(POP.NFC_KEY_INIT_OK.ordinal());
        break;

      default:
        break;
    }
    // Stored last, so the next call can tell whether its ordinal repeats this one.
    dialogShow = stat[0];
  }

  /**
   * Reads the last-memory blocks (12 bytes at 0x6c and 8 at 0x78) into a LastMemFormat and then
   * the current user's records for the device's PID. Records lie two blocks apart from offsetBlock
   * = start/4 + max*(user-1)*2: a start address of 256, max 60 and user 2 give 64 + 120 = 184, so
   * record 3 is read from (6 + 184) * 4 = 760.
   */
  public void readDatafromDevice(EPromInfoBLE EpromInfo,
      LastMemFormat lastMemInfo) {
    int start_adr = EpromInfo.getMem_start_adr() / 4;
    int offsetBlock = start_adr
        + EpromInfo.getMax_memory() * (EpromInfo.getCurUser() - 1) * 2;
    Log.d("Curry1761", "offsetBlock:" + offsetBlock);

    byte[] data = I2CCmd.Read(mServiceMessenger, 0x6c,
        12);
    byte[] data2 = I2CCmd.Read(mServiceMessenger, 0x78, 8);


    LastMemFormat lastMem2;
    lastMem2 = new LastMemFormat(data, data2, EpromInfo);
    Log.d("Curry1761", "getData:" + Helper.getHexStr(lastMem2.getData()));

    //---------KD 1761
    if(bleDevice.getName().equals("KD-1761"))
    {
      EpromInfo.setMax_memory(lastMem2.getData()[2]);
      lastMem2.setPointer(lastMem2.getData()[2]);
    }


    boolean isOK = true;
    switch (EpromInfo.getCurPID()) {


      case KD: {
        // -1 marks the display values as having no reading until a record supplies one.
        ProductRef.Systolic = -1;
        ProductRef.Diastolic = -1;
        ProductRef.Pulse = -1;

        Log.d("Curry1761", "getPointer:" + lastMem2.getPointer());
        Log.d("Curry1761", "getMax_memory:" + EpromInfo.getMax_memory());
        EpromInfo.getOperationMode();
        System.out.println("Stander mode " + lastMem2.getPointer() + "  " + EpromInfo.getMax_memory());

        kdSaveData = new ArrayList<KdFormat>();

        Log.d("Curry1761", "getOperationMode:" + EpromInfo.isLastMemoryMode());
        // Last-memory mode reads records 0 to pointer-1, each with up to three attempts; the first
        // record that stays invalid clears isOK and ends the read. A pointer larger than max
        // memory reads nothing.
        if (EpromInfo.isLastMemoryMode() == true) {
          Log.d(TAG, "readDatafromDevice: Last Memory");

          for (int i = 0; i < lastMem2.getPointer() && lastMem2.getPointer() <= EpromInfo.getMax_memory(); i++) {
            int reTry = 0;
            do {
              byte[] rec = I2CCmd.Read(mServiceMessenger, (i * 2 + offsetBlock) * 4, 8);// 每一介用戶資料占用兩介指針
              kdResult = new KdFormat(rec, true);
              reTry++;
            } while (!kdResult.isValided() && reTry < RETRY_COUNT);
            if (!kdResult.isValided() || reTry >= RETRY_COUNT) {
              isOK = false;
              break;
            }
            kdSaveData.add(kdResult);
          }

        } else {
          System.out.println("Multiple Memory");
          Log.d("Curry1761", "start");
          // Progress starts at "0/pointer"; one device name always shows "0/1" because only a
          // single record is kept for it.
          readMSg = "0/" + lastMem2.getPointer();
          if (bleDevice.getName().equals("KD-1761")) {
            readMSg = "0/1";
          }
          publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
              .ordinal()});
          // 0x0A is written to address 0x65 before the bulk read and 0x00 after it, bracketing the
          // record reads.
          byte[] pace = {(byte) 0x0A};
          I2CCmd.Write(mServiceMessenger, 0x65, pace);
          // The loop also stops as soon as isOK turns false, for example after an exception in a
          // read.
          for (int i = 0; i < lastMem2.getPointer() && lastMem2.getPointer() <= EpromInfo.getMax_memory() && isOK; i++) {
            int reTry = 0;
            boolean readFailed = false;
            // The while(true) serves as the retry loop: continue retries the same record, and
            // every other path leaves it after one record.
            while (true) {
              try {
                System.out.println("memory.getPointer4KD2070() " + lastMem2.getPointer4KD2070());
                if (reTry != 0)
                  SystemClock.sleep(250);
                // For one device name with a full pointer the records form a ring starting at
                // getPointer4KD2070: with max 30 and that start at 12, record 20 is read from slot
                // (12 + 20) % 30 = 2.
                if ((bleDevice.getName().equals("KD-2070")) && lastMem2.getPointer() == EpromInfo.getMax_memory()) {
                  byte[] rec = I2CCmd.Read(mServiceMessenger,
                      ((lastMem2.getPointer4KD2070() + i) % EpromInfo.getMax_memory() * 2 + offsetBlock) * 4, 8);// 每一介用戶資料占用兩介指針
                  kdResult = new KdFormat(rec, true);
                } else if ((bleDevice.getName().equals("KD-2161") || bleDevice.getName().equals("KI-2880")) && lastMem2.getLastMemory4BBT() != 0) {
                  byte[] rec = I2CCmd.Read(mServiceMessenger,
                      ((lastMem2.getCurrent4BBT() + i) % EpromInfo.getMax_memory() * 2 + offsetBlock) * 4, 8);// 每一介用戶資料占用兩介指針
                  kdResult = new KdFormat(rec, true);
                } else if (bleDevice.getName().equals("KD-2105")) {
                  byte[] rec = I2CCmd.Read(mServiceMessenger, (i * 2 + offsetBlock) * 4, 8);// 每一介用戶資料占用兩介指針
                  kdResult = new KdFormat(rec, bleDevice.getName());
                } else {
                  // The log call makes its own read, so this branch reads each record from the
                  // device twice.
                  Log.d("Curry1761", "KdFormat: " + Helper.getHexStr(I2CCmd.Read(mServiceMessenger, (i * 2 + offsetBlock) * 4, 8)));
                  byte[] rec = I2CCmd.Read(mServiceMessenger, (i * 2 + offsetBlock) * 4, 8);// 每一介用戶資料占用兩介指針
                  kdResult = new KdFormat(rec, true);
                }
                System.out.println("i = " + i + " " + kdResult.getDate().toString() + "  " + kdResult.isWithoutDate() + "  " + kdResult.getTemperature());
                reTry++;
                // Invalid records are retried while attempts remain; after three attempts the
                // failure path below is taken.
                if (!kdResult.isValided() && reTry < RETRY_COUNT) {
                  continue;
                }
                Log.d("Curry1761", "isValided: " + kdResult.isValided());
                Log.d("Curry1761", "retry: " + reTry);
                if (!kdResult.isValided() || reTry >= RETRY_COUNT) {
                  // KD-2070 keeps what was read so far
                  isOK = bleDevice.getName().equals("KD-2070");
                  readFailed = true;
                  break;
                }

                // For one device name, only the record at index max-1 is kept, and it also
                // switches the mode to ORAL.
                if (bleDevice.getName().equals("KD-1761")) {
                  if (i == EpromInfo.getMax_memory() - 1)
                  {
                    kdSaveData.add(kdResult);
                    readMSg= "1/1";
                    KdRef.SelectMode = KdRef.MODE.ORAL.ordinal();
                  }
                  Log.d("Curry1761", "i: " + i);
                  Log.d("Curry1761", "i: " + EpromInfo.getMax_memory());
                  Log.d("Curry1761", "KdRef.SelectMode: " + KdRef.SelectMode);
                }
                else {
                  kdSaveData.add(kdResult);
                  readMSg = i + 1 + "/" + lastMem2.getPointer();
                }
                publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
                    .ordinal()});
              }
              catch (Exception e){
                // An exception fails the whole read: nothing is saved or cleared.
                Log.d("Curry1761", "Exception: " + e);
                isOK = false;
              }
              break;
            }
            if (readFailed) {
              break;
            }
          }

          // Written after the loop has ended, even when reading failed.
          pace[0] = (byte) 0x00;
          I2CCmd.Write(mServiceMessenger, 0x65, pace);
        }

        // Records are saved only when the whole read succeeded; one device name converts each
        // record to KdFormatRFC first.
        for (int i = 0; i < kdSaveData.size() && isOK; i++) {
          if (bleDevice.getName().equals("KD-2105")) {
            Log.d(TAG, "new SaveResult: " + ( new SaveResult(context).Data(new KdFormatRFC(kdSaveData.get(i)))));
          }
          else {
            new SaveResult(context).Data(kdSaveData.get(i));
          }

        }

        if (isOK) {        //  if read finish
          Log.d("Curry1761", "size: " + kdSaveData.size());
          if (kdSaveData.size() > 0) {
            // substring(3) drops the first three characters of the device name, so a name ending
            // in 2880 selects KI and every other name selects KD.
            switch (ProductRef.deviceName.substring(3)) {
              case "2880":
                System.out.println("*************** KI");
                ProductRef.select_type = PID.KI.ordinal();

                break;
              default:
                ProductRef.select_type = PID.KD.ordinal();
                break;
            }

            ProductRef.prorcol_id = 0;

            // This break leaves the whole KD case, so for this device name the memory clear, unit
            // update, display values and voice are skipped after saving.
            if (bleDevice.getName().equals("KD-2105")){
              ProductRef.refashScreen = true;
              break;
            }
            publishProgress(new Byte[]{(byte) NFCV.GET_DATA.ordinal()});
            // The clear writes the user-cleared last-memory data back to address 0x6c.
            if (SharedPrefsUtil.getValue(context, "clear_mem" + EpromInfo.getCurPID().ordinal(), false)) {
              Log.i(TAG, "-- CLEAR MEM --");
              I2CCmd.Write(mServiceMessenger, 0x6c,
                  lastMem2.getclearUserData(EpromInfo.getCurUser()));
            }
          } else {
            publishProgress(new Byte[]{(byte) NFCV.NO_DATA
                .ordinal()});
          }
        }

        // 讀取資料失敗
        else {
          publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
        }

        if (kdSaveData.size() > 0 && isOK)
        {
          // For one device name the unit comes from bit 7 of byte 2 read at 0x44, clear meaning
          // true; otherwise it comes from the newest record. Either way it is stored under kdunit.
          if(bleDevice.getName().equals("KD-1761"))
          {
            byte[] data3 = I2CCmd.Read(mServiceMessenger, 0x44, 2);
            ProductRef.Scale=(data3[2]&0x80)==0 ;
            SharedPrefsUtil.putValue(context,"kdunit",ProductRef.Scale);
          }
          else{
            ProductRef.Scale = kdSaveData.get(kdSaveData.size() - 1).isUnitC();
            SharedPrefsUtil.putValue(context,"kdunit",ProductRef.Scale);
          }



          Log.d("Curry1761", "SelectMode: " + KdRef.SelectMode);
          // BASAL mode and data format 1 both set Systolic = round(temp * 10 / 18.0) and Diastolic
          // = temp + 3200, so a value of 3650 gives 2028 and 6850.
          switch (KdRef.MODE.values()[KdRef.SelectMode]) {
            case BASAL:
              ProductRef.Systolic = (int) Math
                  .round(kdSaveData.get(
                      kdSaveData.size() - 1).getTemperature() * (10) / 18.0);
              ProductRef.Diastolic = kdSaveData
                  .get(kdSaveData.size() - 1)
                  .getTemperature() + 32 * 100;
              break;
            default:
              switch (kdSaveData.get(
                  kdSaveData.size() - 1).getDataFormat()) {
                case 0:
                  switch (ProductRef.deviceName.substring(3)) {
                    case "2880":
                      // For the 2880 name the temperature passes through BigDecimalC: 3655 becomes
                      // 36.55, then 36.6, then about 366; the second value uses 3655 * 9 / 5 +
                      // 3200 = 9779, giving about 978.
                      ProductRef.Systolic = (int) BigDecimalC(Math.rint(
                              kdSaveData.get(
                                  kdSaveData.size() - 1).getTemperature()) / 100.0);
                      ProductRef.Diastolic = (int) BigDecimalC(Math.rint(kdSaveData
                              .get(kdSaveData.size() - 1)
                              .getTemperature() * 9 / 5 + 32 * 100) / 100.0);
                      System.out.println("***********  0" +  ProductRef.Systolic  + "  " + ProductRef.Diastolic);
                      break;

                    default:
                      // Other names show the value divided by 10 and its TempC2F2 conversion
                      // divided by 10.
                      ProductRef.Systolic = kdSaveData.get(
                          kdSaveData.size() - 1).getTemperature() / 10;
                      ProductRef.Diastolic = KiFunc
                          .TempC2F2(kdSaveData
                              .get(kdSaveData.size() - 1)
                              .getTemperature()) / 10;

                      break;
                  }

                  break;
                case 1:

                  ProductRef.Systolic = (int) Math
                      .round(kdSaveData.get(
                          kdSaveData.size() - 1).getTemperature() * (10) / 18.0);
                  ProductRef.Diastolic = kdSaveData
                      .get(kdSaveData.size() - 1)
                      .getTemperature() + 32 * 100;
                  System.out.println("***********  1" +  ProductRef.Systolic + "  " + ProductRef.Diastolic);
                  break;

              }
              break;
          }

          Log.d("****** ", String.format("Sys: %s, Dia: %s", ProductRef.Systolic, ProductRef.Diastolic));


          Log.d("Curry1761", "TempC: " + kdSaveData.get(kdSaveData.size()-1).getTemperature());
          Log.d("Curry1761", "TempF: " + KiFunc.TempC2F2(kdSaveData.get(kdSaveData.size()-1).getTemperature()));
          Log.d("Curry1761", "ProductRef.Systolic: " + ProductRef.Systolic);
          Log.d("Curry1761", "ProductRef.Diastolic: " + ProductRef.Diastolic);

          try {
            new SpeakVoice(context).send(mServiceMessenger,
                STATUS.VOICE_RESULT);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }



      }
      break;


      // KP records. Standard mode reads every record, writes the cleared last-memory data to 0x6c
      // first when clear_mem is set, and then saves; last-memory mode reads and saves only the
      // newest record.
      case KP: {
        ProductRef.Systolic = -1;
        ProductRef.Diastolic = -1;
        ProductRef.Pulse = -1;
        kpSaveData = new ArrayList<KpFromat>();
        ProductRef.select_type = PID.KP.ordinal();

        System.out.println("memory.getPointer() " + lastMem2.getPointer() + " " + EpromInfo.getMax_memory());


        if (EpromInfo.isLastMemoryMode() ==  false) { // standard
          System.out.println("Multiple Memory");
          readMSg = "0/" + lastMem2.getPointer();

          publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
              .ordinal()});

          // Each record gets three attempts; the first that stays invalid clears isOK and nothing
          // from this read is saved.
          for (int i = 0; i < lastMem2.getPointer() && lastMem2.getPointer() <= EpromInfo.getMax_memory(); i++) {
            int reTry = 0;
            do {
              byte[] rec = I2CCmd.Read(mServiceMessenger, (i * 2 + offsetBlock) * 4, 8);// every profile offset need 8 bytes
              kpResult = new KpFromat(rec, 2);
              reTry++;
            } while (!kpResult.isValided() && reTry < RETRY_COUNT);
            if (!kpResult.isValided() || reTry >= RETRY_COUNT) {
              isOK = false;
              break;
            }
            kpSaveData.add(kpResult);


            readMSg = (i + 1) + "/" + lastMem2.getPointer();
            publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
                .ordinal()});
          }

          if (isOK) {
            if (SharedPrefsUtil.getValue(context, "clear_mem" + EpromInfo.getCurPID().ordinal(), false)) {
              if (!EpromInfo.isLastMemoryMode()) {
                lastMem2.clearUserData(EpromInfo.getCurUser());
              }
              I2CCmd.Write(mServiceMessenger, 0x6c, lastMem2.getData());
            }
            for (int i = 0; i < kpSaveData.size() && isOK; i++) {
              new SaveResult(context).Data(kpSaveData.get(i));
            }
          }
        }
        else { // last mode
          System.out.println("Last Memory");
          // Reads only the record at pointer-1; if it stays invalid, the break leaves the whole KP
          // case and no progress is reported.
          if (lastMem2.getPointer() > 0) {
            int reTry = 0;
            do {
              byte[] rec = I2CCmd.Read(mServiceMessenger, ((lastMem2.getPointer() - 1) * 2 + offsetBlock) * 4, 8);
              kpResult = new KpFromat(rec, 2);
              reTry++;
            } while (!kpResult.isValided() && reTry < RETRY_COUNT);
            if (!kpResult.isValided() || reTry >= RETRY_COUNT)
              break;
            kpSaveData.add(kpResult);
            new SaveResult(context).Data(kpSaveData.get(0));
          }
        }


        ProductRef.select_type = EpromInfo.getCurPID().ordinal();

        // GET_DATA when records were read, NO_DATA_TO_MAIN when the read succeeded but found none,
        // RETRAY when it failed.
        if (isOK) {        //  if read finish
          if (kpSaveData.size() > 0) {
            publishProgress(new Byte[]{(byte) NFCV.GET_DATA.ordinal()});
          } else {
            publishProgress(new Byte[]{(byte) NFCV.NO_DATA_TO_MAIN.ordinal()});
          }
        }

        // 讀取資料失敗
        else {
          publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
        }

        // The newest record supplies the display values and the voice readout.
        if (kpSaveData.size() > 0 && isOK) {
          ProductRef.Systolic = kpSaveData
              .get(kpSaveData.size() - 1).getSystolic();
          ProductRef.Diastolic = kpSaveData.get(
              kpSaveData.size() - 1).getDiastolic();
          ProductRef.Pulse = kpSaveData.get(
              kpSaveData.size() - 1).getPulse();
          ProductRef.IPD = kpSaveData.get(kpSaveData.size() - 1)
              .isIPD();

          try {
            new SpeakVoice(context).send(mServiceMessenger,
                STATUS.VOICE_RESULT);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }

      }
      break;
      // KI records. The temperature unit comes from bit 7 of byte 2 at 0x44 before the bulk read,
      // and every record's date is checked before anything is saved.
      case KI: {
        System.out.println("Multiple Memory");
        if (lastMem2.getPointer() > 0) {
          readMSg = "0/" + lastMem2.getPointer();
          publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
              .ordinal()});
          byte[] pace = {(byte) 0x0A};
          byte[] data3 = I2CCmd.Read(mServiceMessenger, 0x44, 2);
          ProductRef.Scale=(data3[2]&0x80)==0 ;
          SharedPrefsUtil.putValue(context, "ki_unit",ProductRef.Scale);
          Log.d("KiData","KiData:"+Helper.getHexStr(data3));

          I2CCmd.Write(mServiceMessenger, 0x65, pace);

          // Saved only after every record was read, as one bad record stops the read.
          ArrayList<KiFormat> kiSaveData = new ArrayList<KiFormat>();
          for (int i = 0; i < lastMem2.getPointer() && lastMem2.getPointer() <= EpromInfo.getMax_memory(); i++) {
            byte[] rec = I2CCmd.Read(mServiceMessenger,
                (i * 2 + offsetBlock) * 4, 8);// every profile offset need 8 bytes
            Log.d("KiData","KiData:"+Helper.getHexStr(rec));
            //--- 檢察時間 ---
            boolean isBadDate=false;


            byte rec0=rec[1];
            byte rec1=rec[2];
            byte rec2=rec[3];
            byte rec3=rec[4];
            byte rec4=rec[5];
            byte rec5=rec[6];

            // Any 0xFF in bytes 1 to 6, a month outside 1 to 12, a day outside 1 to 31, an hour
            // outside 0 to 23 or a minute outside 0 to 60 marks the record as bad.
            if (rec0 == -1  || rec1 == -1
                || rec2 == -1 || rec3 == -1 || rec4 == -1
                || rec5 == -1) {
              isBadDate=true;
            }
            if (rec1 < 1 || rec1 > 12)
              isBadDate=true;
            if (rec2 < 1 || rec2 > 31)
              isBadDate=true;
            if (rec3 < 0 || rec3 > 23)
              isBadDate=true;
            if (rec4 < 0 || rec4 > 60)
              isBadDate=true;

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date dt1=new Date();

            Log.d("KiData","date1: "+format1.format(dt1));
            Date dates=new Date();
            // setYear counts from 1900, so year byte 24 becomes setYear(124); a record dated after
            // the phone clock is also bad.
            dates.setYear(rec[1]+100);
            dates.setMonth(rec[2]-1);
            dates.setDate(rec[3]);

            dates.setHours(rec[4]);
            dates.setMinutes(rec[5]);

            Log.d("KiData","date2: "+format1.format(dates));
            if(dt1.getTime()<dates.getTime()){
              isBadDate=true;
            }

            readMSg = (i + 1) + "/" + lastMem2.getPointer();
            publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
                .ordinal()});

            // One bad record reports MEMORY_ERROR and returns at once, so no record from this read
            // is saved and the 0x65 byte keeps the value written before the loop.
            if(isBadDate){
              publishProgress(new Byte[]{(byte) NFCV.MEMORY_ERROR
                  .ordinal()});
              return ;
            }

            // KiFormat is given bytes 1 to 8 of the reply; byte 0 is skipped.
            byte[] tptrec= new byte[8] ;
            System.arraycopy(rec, 1, tptrec,0, 8);
            KiFormat ki=new KiFormat(tptrec,true);
            kiSaveData.add(ki);
          }
          for (KiFormat ki : kiSaveData) {
            new SaveResult(context).Data(ki);
          }

          // Any exception while closing the dialog or sending the voice message is reported as
          // RETRAY.
          try {
            MyDialog.dialog.dismiss();

            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);

            ProductRef.screen_type = SCREEN_TYPE.HISTORY_TO_RESULT.ordinal();
            ProductRef.refashScreen = true;
          } catch (Exception e) {
            e.printStackTrace();
            Log.d("KiData","Exception: "+e);
            publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
          }
        } else {
          publishProgress(new Byte[]{(byte) NFCV.NO_DATA
              .ordinal()});
        }

      }
      break;

      default:
        break;
    }
  }

  /**
   * Fills the static InitFormat only when the device asks for initial data; sendCmd2Device then
   * sends it. KD also takes the left-hand preference keyed by the current select_type.
   */
  public void setInitData2Device(EPromInfoBLE EpromInfo) {
    boolean writeInitial = EpromInfo.isWriteInitial();
    if (writeInitial) {
      InitFormat.setDate(new Date());
      Log.d(TAG,"setInitData2Device");
      Log.d("function_transfer","setInitData2Device");
      Log.d("function_transfer", "getCurPID: " + EpromInfo.getCurPID());
      switch (EpromInfo.getCurPID()) {

        case KD:
          ProductRef.ALARM_ON_OFF_KD = SharedPrefsUtil.getValue(context,
              "alarm_status_kd", 0);
          InitFormat.setStatus(ProductRef.ALARM_ON_OFF_KD);
          Log.d(TAG, "ProductRef.ALARM_ON_OFF_KD "+ProductRef.ALARM_ON_OFF_KD);
          InitFormat.setFeverAlarm((SharedPrefsUtil.getValue(context,
              "faver_alarm_f" + KdRef.SelectMode, 995) - 320) * 10);
          InitFormat.setTempUnit(ProductRef.Scale);

          InitFormat.setCurent_user(EpromInfo.getCurUser());

          InitFormat.setLeft(SharedPrefsUtil.getValue(context,
              "left_hamd" + ProductRef.select_type, true));

          InitFormat.setAlarm(ProductRef.ALARM_HR, ProductRef.ALARM_MIN,
              (ProductRef.ALARM_ON_OFF_KD & 0x08) == 0x08);
          Log.d("InitFormat", "setInitData2Device777:" + Helper.getHexStr(InitFormat.getData()));


          break;

        case KP:

          InitFormat.setCurent_user(EpromInfo.getCurUser());
          InitFormat.setAlarm_1(ProductRef.ALARM1_HR, ProductRef.ALARM1_MIN);

          InitFormat.setAlarm_2(ProductRef.ALARM2_HR, ProductRef.ALARM2_MIN);

          InitFormat.setAlarm_3(ProductRef.ALARM3_HR, ProductRef.ALARM3_MIN);

          InitFormat.setAlarm_4(ProductRef.ALARM4_HR, ProductRef.ALARM4_MIN);

          InitFormat.setStatus(ProductRef.ALARM_ON_OFF);

          break;


        default:
          break;
      }
    }

  }

  /**
   * Command choice: with initial data, 0x88, or 0x99 (-0x67) when clearMem is true and the device
   * is in last-memory mode, the clear_mem preference is set, or the name matches one model;
   * without initial data, 0xAA in last-memory mode and 0x77 otherwise. type_mode 0 overrides all
   * of these with 0x66.
   */
  public void sendCmd2Device(EPromInfoBLE EpromInfo, boolean clearMem) {
    byte cmd;
    Log.d("InitFormat", "getData666:" + Helper.getHexStr(InitFormat.getData()));
    if (EpromInfo.isWriteInitial()) {
      cmd = -0x78;//0x88
      if (clearMem && (EpromInfo.isLastMemoryMode()
          || SharedPrefsUtil.getValue(context, "clear_mem" + EpromInfo.getCurPID().ordinal(), false) || ProductRef.deviceName.equals("KI-2880"))
          )
        cmd = -0x67;
    }
    else
    {
      if(EpromInfo.isLastMemoryMode()) cmd=(byte)0xaa;
      else cmd=0x77;

    }

    if (type_mode == 0) {
      cmd = (byte) 0x66;
    }

    // The Log line shows the signed decimal value (-120 for 0x88), while the printf line shows it
    // as hex.
    Log.d(TAG, "sendCmd2Device: command 0x" + cmd);
    System.out.printf("----command 0x%2x \n", cmd);
    InitFormat.setCmd(cmd);

    if (ProductRef.nfcCmdStatus == NFC_STATUS.BLE_SET_DEVICE.ordinal())
      publishProgress(new Byte[]{(byte) NFCV.BLE_WRITE.ordinal()});
    // One device name uses the four-argument Write with true; all others use the plain write to
    // 0x54.
    if (bleDevice.getName().equals("KD-2070")) {
      I2CCmd.Write(mServiceMessenger, 0x54,InitFormat.getData(), true);
    } else {
      I2CCmd.Write(mServiceMessenger, 0x54, InitFormat.getData());
    }

    // Success is reported whatever the write returned.
    publishProgress(new Byte[]{(byte) NFCV.BLE_SUCCESS.ordinal()});

    SystemClock.sleep(100);
  }

  /**
   * The memory is laid out in 500-block regions: KP from the start block, then KD, KI and KG 500
   * blocks apart. Only the region for curPID is read, up to its pointer when that pointer is at
   * most 250; unlike readDatafromDevice, records that stay invalid are skipped rather than ending
   * the read. The device field must be set.
   */
  public void readAllTypeDevice(LastMemFormat lastMemInfo, PID curPID) {
    int start_adr = device.getMem_start_adr() / 4;

    System.out.println("KP Multiple Mode " + lastMemInfo.getPointer4KP() + " " + start_adr);

    if (curPID == PID.KP) {

      readMSg = "0/" + lastMemInfo.getPointer();
      publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
          .ordinal()});
      ArrayList<KpFromat> saveData = new ArrayList<KpFromat>();
      for (int i = 0; i < lastMemInfo.getPointer4KP() && lastMemInfo.getPointer4KP() <= 250; i++) {
        int reTry = 0;
        do {
          // A start address of 400 gives start block 100, so KP record 2 is read from (100 + 4) *
          // 4 = 416.
          byte[] rec = I2CCmd.Read(mServiceMessenger, (start_adr + i * 2) * 4, 8);
          kpResult = new KpFromat(rec, 2);
          reTry++;
        } while (!kpResult.isValided() && reTry < RETRY_COUNT);
        if (kpResult.isValided() && reTry < RETRY_COUNT) {
          saveData.add(kpResult);
          readMSg = (i + 1) + "/" + lastMemInfo.getPointer();
          publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
              .ordinal()});
        }
      }
      //清除血壓資料
      if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KP.ordinal(), false)) {
        // When clear_mem is set the user data is cleared and written back to 0x6c before the
        // records are saved; KD, KI and KG clear with arguments 7, 8 and 9.
        lastMemInfo.clearUserData(1);
        I2CCmd.Write(mServiceMessenger, 0x6c,
            lastMemInfo.getData());

      }

      for (int i = 0; i < saveData.size(); i++) {
        new SaveResult(context).Data(saveData.get(i));
      }

      if (saveData.size() > 0) {
        publishProgress(new Byte[]{(byte) NFCV.GET_DATA.ordinal()});
      } else {
        publishProgress(new Byte[]{(byte) NFCV.NO_DATA_TO_MAIN.ordinal()});
      }

      //顯示語音與結果
      if (saveData.size() > 0) {

        ProductRef.Systolic = saveData.get(
            saveData.size() - 1).getSystolic();
        ProductRef.Diastolic = saveData
            .get(saveData.size() - 1)
            .getDiastolic();
        ProductRef.Pulse = saveData.get(
            saveData.size() - 1).getPulse();
        ProductRef.IPD = saveData.get(
            saveData.size() - 1).isIPD();

        try {
          new SpeakVoice(context).send(mServiceMessenger,
              STATUS.VOICE_RESULT);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }

    start_adr = start_adr + 500;
    System.out.println("KD Multiple Mode " + lastMemInfo.getPointer4KD() + " " + start_adr);

    // The KD progress text and its report go out even when curPID is not KD.
    readMSg = "0/" + lastMemInfo.getPointer4KD();
    ArrayList<KdFormat> saveData = new ArrayList<KdFormat>();
    publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
        .ordinal()});

    if (curPID == PID.KD) {

      for (int i = 0; i < lastMemInfo.getPointer4KD() && lastMemInfo.getPointer4KD() <= 250; i++) {
        int reTry = 0;
        do {
          byte[] rec = I2CCmd.Read(mServiceMessenger, (i * 2 + start_adr) * 4, 8);
          kdResult = new KdFormat(rec, true);
          reTry++;
        } while (!kdResult.isValided() && reTry < RETRY_COUNT);
        if (kdResult.isValided() && reTry < RETRY_COUNT) {
          saveData.add(kdResult);
          readMSg = (i + 1) + "/" + lastMemInfo.getPointer4KD();
          publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ
              .ordinal()});
        }
      }

      if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KD.ordinal(), false)) {
        lastMemInfo.clearUserData(7);
        I2CCmd.Write(mServiceMessenger, 0x6c,
            lastMemInfo.getData());
      }

      for (int i = 0; i < saveData.size(); i++) {
        new SaveResult(context).Data(saveData.get(i));
      }

      if (saveData.size() > 0) {
        publishProgress(new Byte[]{(byte) NFCV.GET_DATA.ordinal()});
      } else {
        // With no KD records the display values are set to -1 so no stale reading is shown.
        ProductRef.Systolic = -1;
        ProductRef.Diastolic = -1;
        publishProgress(new Byte[]{(byte) NFCV.NO_DATA_TO_MAIN.ordinal()});
      }

      //---------顯示語音與結果
      if (saveData.size() > 0) {

        ProductRef.Scale = saveData
            .get(saveData.size() - 1).isUnitC();
        SharedPrefsUtil.putValue(context,"kdunit",ProductRef.Scale);
        switch (KdRef.MODE.values()[KdRef.SelectMode]){
          case BASAL:
            ProductRef.Systolic = (int) Math.round(saveData
                .get(saveData.size() - 1).getTemperature()*(10) / 18.0);
            ProductRef.Diastolic = saveData
                .get(saveData.size() - 1)
                .getTemperature() + 32 * 100;
            break;

          default:
            ProductRef.Systolic = saveData
                .get(saveData.size() - 1).getTemperature() / 10;
            ProductRef.Diastolic = KiFunc.TempC2F2(saveData
                .get(saveData.size() - 1).getTemperature()) / 10;
            break;
        }

        try {
          new SpeakVoice(context).send(mServiceMessenger,
              STATUS.VOICE_RESULT);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }

    }
    start_adr = start_adr + 500;
    System.out.println("KI Multiple Mode " + lastMemInfo.getPointer4KI() + " " + start_adr);

    if (curPID == PID.KI) {
      ArrayList<KiFormat> saveDataI = new ArrayList<KiFormat>();
      for (int i = 0; i < lastMemInfo.getPointer4KI() && lastMemInfo.getPointer4KI() <= 250; i++) {
        // Each KI record uses the single-record reader with three attempts; a null result is
        // dropped.
        KiFormat kiFormat = readSingleKiDataFromKw3910((i * 2 + start_adr) * 4);
        if (kiFormat != null) saveDataI.add(kiFormat);
      }

      if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)) {
        lastMemInfo.clearUserData(8);
        I2CCmd.Write(mServiceMessenger, 0x6c,
            lastMemInfo.getData());
      }

      for (int i = 0; i < saveDataI.size(); i++) {
        new SaveResult(context).Data(saveDataI.get(i));
      }
    }

    start_adr = start_adr + 500;
    System.out.println("KG Multiple Mode " + lastMemInfo.getPointer4KG() + " " + start_adr);

    if (curPID == PID.KG) {
      ArrayList<KgFormat> saveDataB = new ArrayList<KgFormat>();
      for (int i = 0; i < lastMemInfo.getPointer4KG() && lastMemInfo.getPointer4KG() <= 250; i++) {
        int reTry = 0;
        do {
          byte[] rec = I2CCmd.Read(mServiceMessenger, (i * 2 + start_adr) * 4, 8);
          kgResult = new KgFormat(rec);
          reTry++;
        } while (!kgResult.isValided() && reTry < RETRY_COUNT);
        if (kgResult.isValided() && reTry < RETRY_COUNT) {
          saveDataB.add(kgResult);
        }
      }

      if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)) {
        lastMemInfo.clearUserData(9);
        I2CCmd.Write(mServiceMessenger, 0x6c,
            lastMemInfo.getData());
      }

      for (int i = 0; i < saveDataB.size(); i++) {
        new SaveResult(context).Data(saveDataB.get(i));
      }
    }
  }

  /**
   * Handles the version 2 card status read as bytes from readDDCDeviceInfo. Bit 0x80 of byte 1
   * means data is present and bits 0x10, 0x08, 0x04, 0x02 and 0x01 flag the profile and the KP,
   * KD, BMI and KG blocks. Each block read clears its bit and writes the status back to address
   * 128.
   */
  private void read_DDC_data_V2(int address, byte[] cardInfo_raw) throws RemoteException {
    Log.i(TAG, "Hospital 2 read_DDC_data_V2 " + address);
    //-- has data
    if ((0x80 & cardInfo_raw[1]) == 0x80 && ProductRef.stillReading) {  // test read;
      int add = address;
      //-----ROC
      if ((0x10 & cardInfo_raw[1]) == 0x10 && ProductRef.stillReading) {  // roc read
        System.out.println("Read ROC " + add);
        Kp7800FormatV2 data = readDdcProfileV2(BLE4STRealtimeTask1.hospitalDataV2,add);
        if(data == null) {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
          return;
        }
        else {
          BLE4STRealtimeTask1.hospitalDataV2 = data;
        }
        // The status is read again after the profile write-back so the flag checks below use the
        // device's current bits; on failure the method returns and readDDCDeviceInfo has already
        // stopped reading.
        cardInfo_raw = readDDCDeviceInfo();
        if (cardInfo_raw == null) {
          return;
        }
        //-- clear roc data flag
        cardInfo_raw[1] &= 0xef;
        I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
        publishProgress(new Byte[]{(byte) NFCV.READ_CARD_FINISH.ordinal()});

      }
      // On the result screen the user id and name come from the stored card profile.
      if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() && BLE4STRealtimeTask1.hospitalDataV2 != null) {
        ProductRef.userIdstr = BLE4STRealtimeTask1.hospitalDataV2.getNfcCode();
        FullName name = new FullName(BLE4STRealtimeTask1.hospitalDataV2.getFirstName(),BLE4STRealtimeTask1.hospitalDataV2.getLastName(),BLE4STRealtimeTask1.hospitalDataV2.getContryCode());
        ProductRef.userName = name.getmFullName();
      }
      //-----KP
      if ((0x08 & cardInfo_raw[1]) == 0x08 && ProductRef.stillReading) {  // KP test read;
        System.out.println("Read KP " + add);
        byte kp_raw[] = I2CCmd.Read(mServiceMessenger, (add + 17) * 4, 8);
        // A KP block counts only when its first byte is 0x02 and none of bytes 3 to 5 is 0xFF.
        if (kp_raw[0] == 0x02 && kp_raw.length >= 8 && (0xff & kp_raw[3]) != 0xff
            && (0xff & kp_raw[4]) != 0xff && (0xff & kp_raw[5]) != 0xff) {
          BLE4STRealtimeTask1.hospitalDataV2.setKpData(kp_raw, 8);
          ProductRef.Systolic = BLE4STRealtimeTask1.hospitalDataV2.getKp_sys();
          ProductRef.Diastolic = BLE4STRealtimeTask1.hospitalDataV2.getKp_dia();
          ProductRef.Pulse = BLE4STRealtimeTask1.hospitalDataV2.getKp_pulse();
          ProductRef.IPD = BLE4STRealtimeTask1.hospitalDataV2.getKp_ipd() == 1;
          //--clear KP flag
          cardInfo_raw[1] = (byte) (cardInfo_raw[1] & 0xf7);
          I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
          // Systolic and diastolic must lie in 21 to 299 and pulse in 41 to 199 before the voice
          // readout; anything outside reports TEST_OUT_OF_RANGE.
          if (BLE4STRealtimeTask1.hospitalDataV2.getKp_sys() > 20 && BLE4STRealtimeTask1.hospitalDataV2.getKp_sys() < 300 &&
              BLE4STRealtimeTask1.hospitalDataV2.getKp_dia() > 20 && BLE4STRealtimeTask1.hospitalDataV2.getKp_dia() < 300 &&
              BLE4STRealtimeTask1.hospitalDataV2.getKp_pulse() > 40 && BLE4STRealtimeTask1.hospitalDataV2.getKp_pulse() < 200 ) {
            new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KP.ordinal());
          } else {
            publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
          }

        } else {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
        }
      }

      //----KD
      if ((0x04 & cardInfo_raw[1]) == 0x04 && ProductRef.stillReading) {// KD test read
        System.out.println("Read KD");
        byte kd_raw[] = I2CCmd.Read(mServiceMessenger, (add + 18) * 4, 8);
        if (kd_raw[0] == 0x02 && kd_raw.length >= 8 && (0xff & kd_raw[6]) != 0xff) {
          BLE4STRealtimeTask1.hospitalDataV2.setKdData(kd_raw, 8);
          ProductRef.Temperature = BLE4STRealtimeTask1.hospitalDataV2.getKd_data();
          //--clear KD flag
          cardInfo_raw[1] = (byte) (cardInfo_raw[1] & 0xfb);
          I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
          // Temperature must lie in 323 to 432, weight in 1 to 1799 and KG data in 21 to 599
          // before their voice readouts.
          if (BLE4STRealtimeTask1.hospitalDataV2.getKd_data() > 322 && BLE4STRealtimeTask1.hospitalDataV2.getKd_data() < 433) {
            new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KD.ordinal());
          } else {
            publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
          }

        } else {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
        }
      }
      //---BMI
      if ((0x02 & cardInfo_raw[1]) == 0x02 && ProductRef.stillReading) {   // BMI test read
        System.out.println("Read BMI");
        byte ks_raw[] = I2CCmd.Read(mServiceMessenger, (add + 19) * 4, 8);
        if (ks_raw[0] == 0x02 && ks_raw.length >= 8 && (0xff & ks_raw[7]) != 0xff) {
          BLE4STRealtimeTask1.hospitalDataV2.setKsData(ks_raw, 8);
          ProductRef.Weight = BLE4STRealtimeTask1.hospitalDataV2.getKs_data();
          //--clear KS flag
          cardInfo_raw[1] = (byte) (cardInfo_raw[1] & 0xfd);
          I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
          if (BLE4STRealtimeTask1.hospitalDataV2.getKs_data() > 0 && BLE4STRealtimeTask1.hospitalDataV2.getKs_data() < 1800) {
            new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KB.ordinal());
          } else {
            publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
          }

        } else {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
        }
      }

      //---KG
      if ((0x01 & cardInfo_raw[1]) == 0x01 && ProductRef.stillReading) { //-- KG test read
        System.out.println("Read KG");
        byte ks_raw[] = I2CCmd.Read(mServiceMessenger, (add + 20) * 4, 8);
        if (ks_raw[0] == 0x02 && ks_raw.length >= 8 && (0xff & ks_raw[7]) != 0xff) {
          BLE4STRealtimeTask1.hospitalDataV2.setKgData(ks_raw, 8);
          ProductRef.Blood_data = BLE4STRealtimeTask1.hospitalDataV2.getKg_data();
          ProductRef.ACPC = BLE4STRealtimeTask1.hospitalDataV2.getKgACPC();
          //-- clear KG flag
          cardInfo_raw[1] = (byte) (cardInfo_raw[1] & 0xfe);
          I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
          if (BLE4STRealtimeTask1.hospitalDataV2.getKg_data() > 20 && BLE4STRealtimeTask1.hospitalDataV2.getKg_data() < 600) {
            new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KG.ordinal());
          } else {
            publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
          }

        } else {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
        }
      }
    }
  }


  /**
   * Reads a whole version 2 card: the profile first, then each block the profile marks as present,
   * from offsets 17 to 20. Any block that fails three attempts makes the method return null,
   * discarding everything read so far, while the display values already set stay in ProductRef.
   */
  private Kp7800FormatV2 read_DDC_data_BlockV2(int address) {
    Log.i(TAG, "Read DDC data block " + address);
    Kp7800FormatV2 data = BLE4STRealtimeTask1.this.readDdcProfileV2(new Kp7800FormatV2(),address);
    if(data == null) {
      return null;
    }
    ProductRef.userIdstr = data.getMemberId();
    ProductRef.userName = new FullName(data.getFirstName(), data.getLastName(), data.getContryCode()).getmFullName();
    //-----KP
    if (data.isHad_kp() &&ProductRef.stillReading) {
      byte rawData[];
      int retry = 0;
      do {
        if (retry == RETRY_COUNT) {
          Log.e(TAG, "Read DDC data block KP fail; retry count " + retry);
          return null;
        }
        if (retry > 0) {
          SystemClock.sleep(RETRY_TIME);
        }
        Log.i(TAG, "Read DDC data block KP; retry count " + retry);
        retry++;
        // Retries while the reply is null, does not start with 0x02, is short, or has 0xFF in all
        // three of bytes 3 to 5; a single 0xFF among them is accepted here, unlike in
        // read_DDC_data_V2.
        rawData = I2CCmd.Read(mServiceMessenger, (address + 17) * 4, 8);
      } while (rawData == null || rawData[0] != 0x02 || rawData.length < 8 ||
          (0xff & rawData[3]) == 0xff && (0xff & rawData[4]) == 0xff &&
              (0xff & rawData[5]) == 0xff);
      data.setKpData(rawData, 8);
      ProductRef.Systolic = data.getKp_sys();
      ProductRef.Diastolic = data.getKp_dia();
      ProductRef.Pulse = data.getKp_pulse();
      ProductRef.IPD = data.getKp_ipd() == 1;
    }

    //----KD
    if (data.isHad_kd() &&ProductRef.stillReading) {
      byte rawData[];
      int retry = 0;
      do {
        if (retry == RETRY_COUNT) {
          Log.e(TAG, "Read DDC data block KD fail; retry count " + retry);
          return null;
        }
        if (retry > 0) {
          SystemClock.sleep(RETRY_TIME);
        }
        Log.i(TAG, "Read DDC data block KD; retry count " + retry);
        retry++;
        rawData = I2CCmd.Read(mServiceMessenger, (address + 18) * 4, 8);
      } while (rawData == null || rawData[0] != 0x02 || rawData.length < 8 ||
          (0xff & rawData[6]) == 0xff);
      data.setKdData(rawData, 8);
      ProductRef.Temperature = data.getKd_data();
    }

    //---BMI
    if (data.isHad_ks() && ProductRef.stillReading)  {
      byte rawData[];
      int retry = 0;
      do {
        if (retry == RETRY_COUNT) {
          Log.e(TAG, "Read DDC data block BMI fail; retry count " + retry);
          return null;
        }
        if (retry > 0) {
          SystemClock.sleep(RETRY_TIME);
        }
        Log.i(TAG, "Read DDC data block BMI; retry count " + retry);
        retry++;
        rawData = I2CCmd.Read(mServiceMessenger, (address + 19) * 4, 8);
      } while (rawData == null || rawData[0] != 0x02 || rawData.length < 8 ||
          (0xff & rawData[7]) == 0xff);
      data.setKsData(rawData, 8);
      ProductRef.Weight = data.getKs_data();
    }

    //---KG
    if (data.isHad_kg() && ProductRef.stillReading)  {
      byte rawData[];
      int retry = 0;
      do {
        if (retry == RETRY_COUNT) {
          Log.e(TAG, "Read DDC data block KG fail; retry count " + retry);
          return null;
        }
        if (retry > 0) {
          SystemClock.sleep(RETRY_TIME);
        }
        Log.i(TAG, "Read DDC data block KG; retry count " + retry);
        retry++;
        rawData = I2CCmd.Read(mServiceMessenger, (address + 20) * 4, 8);
      } while (rawData == null || rawData[0] != 0x02 || rawData.length < 8 ||
          (0xff & rawData[7]) == 0xff);
      data.setKgData(rawData, 8);
      ProductRef.Blood_data = data.getKg_data();
      ProductRef.ACPC = data.getKgACPC();

    }
    return data;
  }

  /**
   * Version 1 counterpart of read_DDC_data_V2, with KP, KD, BMI and KG blocks at offsets 10 to 13;
   * READ_CARD_FINISH is published before the status is read again, whereas version 2 publishes it
   * after the write-back.
   */
  private void read_DDC_data(int address, byte[] cardInfo_raw) throws RemoteException {
    //-- has data
    if ((0x80 & cardInfo_raw[1]) == 0x80 && ProductRef.stillReading) {  // test read;
      int add = address;
      //-----ROC
      if ((0x10 & cardInfo_raw[1]) == 0x10 && ProductRef.stillReading) {  // roc read
        System.out.println("Read ROC " + add);
        Kp7800Format data = readDdcProfileV1(BLE4STRealtimeTask1.hospitalData, add);
        if(data == null) {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
          return;
        }
        else {
          BLE4STRealtimeTask1.hospitalData = data;
        }

        publishProgress(new Byte[]{(byte) NFCV.READ_CARD_FINISH.ordinal()});
        cardInfo_raw = readDDCDeviceInfo();
        if (cardInfo_raw == null) {
          return;
        }
        //-- clear roc data flag
        cardInfo_raw[1] &= 0xef;
        I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
      }
      if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() && BLE4STRealtimeTask1.hospitalData != null) {
        ProductRef.userIdstr = BLE4STRealtimeTask1.hospitalData.getRocId();
        ProductRef.userName = BLE4STRealtimeTask1.hospitalData.getName();
      }
      //-----KP
      if ((0x08 & cardInfo_raw[1]) == 0x08 && ProductRef.stillReading) {  // KP test read;
        System.out.println("Read KP " + add);
        byte kp_raw[] = I2CCmd.Read(mServiceMessenger, (add + 10) * 4, 8);
        if (kp_raw[0] == 0x02 && kp_raw.length >= 8 && (0xff & kp_raw[3]) != 0xff
            && (0xff & kp_raw[4]) != 0xff && (0xff & kp_raw[5]) != 0xff) {
          BLE4STRealtimeTask1.hospitalData.setKpData(kp_raw, 8);
          ProductRef.Systolic = BLE4STRealtimeTask1.hospitalData.getKp_sys();
          ProductRef.Diastolic = BLE4STRealtimeTask1.hospitalData.getKp_dia();
          ProductRef.Pulse = BLE4STRealtimeTask1.hospitalData.getKp_pulse();
          ProductRef.IPD = BLE4STRealtimeTask1.hospitalData.getKp_ipd() == 1;
          //--clear KP flag
          cardInfo_raw[1] = (byte) (cardInfo_raw[1] & 0xf7);
          I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
          if (BLE4STRealtimeTask1.hospitalData.getKp_sys() > 20 && BLE4STRealtimeTask1.hospitalData.getKp_sys() < 300 &&
              BLE4STRealtimeTask1.hospitalData.getKp_dia() > 20 && BLE4STRealtimeTask1.hospitalData.getKp_dia() < 300 &&
              BLE4STRealtimeTask1.hospitalData.getKp_pulse() > 40 && BLE4STRealtimeTask1.hospitalData.getKp_pulse() < 200 ) {
            new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KP.ordinal());
          } else {
            publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
          }

        } else {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
        }
      }

      //----KD
      if ((0x04 & cardInfo_raw[1]) == 0x04 && ProductRef.stillReading) {// KD test read
        System.out.println("Read KD");
        byte kd_raw[] = I2CCmd.Read(mServiceMessenger, (add + 11) * 4, 8);
        if (kd_raw[0] == 0x02 && kd_raw.length >= 8 && (0xff & kd_raw[6]) != 0xff) {
          BLE4STRealtimeTask1.hospitalData.setKdData(kd_raw, 8);
          ProductRef.Temperature = BLE4STRealtimeTask1.hospitalData.getKd_data();
          //--clear KD flag
          cardInfo_raw[1] = (byte) (cardInfo_raw[1] & 0xfb);
          I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
          if (BLE4STRealtimeTask1.hospitalData.getKd_data() > 322 && BLE4STRealtimeTask1.hospitalData.getKd_data() < 433) {
            new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KD.ordinal());
          } else {
            publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
          }

        } else {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
        }
      }
      //---BMI
      if ((0x02 & cardInfo_raw[1]) == 0x02 && ProductRef.stillReading) {   // BMI test read
        System.out.println("Read BMI");
        byte ks_raw[] = I2CCmd.Read(mServiceMessenger, (add + 12) * 4, 8);
        if (ks_raw[0] == 0x02 && ks_raw.length >= 8 && (0xff & ks_raw[7]) != 0xff) {
          BLE4STRealtimeTask1.hospitalData.setKsData(ks_raw, 8);
          ProductRef.Weight = BLE4STRealtimeTask1.hospitalData.getKs_data();
          //--clear KS flag
          cardInfo_raw[1] = (byte) (cardInfo_raw[1] & 0xfd);
          I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
          if (BLE4STRealtimeTask1.hospitalData.getKs_data() > 0 && BLE4STRealtimeTask1.hospitalData.getKs_data() < 1800) {
            new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KB.ordinal());
          } else {
            publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
          }

        } else {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
        }
      }

      //---KG
      if ((0x01 & cardInfo_raw[1]) == 0x01 && ProductRef.stillReading) { //-- KG test read
        System.out.println("Read KG");
        byte ks_raw[] = I2CCmd.Read(mServiceMessenger, (add + 13) * 4, 8);
        if (ks_raw[0] == 0x02 && ks_raw.length >= 8 && (0xff & ks_raw[7]) != 0xff) {
          BLE4STRealtimeTask1.hospitalData.setKgData(ks_raw, 8);
          ProductRef.Blood_data = BLE4STRealtimeTask1.hospitalData.getKg_data();
          ProductRef.ACPC = BLE4STRealtimeTask1.hospitalData.getKgACPC();
          //-- clear KG flag
          cardInfo_raw[1] = (byte) (cardInfo_raw[1] & 0xfe);
          I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw);
          if (BLE4STRealtimeTask1.hospitalData.getKg_data() > 20 && BLE4STRealtimeTask1.hospitalData.getKg_data() < 600) {
            new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KG.ordinal());
          } else {
            publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
          }

        } else {
          publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
        }
      }
    }
  }

  /**
   * Version 1 counterpart of read_DDC_data_BlockV2, using block offsets 10 to 13 and the roc id
   * and name of the version 1 profile.
   */
  private Kp7800Format read_DDC_data_Block(int address) {
    Log.i(TAG, "Read DDC data block " + address);
    Kp7800Format data = BLE4STRealtimeTask1.this.readDdcProfileV1(new Kp7800Format(),address);
    if(data == null) {
      return null;
    }
    ProductRef.userIdstr = data.getRocId();
    ProductRef.userName = data.getName();
    //-----KP
    if (data.isHad_kp() &&ProductRef.stillReading) {
      byte rawData[];
      int retry = 0;
      do {
        if (retry == RETRY_COUNT) {
          Log.e(TAG, "Read DDC data block KP fail; retry count " + retry);
          return null;
        }
        if (retry > 0) {
          SystemClock.sleep(RETRY_TIME);
        }
        Log.i(TAG, "Read DDC data block KP; retry count " + retry);
        retry++;
        rawData = I2CCmd.Read(mServiceMessenger, (address + 10) * 4, 8);
      } while (rawData == null || rawData[0] != 0x02 || rawData.length < 8 ||
          (0xff & rawData[3]) == 0xff && (0xff & rawData[4]) == 0xff &&
              (0xff & rawData[5]) == 0xff);
      data.setKpData(rawData, 8);
      ProductRef.Systolic = data.getKp_sys();
      ProductRef.Diastolic = data.getKp_dia();
      ProductRef.Pulse = data.getKp_pulse();
      ProductRef.IPD = data.getKp_ipd() == 1;
    }

    //----KD
    if (data.isHad_kd() &&ProductRef.stillReading) {
      byte rawData[];
      int retry = 0;
      do {
        if (retry == RETRY_COUNT) {
          Log.e(TAG, "Read DDC data block KD fail; retry count " + retry);
          return null;
        }
        if (retry > 0) {
          SystemClock.sleep(RETRY_TIME);
        }
        Log.i(TAG, "Read DDC data block KD; retry count " + retry);
        retry++;
        rawData = I2CCmd.Read(mServiceMessenger, (address + 11) * 4, 8);
      } while (rawData == null || rawData[0] != 0x02 || rawData.length < 8 ||
          (0xff & rawData[6]) == 0xff);
      data.setKdData(rawData, 8);
      ProductRef.Temperature = data.getKd_data();
    }

    //---BMI
    if (data.isHad_ks() && ProductRef.stillReading)  {
      byte rawData[];
      int retry = 0;
      do {
        if (retry == RETRY_COUNT) {
          Log.e(TAG, "Read DDC data block BMI fail; retry count " + retry);
          return null;
        }
        if (retry > 0) {
          SystemClock.sleep(RETRY_TIME);
        }
        Log.i(TAG, "Read DDC data block BMI; retry count " + retry);
        retry++;
        rawData = I2CCmd.Read(mServiceMessenger, (address + 12) * 4, 8);
      } while (rawData == null || rawData[0] != 0x02 || rawData.length < 8 ||
          (0xff & rawData[7]) == 0xff);
      data.setKsData(rawData, 8);
      ProductRef.Weight = data.getKs_data();
    }

    //---KG
    if (data.isHad_kg() && ProductRef.stillReading)  {
      byte rawData[];
      int retry = 0;
      do {
        if (retry == RETRY_COUNT) {
          Log.e(TAG, "Read DDC data block KG fail; retry count " + retry);
          return null;
        }
        if (retry > 0) {
          SystemClock.sleep(RETRY_TIME);
        }
        Log.i(TAG, "Read DDC data block KG; retry count " + retry);
        retry++;
        rawData = I2CCmd.Read(mServiceMessenger, (address + 13) * 4, 8);
      } while (rawData == null || rawData[0] != 0x02 || rawData.length < 8 ||
          (0xff & rawData[7]) == 0xff);
      data.setKgData(rawData, 8);
      ProductRef.Blood_data = data.getKg_data();
      ProductRef.ACPC = data.getKgACPC();

    }
    return data;
  }
  /**
   * Read DDC data block profile information.
   * @param data card data to fill; a new one is created when null
   * @param add_l block address of the profile
   * @return Read card information. <code>null</code> if reading fails.
   */
  private Kp7800Format readDdcProfileV1(Kp7800Format data, int add_l) {

    // Makes up to four attempts (retry 0 to RETRY_COUNT) at five reads: id, name, card, birthday
    // and measure date. Each reply must start with 0x02 and have a byte 1 other than 0xFF; when
    // the card id parses to null the method returns null at once without retrying.
    if(data == null) data = new Kp7800Format();
    byte roc_raw[] = null;
    byte name_raw[] = null;
    byte card_raw[] = null;
    byte day_raw[]  = null;
    byte pdate_raw[]  = null;
    int retry;
    for(retry=0; retry<=BLE4STRealtimeTask1.RETRY_COUNT  ; retry++ )
    {
      if (retry > 0) {
        SystemClock.sleep(BLE4STRealtimeTask1.RETRY_TIME);
      }
      Log.i(TAG, "Read DDC data block profile; retry count " + retry);
      roc_raw = I2CCmd.Read(mServiceMessenger, (add_l) * 4, 8); // ROC ID 1 Block
      name_raw = I2CCmd.Read(mServiceMessenger, (add_l + 5) * 4, 8); // NAME 2 Block
      card_raw = I2CCmd.Read(mServiceMessenger, (add_l + 2) * 4, 12); // CARD
      day_raw = I2CCmd.Read(mServiceMessenger, (add_l + 7) * 4, 8); // 生日
      pdate_raw = I2CCmd.Read(mServiceMessenger, (add_l + 9) * 4, 4); // 測量日期

      if (roc_raw == null || roc_raw[0] != 0x02 ||
          name_raw == null || name_raw[0] != 0x02 ||
          card_raw == null || card_raw[0] != 0x02 ||
          day_raw == null || day_raw[0] != 0x02 ||
          pdate_raw == null || pdate_raw[0] != 0x02 ||
          // unsupported display datas.
          (0xff &  roc_raw[1]) == 0xff ||
          (0xff &  name_raw[1]) == 0xff ||
          (0xff &  card_raw[1]) == 0xff ||
          (0xff &  day_raw[1]) == 0xff ||
          (0xff &  pdate_raw[1]) == 0xff) {
        continue;
      }
      else {
        // Clears bit 7 of the first id byte before parsing: 0x83 becomes 0x03.
        roc_raw[1] &= 0x7f;
        data.setRocId(roc_raw, 8);
        data.setCardId(card_raw, 12);
        if(data.getCardId() == null) return null;
        data.setName(name_raw, 8);
        data.setBirthday(day_raw, 8);
        data.setMeasureday(pdate_raw, 4);
        return data;
      }
    }
    Log.e(TAG, "Read DDC data block profile fail; retry count " + retry);
    return null;
  }
  private  Kp7800FormatV2 readDdcProfileV2(Kp7800FormatV2 data, int add_l) {

    // Same flow as the version 1 reader, except that the name comes from a 40-byte LongRead at
    // offset 5, birthday and measure date are four bytes each at offsets 15 and 16, and name byte
    // 2 is also checked for 0xFF.
    if(data == null) data = new Kp7800FormatV2();
    byte roc_raw[] = null;
    byte name_raw[] = null;
    byte card_raw[] = null;
    byte day_raw[]  = null;
    byte pdate_raw[]  = null;
    int retry;
    for(retry=0; retry<=BLE4STRealtimeTask1.RETRY_COUNT  ; retry++ )
    {
      if (retry > 0) {
        SystemClock.sleep(BLE4STRealtimeTask1.RETRY_TIME);
      }
      Log.i(TAG, "Read DDC data block profile; retry count " + retry);
      roc_raw = I2CCmd.Read(mServiceMessenger, (add_l) * 4, 8); // ROC ID 1 Block
      name_raw = I2CCmd.LongRead(mServiceMessenger, (add_l + 5) * 4, 40); // NAME 10 Block
      card_raw = I2CCmd.Read(mServiceMessenger, (add_l + 2) * 4, 12); // CARD
      day_raw = I2CCmd.Read(mServiceMessenger, (add_l + 15) * 4, 4); // 生日
      pdate_raw = I2CCmd.Read(mServiceMessenger, (add_l + 16) * 4, 4); // 測量日期

      if (roc_raw == null || roc_raw[0] != 0x02 ||
          name_raw == null || name_raw[0] != 0x02 ||
          card_raw == null || card_raw[0] != 0x02 ||
          day_raw == null || day_raw[0] != 0x02 ||
          pdate_raw == null || pdate_raw[0] != 0x02 ||
          // unsupported display datas.
          (0xff &  roc_raw[1]) == 0xff ||
          (0xff &  name_raw[1]) == 0xff ||
          (0xff &  name_raw[2]) == 0xff ||
          (0xff &  card_raw[1]) == 0xff ||
          (0xff &  day_raw[1]) == 0xff ||
          (0xff &  pdate_raw[1]) == 0xff) {
        // could not display data, try again.
        continue;
      }
      else {
        roc_raw[1] &= 0x7f;
        data.setMemberId(roc_raw, 8);
        data.setCardId(card_raw, 12);
        if(data.getCardId() == null) return null;
        data.setName(name_raw);
        data.setBirthday(day_raw);
        data.setMeasureday(pdate_raw);
        return data;
      }
    }
    Log.e(TAG, "Read DDC data block profile fail; retry count " + retry);
    return null;
  }

  /**
   * A version 1 card has a profile when its roc id is non-empty; the version 2 overload below
   * tests the card id instead.
   */
  private boolean dccHasProfile(Kp7800Format data) {
    if(data != null && data.getRocId() != null && !data.getRocId().isEmpty()) {
      return true;
    }
    else {
      return false;
    }
  }
  private boolean dccHasProfile(Kp7800FormatV2 data) {
    if(data != null && data.getCardId() != null && !data.getCardId().isEmpty()) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Data also needs at least one nonzero measurement among KP systolic, KD, KS and KG.
   */
  private boolean dccHasData(Kp7800Format data) {
    if(data != null && data.getRocId() != null && !data.getRocId().isEmpty() &&
        ( data.getKp_sys() != 0 || data.getKd_data() != 0 || data.getKs_data() != 0 || data.getKg_data() != 0)) {
      return true;
    }
    else {
      return false;
    }
  }
  private boolean dccHasData(Kp7800FormatV2 data) {
    if(data != null && data.getCardId() != null && !data.getCardId().isEmpty() &&
        ( data.getKp_sys() != 0 || data.getKd_data() != 0 || data.getKs_data() != 0 || data.getKg_data() != 0)) {
      return true;
    }
    else {
      return false;
    }
  }
  /**
   * Clears bit 7 of byte 2 in the caller's own array, then makes up to four writes to address 128
   * with no pause between them; after four failures the log reports a count of 5.
   */
  private boolean clearNewCardFlag(byte[] cardInfo_raw) {
    cardInfo_raw[2] &= 0x7f;
    int retry;
    for(retry=0; retry<=BLE4STRealtimeTask1.RETRY_COUNT  ; retry++ ) {
      if (I2CCmd.Write(mServiceMessenger, 128, cardInfo_raw)) {
        return true;
      }
    }
    Log.e(TAG, "清除新卡 flag fail; retry count " + (retry + 1));
    return false;
  }
  /**
   * Read DDC device status.
   * @return status bytes. <code>null</code> if reading fails.
   */
  private byte[] readDDCDeviceInfo() {
    // Makes up to four reads of four status bytes at address 128, 100 ms apart. After the fourth
    // failure it stops the session by clearing stillReading and returns null. It returns reply
    // bytes 1 to 4, so callers' index 1 is reply byte 2.
    int retry = 0;
    byte cardInfo_raw[];
    do {
      if (retry > BLE4STRealtimeTask1.RETRY_COUNT) {
        Log.e(TAG, "Disconnect because read status fail; retry count " + retry);
        ProductRef.stillReading = false;
        return null;
      }
      if (retry > 0) {
        Log.w(TAG, "Read status fail retry count " + retry);
        SystemClock.sleep(BLE4STRealtimeTask1.RETRY_TIME);
      }
      retry++;
      cardInfo_raw = I2CCmd.Read(mServiceMessenger, 128, 4);
    } while (cardInfo_raw == null || cardInfo_raw[0] != 0x02 || (0xff & cardInfo_raw[1]) == 0xff);
    byte[] cardInfo = new byte[4];
    System.arraycopy(cardInfo_raw, 1, cardInfo, 0, 4);
    return cardInfo;
  }

  /**
   * Same retry pattern for six bytes at address 108, returning reply bytes 1 to 6; a failure
   * returns null without stopping the session.
   */
  private byte[] readDDCPointer() {
    int retry = 0;
    byte pointer_raw[];
    do {
      if (retry > BLE4STRealtimeTask1.RETRY_COUNT) {
        Log.e(TAG, "Read offset fail; retry count " + retry);
        return null;
      }
      if (retry > 0) {
        SystemClock.sleep(BLE4STRealtimeTask1.RETRY_TIME);
      }
      retry++;
      pointer_raw = I2CCmd.Read(mServiceMessenger, 108, 6);
    } while (pointer_raw == null || pointer_raw[0] != 0x02);
    byte[] pointer = new byte[6];
    System.arraycopy(pointer_raw, 1, pointer, 0, 6);
    return pointer;
  }
  /**
   * Write i2c retry.
   * @param address i2c writing address
   * @param data  i2c writing data.
   * @return i2c write result.
   */
  private boolean writeRetry(int address, byte data) {
    int alignAddress = address - (address % 2);
    byte[] alignByte = I2CCmd.readNew(mServiceMessenger, alignAddress, 2);
    if (alignByte == null || alignByte.length != 2) {
      return false;
    } else {
      alignByte[address - alignAddress] = data;
      return writeRetry(alignAddress, alignByte);
    }
  }
  /**
   * Write i2c retry.
   * @param address i2c writing address
   * @param data  i2c writing data.
   * @return i2c write result.
   */
  private boolean writeRetry(int address, byte[] data) {
    for (int retry = 0; retry < BLE4STRealtimeTask1.RETRY_COUNT; retry++) {
      if (retry > 0) {
        Log.w(TAG, "writeRetry " + retry);
        SystemClock.sleep(BLE4STRealtimeTask1.RETRY_TIME);
      }
      if (I2CCmd.Write(mServiceMessenger, address, data)) {
        return true;
      }
    }
    return false;
  }
  /**
   * Clear DDC data display in screen.
   */
  private void clearDdcDisplayData() {
    ProductRef.Systolic = 0;
    ProductRef.Diastolic = 0;
    ProductRef.Pulse = 0;
    ProductRef.Temperature = 0;
    ProductRef.Weight = 0;
    ProductRef.Blood_data = 0;
    ProductRef.userName = "";
    ProductRef.userIdstr = "123";
    HospitalRef.setCardType(0);

    ProductRef.refashScreen = true;
  }
  /**
   * Command loop for KW-3910.
   */
  private void enterKw3910Circle(EPromInfoBLE EpromInfo){
    //-- Enter circle
    ProductRef.stillReading = true;
    ProductRef.nfcCmdStatus = NFC_STATUS.IDEL.ordinal();
    while (ProductRef.stillReading) {
      switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
        case BLE_READ_MEMORY:
          //-- Read old KW-3910 data
          Log.i(TAG, "# 開始從KW-3910讀取資料");
          publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
          Log.i(TAG, "開始讀取LastMemory");
          LastMemFormat lastMemInfo = BLE4STRealtimeTask1.this.readLastMemoryFromKw3910(EpromInfo);
          if (lastMemInfo == null) {
            Log.e(TAG, "讀取LastMemory失敗");
            // A failed last-memory read returns from the whole loop and leaves the status at
            // BLE_READ_MEMORY.
            return;
          }
          Log.i(TAG, "讀取LastMemory成功");
          // The read result is not checked, so the settings are written even when a record type
          // failed.
          BLE4STRealtimeTask1.this.readAllTypeDeviceFromKw3910(lastMemInfo);

          //-- Write new KW-3910 data
          publishProgress(new Byte[]{(byte) NFCV.BLE_WRITE.ordinal()});
          if (BLE4STRealtimeTask1.this.writeAllTypeDeviceFromKw3910()) {
            publishProgress(new Byte[]{(byte) NFCV.BLE_SUCCESS.ordinal()});
          } else {
            publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
          }
          ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
          break;

        case BLE_SET_DEVICE:
          //-- Write new KW-3910 data directly.
          publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});

          publishProgress(new Byte[]{(byte) NFCV.BLE_WRITE.ordinal()});
          if (BLE4STRealtimeTask1.this.writeAllTypeDeviceFromKw3910()) {
            publishProgress(new Byte[]{(byte) NFCV.BLE_SUCCESS.ordinal()});
          } else {
            publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
          }
          ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
          break;

        default:
          //other cmd;
          break;
      }
      SystemClock.sleep(100);
    }

  }
  /**
   * read last memory from KW-3910
   */
  private LastMemFormat readLastMemoryFromKw3910(EPromInfoBLE EpromInfo){
    byte[] dv_rec = null;
    byte[] tptPointer = null;
    for (int retry = 0; retry < RETRY_COUNT; retry++) {
      if (retry != 0) {
        Log.w(TAG, "讀取LastMemory; retry " + retry);
        SystemClock.sleep(RETRY_TIME);
      }
      dv_rec = I2CCmd.Read(mServiceMessenger, 0x6c, 12);
      tptPointer = I2CCmd.Read(mServiceMessenger, 0x78, 8);

      if (dv_rec[0] == 0x02 && tptPointer[0] == 0x02) {
        return new LastMemFormat(dv_rec,tptPointer,EpromInfo);
      }
    }
    return null;
  }
  /**
   * Write all type new device data for KW-3910.
   * @return Write success.
   */
  private boolean writeAllTypeDeviceFromKw3910(){
    boolean done = false;
    InitFormat.setDate(new Date());
    // Alarm 1~4.
    InitFormat.setAlarm_1(ProductRef.ALARM1_HR, ProductRef.ALARM1_MIN);
    InitFormat.setAlarm_2(ProductRef.ALARM2_HR, ProductRef.ALARM2_MIN);
    InitFormat.setAlarm_3(ProductRef.ALARM3_HR, ProductRef.ALARM3_MIN);
    InitFormat.setAlarm_4(ProductRef.ALARM4_HR, ProductRef.ALARM4_MIN);
    // Alarm on/off.
    InitFormat.setStatus(ProductRef.ALARM_ON_OFF);
    // Control content.
    InitFormat.setCmd((byte) 0x88);

    for (int retry = 0; retry < RETRY_COUNT && !done; retry++) {
      if (retry != 0) {
        Log.w(TAG, "寫入設定資料; retry " + retry);
        SystemClock.sleep(RETRY_TIME);
      }
      if (I2CCmd.Write(mServiceMessenger, 0x54, InitFormat.getData())) {
        done = true;
        Log.i(TAG, "寫入設定資料成功");
      }
    }
    return done;
  }
  /**
   * read all type device for KW-3910.
   * @param lastMemInfo LastMemFormat.
   * @return read success.
   */
  private boolean readAllTypeDeviceFromKw3910(LastMemFormat lastMemInfo) {
    //-- read KP data
    if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KP.toString())) {
      Log.i(TAG, "開始讀取血壓資料");
      if (!BLE4STRealtimeTask1.this.readKpTypeDeviceFromKw3910(lastMemInfo)) {
        Log.e(TAG, "讀取血壓資料失敗");
        return false;
      }
      Log.i(TAG, "讀取血壓資料成功");
    }
    //-- read kd data
    if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.BBT.toString()) ||
        KwRef.getSelectedProduct().contains(KwRef.PRODUCT.CBT.toString())) {
      Log.i(TAG, "開始讀取溫度資料");
      if (!BLE4STRealtimeTask1.this.readKdTypeDeviceFromKw3910(lastMemInfo)) {
        Log.i(TAG, "讀取溫度資料失敗");
        return false;
      }
      Log.i(TAG, "讀取溫度資料成功");
    }
    //-- read KI data
    if(KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KI.toString())){
      Log.i(TAG, "開始讀取非接觸式溫度計資料");
      if (!BLE4STRealtimeTask1.this.readKiTypeDeviceFromKw3910(lastMemInfo)) {
        Log.i(TAG, "讀取溫度資料失敗");
        return false;
      }
      Log.i(TAG, "讀取溫度資料成功");
    }

    //-- read KG data
    if(KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KG.toString())){
      Log.i(TAG, "開始讀取血糖資料");
      if (!BLE4STRealtimeTask1.this.readKgTypeDeviceFromKw3910(lastMemInfo)) {
        Log.i(TAG, "讀取血糖資料失敗");
        return false;
      }
      Log.i(TAG, "讀取血糖資料成功");
    }

     //--read KS data
    if(KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KB.toString())){
      Log.i(TAG, "開始讀取體重計資料");
      if (!BLE4STRealtimeTask1.this.readKsTypeDeviceFromKw3910(lastMemInfo)) {
        Log.i(TAG, "讀取體重計資料失敗");
        return false;
      }
      Log.i(TAG, "讀取體重計資料成功");
    }
    return true;
  }
  /**
   * read KP type device for KW-3910.
   * @param lastMemInfo LastMemFormat.
   * @return read and save success;
   */
  private boolean readKpTypeDeviceFromKw3910(LastMemFormat lastMemInfo){
    ArrayList<KpFromat> arrayListKpFormat = new ArrayList<>();
    int start_adr = 0xc0;
    boolean isSuccess = true;
    //-- setting
    for(int i = 0; i < 6 && isSuccess ;i++){
      Log.i(TAG, "開始讀取血壓資料User " + (i+1) +" 有 " + lastMemInfo.getPointer4KpUser(i) + " 筆");
      readMSg = "0/" + lastMemInfo.getPointer4KpUser(i);
      publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});
      int j=0;
      for( ; j < lastMemInfo.getPointer4KpUser(i) && isSuccess; j++){
        Log.i(TAG, "開始讀取血壓資料第  " + (j+1) + " 筆" );
        readMSg = (j + 1) + "/" + lastMemInfo.getPointer4KpUser(i);
        publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});

        KpFromat kpFromat = BLE4STRealtimeTask1.this.readSingleKpDataFromKw3910(start_adr + j*8);
        if(kpFromat == null) isSuccess = false;
        else arrayListKpFormat.add(kpFromat);
      }
      start_adr += 0x140;
    }
    //--save
    if (isSuccess) {
      for(KpFromat kpFromat : arrayListKpFormat){
        new SaveResult(context).Data(kpFromat);
      }
      //-- clear
      if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KP.ordinal(), true)) {
        Log.i(TAG, "清理血壓資料");
        int retry = 0;
        do {
          if (retry != 0) {
            Log.w(TAG, "清理血壓資料" + "; retry " + retry);
            SystemClock.sleep(RETRY_TIME);
          }
          if (I2CCmd.Write(mServiceMessenger, 0x6c, new byte[12])) {
            Log.i(TAG, "清理血壓資料" + "成功");
            break;
          }
        }while(++retry < RETRY_COUNT);
      }
      return isSuccess;
    }
    return isSuccess;
  }
  /**
   * Read single KP data.
   * @param i2c_add read data address.
   * @return read KP data. null if fail.
   */
  private KpFromat readSingleKpDataFromKw3910(int i2c_add){
    KpFromat kpFromat;
    for (int retry = 0; retry < RETRY_COUNT; retry++) {
      if (retry != 0) {
        SystemClock.sleep(RETRY_TIME);
      }
      kpFromat = new KpFromat(I2CCmd.Read(mServiceMessenger, i2c_add, 8), 2);
      if(kpFromat.isValided()) return kpFromat;
    }
    return null;
  }
  /**
   * read Kd type device for KW-3910.
   * @param lastMemInfo LastMemFormat.
   * @return read and save success;
   */
  private boolean readKdTypeDeviceFromKw3910(LastMemFormat lastMemInfo){
    ArrayList<KdFormat> arrayListKdFormat = new ArrayList<>();
    //-- setting
    boolean isSuccess = true;
    Log.i(TAG, "開始讀取溫度資料有 " + lastMemInfo.getPointer4KD() + " 筆");
    readMSg = "0/" + lastMemInfo.getPointer4KD();
    publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});

    int start_adr = 0x890;
    int j=0;
    for( ; j < lastMemInfo.getPointer4KD() && isSuccess; j++) {
      Log.i(TAG, "開始讀取溫度資料第  " + (j + 1) + " 筆");
      readMSg = (j + 1) + "/" + lastMemInfo.getPointer4KD();
      publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});

      KdFormat kdFormat = BLE4STRealtimeTask1.this.readSingleKdDataFromKw3910(start_adr + j*8);
      if(kdFormat == null) isSuccess = false;
      else arrayListKdFormat.add(kdFormat);
    }
    //--save
    if(isSuccess){
      for(KdFormat kdFormat : arrayListKdFormat){
        KdRef.MODE mode =KdRef.MODE.values()[kdFormat.getType()];
        KdRef.PRODUCT product =  KdRef.getProduct(mode);
        switch(product){
          case BBT:
            if(!KwRef.getSelectedProduct().contains(KwRef.PRODUCT.BBT.toString())) continue;
            break;
          case CBT:
            if(!KwRef.getSelectedProduct().contains(KwRef.PRODUCT.CBT.toString())) continue;
            break;
          default: break;
        }
        new SaveResult(context).Data(kdFormat);
      }
      //-- clear
      if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KD.ordinal(), true)) {
        lastMemInfo.setBuf(12, (byte) 0x00);
        lastMemInfo.setBuf(13, (byte) 0x00);
        byte[] buf = new byte[4];
        System.arraycopy(lastMemInfo.getBuf(), 12, buf, 0, 4);
        Log.i(TAG, "清理溫度資料 " + Helper.getHexStr(buf));

        int retry = 0;
        do {
          if (retry != 0) {
            Log.w(TAG, "清理溫度資料" + "; retry " + retry);
            SystemClock.sleep(RETRY_TIME);
          }
          if (I2CCmd.Write(mServiceMessenger, 0x78, buf)) {
            Log.i(TAG, "清理溫度資料" + "成功");
            break;
          }
        }while(++retry < RETRY_COUNT);
      }

    }
    return  isSuccess;
  }
  /**
   * Read single Kd data.
   * @param i2c_add read data address.
   * @return read Kd data. null if fail.
   */
  private KdFormat readSingleKdDataFromKw3910(int i2c_add){
    KdFormat kdFormat;
    for (int retry = 0; retry < RETRY_COUNT; retry++) {
      if (retry != 0) {
        SystemClock.sleep(RETRY_TIME);
      }
      kdFormat = new KdFormat(I2CCmd.Read(mServiceMessenger, i2c_add, 8), true);
      if(kdFormat.isValided()) return kdFormat;
    }
    return null;
  }
  /**
   * read Ki type device for KW-3910.
   * @param lastMemInfo LastMemFormat.
   * @return read and save success;
   */
  private boolean readKiTypeDeviceFromKw3910(LastMemFormat lastMemInfo){
    ArrayList<KiFormat> arrayListKiFormat = new ArrayList<>();

    Log.i(TAG, "開始讀取非接觸式溫度資料有 " + lastMemInfo.getPointer4KI() + " 筆");
    readMSg = "0/" + lastMemInfo.getPointer4KI();
    publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});

    //-- setting
    boolean isSuccess = true;
    int start_adr = 0x1060;
    int j=0;
    for( ; j < lastMemInfo.getPointer4KI() && isSuccess; j++){
      Log.i(TAG, "開始讀取非接觸式溫度資料第  " + (j+1) + " 筆" );
      readMSg = (j + 1) + "/" + lastMemInfo.getPointer4KI();
      publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});

      KiFormat kiFormat = BLE4STRealtimeTask1.this.readSingleKiDataFromKw3910(start_adr + j*8);
      if(kiFormat == null) isSuccess = false;
      else arrayListKiFormat.add(kiFormat);
    }
    //--save
    if(isSuccess){
      for(KiFormat kiFormat : arrayListKiFormat){
        new SaveResult(context).Data(kiFormat);
      }
      //-- clear
      if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KI.ordinal(), false)) {
        lastMemInfo.setBuf(14, (byte) 0x00);
        lastMemInfo.setBuf(15, (byte) 0x00);
        byte[] buf = new byte[4];
        System.arraycopy(lastMemInfo.getBuf(), 14, buf, 0, 4);
        Log.i(TAG, "清理非接觸式溫度資料 " + Helper.getHexStr(buf));

        int retry = 0;
        do {
          if (retry != 0) {
            Log.w(TAG, "清理非接觸式溫度資料" + "; retry " + retry);
            SystemClock.sleep(RETRY_TIME);
          }
          if (I2CCmd.Write(mServiceMessenger, 0x7a, buf)) {
            Log.i(TAG, "清理非接觸式溫度資料" + "成功");
            break;
          }
        }while(++retry < RETRY_COUNT);
      }
    }
    return  isSuccess;
  }
  /**
   * Read single Ki data.
   * @param i2c_add read data address.
   * @return read Ki data. null if fail.
   */
  private KiFormat readSingleKiDataFromKw3910(int i2c_add){
    KiFormat kiFormat;
    for (int retry = 0; retry < RETRY_COUNT; retry++) {
      if (retry != 0) {
        SystemClock.sleep(RETRY_TIME);
      }
      kiFormat = new KiFormat(I2CCmd.Read(mServiceMessenger, i2c_add, 8), 2);
      if(kiFormat.isValided()) return kiFormat;
    }
    return null;
  }
  /**
   * read Kg type device.
   * @param lastMemInfo
   * @return read and save success;
   */
  private boolean readKgTypeDeviceFromKw3910(LastMemFormat lastMemInfo){
    ArrayList<KgFormat> arrayListKgFormat = new ArrayList<>();

    Log.i(TAG, "開始讀取血糖資料有 " + lastMemInfo.getPointer4KG() + " 筆");
    readMSg = "0/" + lastMemInfo.getPointer4KG();
    publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});

    //-- setting
    boolean isSuccess = true;
    int start_adr = 0x1448;
    int j=0;
    for( ; j < lastMemInfo.getPointer4KG() && isSuccess; j++){
      Log.i(TAG, "開始讀取血糖資料第  " + (j + 1) + " 筆");
      readMSg = (j + 1) + "/" + lastMemInfo.getPointer4KG();
      publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});

      KgFormat kgFormat = BLE4STRealtimeTask1.this.readSingleKgDataFromKw3910(start_adr + j*8);
      if(kgFormat == null) isSuccess = false;
      else arrayListKgFormat.add(kgFormat);
    }
    //--save
    if(isSuccess){
      for(KgFormat kgFormat : arrayListKgFormat){
        new SaveResult(context).Data(kgFormat);
      }
      //-- clear
      if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KG.ordinal(), true)) {
        lastMemInfo.setBuf(16, (byte) 0x00);
        lastMemInfo.setBuf(17, (byte) 0x00);
        byte[] buf = new byte[4];
        System.arraycopy(lastMemInfo.getBuf(), 16, buf, 0, 4);
        Log.i(TAG, "清理血糖資料 " + Helper.getHexStr(buf));

        int retry = 0;
        do {
          if (retry != 0) {
            Log.w(TAG, "清理血糖資料" + "; retry " + retry);
            SystemClock.sleep(RETRY_TIME);
          }
          if (I2CCmd.Write(mServiceMessenger, 0x7c, buf)) {
            Log.i(TAG, "清理血糖資料" + "成功");
            break;
          }
        }while(++retry < RETRY_COUNT);
      }
    }
    return  isSuccess;
  }
  /**
   * Read single Kg data.
   * @param i2c_add read data address.
   * @return read Kg data. null if fail.
   */
  private KgFormat readSingleKgDataFromKw3910(int i2c_add){
    KgFormat kgFormat;
    for (int retry = 0; retry < RETRY_COUNT; retry++) {
      if (retry != 0) {
        SystemClock.sleep(RETRY_TIME);
      }
      kgFormat = new KgFormat(I2CCmd.Read(mServiceMessenger, i2c_add, 8), true);
      if(kgFormat.isValided()) return kgFormat;
    }
    return null;
  }
  /**
   * read Ks type device for KW-3910.
   * @param lastMemInfo
   * @return read and save success;
   */
  private boolean readKsTypeDeviceFromKw3910(LastMemFormat lastMemInfo){
    ArrayList<KsFormat> arrayListKsFormat = new ArrayList<>();

    Log.i(TAG, "開始讀取體重資料有 " + lastMemInfo.getPointer4KS() + " 筆");
    readMSg = "0/" + lastMemInfo.getPointer4KS();
    publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});

    //-- setting
    boolean isSuccess = true;
    int start_adr = 0x1808;
    int j=0;
    for( ; j < lastMemInfo.getPointer4KS() && isSuccess; j++){
      Log.i(TAG, "開始讀取體重資料第  " + (j + 1) +" 筆");
      readMSg = (j + 1) + "/" + lastMemInfo.getPointer4KS();
      publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});
      KsFormat ksFormat = BLE4STRealtimeTask1.this.readSingleKsDataFromKw3910(start_adr + j*8);
      if(ksFormat == null) isSuccess = false;
      else arrayListKsFormat.add(ksFormat);
    }
    //--save
    if(isSuccess){
      for(KsFormat ksFormat : arrayListKsFormat){
        new SaveResult(context).Data(ksFormat);
      }
      //-- clear
      if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KB.ordinal(), false)) {
        lastMemInfo.setBuf(18, (byte) 0x00);
        lastMemInfo.setBuf(19, (byte) 0x00);
        byte[] buf = new byte[4];
        System.arraycopy(lastMemInfo.getBuf(), 16, buf, 0, 4);
        Log.i(TAG, "清理體重資料 " + Helper.getHexStr(buf));

        int retry = 0;
        do {
          if (retry != 0) {
            Log.w(TAG, "清理體重資料" + "; retry " + retry);
            SystemClock.sleep(RETRY_TIME);
          }
          if (I2CCmd.Write(mServiceMessenger, 0x7c, buf)) {
            Log.i(TAG, "清理體重資料" + "成功");
            break;
          }
        }while(++retry < RETRY_COUNT);
      }
    }
    return  isSuccess;
  }
  /**
   * Read single Ks data.
   * @param i2c_add read data address.
   * @return read Ks data. null if fail.
   */
  private KsFormat readSingleKsDataFromKw3910(int i2c_add){
    KsFormat ksFormat;
    for (int retry = 0; retry < RETRY_COUNT; retry++) {
      if (retry != 0) {
        SystemClock.sleep(RETRY_TIME);
      }
      ksFormat = new KsFormat(I2CCmd.Read(mServiceMessenger, i2c_add, 8), 2);
      if(ksFormat.isValided()) return ksFormat;
    }
    return null;
  }

  /**
   * Read back the stored IRT readings.
   */
  private void irtForBleReadBack(){
    byte[] data = I2CCmd.Read(mServiceMessenger, 0x0b, 2);
    if(!setPointer4KI8186(data)) {
      return;
    }
    int retry;
    int start = this.start;
    ProductRef.Systolic = -1;
    ProductRef.Diastolic = -1;
    ProductRef.Pulse = -1;
    readMSg = "0/" + amount;
    publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});

    for (int i = 0; i < amount; i++) {
      retry = 0;
      do {
        if (start == 0) {
          start = 9;
        }
        byte[] rec = I2CCmd.Read(mServiceMessenger, start * 2 + 128,
            2);
        kdResult = new KdFormat(rec, 8186);
        retry++;
        start--;
      } while (!kdResult.isValided() && retry < RETRY_COUNT);
      // A slot that stays invalid after three attempts clears isReadMem and ends the walk; records
      // read before it are still saved.
      if (kdResult.isValided() && retry < RETRY_COUNT) {
        kdSaveData.add(kdResult);
        readMSg = (i + 1) + "/" + amount;
        publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});
      } else {
        isReadMem = false;
        break;
      }
    }

    for (int i = 0; i < kdSaveData.size(); i++) {
      new SaveResult(context).Data(kdSaveData.get(i));
    }
    // The newest record gives the display values only when the walk finished without a failure.
    if (kdSaveData.size() > 0 && isReadMem) {
      ProductRef.Systolic = kdSaveData
          .get(kdSaveData.size() - 1).getTemperature() / 10;
      ProductRef.Diastolic = KiFunc.TempC2F2(kdSaveData
          .get(kdSaveData.size() - 1).getTemperature()) / 10;
    }
    try {
      new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }
  /**
   * set all i2c data.
   * @param data I2c rec data
   * @return always true.
   */
  public boolean setPointer4KI8186(byte[] data) {
    // Drops reply byte 0. If bit 7 of the next byte is set, max is 10 and start is 9 minus its low
    // nibble: 0x83 gives start 6 and amount 10. Otherwise max is 0, start is 9 and amount is 9.
    // The reply must hold at least three bytes.
    byte[] dv_rec = new byte[data.length - 1];
    System.arraycopy(data, 1, dv_rec, 0, dv_rec.length);
    max = ((dv_rec[1] >> 7) & 0x1) * 10;
    start = 9;
    if (max == 10) {
      start = start - (dv_rec[1] & 0xf);
    }
    amount = max == 10 ? max : start;
    return true;
  }
  public double BigDecimalC(double d) {
    // Rounds half-up to one decimal, then scales by ten: 36.25 becomes 36.3, then about 363.
    return BigDecimal.valueOf(d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() * 10;
  }

  /**
   * Stamps the history id with the current time as yyyy-MM-dd HH:mm only when it has no value yet.
   */
  private void saveMatHistoryDay() {
    if (SharedPrefsUtil.MAT_HISTRY_ID.equals("")) {
      Date mT = new Date();
      SimpleDateFormat af = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      SharedPrefsUtil.MAT_HISTRY_ID = af.format(mT);
    }
  }
}
