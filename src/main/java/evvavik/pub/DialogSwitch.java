/*
 * Shows the app's popup dialogs. The caller picks one with a POP ordinal passed to info(). Each
 * case builds its dialog through static MyDialog helpers, then attaches OK/Cancel listeners that
 * write the user's choice into ProductRef, KiRef, KdRef or KpRef statics and into shared
 * preferences. Most listeners then set ProductRef.refashScreen or screen_type so the main screen
 * updates. saveTimeSetting, saveDateSetting and getWheelSetting read MyDialog's wheels after
 * confirmation, while birthdayOcl and NetworkConnect serve the profile and pairing dialogs.
 * MyDialog's widgets and this class's sharedPreferences are static, so a show helper must run
 * before its buttons are wired, and info must run before any listener or save helper reads them.
 */
package evvavik.pub;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.evvavik.dev.R;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.regex.Pattern;

import evvavik.CMD_STATUS;
import evvavik.HTTP_CMD;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.cloud.BackupDownloadTask;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.cloud.ConnectServerN;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.OnWheelChangedListener;
import evvavik.com.wheel.WheelView;
import evvavik.dialog.DatepickerDialogFragment;
import evvavik.dialog.HeightPickerDialogFragment;
import evvavik.dialog.TriWheel;
import evvavik.hospital.DeleteDccTask;
import evvavik.kb.KbRef;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.kp.KpRef;
import evvavik.kp.MassageStr;
import evvavik.misc.DataEdit;
import evvavik.misc.EmailCheck;
import evvavik.misc.FeetInch;
import evvavik.misc.SendResult;
import evvavik.momisure.PushPair;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.MyServiceWithBle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.ui.delete.DeleteTask;
import evvavik.ui.history.KdHistory;
import evvavik.ui.history.KpHistory;
import evvavik.ui.history.PictureList;
import evvavik.ui.language.LangDownloadTask;
import evvavik.ui.language.Language_Other;
import evvavik.ui.language.OtherLangItem;
import evvavik.ui.transfer.KdCbtTransfer;

/**
 * 所有的AlertDialog 都要放在這里
 */
public class DialogSwitch implements NFC_Interface {

    /**
     * Log tag used by info() to record each POP value it handles.
     */
    private static final String TAG = "DialogSwitch";
    /**
     * Text size passed to the plain message dialogs. The height dialog divides it by 3, so 80
     * becomes 26 in integer division.
     */
    private static     int      titleTxtSize  = 80;
    /**
     * The last type handed to info(). It is stored before the switch, so it is updated even for
     * types that show nothing, such as BLE_CON or KN9510_ALARM.
     */
    public static      int      curType;
    /**
     * Filled in by the caller before NO_DATA is shown. It is passed to the filter message, and its
     * value 0 is what lets the NO_DATA button switch between the filter screens.
     */
    public static      int      dataCount;
    /**
     * Shared scratch title for the error dialogs. Every error case overwrites it before use, so
     * nothing carries over between dialogs.
     */
    private static     String   errString;
    /**
     * Shared scratch message that goes with errString. MAT_ERR and RENEW_DIAPER also write to it.
     */
    private static     String   errInfoString;
    /**
     * The "data" preference file, reopened on every info() call. Listeners and saveTimeSetting's
     * DENTIST_TIME branch use it later, so they depend on info() having run at least once.
     */
    public static      SharedPreferences sharedPreferences;

    /**
     * Builds and shows the dialog for one POP ordinal and wires its buttons. Most results are
     * applied later, inside the click listeners, not during this call. Some listeners call info()
     * again to chain a follow-up dialog (USER_PROGRESS, UNPLUG, DEL_PROGRESS_BAR). Whatever the
     * type, the method ends by recording it in ProductRef.errMessage and errCode.
     */
    public static void info(final EvvaVikActivity activity, int type) {
        // POP.values()[type] is evaluated here first. An ordinal outside the enum therefore throws
        // ArrayIndexOutOfBoundsException before any dialog state is touched.
        Log.i(TAG, "Dialog.info " + POP.values()[type]);
        curType = type;
        // MyDialog is told which activity to build on before any show helper below runs.
        MyDialog.setContext(activity);
        // The preference file is refreshed on every call, so listeners created by this call and by
        // earlier calls all share the same instance.
        sharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);

        // Each case below must call a MyDialog show helper before touching btnOK or btnCancel,
        // because those static fields refer to whichever dialog was built last.
        switch (POP.values()[type]) {
            case LL_ERR:
            case UU_ERR:
            case P_ERR:
            case RR_ERR:
            case HI_ERR: {
                // Picks the resource pair (short title, longer explanation) for the five error
                // types that share one layout.
                switch (POP.values()[type]) {
                    case LL_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_LL);
                        errInfoString = activity.getResources().getString(R.string.LL_ERR);
                        break;
                    case UU_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_UU);
                        errInfoString = activity.getResources().getString(R.string.UU_ERR);
                        break;
                    case P_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_P);
                        errInfoString = activity.getResources().getString(R.string.P_ERR);
                        break;
                    case RR_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_RR);
                        errInfoString = activity.getResources().getString(R.string.RR_ERR);
                        break;
                    case HI_ERR:
                        errString = activity.getResources().getString(R.string.ERROR_HI);
                        errInfoString = activity.getResources().getString(R.string.HI_ERR);
                        break;
                }
                // All five errors share one Cancel behaviour: the screen goes back to MAIN before
                // the dialog closes.
                MyDialog.showErrMsgStrAlert(errString, errInfoString, titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case NAME_SETTING:
                // NameStr and EmailStr are reused as holders for the two edit fields, whatever
                // they contain. Here they carry the stored first and last name. A null from
                // getValue means nothing has been saved yet.
                MyDialog.NameStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_FIRST_NAME, null);
                MyDialog.EmailStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_LAST_NAME, null);
                MyDialog.showEditAlert(R.drawable.function_empty);
                MyDialog.nameEdit.setHint(activity.getResources().getString(R.string.FIRST_NAME));
                MyDialog.nameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.emailEdit.setHint(activity.getResources().getString(R.string.LAST_NAME));
                MyDialog.emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);
                // Filling a field only for non-null values leaves an empty field showing its hint.
                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                }
                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                }
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On OK, both fields are saved as typed, including empty strings, and then
                        // the screen is flagged for redraw.
                        MyDialog.NameStr = MyDialog.nameEdit.getText().toString();
                        MyDialog.EmailStr = MyDialog.emailEdit.getText().toString();
                        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_FIRST_NAME, MyDialog.NameStr);
                        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_LAST_NAME, MyDialog.EmailStr);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            // Only raises ProductRef.exitApp. Whatever watches that flag does the actual exit
            // after the dialog closes.
            case EXIT_APP:
                MyDialog.checkMsgAler(R.drawable.exit);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.exitApp = true;
                        MyDialog.cancel();
                    }
                });
                break;
            case DEVICE_MODEL:
                // Read-only dialog showing the model name. It only has a Cancel action.
                MyDialog.deviceModelAler(R.drawable.function_empty,
                        ProductRef.modelName_str);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            case DATE:
            case PURCHASE_DATE:
            // The three date types share one wheel dialog. They differ in the starting date and in
            // where OK stores the result.
            case FILTER_START_DATE: {
                int toset_year, toset_month, toset_day;
                // The dialog title is the app's date format string itself.
                String title = ProductRef.DATE_FORMAT;
                switch (POP.values()[type]) {
                    case FILTER_START_DATE: {
                        // The filter start date reopens at the previously chosen filter start.
                        // DATE and PURCHASE_DATE start at today.
                        toset_year = ProductRef.startCalendar.get(Calendar.YEAR);
                        toset_month = ProductRef.startCalendar.get(Calendar.MONTH);
                        toset_day = ProductRef.startCalendar.get(Calendar.DAY_OF_MONTH);
                        break;
                    }
                    default: {
                        Calendar ca = Calendar.getInstance();
                        toset_year = ca.get(Calendar.YEAR);
                        toset_month = ca.get(Calendar.MONTH);
                        toset_day = ca.get(Calendar.DAY_OF_MONTH);
                        break;
                    }
                }
                // The month is passed as a 0-based Calendar value; saveDateSetting later adds 1
                // when it needs a calendar month.
                MyDialog.dateAler(R.drawable.view_list_date, toset_year, toset_month, toset_day, title);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });

                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wheels are read after cancel(), so cancel must leave wheel1 to
                        // wheel3 readable for this handler.
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;

                        if (POP.DATE == POP.values()[type] ||
                                POP.FILTER_START_DATE == POP.values()[type]
                                ) {
                            saveDateSetting(POP.values()[type]);
                        } else {
                            // Builds an unpadded year-month-day string. For example, wheel items
                            // 5, 0 and 8 give curYear + "-1-9", because wheel1 starts five years
                            // before curYear and the month and day wheels are 0-based.
                            String purchaseDate = (MyDialog.wheel1.getCurrentItem() + MyDialog.curYear - 5) + "-"
                                    + (MyDialog.wheel2.getCurrentItem() + 1) + "-"
                                    + (MyDialog.wheel3.getCurrentItem() + 1);
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PURCHASE, purchaseDate);
                        }
                    }
                });


                break;
            }
            case TIME:
            case REMINDER:
            case REMINDER1:
            case REMINDER2:
            case REMINDER3:
            case REMINDER4:
            case FILTER_START_TIME: {
                // Hour and minute default to 0, and each type below overwrites them with its own
                // stored or current value.
                int mHour = 0;
                int mMinit = 0;
                // The clock icon is used for TIME and FILTER_START_TIME. The alarm icon replaces
                // it for the five reminder types.
                int iconId = R.drawable.view_list_clock;
                switch (POP.values()[type]) {
                    case TIME: {
                        Calendar ca = Calendar.getInstance();
                        // TIME opens at the device's current 24-hour clock.
                        mHour = ca.get(Calendar.HOUR_OF_DAY);
                        mMinit = ca.get(Calendar.MINUTE);
                        break;
                    }
                    case REMINDER:
                        mHour = ProductRef.ALARM_HR;
                        mMinit = ProductRef.ALARM_MIN;
                        iconId = R.drawable.view_list_alarm;
                        break;
                    case REMINDER1:
                        mHour = ProductRef.ALARM1_HR;
                        mMinit = ProductRef.ALARM1_MIN;
                        iconId = R.drawable.view_list_alarm;
                        break;
                    case REMINDER2:
                        mHour = ProductRef.ALARM2_HR;
                        mMinit = ProductRef.ALARM2_MIN;
                        iconId = R.drawable.view_list_alarm;
                        break;
                    case REMINDER3:
                        mHour = ProductRef.ALARM3_HR;
                        mMinit = ProductRef.ALARM3_MIN;
                        iconId = R.drawable.view_list_alarm;
                        break;
                    case REMINDER4:
                        mHour = ProductRef.ALARM4_HR;
                        mMinit = ProductRef.ALARM4_MIN;
                        iconId = R.drawable.view_list_alarm;
                        break;
                    case FILTER_START_TIME:
                        // The filter start time reopens at the hour and minute already in
                        // startCalendar.
                        mHour = ProductRef.startCalendar.get(Calendar.HOUR_OF_DAY);
                        mMinit = ProductRef.startCalendar.get(Calendar.MINUTE);
                        break;
                }
                // The null last argument leaves the dialog without an explicit title.
                MyDialog.timeAler(iconId, mHour, mMinit, null);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving runs before cancel(), so the wheels are still the live ones when
                        // saveTimeSetting reads them.
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case PROGRESS_BAR: {
                // isTransfer is raised before the dialog appears, and only this dialog's button
                // clears it.
                ProductRef.isTransfer = true;
                MyDialog.showProgressAlert(activity, R.drawable.transfer_in_1);

                // Back and outside taps cannot close the dialog, so the transfer flag can only be
                // dropped through the button.
                MyDialog.dialog.setCancelable(false);
                MyDialog.btnCancel.setText("=");
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer = false;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case PROGRESS_BAR1: {
                ProductRef.isTransfer = true;
                MyDialog.showProgressAlert(activity, R.drawable.transfer);

                MyDialog.dialog.setCancelable(false);
                MyDialog.btnCancel.setText("=");
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer = false;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case PROGRESS_BAR2: {
                // PROGRESS_BAR2 attaches no button handler, so isTransfer stays true until other
                // code clears it.
                ProductRef.isTransfer = true;
                MyDialog.showMATProgressAlert(activity, R.drawable.transfer, "Waiting...");
                break;
            }
            case PROGRESS_BAR_MAT: {
                // The MAT progress dialog leaves isTransfer untouched and only shows a waiting
                // text.
                MyDialog.showProgressAlert(activity);
                MyDialog.msgTxt.setText("Wait...");
                break;
            }
            case CHECK_EMAIL:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.EMAIL_COMFIRM), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // The screen change comes after cancel(), so the next redraw lands on the
                        // LANGUAGE screen.
                        ProductRef.screen_type = SCREEN_TYPE.LANGUAGE.ordinal();
                    }
                });
                break;
            case DOWNLOAD_TW:
                // Asks, with a fixed Chinese prompt, whether to download the voice pack.
                // MyDialog.checkDownload handles the answer.
                MyDialog.checkDownload("請問是否下載中文語音包？", activity);
                break;
            case DOWNLOAD_LANG: {
                // Confirming starts a language download. Which item is downloaded depends on the
                // screen that opened the dialog.
                MyDialog.checkMsgAler(R.drawable.dialog_download);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();

                        // On LANGUAGE the activity's current itemLanguage is downloaded. On
                        // OTHER_LANG the list selection is used, and nothing starts while no item
                        // is selected. Other screens do nothing.
                        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                            case LANGUAGE: {
                                // The task runs on the shared thread pool, so it does not queue
                                // behind other AsyncTasks.
                                new LangDownloadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OtherLangItem[]{activity.itemLanguage});
                                break;
                            }
                            case OTHER_LANG: {
                                if (Language_Other.seclect != null) {
                                    new LangDownloadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OtherLangItem[]{Language_Other.seclect});
                                }
                                break;
                            }
                        }
                    }
                });
                break;
            }
            case UPDATA_OK:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.UPDATA_OK), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            case DELETE:
                // One confirmation serves several delete flows. The current screen decides what is
                // removed and where the app goes afterwards.
                MyDialog.checkMsgAler(R.drawable.dialog_delete);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();

                        // The stored user id (0 if none is saved) is appended to every per-user
                        // result database name. For example, user 3 gives "result_data_db_3".
                        int userId = SharedPrefsUtil.getValue(activity, "userid", 0);
                        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                            case SHOW_PICTURE:
                            case HISTORY_TO_RESULT: {
                                Log.d("NFCA", "onClick: 11 ");
                                // The product is fixed to KS here, so only the KD/KS branch of the
                                // switch below is taken, whatever product is active.
                                PID select = PID.KS;
                                Log.d("NFCA", "onClick: 11 ==> " + select.ordinal());
                                switch (select) {
                                    case KP: {
                                        DBConnection dbConnection = new DBConnection(activity, "result_data_db_" + userId);
                                        SQLiteDatabase sqlDb = dbConnection.getReadableDatabase();
                                        // The row is chosen by ProductRef.RESULT_ID appended to
                                        // the where-clause. For example, 42 gives "id =42".
                                        sqlDb.delete("resultdata", "id =" + ProductRef.RESULT_ID, null);
                                        sqlDb.close();
                                        break;
                                    }
                                    case KI: {
                                        // KI results are split per measuring mode, so the database
                                        // name carries the mode name before the user id.
                                        DBConnection dbConnection = new DBConnection(activity, "ki_result_data_db_" + KiRef.MODE.values()[KiRef.SelectMode].toString() + userId);
                                        SQLiteDatabase sqlDb = dbConnection.getReadableDatabase();
                                        sqlDb.delete("resultdata", "id =" + ProductRef.RESULT_ID, null);
                                        sqlDb.close();
                                        break;
                                    }
                                    case KD:
                                    case KS: {
                                        // On the picture screen, the image's database entry is
                                        // removed first and then the file, and only if the file
                                        // exists. Any other screen deletes the result row instead.
                                        if(ProductRef.screen_type ==  SCREEN_TYPE.SHOW_PICTURE.ordinal())
                                        {
                                            String fileName = ProductRef.imagePath + "/" + PictureList.UsingImg;
                                            Log.d("UsingImg","delete:" + PictureList.UsingImg );
                                            DeleteTask.removeDBImgData(PictureList.UsingImg);
                                            File file = new File(fileName);
                                            if (file.exists())
                                                file.delete();
                                        }
                                        else {
                                            DBConnection dbConnection = new DBConnection(activity, KdRef.getDatabaseName() + userId);
                                            SQLiteDatabase sqlDb = dbConnection.getReadableDatabase();
                                            sqlDb.delete("resultdata", "id =" + ProductRef.RESULT_ID, null);
                                            sqlDb.close();
                                        }
                                        break;
                                    }
                                    case KE: {
                                        // KE results are split per mode the same way as KI, by
                                        // mode name plus user id.
                                        DBConnection dbConnection = new DBConnection(activity, "ke_result_data_db_" + KeRef.MODE.values()[KeRef.SelectMode].toString() + userId);
                                        SQLiteDatabase sqlDb = dbConnection.getReadableDatabase();
                                        sqlDb.delete("resultdata", "id =" + ProductRef.RESULT_ID, null);
                                        sqlDb.close();
                                        break;
                                    }
                                    case KB: {
                                        DBConnection dbConnection = new DBConnection(activity, "kb_result_data_db_" + userId);
                                        SQLiteDatabase sqlDb = dbConnection.getReadableDatabase();
                                        sqlDb.delete("resultdata", "id =" + ProductRef.RESULT_ID, null);
                                        sqlDb.close();
                                        break;
                                    }
                                    case KG: {
                                        DBConnection dbConnection = new DBConnection(activity, "kg_result_data_db_" + userId);
                                        SQLiteDatabase sqlDb = dbConnection.getReadableDatabase();
                                        sqlDb.delete("resultdata", "id =" + ProductRef.RESULT_ID, null);
                                        sqlDb.close();
                                        break;
                                    }
                                    case OUWATCH: {
                                        // OUWATCH uses the database name kept in ProductRef
                                        // instead of one built from the user id.
                                        DBConnection dbConnection = new DBConnection(activity, ProductRef.resultDbName);
                                        SQLiteDatabase sqlDb = dbConnection.getReadableDatabase();
                                        sqlDb.delete("resultdata", "id =" + ProductRef.RESULT_ID, null);
                                        sqlDb.close();
                                        break;
                                    }
                                }
                                // After a picture is deleted, the list stays open while pictures
                                // remain for that result date; otherwise the app returns to the
                                // result. A result-row delete always returns to HISTORY. The early
                                // returns end the click handler.
                                if(ProductRef.screen_type ==  SCREEN_TYPE.SHOW_PICTURE.ordinal()) {
                                    if (KdHistory.ishavePicture(ProductRef.resultDate)) {
                                        ProductRef.screen_type = SCREEN_TYPE.PICTURE_LIST.ordinal();
                                        return;
                                    }
                                    else {
                                        ProductRef.screen_type = SCREEN_TYPE.HISTORY_TO_RESULT.ordinal();
                                        return;
                                    }
                                }
                                else
                                {
                                    ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                    return;
                                }

                            }
                            case DELETE:
                                // stopDelete is reset first so that a cancel left over from an
                                // earlier bulk delete does not stop this one at once.
                                ProductRef.stopDelete = false;
                                // The progress dialog is shown before the task starts, so its
                                // Cancel button can set stopDelete while the task runs.
                                info(activity, POP.DEL_PROGRESS_BAR.ordinal());
                                new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{activity});
                                break;

                            case HISTORY:
                                // On HISTORY, a bulk delete only happens for the HOSPITAL product.
                                // Other products close the dialog without deleting.
                                if (PID.HOSPITAL.ordinal() == ProductRef.select_type) {
                                    ProductRef.stopDelete = false;
                                    info(activity, POP.DEL_PROGRESS_BAR.ordinal());
                                    new DeleteDccTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                break;
                        }
                    }
                });
                break;
            case SELECT_COUNTRY: {
                // Country picker with only a Cancel action. The selection itself is handled inside
                // MyDialog.
                MyDialog.countryAler(R.drawable.function_empty);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case SELECT_PRODUCT: {
                // The product wheel lists five icons. Index 0 to 4 stand for KP, KD, KI, KE and
                // KG, in that order.
                MyDialog.devUserIdAler(R.drawable.change_device, new int[]{R.drawable.main_kp, R.drawable.main_kd, R.drawable.main_ki, R.drawable.main_ki_8160, R.drawable.main_kg});
                // Opens the wheel at the current product. KP, and any product missing from this
                // switch, opens at index 0.
                int mSelectMode = 0;
                switch (PID.values()[ProductRef.select_type]) {
                    case KI:
                        mSelectMode = 2;
                        break;
                    case KD:
                        mSelectMode = 1;
                        break;
                    case KE:
                        mSelectMode = 3;
                        break;
                    case KG:
                        mSelectMode = 4;
                        break;
                }
                MyDialog.wheel1.setCurrentItem(mSelectMode);

                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // Each branch acts only when the chosen product differs from the current
                        // one. Picking the same product just closes the dialog without a redraw.
                        switch (MyDialog.wheel1.getCurrentItem()) {
                            case 0:
                                if (ProductRef.select_type != PID.KP.ordinal()) {
                                    ProductRef.select_type = PID.KP.ordinal();

                                    // For KP, RESULT falls back to HISTORY, and the setting and
                                    // measuring screens fall back to MAIN. Any other screen stays
                                    // as it is.
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case RESULT: {
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        }
                                        case SET_ACPC:
                                        case SET_CODE:
                                        case MEASURE: {
                                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    ProductRef.refashScreen = true;
                                }
                                break;
                            case 1:
                                if (ProductRef.select_type != PID.KD.ordinal()) {
                                    ProductRef.select_type = PID.KD.ordinal();

                                    // For KD, RESULT, MAIN and the setting and measuring screens
                                    // all go to HISTORY, and the WHO and bar trends become the
                                    // line trend.
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case RESULT: {
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        }
                                        case TREND_WHO:
                                        case TREND_BAR: {
                                            ProductRef.screen_type = SCREEN_TYPE.TREND_LINE.ordinal();
                                            break;
                                        }
                                        case SET_ACPC:
                                        case SET_CODE:
                                        case MEASURE:
                                        case MAIN: {
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    ProductRef.refashScreen = true;
                                }
                                break;
                            case 2:
                                if (ProductRef.select_type != PID.KI.ordinal()) {
                                    ProductRef.select_type = PID.KI.ordinal();

                                    // For KI, a MEASURE or MAIN screen is kept. Only RESULT, the
                                    // trend screens and the two setting screens are remapped.
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case RESULT: {
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        }
                                        case TREND_WHO:
                                        case TREND_BAR: {
                                            ProductRef.screen_type = SCREEN_TYPE.TREND_LINE.ordinal();
                                            break;
                                        }
                                        case SET_ACPC:
                                        case SET_CODE: {
                                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                            break;
                                        }
                                    }
                                    ProductRef.refashScreen = true;
                                }
                                break;
                            case 3:
                                if (ProductRef.select_type != PID.KE.ordinal()) {
                                    ProductRef.select_type = PID.KE.ordinal();

                                    // KE uses the same screen mapping as KD.
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case RESULT: {
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        }
                                        case TREND_WHO:
                                        case TREND_BAR: {
                                            ProductRef.screen_type = SCREEN_TYPE.TREND_LINE.ordinal();
                                            break;
                                        }
                                        case SET_ACPC:
                                        case SET_CODE:
                                        case MEASURE:
                                        case MAIN: {
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        }
                                    }
                                    ProductRef.refashScreen = true;
                                }
                                break;
                            case 4:
                                if (ProductRef.select_type != PID.KG.ordinal()) {
                                    ProductRef.select_type = PID.KG.ordinal();
                                    // For KG, the WHO trend becomes the bar trend instead of the
                                    // line trend, and MEASURE returns to MAIN.
                                    switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                        case RESULT: {
                                            ProductRef.screen_type = SCREEN_TYPE.HISTORY.ordinal();
                                            break;
                                        }
                                        case TREND_WHO: {
                                            ProductRef.screen_type = SCREEN_TYPE.TREND_BAR.ordinal();
                                            break;
                                        }
                                        case MEASURE: {
                                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                            break;
                                        }
                                    }
                                    ProductRef.refashScreen = true;
                                }
                                break;
                        }
                    }
                });
                break;
            }
            case SELECT_USER:
                // User picker with two entries. Its wheel index becomes KpRef.SelectMode on OK.
                MyDialog.devUserIdAler(R.drawable.view_list_kp, new int[]{R.drawable.title_user, R.drawable.view_list_user});
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // Switching users is only supported while a KP device is current. Any
                        // other device leads to the UNPLUG dialog instead.
                        if (ProductRef.curPID == PID.KP) {
                            KpRef.SelectMode = MyDialog.wheel1.getCurrentItem();
                            if (ProductRef.isNFC) {
                                // On NFC, the SET_USER_ID command is staged with the user index in
                                // byte 1. The new nfcCmdStatus tells the NFC loop to send it.
                                activity.CMD_LENTH = 0;
                                activity.NFC_CMD_BUFFER = NFC_Interface.SET_USER_ID;
                                KpRef.be_read_user = 0;
                                activity.NFC_CMD_BUFFER[1] = KpRef.be_read_user;
                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.SET_UID.ordinal();
                            } else {
                                MyDialog.cancel();
                                // Without NFC, bmpDataTatalData is set to 0xFF, which is 255.
                                KpRef.bmpDataTatalData = 0xFF;
                            }
                            // Both the NFC and non-NFC paths then show the user progress dialog
                            // through a nested info() call.
                            info(activity, POP.USER_PROGRESS.ordinal());
                        } else {
                            info(activity, POP.UNPLUG.ordinal());
                        }
                    }
                });
                break;
            case BLE_NOT_FOUND:
                // The true flag is passed to the alert helper. Closing the dialog leaves MEASURE
                // for MAIN and clears pre_cmd2Lock so new commands are accepted.
                MyDialog.showErrMsgAlert1(R.drawable.not_found, true);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        }
                        ProductRef.pre_cmd2Lock = 0;
                        MyDialog.cancel();
                    }
                });
                break;

            case BLE_NOT_SUPPORT:
                MyDialog.showErrMsgAlert1(R.drawable.not_compiable, true);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        }
                        ProductRef.pre_cmd2Lock = 0;
                        MyDialog.cancel();
                    }
                });
                break;
            case BLE_CON:
                // No dialog is shown. The lock is cleared and MAT automatic measuring starts
                // directly.
                ProductRef.pre_cmd2Lock = 0;
                EvvaVikActivity.MATAutomaticallyMeasuring();
                break;
            case LOW_BETTERY:
                MyDialog.showErrAlert(R.drawable.dialog_low_battery, true);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only KP is sent back to MAIN when the low-battery dialog is closed. The
                        // lowBettary flag is cleared for every product.
                        if (ProductRef.select_type == PID.KP.ordinal()) {
                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        }
                        ProductRef.lowBettary = false;
                        MyDialog.cancel();
                    }
                });
                break;
            case MAT_ERR: {

                Log.d("Firebase", "MAT_ERR");
                errString = "";
                // errInfoString only changes when ProductRef.NOTIFY is set. Otherwise it keeps
                // whatever text the previous dialog left.
                if (SharedPrefsUtil.NETWORK) {

                    if (ProductRef.NOTIFY) {
                        errInfoString = "Uploaded getResultSuccessfully";
                    }

                } else {

                    if (ProductRef.NOTIFY) {
                        errInfoString = "Uploaded fail";
                    }
                }

                // The alarm text is built by precedence. Temperature and movement alarms together
                // give two lines, with AFT_H_ON choosing high over low. A single temperature alarm
                // needs its high or low flag, and a movement alarm alone gives the movement line.
                String alarmMsg = "";
                if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.AFM_ON) {


                    if (SharedPrefsUtil.AFT_H_ON) {
                        alarmMsg = "Temperature is too high" + "\nMovement is too small.";
                    } else {
                        alarmMsg = "Temperature is too low" + "\nMovement is too small.";
                    }


                } else if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.AFT_H_ON) {
                    alarmMsg = "Temperature is too high";

                } else if (SharedPrefsUtil.AFT_ON && SharedPrefsUtil.AFT_L_ON) {
                    alarmMsg = "Temperature is too low";

                } else if (SharedPrefsUtil.AFM_ON) {
                    alarmMsg = "Movement is too small.";
                }

                // isDpAlarm is raised for every MAT_ERR, whether or not a message ends up
                // non-empty.
                EvvaVikActivity.isDpAlarm = true;

                // While BLE scanning, MATPreviousMsg is only updated for the diaper alarm. The
                // other messages are shown without being remembered.
                if (ProductRef.isBleScan) {

                    // The diaper alarm replaces any temperature or movement text built above.
                    if (SharedPrefsUtil.AFH_ON) {
                        alarmMsg = "You should renew the diaper.";
                        SharedPrefsUtil.MATPreviousMsg[0] = alarmMsg;
                        MyDialog.showErrMsgAlert(SharedPrefsUtil.DIALOG_MSG, alarmMsg, 1);
                    } else {

                        // The high-temperature text is used only when AFT_H_ON is set alone,
                        // without AFT_ON or AFT_L_ON. Either way the same dialog call follows.
                        if (SharedPrefsUtil.AFT_H_ON && !SharedPrefsUtil.AFT_L_ON && !SharedPrefsUtil.AFT_ON) {
                            alarmMsg = "Temperature is too high";
                            MyDialog.showErrMsgAlert(SharedPrefsUtil.DIALOG_MSG, alarmMsg, 1);
                        } else
                            MyDialog.showErrMsgAlert(SharedPrefsUtil.DIALOG_MSG, alarmMsg, 1);
                    }
                } else {


                    if (SharedPrefsUtil.AFH_ON) {
                        alarmMsg = "You should renew the diaper.";
                    }

                    // Outside BLE scanning, the final message, possibly empty, is always stored as
                    // the previous MAT message before it is shown.
                    SharedPrefsUtil.MATPreviousMsg[0] = alarmMsg;
                    MyDialog.showErrMsgAlert(SharedPrefsUtil.DIALOG_MSG, alarmMsg, 1);
                }

                break;
            }
            case CHECK_EVVAVIK:
                // The message text is made clickable for e-mail addresses. Closing it returns to
                // LANGUAGE and allows the server error message to be shown again.
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.CHECK_EVVAVIK), titleTxtSize);
                Pattern.compile(ProductRef.defaultEmail);
                Linkify.addLinks(MyDialog.msgTxt, Linkify.EMAIL_ADDRESSES);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        ProductRef.screen_type = SCREEN_TYPE.LANGUAGE.ordinal();
                        ProductRef.had_show_server_errmsg = false;
                    }
                });
                break;
            case INTERNET_ERR:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.CHECK_NET), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            case UPDATA_NO_BUTTON:
                // Same network message as INTERNET_ERR, but no button handler is attached, so
                // nothing here closes it.
                MyDialog.showErrMsgStrAlert2(" ", activity.getResources().getString(R.string.CHECK_NET), titleTxtSize);
                break;
            case SIM_CARD_ERR:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.SIM_ERR), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            case TURN_ON_DEVICE_LOCATION:
                // If any MyDialog is already showing, the location prompt is skipped rather than
                // stacked on top of it.
                if (MyDialog.dialog != null)
                    break;
                MyDialog.showDeviceLocationStrAlert();
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK opens the system location settings before closing the prompt.
                        Intent intent = new Intent().setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                        MyDialog.cancel();
                    }
                });
                break;
            case TURN_ON_NFC:
                // The lite build uses a single string resource. The full build takes the text from
                // a string array through MassageStr.
                if (ProductRef.isLiteVersion)
                    MyDialog.nfcStrAlert(activity.getResources().getString(R.string.TURN_ON_NFC), activity);
                else
                    MyDialog.nfcStrAlert(MassageStr.infoMsg(activity, R.array.TURN_ON_NFC), activity);
                break;
            case RESEND_EMAIL:
                // The SMS-style layout is reused. Its message and icon are replaced right after
                // with the resend prompt.
                MyDialog.showSMSMsgStrAlert(new SendResult().getSmsString());
                MyDialog.msgTxt.setText(activity.getResources().getString(R.string.RESEND_EMAIL));
                MyDialog.typeView.setImageResource(R.drawable.function_empty);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("http resent");
                        MyDialog.cancel();
                        // On OK, a resend request built from the registration XML goes out on the
                        // thread pool after the dialog closes.
                        new RegHttpTask(activity, HTTP_CMD.RESEND)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{GenerateXML.getXmlString("registration", "customer")});
                    }
                });
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            case CANT_BUY:
                MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.GOOGLE_ERR), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            case NO_DATA: {
                // The filter message shows how many records matched.
                MyDialog.showFilterMsgAlert(R.drawable.dialog_empty_data, dataCount);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing always resets EMAIL_SENT_IMG.
                        SharedPrefsUtil.EMAIL_SENT_IMG = 0;
                        // With zero matches, FILTER_HISTORY goes back to FILTER and FILTER moves
                        // to FILTER_HISTORY. Either way showFilterResult ends up false when the
                        // handler returns.
                        if (dataCount == 0) {
                            switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                case FILTER_HISTORY: {
                                    ProductRef.screen_type = SCREEN_TYPE.FILTER.ordinal();
                                    break;
                                }
                                case FILTER: {
                                    ProductRef.showFilterResult = true;
                                    ProductRef.screen_type = SCREEN_TYPE.FILTER_HISTORY.ordinal();
                                    break;
                                }
                            }
                        }
                        ProductRef.showFilterResult = false;
                        MyDialog.cancel();
                    }
                });
                // The dismiss listener also clears showFilterResult when the dialog closes by
                // other means than its button.
                MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        ProductRef.showFilterResult = false;
                    }
                });
                break;
            }
            case ENTER_SIX_PEN: {
                MyDialog.enterSixPen();
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pairing task starts before the dialog closes. Its background work
                        // reads MyDialog.editText, the value entered in this dialog.
                        new NetworkConnect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        MyDialog.cancel();
                    }


                });
                break;
            }
            case SEND_SMS:
                MyDialog.showSMSMsgStrAlert(new SendResult().getSmsString());
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For each stored address, the service first gets the target number and
                        // then the message text. A RemoteException is logged and the loop moves on
                        // to the next address.
                        for (int index = 0; index < ProductRef.smsAdress.size(); index++) {
                            try {
                                SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null,
                                        STATUS.SET_SMS.ordinal(), ProductRef.smsAdress.get(index)));
                                SurfaceDrawActivity.mServiceMessenger.send(Message.obtain(null,
                                        STATUS.SEND_SMS.ordinal(), new SendResult().getSmsString()));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Bit 0x04 of INFO is set and the record is rewritten. For example, INFO 1
                        // becomes 5.
                        ProductRef.INFO = ProductRef.INFO | 0x04;
                        new DataEdit(activity).changeTo(ProductRef.select_type, ProductRef.RESULT_ID, ProductRef.INFO);
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;

            case SEND_FILTER_BY_EMAIL: {
                // On confirmation, activity.sendResultByEmail(1) sends the filtered results by
                // e-mail.
                MyDialog.checkMsgAler(R.drawable.dialog_email);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        activity.sendResultByEmail(1);
                    }
                });
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            }

            case PRODUCT_SETTING: {
                // Here the two edit fields carry the stored model (shown but disabled) and the
                // serial number, which receives focus for typing.
                MyDialog.NameStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_PRODUCT_MODEL, null);
                MyDialog.EmailStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_PRODUCT_SN, null);
                MyDialog.showEditAlert(R.drawable.function_empty);
                MyDialog.nameEdit.setHint(activity.getResources().getString(R.string.DEVICE_MODEL));
                MyDialog.nameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.nameEdit.setEnabled(false);
                MyDialog.emailEdit.setHint(activity.getResources().getString(R.string.DEVICE_SN));
                MyDialog.emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.emailEdit.requestFocus();
                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);
                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                }
                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                }
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.NameStr = MyDialog.nameEdit.getText().toString();
                        MyDialog.EmailStr = MyDialog.emailEdit.getText().toString();

                        // The model is written back as shown. The serial is only saved when
                        // non-empty, so clearing the field keeps the old serial.
                        SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PRODUCT_MODEL, MyDialog.NameStr);
                        if (!MyDialog.EmailStr.equals(""))
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_PRODUCT_SN, MyDialog.EmailStr);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            }

            case EMAIL_AGE_SETTING: {
                // Here the fields carry the stored e-mail and birth year.
                MyDialog.NameStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_EMAIL, null);
                MyDialog.EmailStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.REG_BIRTH, null);
                MyDialog.showEditAlert(R.drawable.function_empty);
                MyDialog.nameEdit.setHint(activity.getResources().getString(R.string.EMAIL));
                MyDialog.nameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                Date date = new Date();
                // The hint shows the accepted range, from 1913 to the current year, matching
                // isYEARValid.
                MyDialog.emailEdit.setHint("1913~" + (date.getYear() + 1900));
                MyDialog.emailEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);
                // The birth year field is numeric and limited to 4 characters.
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(4);
                MyDialog.emailEdit.setFilters(filterArray);
                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                }
                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                }
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.NameStr = MyDialog.nameEdit.getText().toString();
                        MyDialog.EmailStr = MyDialog.emailEdit.getText().toString();
                        // The e-mail and the year are saved independently, so a valid one is kept
                        // even if the other is rejected.
                        EmailCheck emailCheck = new EmailCheck(MyDialog.NameStr);
                        if (emailCheck.isValid()) {
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_EMAIL, MyDialog.NameStr);
                        }
                        if (isYEARValid(MyDialog.EmailStr)) {
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.REG_BIRTH, MyDialog.EmailStr);
                        }
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                        // The registration query is sent only when both values pass. It carries
                        // each as a "key$value" element in GenerateXML.vData.
                        if (emailCheck.isValid() && isYEARValid(MyDialog.EmailStr)) {
                            GenerateXML.vData = new Vector<>();
                            GenerateXML.vData.addElement(SharedPrefsUtil.REG_EMAIL + "$" + MyDialog.NameStr);
                            GenerateXML.vData.addElement(SharedPrefsUtil.REG_BIRTH + "$" + MyDialog.EmailStr);
                            new RegHttpTask(activity, HTTP_CMD.QUERY).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{GenerateXML.getXmlString("registration", "customer")});
                        }
                    }
                });
                break;
            }
            case USER_PROGRESS:
                // SelectMode 0 uses the title_user icon; any other mode uses the list icon.
                if (KpRef.SelectMode == 0) {
                    MyDialog.showProgressAlert(activity, R.drawable.title_user);
                } else {
                    MyDialog.showProgressAlert(activity, R.drawable.view_list_user);
                }
                MyDialog.btnCancel.setEnabled(true);
                MyDialog.btnCancel.setText("=");
                // The percent text is hidden, so only the bar and the Cancel button remain
                // visible.
                MyDialog.percentText.setVisibility(View.INVISIBLE);

                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling asks the device loop to stop.
                        ProductRef.cmd_status = CMD_STATUS.SET_DEVICE_STOP;
                        MyDialog.cancel();
                    }
                });
                // START_REC_STARUS is set only after the dialog is wired, so the command flow
                // starts with a visible dialog whose Cancel button works.
                ProductRef.cmd_status = CMD_STATUS.START_REC_STARUS;
                break;
            case EMERGENCY_STOP:
                // The measurement is stopped and the cached patient fields are cleared before the
                // alert appears. Closing the alert sets the command state to CHECK_LINK and
                // returns to MAIN.
                ProductRef.cmd_status = CMD_STATUS.STOP_BPM;
                ProductRef.NHIStr = null;
                ProductRef.SexStr = null;
                ProductRef.BirthStr = null;
                MyDialog.showErrAlert(R.drawable.dialog_stop, false);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        ProductRef.cmd_status = CMD_STATUS.CHECK_LINK;
                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                    }
                });
                break;
            case MEM_READ:
                if (KpRef.SelectMode == 0) {
                    MyDialog.showDataProgressAlert(R.drawable.title_user);
                } else {
                    MyDialog.showDataProgressAlert(R.drawable.view_list_user);
                }

                // Shows the user being read, taken from beReadID at be_read_user, out of max_user.
                MyDialog.setUser(KpRef.max_user, KpRef.beReadID[KpRef.be_read_user]);
                // The bar's maximum is the total record count. updateProgress then moves the bar
                // as records arrive.
                MyDialog.percentBar.setMax(KpRef.maxDataSize);
                // errMessage is set true at the end of every info() call. If it is already set
                // when MEM_READ opens, progress is restored with updateProgress, and any exception
                // from that is swallowed. Otherwise the dialog starts at "0/max".
                if (ProductRef.errMessage) {
                    KpHistory.isResume = true;
                    try {
                        updateProgress();
                    } catch (Exception e) {

                    }

                } else {
                    KpHistory.isResume = false;
                    MyDialog.percentText.setText("0" + "/" + KpRef.maxDataSize);
                    MyDialog.percentBar.setProgress(0);
                }
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping lets the memory read continue to the next step instead of
                        // stopping the device.
                        ProductRef.cmd_status = CMD_STATUS.READ_MEM_SKIP;
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            case RENEW_DIAPER: {
                errString = "";
                errInfoString = "Please tap start button when you renew the diaper.";
                // No button handler is attached, and the dialog can't be closed by an outside tap
                // or the back key. Nothing in this class closes it.
                MyDialog.renewDiaper(errInfoString, titleTxtSize);
                MyDialog.dialog.setCanceledOnTouchOutside(false);
                MyDialog.dialog.setCancelable(false);
                break;
            }
            case KIDENY_RID: {

                MyDialog.kideny_RID(R.drawable.title_user);
                MyDialog.editText.setTextSize(ProductRef.listTeatSize);
                MyDialog.editText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                // The edit text is prefilled with the stored KIDENY_RID.
                if (MyDialog.editText.getText() != null) {
                    MyDialog.editText.setText(SharedPrefsUtil.KIDENY_RID);
                }
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On OK the value is kept both in the static field and in the "data" file
                        // under "KIDENY_RID".
                        SharedPrefsUtil.KIDENY_RID = MyDialog.editText.getText().toString();
                        sharedPreferences.edit().putString("KIDENY_RID", SharedPrefsUtil.KIDENY_RID).apply();
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case DOWN_PROGRESS_BAR: {
                // Same pattern as PROGRESS_BAR: isTransfer is raised, the dialog can't be
                // cancelled by the system, and only the button clears the flag.
                ProductRef.isTransfer = true;
                MyDialog.showProgressAlert(activity, R.drawable.language);
                MyDialog.dialog.setCancelable(false);
                MyDialog.btnCancel.setText("=");
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.isTransfer = false;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case DEL_PROGRESS_BAR: {
                // The delete task checks stopDelete. The button sets it to request a stop, and the
                // dialog can't be cancelled any other way.
                MyDialog.showProgressAlert(activity, R.drawable.delete);
                MyDialog.btnCancel.setText("=");

                MyDialog.dialog.setCancelable(false);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.stopDelete = true;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case UNPLUG: {
                // The unplug notice only applies while BLE scanning. Otherwise the case shows
                // nothing.
                if (ProductRef.isBleScan) {

                    // Any open dialog is closed and curPID is cleared before the error alert is
                    // built.
                    MyDialog.cancel();
                    ProductRef.curPID = PID.NULL;

                    // The connected device's name picks which variant of the error alert is used.
                    if (ProductRef.bleDevice.getName().equals("KD-3160") || ProductRef.bleDevice.getName().equals("KD-31601")) {
                        MyDialog.showErrAlert(false);
                    } else {
                        MyDialog.showErrAlert(true);
                    }

                    // The Cancel button is hidden and outside taps are ignored, so only the
                    // delayed check below closes or replaces this alert.
                    MyDialog.btnCancel.setVisibility(View.GONE);
                    MyDialog.dialog.setCanceledOnTouchOutside(false);//設定螢幕外無法解散
                    // The Handler is bound to the calling thread's looper, and the check runs
                    // 30000 ms (30 seconds) later.
                    final Handler delay = new Handler();
                    delay.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // If Bluetooth was turned off during the wait, the alert is just
                            // closed. If it is still on and no link came back, reconnection is
                            // marked failed and the activity is notified.
                            if (!MyServiceWithBle.mBluetoothAdapter.isEnabled()) {
                                MyDialog.cancel();
                            } else {
                                if (!ProductRef.bleConnected) {

                                    // The failure flag, the notify call and the link-fail dialog
                                    // are run through runOnUiThread. The link-fail dialog is only
                                    // shown when scanning has stopped.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SharedPrefsUtil.BLE_RECONNECTING_FAILED = true;
                                            Log.d("MAT_DEBU", "EvvaVikActivity.activity.Notify(1)");
                                            EvvaVikActivity.activity.Notify();
                                            if (!ProductRef.isBleScan)
                                                MyDialog.showErrMsgAlert(R.drawable.dialog_link_fail, "", 2);
                                        }
                                    });
                                }
                            }
                        }
                    }, 30000);
                }

                break;
            }
            case SET_HIGHT_VALUE: {
                // Uses its own TriWheel dialog instead of MyDialog, so MyDialog's buttons and
                // wheels are untouched.
                final TriWheel hightDialog = new TriWheel(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ProductRef.titleImg[0], ProductRef.titleImg[1]);
                TriWheel.getImgMsg().setLayoutParams(layoutParams);
                TriWheel.getImgMsg().setImageResource(R.drawable.view_height);
                // The three wheels are hundreds (0 to 2), tens (0 to 9) and units (0 to 9) of
                // centimetres, so at most 299 can be picked.
                TriWheel.getWheel1().setViewAdapter(new NumericWheelAdapter(activity, 0, 2));
                TriWheel.getWheel2().setViewAdapter(new NumericWheelAdapter(activity, 0, 9));
                TriWheel.getWheel3().setViewAdapter(new NumericWheelAdapter(activity, 0, 9));
                TriWheel.getWheel3().setLabel("cm");
                // The stored height is split into the three digits. For example, 175 sets the
                // wheels to 1, 7 and 5.
                TriWheel.getWheel1().setCurrentItem(TriWheel.getWheelData() / 100);
                TriWheel.getWheel2().setCurrentItem(TriWheel.getWheelData() % 100 / 10);
                TriWheel.getWheel3().setCurrentItem(TriWheel.getWheelData() % 10);
                TriWheel.getTextMsg().setText(activity.getString(R.string.please_enter_your_height));
                TriWheel.getTextMsg().setTextSize(titleTxtSize / 3);
                TriWheel.getBtnOK().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hightDialog.cancel();
                        Log.i("kavor", TriWheel.getWheelData() + "");
                        // The current wheelData is stored as the card's height, as a string.
                        ProductRef.cardinfo.setHeight(String.valueOf(TriWheel.getWheelData()));
                        ProductRef.refashScreen = true;
                        Log.v("Height", "height" + ProductRef.cardinfo.getHeight());
                    }
                });
                TriWheel.getBtnCancel().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hightDialog.cancel();
                        // Cancelling resets Bmi to 0, while the card height stays as it was.
                        ProductRef.Bmi = 0;
                    }
                });
                // Every wheel change recomputes wheelData from all three wheels. For example, 1, 6
                // and 8 give 168. OK therefore reads the latest value without touching the wheels.
                OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        TriWheel.setWheelData(TriWheel.getWheel1().getCurrentItem() * 100 + TriWheel.getWheel2().getCurrentItem() * 10 + TriWheel.getWheel3().getCurrentItem());
                    }
                };
                TriWheel.getWheel1().addChangingListener(onWheelChangedListener);
                TriWheel.getWheel2().addChangingListener(onWheelChangedListener);
                TriWheel.getWheel3().addChangingListener(onWheelChangedListener);
                break;
            }

            case SET_IRT_MODE:
                // The wheel lists KiRef.itemResid and starts at the current mode.
                MyDialog.devUserIdAler(R.drawable.function_empty, KiRef.itemResid);
                MyDialog.wheel1.setCurrentItem(KiRef.SelectMode);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        KiRef.SelectMode = MyDialog.wheel1.getCurrentItem();
                        // When the mode differs from the stored "ki_mode", the new mode is saved
                        // and the current temperature result is cleared (GET_TEMPER, RESULT_ID,
                        // tempRam), so a reading from the old mode is not shown.
                        if (KiRef.SelectMode != SharedPrefsUtil.getValue(activity, "ki_mode", 0)) {
                            SharedPrefsUtil.putValue(activity, "ki_mode", KiRef.SelectMode);
                            ProductRef.GET_TEMPER = false;
                            ProductRef.RESULT_ID = 0;
                            KiFunc.tempRam[0] = 0;
                            KiFunc.tempRam[1] = 0;
                        }

                        switch (KiRef.MODE.values()[KiRef.SelectMode]) {
                            case OBJECT: {
                                KiRef.SelectMode = KiRef.MODE.OBJECT.ordinal();
                                break;
                            }
                            case FOREHEAD: {
                                KiRef.SelectMode = KiRef.MODE.FOREHEAD.ordinal();
                                break;
                            }
                        }
                        // The chosen mode is also saved as "temper_view_mode", whether or not it
                        // changed.
                        SharedPrefsUtil.putValue(activity, "temper_view_mode", KiRef.SelectMode);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            case SET_TEMP_OFFSET: {
                // The wheel maximum is 10 while Scale is set and 20 otherwise, for OBJECT and
                // FOREHEAD. Any other mode uses 10.
                int offsetMid = 0;
                switch (KiRef.MODE.values()[KiRef.SelectMode]) {
                    case OBJECT: {
                        offsetMid = 10;
                        if (!ProductRef.Scale)
                            offsetMid = 20;
                        break;
                    }
                    case FOREHEAD: {
                        offsetMid = 10;
                        if (!ProductRef.Scale)
                            offsetMid = 20;
                        break;
                    }
                    default:
                        offsetMid = 10;
                }

                int offsetValue;
                // While Scale is set the stored Celsius offset is shown. Otherwise the stored
                // Fahrenheit offset is used.
                if (ProductRef.Scale) {
                    offsetValue = SharedPrefsUtil.getValue(activity, "ki_offset_c", KiRef.Offset_c);
                } else {
                    switch (PID.values()[ProductRef.select_type]) {
                        case KI: {
                            int offsetF = SharedPrefsUtil.getValue(activity, "ki_offset_f", KiRef.Offset_f);
                            Log.d("Ftemp", "Ftemp:" + offsetF);
                            // For KI, the stored Fahrenheit offset is mapped to wheel form by
                            // halving its last digit. For example, 18 becomes 10 + 8/2 = 14.
                            offsetValue = offsetF / 10 * 10 + offsetF % 10 / 2;
                            break;
                        }
                        default:
                            offsetValue = SharedPrefsUtil.getValue(activity, "ki_offset_f", KiRef.Offset_f);
                            break;
                    }
                }

                // The wheel runs from 0 to offsetMid, starting at offsetValue, in steps of 10.
                MyDialog.temperatureAler(activity,
                        offsetMid,
                        0,
                        offsetValue,
                        R.drawable.view_list_balance, 10, true);

                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (PID.values()[ProductRef.select_type]) {
                            case KI: {
                                // With Scale set, the KI Fahrenheit offset is twice the Celsius
                                // one. For example, 9 gives 18.
                                if (ProductRef.Scale) {
                                    KiRef.Offset_c = MyDialog.celsiusTemper;
                                    KiRef.Offset_f = (KiRef.Offset_c * 2);
                                } else {
                                    // This reverses the display mapping: the last digit is doubled
                                    // back. For example, 14 gives 10 + 4*2 = 18, and the Celsius
                                    // offset becomes 18/2 = 9.
                                    KiRef.Offset_f = (MyDialog.celsiusTemper / 10) * 10 + (MyDialog.celsiusTemper % 10) * 2;
                                    KiRef.Offset_c = (KiRef.Offset_f / 2);
                                }
                                Log.d("btnOK", "ProductRef.Scale: " + ProductRef.Scale);
                                Log.d("btnOK", "MyDialog.celsiusTemper: " + MyDialog.celsiusTemper);
                                Log.d("btnOK", "Offset_c: " + KiRef.Offset_c);
                                Log.d("btnOK", "Offset_f: " + KiRef.Offset_f);
                                Log.d("btnOK", "--------------------------------------------");
                                break;
                            }
                            default: {
                                // Other products convert an offset by 9/5 without the +32 shift,
                                // in integer math. For example, 5 gives 9, and 9 gives 5 back.
                                if (ProductRef.Scale) {
                                    KiRef.Offset_c = MyDialog.celsiusTemper;
                                    KiRef.Offset_f = (KiRef.Offset_c * 9 / 5);
                                } else {
                                    KiRef.Offset_f = MyDialog.celsiusTemper;
                                    KiRef.Offset_c = (KiRef.Offset_f * 5 / 9);
                                }
                            }
                        }
                        // Both units are saved, so switching Scale later finds a matching offset.
                        SharedPrefsUtil.putValue(activity, "ki_offset_c", KiRef.Offset_c);
                        SharedPrefsUtil.putValue(activity, "ki_offset_f", KiRef.Offset_f);
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;
                    }
                });
                break;
            }


            case HOSPITAL_DOUBLECLICK:
                // Reuses the time wheel layout for weight, starting at 50 and 0. On OK,
                // saveTimeSetting turns the two wheels into tens and units.
                MyDialog.HospitalTimeAler(R.drawable.view_weight, 50, 0, null);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        MyDialog.cancel();
                    }
                });
                break;
            case SET_CLUCOSE_VALUE:
                // KGUNIT selects the mg wheel (20 to 600). Otherwise the mmol wheel is used (11 to
                // 333). The start value comes from the last edited value when EDIT_MMOL is
                // non-zero, or from a fixed default.
                if (ProductRef.KGUNIT) {
                    ProductRef.maxtmp = 600;
                    ProductRef.mintmp = 20;
                    if (ProductRef.EDIT_MMOL != 0)
                        ProductRef.defaultTmp = ProductRef.EDIT_MG / 10;
                    else
                        ProductRef.defaultTmp = 310;
                } else {
                    ProductRef.maxtmp = 333;
                    ProductRef.mintmp = 11;
                    if (ProductRef.EDIT_MMOL != 0)
                        ProductRef.defaultTmp = ProductRef.EDIT_MMOL;
                    else
                        ProductRef.defaultTmp = 172;
                }

                MyDialog.glucoseAler(activity, ProductRef.maxtmp, ProductRef.mintmp, ProductRef.defaultTmp, R.drawable.view_list_blood, 10, false);

                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored pair is recalculated only when the picked value differs from
                        // the current one, so confirming without a change keeps both values
                        // untouched.
                        if (ProductRef.KGUNIT) {
                            if (ProductRef.EDIT_MG != MyDialog.celsiusTemper * 10) {
                                ProductRef.EDIT_MMOL = (int) Math.rint((MyDialog.celsiusTemper * 10) / 18);
                                ProductRef.EDIT_MG = (int) Math.rint(MyDialog.celsiusTemper) * 10;
                            }
                        } else {
                            if (ProductRef.EDIT_MMOL != MyDialog.celsiusTemper) {
                                // In the mmol branch, EDIT_MG is the picked value times 18 and
                                // EDIT_MMOL the picked value rounded. For example, 172 gives 3096
                                // and 172.
                                ProductRef.EDIT_MG = (int) Math.rint(MyDialog.celsiusTemper * 18);
                                ProductRef.EDIT_MMOL = (int) Math.rint(MyDialog.celsiusTemper);
                            }
                        }
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;
                    }
                });
                break;
            case KN9510_ALARM: {
                // Shows nothing. Only the errMessage/errCode update after the switch applies to
                // this type.
                int ALARM_HR1 = ProductRef.ALARM_HR;
                break;
            }
            case SET_TEMP_VALUE: {

                // The thermometer icon is the default. The humidity icon replaces it only for the
                // two diaper reminders in OUTSIDE_HUMIDITY mode.
                int drawable = R.drawable.view_list_therm;

                if (ProductRef.KdRfcType == KdRef.MODE.OUTSIDE_HUMIDITY.ordinal()) {
                    switch (KdCbtTransfer.ReminderClick) {
                        case "INIT_ITEM_REMINDER_DIAPER2":
                        case "INIT_ITEM_REMINDER_DIAPER3": {
                            drawable = R.drawable.status_humidity_4_2;
                            break;
                        }
                    }
                }


                // unit is the wheel step passed to the dialog: 10 by default, and 100 for KP/KD
                // when the KD product is BBT.
                int unit = 10;
                String userDefaultTmp = null;
                // Picks the preference key that holds the value the dialog opens with. It is
                // chosen from product, screen, Scale (Celsius key or "_f" key) and any pending CBT
                // reminder request. The OK handler builds the same names when saving.
                switch (PID.values()[ProductRef.select_type]) {
                    case KE: {
                        if (ProductRef.Scale) {
                            userDefaultTmp = "ke_save_temper";
                        } else {
                            userDefaultTmp = "ke_save_temper_f";
                        }
                        break;
                    }
                    case KP:
                    case KD: {
                        int kdUnit = 100;
                        if (KdRef.getProduct() != KdRef.PRODUCT.BBT) {
                            kdUnit = 10;
                        }

                        switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                            case INIT_SETTING: {
                                if (ProductRef.Scale) {
                                    if (ProductRef.KdRfcDialogSwitchRequest != null && KdRef.getProduct() == KdRef.PRODUCT.CBT) {
                                        switch (ProductRef.KdRfcDialogSwitchRequest) {
                                            case "REMINDER_MAKING": {
                                                userDefaultTmp = "reminder_making";
                                                break;
                                            }
                                            case "REMINDER_SERVING": {
                                                userDefaultTmp = "reminder_serving";
                                                break;
                                            }
                                            case "REMINDER_TEMPERATURE": {
                                                userDefaultTmp = "reminder_temperature";
                                                break;
                                            }
                                        }
                                    } else {
                                        userDefaultTmp = "faver_alarm";
                                    }
                                } else {
                                    if (ProductRef.KdRfcDialogSwitchRequest != null && KdRef.getProduct() == KdRef.PRODUCT.CBT) {
                                        switch (ProductRef.KdRfcDialogSwitchRequest) {
                                            case "REMINDER_MAKING": {
                                                userDefaultTmp = "reminder_making_f";
                                                break;
                                            }
                                            case "REMINDER_SERVING": {
                                                userDefaultTmp = "reminder_serving_f";
                                                break;
                                            }
                                            case "REMINDER_TEMPERATURE": {
                                                userDefaultTmp = "reminder_temperature_f";
                                                break;
                                            }
                                        }
                                    } else {
                                        userDefaultTmp = "faver_alarm_f";
                                    }
                                }
                                // In OUTSIDE_HUMIDITY mode the diaper reminder keys override
                                // whatever was chosen above. They have no "_f" variant.
                                if(ProductRef.KdRfcType == KdRef.MODE.OUTSIDE_HUMIDITY.ordinal()) {
                                    switch (KdCbtTransfer.ReminderClick) {
                                        case "INIT_ITEM_REMINDER_DIAPER2": {
                                            userDefaultTmp = "reminder_diaper2";
                                            break;
                                        }
                                        case "INIT_ITEM_REMINDER_DIAPER3": {
                                            userDefaultTmp = "reminder_diaper3";
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            default: {
                                if (ProductRef.Scale) {
                                    userDefaultTmp = "kd122_save_temper";
                                } else {
                                    userDefaultTmp = "kd122_save_temper_f";
                                }
                            }
                        }
                        // The key gets the product name appended unless a CBT reminder request is
                        // pending or it is a diaper alarm's, e.g. "kd122_save_temper" followed by
                        // the product. The save handler builds the same names, so both places must
                        // change together.
                        if ((ProductRef.KdRfcDialogSwitchRequest == null || KdRef.getProduct() != KdRef.PRODUCT.CBT) && !userDefaultTmp.startsWith("reminder_diaper")) {
                            userDefaultTmp = userDefaultTmp + KdRef.getProduct();
                        }
                        unit = kdUnit;
                        break;
                    }
                    case KI: {
                        if (ProductRef.Scale) {
                            userDefaultTmp = "ki_save_temper";
                        } else {
                            userDefaultTmp = "ki_save_temper_f";
                        }
                        break;
                    }
                }

                // The range comes from ProductRef.maxtmp and mintmp, set by the caller. A key with
                // no stored value falls back to ProductRef.defaultTmp.
                MyDialog.temperatureAler(activity, ProductRef.maxtmp, ProductRef.mintmp, SharedPrefsUtil.getValue(activity, userDefaultTmp, ProductRef.defaultTmp), drawable, unit, false);

                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        // Cancelling also clears the pending CBT reminder request, so the next
                        // open picks keys as if none was set.
                        ProductRef.KdRfcDialogSwitchRequest = null;
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first. The keys are then rebuilt, and both the Celsius
                        // and Fahrenheit forms are written.
                        MyDialog.cancel();
                        // KE on INIT_SETTING keeps these plain default keys, without any product
                        // suffix.
                        String userDefaultTmp = "faver_alarm";
                        String userDefaultTmpF = "faver_alarm_f";
                        switch (PID.values()[ProductRef.select_type]) {
                            case KP:
                            case KD: {
                                switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                    case INIT_SETTING: {
                                        if (ProductRef.KdRfcDialogSwitchRequest != null && KdRef.getProduct() == KdRef.PRODUCT.CBT) {
                                            switch (ProductRef.KdRfcDialogSwitchRequest) {
                                                case "REMINDER_MAKING": {
                                                    userDefaultTmp = "reminder_making";
                                                    userDefaultTmpF = "reminder_making_f";
                                                    break;
                                                }
                                                case "REMINDER_SERVING": {
                                                    userDefaultTmp = "reminder_serving";
                                                    userDefaultTmpF = "reminder_serving_f";
                                                    break;
                                                }
                                                case "REMINDER_TEMPERATURE": {
                                                    userDefaultTmp = "reminder_temperature";
                                                    userDefaultTmpF = "reminder_temperature_f";
                                                    break;
                                                }
                                                // An unknown CBT reminder request leaves both keys
                                                // null.
                                                default: {
                                                    userDefaultTmp = null;
                                                    userDefaultTmpF = null;
                                                    break;
                                                }
                                            }
                                        } else {
                                            // Outside a CBT reminder, the fever alarm keys carry
                                            // the KD product name, matching the key used when the
                                            // dialog opened.
                                            userDefaultTmp = "faver_alarm" + KdRef.getProduct();
                                            userDefaultTmpF = "faver_alarm_f" + KdRef.getProduct();
                                        }
                                        if(ProductRef.KdRfcType == KdRef.MODE.OUTSIDE_HUMIDITY.ordinal()) {
                                            switch (KdCbtTransfer.ReminderClick) {
                                                case "INIT_ITEM_REMINDER_DIAPER2": {
                                                    userDefaultTmp = "reminder_diaper2";
                                                    userDefaultTmpF = "reminder_diaper2";
                                                    break;
                                                }
                                                case "INIT_ITEM_REMINDER_DIAPER3": {
                                                    userDefaultTmp = "reminder_diaper3";
                                                    userDefaultTmpF = "reminder_diaper3";
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    default: {
                                        userDefaultTmp = "kd122_save_temper" + KdRef.getProduct();
                                        userDefaultTmpF = "kd122_save_temper_f" + KdRef.getProduct();
                                    }
                                }
                                break;
                            }
                            case KI: {
                                userDefaultTmp = "ki_save_temper";
                                userDefaultTmpF = "ki_save_temper_f";
                                break;
                            }
                            case KE: {
                                switch (SCREEN_TYPE.values()[ProductRef.screen_type]) {
                                    case INIT_SETTING: {
                                        break;
                                    }
                                    default: {
                                        userDefaultTmp = "ke_save_temper";
                                        userDefaultTmpF = "ke_save_temper_f";
                                    }
                                }
                                break;
                            }
                            // Products not listed get null keys.
                            default: {
                                userDefaultTmp = null;
                                userDefaultTmpF = null;
                                break;
                            }
                        }

                        Log.d("SaveLog", "save_temp:" + MyDialog.celsiusTemper);
                        Log.d("SaveLog", "save_temp_f:" + (int) (MyDialog.celsiusTemper * 1.8 + 32 * 100));
                        // The conversion scale depends only on whether KdRef's product is BBT, for
                        // every product. BBT values are hundredths of a degree and others tenths.
                        // For example, 3650 hundredths of Celsius gives (int)(3650*1.8 + 3200) =
                        // 9770, and 370 tenths gives 986.
                        if (PID.KD.ordinal() == ProductRef.select_type) {
                            if (KdRef.PRODUCT.BBT == KdRef.getProduct()) {
                                if (ProductRef.Scale) {
                                    SharedPrefsUtil.putValue(activity, userDefaultTmp, MyDialog.celsiusTemper);
                                    SharedPrefsUtil.putValue(activity, userDefaultTmpF, (int) (MyDialog.celsiusTemper * 1.8 + 32 * 100));
                                } else {
                                    SharedPrefsUtil.putValue(activity, userDefaultTmpF, MyDialog.celsiusTemper);
                                    SharedPrefsUtil.putValue(activity, userDefaultTmp, (int) ((MyDialog.celsiusTemper - 32 * 100) / 1.8));
                                }
                            } else {
                                if (ProductRef.Scale) {
                                    SharedPrefsUtil.putValue(activity, userDefaultTmp, MyDialog.celsiusTemper);
                                    SharedPrefsUtil.putValue(activity, userDefaultTmpF, (int) (MyDialog.celsiusTemper * 1.8 + 32 * 10));
                                } else {
                                    SharedPrefsUtil.putValue(activity, userDefaultTmpF, MyDialog.celsiusTemper);
                                    SharedPrefsUtil.putValue(activity, userDefaultTmp, (int) ((MyDialog.celsiusTemper - 32 * 10) / 1.8));
                                }
                                // Diaper reminders hold a raw value rather than a temperature, so
                                // the picked number is written unchanged under their single key.
                                if(ProductRef.KdRfcType == KdRef.MODE.OUTSIDE_HUMIDITY.ordinal()) {
                                    switch (KdCbtTransfer.ReminderClick) {
                                        case "INIT_ITEM_REMINDER_DIAPER2":
                                        case "INIT_ITEM_REMINDER_DIAPER3": {
                                            SharedPrefsUtil.putValue(activity, userDefaultTmp, MyDialog.celsiusTemper);
                                            SharedPrefsUtil.putValue(activity, userDefaultTmpF, MyDialog.celsiusTemper);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (KdRef.PRODUCT.BBT == KdRef.getProduct()) {
                                if (ProductRef.Scale) {
                                    SharedPrefsUtil.putValue(activity, userDefaultTmp, MyDialog.celsiusTemper);
                                    SharedPrefsUtil.putValue(activity, userDefaultTmpF, (int) (MyDialog.celsiusTemper * 1.8 + 32 * 100));
                                } else {
                                    SharedPrefsUtil.putValue(activity, userDefaultTmpF, MyDialog.celsiusTemper);
                                    SharedPrefsUtil.putValue(activity, userDefaultTmp, (int) ((MyDialog.celsiusTemper - 32 * 100) / 1.8));
                                }
                            } else {
                                if (ProductRef.Scale) {
                                    SharedPrefsUtil.putValue(activity, userDefaultTmp, MyDialog.celsiusTemper);
                                    SharedPrefsUtil.putValue(activity, userDefaultTmpF, (int) (MyDialog.celsiusTemper * 1.8 + 32 * 10));
                                } else {
                                    SharedPrefsUtil.putValue(activity, userDefaultTmpF, MyDialog.celsiusTemper);
                                    SharedPrefsUtil.putValue(activity, userDefaultTmp, (int) ((MyDialog.celsiusTemper - 32 * 10) / 1.8));
                                }
                                if(ProductRef.KdRfcType == KdRef.MODE.OUTSIDE_HUMIDITY.ordinal()) {
                                    switch (KdCbtTransfer.ReminderClick) {
                                        case "INIT_ITEM_REMINDER_DIAPER2":
                                        case "INIT_ITEM_REMINDER_DIAPER3": {
                                            SharedPrefsUtil.putValue(activity, userDefaultTmp, MyDialog.celsiusTemper);
                                            SharedPrefsUtil.putValue(activity, userDefaultTmpF, MyDialog.celsiusTemper);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The request is cleared only after both values are written, because the
                        // key choice above depends on it.
                        ProductRef.KdRfcDialogSwitchRequest = null;
                        ProductRef.refashScreen = true;
                    }
                });
                break;
            }
            case PASSWORD_INPUT: {
                // Asks for a new lock password. MyDialog.passwordAlert handles the rest.
                MyDialog.passwordAlert(activity.getResources().getString(R.string.NEW_LOCK));
                break;
            }
            case MENUAL_PASSWORD_INPUT: {
                MyDialog.passwordAlert1(activity.getResources().getString(R.string.NEW_LOCK));
                break;
            }
            case UID_INPUT: {
                MyDialog.passwordAlert1("UID");
                break;
            }
            case SMS_SETTING: {
                // The name and phone slot is chosen by ProductRef.pos and stored per user by
                // appending ProductRef.userId to the key.
                MyDialog.NameStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.sms_names[ProductRef.pos] + ProductRef.userId, null);
                MyDialog.EmailStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.sms_items[ProductRef.pos] + ProductRef.userId, null);
                MyDialog.showEditAlert(R.drawable.view_list_sms);
                MyDialog.nameEdit.setHint("Name");
                MyDialog.nameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.emailEdit.setHint("Phone number");
                MyDialog.emailEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);
                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                }
                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                }
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nameStr = MyDialog.nameEdit.getText().toString();
                        String phoneStr = MyDialog.emailEdit.getText().toString();
                        if (nameStr == "") {
                            nameStr = null;
                        }
                        if (phoneStr == "") {
                            phoneStr = null;
                        }
                        // A contact is saved only when both name and number are non-empty.
                        // Otherwise the stored pair stays as it was, but the screen still redraws.
                        if (nameStr != null && nameStr.length() > 0 && phoneStr != null && phoneStr.length() > 0) {
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.sms_names[ProductRef.pos] + ProductRef.userId, nameStr);
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.sms_items[ProductRef.pos] + ProductRef.userId, phoneStr);
                        }
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case EMAIL_PHONE_SETTING:
                MyDialog.showEmailPhoneEditAlert(R.drawable.view_list_email);
                MyDialog.prefixEdit.setHint("+");
                MyDialog.prefixEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                MyDialog.phoneEdit.setHint("Phone Number");
                MyDialog.phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                MyDialog.emailEdit.setHint("E-Mail Address");
                MyDialog.emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                MyDialog.prefixEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.phoneEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);
                // The prefix field starts from "country_prefix_phone", with a fixed fallback when
                // none is stored.
                MyDialog.prefixEdit.setText(SharedPrefsUtil.getValue(activity, "country_prefix_phone", "886"));
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A well-formed address is stored trimmed. A blank field gives some client
                        // ids a generated address built from the card serial, and leaves the
                        // e-mail unchanged for the others. Anything else only shows a format
                        // toast.
                        if (Patterns.EMAIL_ADDRESS.matcher(MyDialog.emailEdit.getText().toString()).matches()) {
                            ProductRef.cardinfo.setEmail(MyDialog.emailEdit.getText().toString().trim());
                        } else {
                            if (MyDialog.emailEdit.getText().toString().trim().equals("")) {
                                switch (ConnectServer.getClientId()) {
                                    case "lichi":
                                    case "Loving":
                                    case "tree":
                                    case "chiayi":
                                    case "tyvh":
                                    case "beauty": {
                                        ProductRef.cardinfo.setEmail("device+" + ProductRef.cardinfo.getSn() + "@mail.example");
                                        Log.d("emailcheck", "getSn: " + ProductRef.cardinfo.getSn());
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }



                            } else {
                                Toast.makeText(activity, activity.getString(R.string.incorrect_email_format),Toast.LENGTH_SHORT).show();
                                Log.v("emailcheck", "error");
                                Log.d("emailcheck", "getSn: " + ProductRef.cardinfo.getSn());
                                Log.d("emailcheck", "ConnectServer.getClientId(): " + ConnectServer.getClientId());
                            }

                        }
                        // Prefix and phone are saved, trimmed, whatever happened to the e-mail,
                        // and the dialog closes even after the format toast.
                        ProductRef.cardinfo.setPhonePrefix(MyDialog.prefixEdit.getText().toString().trim());
                        ProductRef.cardinfo.setPhone(MyDialog.phoneEdit.getText().toString().trim());
                        Log.v("email", "emailD" + MyDialog.emailEdit.getText().toString().trim());
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            case EMAIL_SETTING:
                // Like SMS_SETTING, but the slot holds a name and an e-mail address, per pos and
                // user id.
                MyDialog.NameStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.email_names[ProductRef.pos] + ProductRef.userId, null);
                MyDialog.EmailStr = SharedPrefsUtil.getValue(activity, SharedPrefsUtil.email_items[ProductRef.pos] + ProductRef.userId, null);
                MyDialog.showEditAlert(R.drawable.view_list_email);
                MyDialog.nameEdit.setHint("Name");
                MyDialog.nameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.emailEdit.setHint("E-Mail Address");
                MyDialog.emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                MyDialog.nameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.emailEdit.setTextSize(ProductRef.listTeatSize);
                if (MyDialog.NameStr != null) {
                    MyDialog.nameEdit.setText(MyDialog.NameStr);
                    Log.v("email", "email:" + MyDialog.NameStr);
                }
                if (MyDialog.EmailStr != null) {
                    MyDialog.emailEdit.setText(MyDialog.EmailStr);
                    Log.v("email", "email:" + MyDialog.EmailStr);
                }
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nameStr = MyDialog.nameEdit.getText().toString();
                        String emailStr = MyDialog.emailEdit.getText().toString();
                        System.out.println("NameStr " + nameStr + " EmailStr " + emailStr);
                        EmailCheck emailCheck = new EmailCheck(emailStr);
                        // The pair is saved only when the address passes EmailCheck and the name
                        // is non-empty.
                        if (emailCheck.isValid() && !(nameStr == null || nameStr.length() == 0)) {
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.email_names[ProductRef.pos] + ProductRef.userId, nameStr);
                            SharedPrefsUtil.putValue(activity, SharedPrefsUtil.email_items[ProductRef.pos] + ProductRef.userId, emailStr);
                        }
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();

                        ProductRef.cardinfo.getEmail();
                        ProductRef.cardinfo.getPhone();
                        MyDialog.cancel();
                    }
                });
                break;

            case USER_INFO_INPUT: {
                MyDialog.showEditUserInfoAlert(R.drawable.maker_id);
                MyDialog.firstNameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.lastNameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.maleRadioButton.setTextSize(ProductRef.listTeatSize);
                MyDialog.femaleRadioButton.setTextSize(ProductRef.listTeatSize);
                MyDialog.birthdayEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.firstNameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.lastNameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                // The birthday field can't be typed into. Tapping it opens the date picker through
                // birthdayOcl.
                MyDialog.birthdayEdit.setCursorVisible(false);
                MyDialog.birthdayEdit.setFocusable(false);
                MyDialog.birthdayEdit.setFocusableInTouchMode(false);
                if (ProductRef.cardinfo.getFirstName() != null)
                    MyDialog.firstNameEdit.setText(ProductRef.cardinfo.getFirstName());
                if (ProductRef.cardinfo.getLastName() != null)
                    MyDialog.lastNameEdit.setText(ProductRef.cardinfo.getLastName());
                // Sex 1 checks the male button and 2 the female one. Any other value leaves both
                // unchecked.
                if (1 == ProductRef.cardinfo.getSex())
                    MyDialog.maleRadioButton.setChecked(true);
                else if (2 == ProductRef.cardinfo.getSex())
                    MyDialog.femaleRadioButton.setChecked(true);
                // The stored year, month and day are shown in the locale's medium date format. The
                // month is 1-based in storage and 0-based in GregorianCalendar. A non-numeric part
                // leaves the field empty.
                if (ProductRef.cardinfo.getYaer() != null) {
                    try {
                        GregorianCalendar tempCa = new GregorianCalendar(Integer.parseInt(ProductRef.cardinfo.getYaer())
                                , Integer.parseInt(ProductRef.cardinfo.getMonth()) - 1
                                , Integer.parseInt(ProductRef.cardinfo.getDay()));
                        java.text.DateFormat df = DateFormat.getMediumDateFormat(activity);
                        MyDialog.birthdayEdit.setText(df.format(tempCa.getTime()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                MyDialog.birthdayEdit.setOnClickListener(birthdayOcl);
                MyDialog.lastNameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.cardinfo.setFirstName(MyDialog.firstNameEdit.getText().toString().trim());
                        ProductRef.cardinfo.setLastName(MyDialog.lastNameEdit.getText().toString().trim());
                        // The birthday is read back by parsing the shown text in the same medium
                        // format. A parse failure clears year, month and day instead of keeping
                        // old values.
                        String dayOfBirth = MyDialog.birthdayEdit.getText().toString().trim();
                        try {
                            java.text.DateFormat df = DateFormat.getMediumDateFormat(activity);
                            Date date = df.parse(dayOfBirth);
                            GregorianCalendar tempCa = new GregorianCalendar();
                            tempCa.setTime(date);
                            ProductRef.cardinfo.setYaer(String.valueOf(tempCa.get(Calendar.YEAR)));
                            ProductRef.cardinfo.setMonth(String.valueOf(tempCa.get(Calendar.MONTH) + 1));
                            ProductRef.cardinfo.setDay(String.valueOf(tempCa.get(Calendar.DAY_OF_MONTH)));
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                            ProductRef.cardinfo.setYaer(null);
                            ProductRef.cardinfo.setMonth(null);
                            ProductRef.cardinfo.setDay(null);
                        }
                        // Sex is only changed when a button is checked, so a card with no choice
                        // keeps its old value.
                        if (MyDialog.maleRadioButton.isChecked())
                            ProductRef.cardinfo.setSex(1);
                        else if (MyDialog.femaleRadioButton.isChecked())
                            ProductRef.cardinfo.setSex(2);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();

                    }
                });
                // birthdayOcl dismisses MyDialog.dialog and sets it to null while the picker is
                // open. The show listener puts the reference back when this dialog appears again.
                MyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        MyDialog.dialog = (Dialog) dialog;
                    }
                });
                break;

            }
            case NFC_KEY_RENAME: {
                // The dialog edits the result's note and flag. Its Cancel button is the one that
                // saves.
                MyDialog.showKeyEditMsgStrAlert(ProductRef.resultDate, ProductRef.resultTime, titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                        ProductRef.pre_cmd2Lock = 0x00;
                        // The checkbox drives bit 0 of INFO. For example, INFO 6 with the box
                        // checked gives 7, and INFO 7 unchecked gives 6.
                        ProductRef.INFO = MyDialog.checkBox.isChecked() ? ProductRef.INFO | 1 : ProductRef.INFO & 0xFE;
                        ProductRef.resultTime = MyDialog.editText.getText().toString();
                        new DataEdit(activity).changeTo(ProductRef.INFO, ProductRef.resultTime);
                        MyDialog.cancel();
                        ProductRef.refashScreen = true;
                    }
                });
                break;
            }
            case BAT_ERR:
                // The icon id is kept in SharedPrefsUtil.DIALOG_MSG as well as shown. MAT_ERR also
                // shows that id.
                SharedPrefsUtil.DIALOG_MSG = R.drawable.low_battery;
                MyDialog.showBatErrMsg(SharedPrefsUtil.DIALOG_MSG, "Low Battery", false);

                break;
            case NFC_KEY_INIT_OK: {
                MyDialog.showErrMsgStrAlert("", "You may start now!", titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each key result dialog clears pre_cmd2Lock when closed, so the next key
                        // command can be sent. Only the success dialog also asks for a redraw.
                        ProductRef.pre_cmd2Lock = 0x00;
                        MyDialog.cancel();
                    }
                });
                break;

            }
            case NFC_KEY_NO_CMD: {
                MyDialog.showErrMsgStrAlert("", "Open or Close ?!!", titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.pre_cmd2Lock = 0x00;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case NFC_KEY_CMD_OK: {
                MyDialog.showErrMsgStrAlert("", activity.getResources().getString(R.string.SUCCESS), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.pre_cmd2Lock = 0x00;
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case NFC_KEY_ERR: {
                MyDialog.showErrMsgStrAlert("", "Smartphone or Password error!!", titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.pre_cmd2Lock = 0x00;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case DATA_INVALID: {

                // The input error text comes from a plain string in the lite build and from a
                // string array otherwise.
                if (ProductRef.isLiteVersion)
                    MyDialog.showErrMsgStrAlert(" ", activity.getResources().getString(R.string.INPUT_ERR), titleTxtSize);
                else
                    MyDialog.showErrMsgStrAlert(" ", MassageStr.infoMsg(activity, R.array.INPUT_ERR), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case CARD_INFO_INPUT: {

                // This dialog has no Cancel handler. OK copies the group, the serial and the
                // chosen country into the card.
                MyDialog.showEditCardInfoAlert(R.drawable.maker_number);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductRef.cardinfo.setGroup(MyDialog.yearEdit.getText().toString().trim());
                        ProductRef.cardinfo.setSn(MyDialog.heightEdit.getText().toString().trim());
                        // The picked country is stored, and its index beside it.
                        ProductRef.cardinfo.setCountry(MyDialog.Country[MyDialog.iSelectCountry]);
                        ProductRef.cardinfo.setCountryIndex(MyDialog.iSelectCountry);
                        // The "---" placeholder entry is stored as an empty country, while its
                        // index is still kept.
                        if (ProductRef.cardinfo.getCountry().equals("---"))
                            ProductRef.cardinfo.setCountry("");
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case NFC_PROGRESS_BAR:
                // Shows a progress dialog with the NEAR_PHONE prompt, asking to hold the phone
                // near the device.
                MyDialog.showProgress1Alert(activity, R.string.NEAR_PHONE);
                break;
            case BACKUP_SUCCESS: {
                MyDialog.showBackupSuccess(" ", activity.getResources().getString(R.string.CHECK_NET), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;
            }
            case BACKUP_DOWNLOAD: {
                MyDialog.showBackupDownload(" ", activity.getResources().getString(R.string.CHECK_NET), 60);
                MyDialog.idEt.setHint("ID");
                MyDialog.passwordEt.setHint("password");
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The backup download starts only when both ID and password are non-empty.
                        // Either way the dialog closes.
                        if (!MyDialog.idEt.getText().toString().isEmpty() && !MyDialog.passwordEt.getText().toString().isEmpty()) {
                            ProductRef.backupPassword = MyDialog.passwordEt.getText().toString().trim();
                            ProductRef.backupId = MyDialog.idEt.getText().toString().trim();
                            new BackupDownloadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        MyDialog.cancel();
                    }
                });
                break;
            }

            case USERID_SETTING: {
                // Dialog for the user profile at ProductRef.pos, backed by a User object rather
                // than the card.
                MyDialog.showEditbarcodeAlert(R.drawable.title_user);
                MyDialog.msgTxt.setTextSize(ProductRef.listTeatSize);
                MyDialog.firstNameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.lastNameEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.uidEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.birthdayEdit.setTextSize(ProductRef.listTeatSize);
                MyDialog.maleRadioButton.setTextSize(ProductRef.listTeatSize);
                MyDialog.femaleRadioButton.setTextSize(ProductRef.listTeatSize);
                MyDialog.heightEdit.setTextSize(ProductRef.listTeatSize);
                // Birthday and height can't be typed into. Taps open their pickers instead.
                MyDialog.birthdayEdit.setCursorVisible(false);
                MyDialog.birthdayEdit.setFocusable(false);
                MyDialog.birthdayEdit.setFocusableInTouchMode(false);
                MyDialog.heightEdit.setCursorVisible(false);
                MyDialog.heightEdit.setFocusable(false);
                MyDialog.heightEdit.setFocusableInTouchMode(false);
                String titleStr = "";
                MyDialog.uidEdit.setHint("UID");
                MyDialog.firstNameEdit.setHint("Last Name");
                MyDialog.lastNameEdit.setHint("First Name");
                MyDialog.firstNameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                MyDialog.lastNameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                User loadedUser = User.load(activity, ProductRef.pos);
                // When the slot at pos is empty, the first empty user is edited instead.
                // ProductRef.editingUser points at it while the dialog is open.
                final User user = loadedUser.isEmpty() ? User.getFirstEmptyUser(activity) : loadedUser;
                ProductRef.editingUser = user;

                // The type is set to 6 before the checks below, which decide which fields are
                // shown or locked.
                user.setType(6);

                // Type 3 locks names, birthday, height and gender, leaving them read-only.
                if (3 == user.getType()) {
                    MyDialog.firstNameEdit.setCursorVisible(false);
                    MyDialog.firstNameEdit.setFocusable(false);
                    MyDialog.firstNameEdit.setFocusableInTouchMode(false);
                    MyDialog.lastNameEdit.setCursorVisible(false);
                    MyDialog.lastNameEdit.setFocusable(false);
                    MyDialog.lastNameEdit.setFocusableInTouchMode(false);
                    MyDialog.birthdayEdit.setClickable(false);
                    MyDialog.birthdayEdit.setEnabled(false);
                    MyDialog.heightEdit.setClickable(false);
                    MyDialog.heightEdit.setEnabled(false);
                    for (View v : MyDialog.genderRadioGroup.getTouchables()) {
                        v.setEnabled(false);
                    }
                }

                // Type 6 shows only a single name field. The birthday, gender and height, and UID
                // rows are hidden, and the user's position is recorded in editingUserId.
                if (6 == user.getType()) {
                    MyDialog.firstNameEdit.setHint("Name");
                    MyDialog.lastNameEdit.setVisibility(View.GONE);
                    MyDialog.dialog.findViewById(R.id.ll_birthday_label).setVisibility(View.GONE);
                    MyDialog.dialog.findViewById(R.id.ll_birthday).setVisibility(View.GONE);
                    MyDialog.dialog.findViewById(R.id.ll_gender_and_height).setVisibility(View.GONE);
                    MyDialog.dialog.findViewById(R.id.uidGroup).setVisibility(View.GONE);
                }

                if (6 == user.getType()) {
                    ProductRef.editingUserId = user.getPosition();
                    MyDialog.uidEdit.setVisibility(View.GONE);
                }
                // titleStr collects last and then first name, and is only written to the log.
                if (user.getLastName() != null) {
                    MyDialog.lastNameEdit.setText(user.getLastName());
                    titleStr += user.getLastName() + " ";
                    Log.d("titleStr", "getLastName: " + titleStr);
                }
                if (user.getFirstName() != null) {
                    MyDialog.firstNameEdit.setText(user.getFirstName());

                    titleStr += user.getFirstName();
                    Log.d("titleStr", "firstNameEdit: " + titleStr);
                }
                if (user.getUid() != null) {
                    MyDialog.uidEdit.setText(user.getUid());
                }
                // A height of -1 means none is stored. Otherwise it is shown in feet and inches
                // when the height unit is 1 or imperial units are on, and in centimetres
                // otherwise.
                if (user.getHeight() != -1) {
                    if (1 == KbRef.getHeightUnit() || ProductRef.isImperialUnits) {
                        MyDialog.heightEdit.setText(new FeetInch(user.getHeight()).toString());
                    } else {
                        MyDialog.heightEdit.setText(String.valueOf(user.getHeight()) + " cm");
                    }
                }
                if (user.getYearOfBirth() != null) {
                    try {
                        GregorianCalendar tempCa = new GregorianCalendar(Integer.parseInt(user.getYearOfBirth())
                                , Integer.parseInt(user.getMonthOfBirth()) - 1
                                , Integer.parseInt(user.getDayOfBirth()));
                        java.text.DateFormat df = DateFormat.getMediumDateFormat(activity);
                        MyDialog.birthdayEdit.setText(df.format(tempCa.getTime()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The gender radio state is mirrored into "UserRadio" as 0 for 1 and 1 for 2.
                if (1 == user.getGender()) {
                    SharedPrefsUtil.putValue(activity, "UserRadio", 0);
                    MyDialog.maleRadioButton.setChecked(true);
                } else if (2 == user.getGender()) {
                    SharedPrefsUtil.putValue(activity, "UserRadio", 1);
                    MyDialog.femaleRadioButton.setChecked(true);
                }
                MyDialog.birthdayEdit.setOnClickListener(birthdayOcl);

                MyDialog.heightEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HeightPickerDialogFragment.OnPickHeightListener listener = new HeightPickerDialogFragment.OnPickHeightListener() {
                            @Override
                            public void onPickHeight(float cm) {
                                // Whole centimetre values are shown without a decimal. For
                                // example, 170.0 shows "170 cm" while 172.0 shows "172.0 cm",
                                // because only multiples of 10 pass the check.
                                MyDialog.heightEdit.setText(String.valueOf(cm % 10 == 0 ? (int) cm : cm) + " cm");
                            }

                            @Override
                            public void onPickHeight(FeetInch ft) {
                                MyDialog.heightEdit.setText(ft.toString());
                            }
                        };

                        // The picker opens at HeightPickerDialogFragment's current height, in the
                        // same unit rule as the display above.
                        final float height = HeightPickerDialogFragment.getHeight();
                        final HeightPickerDialogFragment dialog;
                        if (1 == KbRef.getHeightUnit() || ProductRef.isImperialUnits) {
                            dialog = HeightPickerDialogFragment.newInstance(MyDialog.dialog, new FeetInch(height), listener);
                        } else {
                            dialog = HeightPickerDialogFragment.newInstance(MyDialog.dialog, height, listener);
                        }
                        dialog.show(ProductRef.cur_activity.getFragmentManager(), "dialog");
                        // The profile dialog is dismissed while the picker is open. The show
                        // listener below restores MyDialog.dialog when the profile returns.
                        if (MyDialog.dialog != null) {
                            MyDialog.dialog.dismiss();
                            MyDialog.dialog = null;
                        }
                    }
                });

                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();

                        // On the QR scan screen, cancelling also steps back out of that screen.
                        if(ProductRef.screen_type == SCREEN_TYPE.SCAN_QR_CODE.ordinal())
                            activity.backFunction();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog only closes when save() returns true. A failed save leaves
                        // the form open for correction.
                        if (MyDialog.getEditingUser(user).save(activity)) {
                            ProductRef.refashScreen = true;
                            MyDialog.cancel();
                        }
                    }
                });

                MyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        MyDialog.dialog = (Dialog) dialog;
                        // Reopening after a picker restores both the dialog reference and the user
                        // being edited. Dismissal clears the user.
                        ProductRef.editingUser = user;
                    }
                });

                MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ProductRef.editingUser = null;
                    }
                });

                break;
            }

            case MAT_SET_TEMP_OFFSET:
                // While BLE scanning, the wheel covers a body temperature: 320 to 430 starting at
                // 370 in Celsius, or 896 to 1110 starting at 986 in Fahrenheit. Otherwise it
                // covers an offset from 0 to 50 or 100.
                if (ProductRef.isBleScan) {
                    if (ProductRef.Scale) {
                        MyDialog.temperatureAler(activity,
                                430,
                                360 - 40,
                                SharedPrefsUtil.getValue(activity, "iki_offset_c", 37 * 10),
                                R.drawable.sensitivity, 10, true);
                    } else {
                        MyDialog.temperatureAler(activity,
                                1110,
                                992 - 96,
                                SharedPrefsUtil.getValue(activity, "iki_offset_f", 986),
                                R.drawable.sensitivity, 10, true);
                    }
                } else {
                    MyDialog.temperatureAler(activity,
                            (ProductRef.Scale ? 50 : 100),
                            0,
                            (ProductRef.Scale ? SharedPrefsUtil.getValue(activity, "ki_offset_c", KiRef.Offset_c) : SharedPrefsUtil.getValue(activity, "ki_offset_f", KiRef.Offset_f)),
                            R.drawable.sensitivity, 10, true);
                }
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ProductRef.isBleScan) {
                            if (ProductRef.Scale) {
                                KiRef.iOffset_c = MyDialog.celsiusTemper;
                                // BLE values are absolute tenths, so the conversion adds or
                                // removes 320. For example, 370 gives 986, and 1004 gives
                                // (684*5)/9 = 380.
                                KiRef.iOffset_f = (KiRef.iOffset_c * 9 / 5) + 320;
                            } else {
                                KiRef.iOffset_f = MyDialog.celsiusTemper;
                                KiRef.iOffset_c = (KiRef.iOffset_f - 320) * 5 / 9;
                            }
                            // Both units go to the "data" file and to SharedPrefsUtil, under
                            // separate key names.
                            sharedPreferences.edit().putInt("BLEtimeUp", KiRef.iOffset_c).apply();
                            sharedPreferences.edit().putInt("BLEtimeUpF", KiRef.iOffset_f).apply();

                            SharedPrefsUtil.putValue(activity, "iki_offset_c", KiRef.iOffset_c);
                            SharedPrefsUtil.putValue(activity, "iki_offset_f", KiRef.iOffset_f);
                        } else {
                            if (ProductRef.Scale) {
                                KiRef.Offset_c = MyDialog.celsiusTemper;
                                // Offsets convert by 9/5 without the shift, as in the
                                // SET_TEMP_OFFSET default branch.
                                KiRef.Offset_f = (KiRef.Offset_c * 9 / 5);
                            } else {
                                KiRef.Offset_f = MyDialog.celsiusTemper;
                                KiRef.Offset_c = (KiRef.Offset_f * 5 / 9);
                            }
                            sharedPreferences.edit().putInt("timeUp", KiRef.Offset_c).apply();
                            sharedPreferences.edit().putInt("timeUpF", KiRef.Offset_f).apply();
                            SharedPrefsUtil.putValue(activity, "ki_offset_c", KiRef.Offset_c);
                            SharedPrefsUtil.putValue(activity, "ki_offset_f", KiRef.Offset_f);
                        }

                        MyDialog.cancel();

                        ProductRef.refashScreen = true;
                    }
                });
                break;

            case MATDATE_TEEND:
                // Shows the MAT day picker and attaches no handler here.
                MyDialog.MatDayPicker();
                break;


            case DENTIST_TIME: {
                // The stored minutes are mapped back to a wheel index, the inverse of
                // saveTimeSetting. For example, 2 and 3 give indexes 0 and 1, and 15 gives 15/5 +
                // 1 = 4.
                int storedMin = sharedPreferences.getInt("ALARM6_MIN", ProductRef.ALARM6_MIN);
                int min = 0;
                if (storedMin == 2 || storedMin == 3) {
                    min = sharedPreferences.getInt("ALARM6_MIN", ProductRef.ALARM6_MIN) - 2;
                } else {
                    min = (sharedPreferences.getInt("ALARM6_MIN", ProductRef.ALARM6_MIN) / 5 + 1);
                }
                // The hour wheel is fixed at 0 and only the minute index matters.
                MyDialog.dentistTimeAler(R.drawable.view_list_clock, 0, min, null);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveTimeSetting(activity, POP.values()[type]);
                        ProductRef.refashScreen = true;
                        MyDialog.cancel();
                    }
                });
                break;
            }

            case RECORD_AUDIO_DENIED:
                MyDialog.showErrMsgStrAlert("", activity.getResources().getString(R.string.Record_Audio_denied), titleTxtSize);
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 1 is delivered to EvvaVikActivity.activity's permission
                        // result callback.
                        ActivityCompat.requestPermissions(EvvaVikActivity.activity,
                                new String[]{"android.permission.RECORD_AUDIO"},
                                1);
                        MyDialog.cancel();
                    }
                });
                break;

            case WRITE_UID_TO_DEVICE:
                // Shows the UID currently on the device and the first name of the user at
                // ProductRef.userId, which is the value to be written.
                MyDialog.showSMSMsgStrAlert(String.format("Current UID is %s.\n\nAre you sure to write UID '%s' to the KS-4310 device?",
                        ProductRef.uidInDevice, User.load(activity, ProductRef.userId).getFirstName()));
                MyDialog.typeView.setImageResource(R.drawable.mat_function_messaging);
                MyDialog.btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK only stages the write command for the NFC loop and leaves the dialog
                        // open.
                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WRITE_UID_TO_DEVICE.ordinal();
                    }
                });
                MyDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.cancel();
                    }
                });
                break;

            case NULL:
                // NULL shows nothing and only closes any open dialog.
                MyDialog.cancel();
                break;

        }
        // Every call ends here, so errMessage is true and errCode holds the type whichever case
        // ran, including NULL.
        ProductRef.errMessage = true;
        ProductRef.errCode = type;
    }

    /**
     * Moves the memory read bar to the number of the record being read, counting down from
     * bmpDataTatalData remaining records.
     */
    public static void updateProgress() {
        // The number shown is maxDataSize - bmpDataTatalData + 1. For example, 100 total with 40
        // left shows 61/100. The guard skips updates when no records remain, which would exceed
        // the maximum.
        if (KpRef.maxDataSize >= KpRef.maxDataSize - KpRef.bmpDataTatalData + 1) {
            MyDialog.percentText.setText("" + (KpRef.maxDataSize - KpRef.bmpDataTatalData + 1) + "/" + KpRef.maxDataSize);
            MyDialog.percentBar.setProgress(KpRef.maxDataSize - KpRef.bmpDataTatalData + 1);
        }

    }

    /**
     * Converts the hour wheels to a 0 to 23 hour. In 24-hour mode the wheel item is the hour. In
     * 12-hour mode, wheel1 lists 1 to 12 and wheel3 picks the half of the day.
     */
    static int getWheelSetting() {
        int ret = 0;
        if (ProductRef.is24Hour) {
            ret = MyDialog.wheel1.getCurrentItem();
        } else {
            // With wheel3 at 0, items 0 to 10 become hours 1 to 11 and item 11 (twelve) becomes 0.
            // Otherwise items 0 to 10 become 13 to 23 and item 11 becomes 12.
            if (0 == MyDialog.wheel3.getCurrentItem()) {
                ret = (MyDialog.wheel1.getCurrentItem() < 11) ? MyDialog.wheel1.getCurrentItem() + 1 : 0;
            } else {
                ret = (MyDialog.wheel1.getCurrentItem() < 11) ? MyDialog.wheel1.getCurrentItem() + 13 : 12;
            }
        }
        return ret;
    }

    /**
     * Reads MyDialog's wheels and stores the chosen time for the given type. It must run before
     * the dialog's wheels are replaced. DENTIST_TIME also needs sharedPreferences, set by info().
     */
    static void saveTimeSetting(EvvaVikActivity activity, POP type) {
        int hour = 0;
        int minit = 0;
        // Dentist time reads only minutes, the hospital weight reads both wheels raw, and all
        // others convert the hour with getWheelSetting.
        switch (type) {
            case DENTIST_TIME:
                hour = 0;
                minit = MyDialog.wheel2.getCurrentItem();
                break;
            case HOSPITAL_DOUBLECLICK:
                hour = MyDialog.wheel1.getCurrentItem();
                minit = MyDialog.wheel2.getCurrentItem();
                break;

            default:
                hour = getWheelSetting();
                minit = MyDialog.wheel2.getCurrentItem();
                break;
        }
        int alarm6_min = 0;
        switch (type) {
            case TIME:
                ProductRef.HOURS = hour;
                ProductRef.MINS = minit;
                // A manual time is kept in HOURS and MINS, and SYSTEM_TIME is cleared so the
                // stored time is used instead of the clock.
                ProductRef.SYSTEM_TIME = false;
                break;
            case REMINDER:
                ProductRef.ALARM_HR = hour;
                ProductRef.ALARM_MIN = minit;
                // The main reminder persists under "alh" and "alm" for every product.
                SharedPrefsUtil.putValue(activity, "alh", ProductRef.ALARM_HR);
                SharedPrefsUtil.putValue(activity, "alm", ProductRef.ALARM_MIN);

                break;
            case REMINDER1:
                ProductRef.ALARM1_HR = hour;
                ProductRef.ALARM1_MIN = minit;
                // Reminders 1 to 4 persist under "KI"-prefixed keys for KI and plain keys for
                // other products, so each keeps its own alarms.
                switch (PID.values()[ProductRef.select_type]) {
                    case KI:
                        SharedPrefsUtil.putValue(activity, "KIal1h", ProductRef.ALARM1_HR);
                        SharedPrefsUtil.putValue(activity, "KIal1m", ProductRef.ALARM1_MIN);
                        break;
                    default:
                        SharedPrefsUtil.putValue(activity, "al1h", ProductRef.ALARM1_HR);
                        SharedPrefsUtil.putValue(activity, "al1m", ProductRef.ALARM1_MIN);
                        break;
                }

                break;

            case REMINDER2:
                ProductRef.ALARM2_HR = hour;
                ProductRef.ALARM2_MIN = minit;
                switch (PID.values()[ProductRef.select_type]) {
                    case KI:
                        SharedPrefsUtil.putValue(activity, "KIal2h", ProductRef.ALARM2_HR);
                        SharedPrefsUtil.putValue(activity, "KIal2m", ProductRef.ALARM2_MIN);
                        break;
                    default:
                        SharedPrefsUtil.putValue(activity, "al2h", ProductRef.ALARM2_HR);
                        SharedPrefsUtil.putValue(activity, "al2m", ProductRef.ALARM2_MIN);
                        break;
                }
                break;

            case REMINDER3:
                ProductRef.ALARM3_HR = hour;
                ProductRef.ALARM3_MIN = minit;
                switch (PID.values()[ProductRef.select_type]) {
                    case KI:
                        SharedPrefsUtil.putValue(activity, "KIal3h", ProductRef.ALARM3_HR);
                        SharedPrefsUtil.putValue(activity, "KIal3m", ProductRef.ALARM3_MIN);
                        break;
                    default:
                        SharedPrefsUtil.putValue(activity, "al3h", ProductRef.ALARM3_HR);
                        SharedPrefsUtil.putValue(activity, "al3m", ProductRef.ALARM3_MIN);
                        break;
                }
                break;

            case REMINDER4:
                ProductRef.ALARM4_HR = hour;
                ProductRef.ALARM4_MIN = minit;
                switch (PID.values()[ProductRef.select_type]) {
                    case KI:
                        SharedPrefsUtil.putValue(activity, "KIal4h", ProductRef.ALARM4_HR);
                        SharedPrefsUtil.putValue(activity, "KIal4m", ProductRef.ALARM4_MIN);
                        break;
                    default:
                        SharedPrefsUtil.putValue(activity, "al4h", ProductRef.ALARM4_HR);
                        SharedPrefsUtil.putValue(activity, "al4m", ProductRef.ALARM4_MIN);
                        break;
                }
                break;

            case DENTIST_TIME:
                // The minute wheel index maps to the stored minutes: 0 gives 2, 1 gives 3, and
                // higher indexes step by 5. For example, index 4 gives 15.
                switch (minit) {
                    case 0: {
                        alarm6_min = 2;
                        break;
                    }
                    case 1: {
                        alarm6_min = 3;
                        break;
                    }
                    default: {
                        alarm6_min = (minit - 1) * 5;
                        break;
                    }
                }
                ProductRef.ALARM6_MIN = alarm6_min;
                sharedPreferences.edit().putInt("ALARM6_MIN", ProductRef.ALARM6_MIN).apply();
                // The value is also written under "al1m", the key REMINDER1 uses for non-KI
                // products.
                SharedPrefsUtil.putValue(activity, "al1m", ProductRef.ALARM6_MIN);
                break;

            case FILTER_START_TIME:
                // Only hour and minute of the filter start change. The date fields set by
                // saveDateSetting stay.
                ProductRef.startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                ProductRef.startCalendar.set(Calendar.MINUTE, minit);
                break;

            case HOSPITAL_DOUBLECLICK:
                // The two wheels are read as tens and units. For example, 6 and 5 give a weight of
                // 65.
                ProductRef.Weight = hour * 10 + minit;
                SharedPrefsUtil.KP_7800_KG_MANUAL = hour * 10 + minit;
                break;
        }
    }

    /**
     * Reads the date wheels: wheel1 starts five years before curYear, and the month and day wheels
     * are 0-based.
     */
    static void saveDateSetting(POP type) {
        // For example, items 5, 1 and 13 give year curYear, month 2 and day 14.
        int year = MyDialog.wheel1.getCurrentItem() + MyDialog.curYear - 5;
        int month = MyDialog.wheel2.getCurrentItem() + 1;
        int date = MyDialog.wheel3.getCurrentItem() + 1;
        int monthIndex = MyDialog.wheel2.getCurrentItem();
        switch (type) {
            case FILTER_START_DATE:
                ProductRef.startCalendar.set(Calendar.YEAR, year);
                // Calendar takes the 0-based month index, while ProductRef.MONTH below keeps the
                // 1-based month.
                ProductRef.startCalendar.set(Calendar.MONTH, monthIndex);
                ProductRef.startCalendar.set(Calendar.DAY_OF_MONTH, date);
                break;
            default:
                ProductRef.YEAR = year;
                ProductRef.MONTH = month;
                ProductRef.DAY = date;
                // A manual date clears SYSTEM_DATE, so the stored date is used instead of the
                // device date.
                ProductRef.SYSTEM_DATE = false;
                break;
        }
    }

    /**
     * Accepts a birth year between 1913 and the current year, inclusive. Non-numeric text, an
     * empty string or null yields false rather than an exception.
     */
    public static boolean isYEARValid(String c) {
        Date date = new Date();
        try {
            int year = Integer.parseInt(c);
            // Date.getYear() counts from 1900, so 1900 is added to get the calendar year.
            return (1913 <= year && year <= (date.getYear() + 1900));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Opens the date picker for the birthday field of both profile dialogs, then hides the profile
     * dialog while the picker is open.
     */
    private static final View.OnClickListener birthdayOcl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final GregorianCalendar tempCa = new GregorianCalendar();

            // The picker starts at the date already shown. If the text is empty or doesn't parse,
            // tempCa keeps today's date.
            String dayOfBirth = MyDialog.birthdayEdit.getText().toString().trim();
            try {
                Date date = DateFormat.getMediumDateFormat(ProductRef.cur_activity).parse(dayOfBirth);
                tempCa.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                // Allowed birthdays run from 120 years ago to today, both on today's month and
                // day.
                Calendar curCa = new GregorianCalendar();
                GregorianCalendar minCa = new GregorianCalendar(curCa.get(Calendar.YEAR) - 120, curCa.get(Calendar.MONTH), curCa.get(Calendar.DAY_OF_MONTH));
                GregorianCalendar maxCa = new GregorianCalendar(curCa.get(Calendar.YEAR) + 0, curCa.get(Calendar.MONTH), curCa.get(Calendar.DAY_OF_MONTH));
                DatepickerDialogFragment.OnPickDateListener listener = new DatepickerDialogFragment.OnPickDateListener() {
                    @Override
                    public void onPickDate(Calendar tempSelectCa) {
                        java.text.DateFormat df = DateFormat.getMediumDateFormat(ProductRef.cur_activity);
                        MyDialog.birthdayEdit.setText(df.format(tempSelectCa.getTime()));
                    }
                };
                // The picker receives the current MyDialog.dialog, and its listener writes the
                // picked date back in the same medium format.
                DatepickerDialogFragment dialog = DatepickerDialogFragment.newInstance(MyDialog.dialog, tempCa, minCa, maxCa, listener);
                dialog.show(ProductRef.cur_activity.getFragmentManager(), "dialog");
            }
            // This runs after the picker is shown. The profile dialog is dismissed and the
            // reference nulled, and the OnShowListener restores it when the dialog shows again.
            MyDialog.dialog.dismiss();
            MyDialog.dialog = null;


        }
    };

    /**
     * Background pairing task started by ENTER_SIX_PEN. It uses the code typed into
     * MyDialog.editText and stores the resulting pairing in SharedPrefsUtil statics.
     */
    private static class NetworkConnect extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            PushPair.Source serverDevics;
            PushPair pushPair;
            // The server is first asked which source belongs to the code. A null answer ends the
            // task with nothing stored.
            serverDevics = ConnectServerN.getConnentDevics(MyDialog.editText.getText().toString());
            if (serverDevics == null) {
                return null;
            }
            SharedPrefsUtil.sourceName = serverDevics.getName();
            // The device is registered against the code using the stored device and model. The
            // returned id and secret are kept for later requests.
            pushPair = ConnectServerN.setConnectDevice(MyDialog.editText.getText().toString(), SharedPrefsUtil.device, SharedPrefsUtil.model);
            SharedPrefsUtil.ID = pushPair.getId();
            SharedPrefsUtil.secret = pushPair.getSecret();
            // WATEREBACK is raised only after the id and secret are stored, so a reader of the
            // flag finds them set.
            SharedPrefsUtil.WATEREBACK = true;
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Nothing is done with the result. The task always returns null, and the flags set in
            // the background are its only output.
            super.onPostExecute(bitmap);

        }
    }


}
