/*
 * Builds and shows the app's single dialog in many forms: messages, yes/no questions, text
 * editors, number wheels and progress bars. Every show method calls build, which closes the open
 * dialog, builds a new one from R.layout.my_dialog and points every static view field at the new
 * views. It then calls open, which makes the chosen views visible and shows the dialog. Callers
 * read input straight from the public static fields (edit texts, wheels, celsiusTemper,
 * iSelectCountry) and may replace the button listeners after a show method returns. setContext
 * must run before any show method, and the listener setters act on whichever dialog is current.
 */
package evvavik.com.frame;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvavik.dev.R;

import java.math.BigDecimal;
import java.util.Calendar;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.wheel.NumericWheelAdapter;
import evvavik.com.wheel.OnWheelChangedListener;
import evvavik.com.wheel.WheelView;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;
import evvavik.ui.language.LangDownloadTask;
import evvavik.ui.language.OtherLangItem;

/**
 * The one dialog the app shows (all static). Each show method closes the open one, builds a new
 * one from R.layout.my_dialog on the activity given to setContext, makes its own views visible and
 * shows it. Both buttons close it until the caller sets its own listeners on btnOK and btnCancel.
 */
public class MyDialog {

    /**
     * The activity each new dialog is built on, and the source of its strings and resources; it is
     * null until setContext runs.
     */
    private static Activity context;

    /**
     * The dialog being shown, or null once cancel runs or once forget sees it close.
     */
    public static Dialog dialog;
    public static Button btnOK;
    public static Button btnCancel;
    public static ImageView typeView;
    private static ImageView itemView;
    public static TextView typeTxt;
    public static TextView msgTxt;
    public static TextView percentText;
    public static ProgressBar percentBar;
    public static WheelView wheel1;
    public static WheelView wheel2;
    public static WheelView wheel3;
    public static EditText nameEdit;
    public static EditText emailEdit;
    public static EditText prefixEdit;
    public static EditText phoneEdit;
    public static EditText editText;
    public static EditText firstNameEdit;
    public static EditText lastNameEdit;
    public static EditText birthdayEdit;
    public static EditText heightEdit;
    public static EditText uidEdit;
    public static EditText yearEdit;
    public static EditText idEt;
    public static EditText passwordEt;
    public static RadioGroup genderRadioGroup;
    public static RadioButton maleRadioButton;
    public static RadioButton femaleRadioButton;
    public static CheckBox checkBox;
    /** The date wheels' year wheel starts at curYear - 5. */
    public static int curYear;
    /** The number the value wheel (temperatureAler, glucoseAler) shows, in its own units. */
    public static int celsiusTemper;
    public static String NameStr;
    public static String EmailStr;
    /**
     * countryWheel fills this from the R.array.dialog_country resource, so its length is only
     * known after a country dialog has been shown.
     */
    public static String[] Country;
    /** The index into Country picked on the country wheel. */
    public static int iSelectCountry;

    /**
     * The default listener on both buttons; it closes the dialog through cancel, so the dialog
     * field is cleared as well.
     */
    private static final View.OnClickListener close = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    /** A dialog closed by back or an outside touch is no longer the open one. */
    private static final DialogInterface.OnDismissListener forget = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface closed) {
            // dismiss can report later than the call that caused it, after build has already made
            // a newer dialog; the identity check keeps such a late report from clearing the newer
            // one.
            if (closed == dialog) {
                dialog = null;
            }
        }
    };

    public static void setContext(Activity activity) {
        context = activity;
    }

    /**
     * Calling this twice, or with no dialog open, does nothing.
     */
    public static void cancel() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * This wraps the caller's listener so forget still runs. A plain setOnDismissListener would
     * replace forget, and a dialog closed by back would then stay in the dialog field. Call it
     * after a show method, because it acts on the dialog that is current at that time.
     */
    public static void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface closed) {
                forget.onDismiss(closed);
                listener.onDismiss(closed);
            }
        });
    }

    public static void setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    /** Builds the dialog with all optional views hidden; an image id of 0 and null texts show nothing. */
    private static void build(int imgId, String title, String msg) {
        // Closes any dialog that is still open, so only one can be on screen; the old one's view
        // fields are replaced below.
        cancel();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_dialog);
        // build sets forget here, and setOnDismissListener keeps it running under a caller's
        // listener.
        dialog.setOnDismissListener(forget);
        typeView = dialog.findViewById(R.id.typeView);
        itemView = dialog.findViewById(R.id.itemView);
        typeTxt = dialog.findViewById(R.id.typeTxt);
        msgTxt = dialog.findViewById(R.id.msgTxt);
        percentText = dialog.findViewById(R.id.percentText);
        percentBar = dialog.findViewById(R.id.percentBar);
        wheel1 = dialog.findViewById(R.id.wheel1);
        wheel2 = dialog.findViewById(R.id.wheel2);
        wheel3 = dialog.findViewById(R.id.wheel3);
        nameEdit = dialog.findViewById(R.id.nameEdit);
        emailEdit = dialog.findViewById(R.id.emailEdit);
        prefixEdit = dialog.findViewById(R.id.prefixEdit);
        phoneEdit = dialog.findViewById(R.id.phoneEdit);
        editText = dialog.findViewById(R.id.editText);
        firstNameEdit = dialog.findViewById(R.id.firstNameEdit);
        lastNameEdit = dialog.findViewById(R.id.lastNameEdit);
        birthdayEdit = dialog.findViewById(R.id.birthdayEdit);
        heightEdit = dialog.findViewById(R.id.heightEdit);
        uidEdit = dialog.findViewById(R.id.uidEdit);
        yearEdit = dialog.findViewById(R.id.yearEdit);
        idEt = dialog.findViewById(R.id.idEt);
        passwordEt = dialog.findViewById(R.id.passwordEt);
        genderRadioGroup = dialog.findViewById(R.id.genderRadioGroup);
        maleRadioButton = dialog.findViewById(R.id.maleRadioButton);
        femaleRadioButton = dialog.findViewById(R.id.femaleRadioButton);
        checkBox = dialog.findViewById(R.id.checkBox);
        btnOK = dialog.findViewById(R.id.btnOK);
        btnCancel = dialog.findViewById(R.id.btnCancel);
        // Each build starts both buttons on close; show methods that need another action set their
        // own listener after this point.
        btnOK.setOnClickListener(close);
        btnCancel.setOnClickListener(close);
        if (imgId != 0) {
            typeView.setImageResource(imgId);
            show(typeView);
        }
        if (title != null) {
            typeTxt.setText(title);
            show(typeTxt);
        }
        if (msg != null) {
            msgTxt.setText(msg);
            show(msgTxt);
        }
    }

    /**
     * Only raises visibility; nothing in this class hides a view again except build's fresh layout
     * and the explicit GONE calls below.
     */
    private static void show(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The views are made visible before show, so the dialog opens already laid out with them.
     */
    private static void open(View... views) {
        show(views);
        dialog.show();
    }

    /**
     * Looks up container rows (wheels, birthday, gender and height) in the current dialog; these
     * rows have no static field.
     */
    private static View group(int id) {
        return dialog.findViewById(id);
    }

    /** A message with one button, btnCancel, that closes it. */
    private static void message(int imgId, String title, String msg) {
        // A null title hides typeTxt and a null msg hides msgTxt, as build handles them.
        build(imgId, title, msg);
        btnCancel.setText(R.string.dialog_close);
        open(btnCancel);
    }

    // ---- messages ----

    public static void showErrMsgStrAlert(String title, String msg, int titleSize) {
        message(0, title, msg);
        // titleSize is in pixels, and it is applied after the dialog is already showing.
        typeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }

    /** The same message without a button. */
    public static void showErrMsgStrAlert2(String title, String msg, int titleSize) {
        build(0, title, msg);
        typeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        open();
    }

    /** kind 1 is the MAT alarm: closing it ends the alarm and its sound. */
    public static void showErrMsgAlert(int imgId, String msg, int kind) {
        message(imgId, null, msg);
        // For any other kind, btnCancel keeps close, which leaves the alarm flags as they are.
        if (kind == 1) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three flags are cleared before the dialog closes, so the alarm and its
                    // sound end even though dismissal is reported later.
                    EvvaVikActivity.isDpAlarm = false;
                    SharedPrefsUtil.isMATAlarmPlaying = false;
                    SharedPrefsUtil.isDialogShowing = false;
                    cancel();
                }
            });
        }
    }

    public static void showErrMsgAlert1(int imgId, boolean cancelable) {
        showErrAlert(imgId, cancelable);
    }

    public static void showErrAlert(int imgId, boolean cancelable) {
        message(imgId, null, null);
        // With false, back and outside touches do nothing, and only btnCancel closes the dialog.
        dialog.setCancelable(cancelable);
    }

    /** The device-lost dialog. */
    public static void showErrAlert(boolean cancelable) {
        showErrAlert(R.drawable.dialog_unlink, cancelable);
    }

    public static void showBatErrMsg(int imgId, String msg, boolean cancelable) {
        message(imgId, null, msg);
        dialog.setCancelable(cancelable);
    }

    public static void showFilterMsgAlert(int imgId, int count) {
        // count is formatted into the dialog_data_count string, so the wording comes from the
        // resource.
        message(imgId, null, context.getString(R.string.dialog_data_count, count));
    }

    public static void showBackupSuccess(String title, String msg, int titleSize) {
        showErrMsgStrAlert(title, msg, titleSize);
    }

    public static void renewDiaper(String msg, int titleSize) {
        message(0, null, msg);
    }

    public static void showLiquidAlert(String msg) {
        message(0, null, msg);
    }

    public static void getResultSuccessfully(String msg) {
        message(0, null, msg);
    }

    public static void deviceModelAler(int imgId, String model) {
        message(imgId, null, model);
    }

    /** Shows an image only; with a button when withButton, else the caller closes it. */
    public static void bleConAlert(int imgId, boolean withButton) {
        build(imgId, null, null);
        // Without the button, the dialog still closes through back or an outside touch, since
        // build does not call setCancelable.
        if (withButton) {
            btnCancel.setText(R.string.dialog_close);
            show(btnCancel);
        }
        open();
    }

    public static void bledisConAlert(int imgId) {
        bleConAlert(imgId, false);
    }

    // ---- questions: btnOK and btnCancel ----

    public static void checkMsgAler(int imgId) {
        build(imgId, null, null);
        open(btnOK, btnCancel);
    }

    /** OK downloads the language in activity.itemLanguage. */
    public static void checkDownload(String msg, final EvvaVikActivity activity) {
        build(R.drawable.dialog_download, null, msg);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. The download then runs on the shared thread pool, so it
                // does not wait behind other AsyncTasks on the default serial executor.
                cancel();
                new LangDownloadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OtherLangItem[]{activity.itemLanguage});
            }
        });
        open(btnOK, btnCancel);
    }

    public static void showDeviceLocationStrAlert() {
        build(0, null, context.getString(R.string.dialog_turn_on_location));
        open(btnOK, btnCancel);
    }

    /** OK opens the NFC settings. */
    public static void nfcStrAlert(String msg, final Activity activity) {
        build(0, null, msg);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes before leaving, so the dialog is not still open when the user
                // returns from the NFC settings.
                cancel();
                activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            }
        });
        open(btnOK, btnCancel);
    }

    public static void showSMSMsgStrAlert(String msg) {
        build(R.drawable.view_list_sms, null, msg);
        open(btnOK, btnCancel);
    }

    // ---- edit fields ----

    public static void showEditAlert(int imgId) {
        build(imgId, null, null);
        open(nameEdit, emailEdit, btnOK, btnCancel);
    }

    public static void showEmailPhoneEditAlert(int imgId) {
        build(imgId, null, null);
        open(prefixEdit, phoneEdit, emailEdit, btnOK, btnCancel);
    }

    public static void showEditUserInfoAlert(int imgId) {
        build(imgId, null, null);
        // heightEdit sits inside ll_gender_and_height; hiding it leaves only the gender buttons in
        // that row.
        heightEdit.setVisibility(View.GONE);
        open(firstNameEdit, lastNameEdit, group(R.id.ll_birthday_label), group(R.id.ll_birthday),
                group(R.id.ll_gender_and_height), btnOK, btnCancel);
    }

    /** The user editor: names, UID, birthday, gender and height. */
    public static void showEditbarcodeAlert(int imgId) {
        build(imgId, null, null);
        open(firstNameEdit, lastNameEdit, group(R.id.uidGroup), group(R.id.ll_birthday_label),
                group(R.id.ll_birthday), group(R.id.ll_gender_and_height), btnOK, btnCancel);
    }

    /** Copies the editor's names into user, for user.save. */
    public static User getEditingUser(User user) {
        // Only the two names are copied, trimmed, into the same User object, which is then
        // returned. Its other fields stay as they were, so the editor's other views must be read
        // separately. This only makes sense while an editor dialog's views are current.
        user.setFirstName(firstNameEdit.getText().toString().trim());
        user.setLastName(lastNameEdit.getText().toString().trim());
        return user;
    }

    /** Group (yearEdit), serial (heightEdit) and the country wheel. */
    public static void showEditCardInfoAlert(int imgId) {
        build(imgId, null, null);
        // The same edit fields are reused with new hints: yearEdit holds the group and heightEdit
        // the serial.
        yearEdit.setHint(R.string.dialog_group);
        heightEdit.setHint(R.string.DEVICE_SN);
        // With the gender buttons hidden, the gender-and-height row shows only heightEdit.
        genderRadioGroup.setVisibility(View.GONE);
        countryWheel();
        open(yearEdit, group(R.id.ll_gender_and_height), group(R.id.wheels), wheel1, btnOK, btnCancel);
    }

    public static void countryAler(int imgId) {
        build(imgId, null, null);
        countryWheel();
        // The country picked is written to iSelectCountry as soon as the wheel moves, so the
        // single button only needs to close the dialog, labeled OK.
        btnCancel.setText(R.string.dialog_ok);
        open(group(R.id.wheels), wheel1, btnCancel);
    }

    private static void countryWheel() {
        Country = context.getResources().getStringArray(R.array.dialog_country);
        wheel1.setViewAdapter(textAdapter(Country));
        // iSelectCountry outlives the dialog. If it is no longer a valid index, for example after
        // the array shrinks, the wheel starts at the first country.
        wheel1.setCurrentItem(iSelectCountry < Country.length ? iSelectCountry : 0);
        wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The wheel index is stored as an index into Country; 0 is the array's first
                // entry.
                iSelectCountry = newValue;
            }
        });
    }

    /** The name of a NFC key reading (editText, resultTime) and whether the list shows it (INFO bit 0). */
    public static void showKeyEditMsgStrAlert(String resultDate, String resultTime, int titleSize) {
        build(0, resultDate, null);
        typeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        editText.setText(resultTime);
        // Only the lowest bit of INFO decides the box. INFO 3 gives a checked box, and INFO 2 an
        // unchecked one.
        checkBox.setChecked((ProductRef.INFO & 1) != 0);
        // The caller saves on btnCancel.
        btnCancel.setText(R.string.dialog_ok);
        open(editText, checkBox, btnCancel);
    }

    public static void showBackupDownload(String title, String msg, int titleSize) {
        build(0, title, msg);
        typeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        open(idEt, passwordEt, btnOK, btnCancel);
    }

    public static void kideny_RID(int imgId) {
        build(imgId, null, null);
        open(editText, btnOK, btnCancel);
    }

    /** The six-digit pairing code. */
    public static void enterSixPen() {
        build(0, null, null);
        editText.setHint(R.string.dialog_six_pen);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        open(editText, btnOK, btnCancel);
    }

    /** A hidden number entry in editText; OK closes. */
    public static void passwordAlert(String title) {
        build(0, title, null);
        editText.setHint(R.string.dialog_password);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        open(editText, btnOK, btnCancel);
    }

    /** A plain text entry in editText; OK closes. */
    public static void passwordAlert1(String title) {
        build(0, title, null);
        open(editText, btnOK, btnCancel);
    }

    /** The UID shown for a BLE device, kept in the "data" preferences under its address. */
    public static void EditBLEUID(final BluetoothDevice device) {
        final SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        build(0, device.getName(), null);
        // The key is "uid" followed by the device's address, so each device keeps its own UID. A
        // device with nothing stored shows its name instead.
        uidEdit.setText(data.getString("uid" + device.getAddress(), device.getName()));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is saved as it is, so an empty entry is stored as an empty
                // string and the device name no longer shows. apply writes in the background.
                data.edit().putString("uid" + device.getAddress(), uidEdit.getText().toString().trim()).apply();
                cancel();
            }
        });
        open(group(R.id.uidGroup), btnOK, btnCancel);
    }

    // ---- wheels ----

    private static NumericWheelAdapter textAdapter(final String[] items) {
        // The numeric range 0..length-1 gives one wheel index per array item, and getItemText
        // swaps each number for its label.
        return new NumericWheelAdapter(context, 0, items.length - 1) {
            @Override
            public String getItemText(int index) {
                return items[index];
            }
        };
    }

    /** wheel1 picks one of the pictures in items; it shows the number and the picture. */
    public static void devUserIdAler(int imgId, final int[] items) {
        build(imgId, null, null);
        // The labels run from 1 to items.length, so index i shows the number i + 1 next to picture
        // items[i].
        wheel1.setViewAdapter(new NumericWheelAdapter(context, 1, items.length));
        // The first picture shows until the wheel moves; after that, the listener follows every
        // index change.
        itemView.setImageResource(items[0]);
        wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                itemView.setImageResource(items[newValue]);
            }
        });
        open(itemView, group(R.id.wheels), wheel1, btnOK, btnCancel);
    }

    /** Year (curYear - 5 to curYear + 5), month (0-based) and day wheels. */
    public static void dateAler(int imgId, int year, int month, int day, String title) {
        build(imgId, title, null);
        // Read on each call, so the year range follows the clock when the dialog opens.
        curYear = Calendar.getInstance().get(Calendar.YEAR);
        // Eleven years: index 0 is curYear - 5 and index 10 is curYear + 5.
        wheel1.setViewAdapter(new NumericWheelAdapter(context, curYear - 5, curYear + 5));
        wheel2.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
        wheel3.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
        // year minus curYear plus 5 gives the index; a year equal to curYear lands on index 5, the
        // middle. A year outside the range gives an index outside 0..10.
        wheel1.setCurrentItem(year - curYear + 5);
        // The labels run from 1 to 12, so a 0-based Calendar month m sits at index m and shows m +
        // 1. For example, March (2) shows 3.
        wheel2.setCurrentItem(month);
        // The day wheel always offers 31 days whatever the month; day d is at index d - 1.
        wheel3.setCurrentItem(day - 1);
        open(group(R.id.wheels), wheel1, wheel2, wheel3, btnOK, btnCancel);
    }

    /** A day picker; OK moves ProductRef.startCalendar to the day picked. */
    public static void MatDayPicker() {
        Calendar today = Calendar.getInstance();
        dateAler(R.drawable.view_list_date, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), ProductRef.DATE_FORMAT);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This turns the three indices back into a date: year = index + curYear - 5, month
                // = index (0-based), day = index + 1. Calendar is lenient by default, so a day
                // past the month's end rolls into the next month.
                ProductRef.startCalendar.set(wheel1.getCurrentItem() + curYear - 5, wheel2.getCurrentItem(), wheel3.getCurrentItem() + 1);
                // After startCalendar moves, the refashScreen flag is raised, as the mat page
                // buttons in UiListFrame also do.
                ProductRef.refashScreen = true;
                cancel();
            }
        });
    }

    /**
     * Hour and minute wheels. In 12-hour mode wheel1 holds 1..12 and wheel3 AM/PM, as
     * DialogSwitch.getWheelSetting reads them.
     */
    public static void timeAler(int imgId, int hour, int minute, String title) {
        build(imgId, title, null);
        if (ProductRef.is24Hour) {
            wheel1.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
            // In 24-hour mode the index equals the hour, since the labels start at 0.
            wheel1.setCurrentItem(hour);
        } else {
            wheel1.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
            // This maps a 0-23 hour to an index on the 1..12 labels. Hour 0 gives 11 (shows 12),
            // 13 gives 0 (shows 1), 12 gives 11 (shows 12).
            wheel1.setCurrentItem((hour + 11) % 12);
            wheel3.setViewAdapter(textAdapter(new String[]{"AM", "PM"}));
            // Hours 0-11 pick AM (index 0) and 12-23 pick PM (index 1).
            wheel3.setCurrentItem(hour < 12 ? 0 : 1);
            // wheel3 is shown only here, so in 24-hour mode the AM/PM wheel stays hidden.
            show(wheel3);
        }
        wheel2.setViewAdapter(new NumericWheelAdapter(context, 0, 59));
        wheel2.setCurrentItem(minute);
        open(group(R.id.wheels), wheel1, wheel2, btnOK, btnCancel);
    }

    /** Whole (wheel1, 0..299) and tenth (wheel2) wheels. */
    public static void HospitalTimeAler(int imgId, int whole, int tenth, String title) {
        build(imgId, title, null);
        wheel1.setViewAdapter(new NumericWheelAdapter(context, 0, 299));
        wheel2.setViewAdapter(new NumericWheelAdapter(context, 0, 9));
        // Both wheels start at 0, so the indices are the values themselves: whole 36 and tenth 5
        // mean 36.5.
        wheel1.setCurrentItem(whole);
        wheel2.setCurrentItem(tenth);
        open(group(R.id.wheels), wheel1, wheel2, btnOK, btnCancel);
    }

    /** The dentist minutes on wheel2: index 0 is 2, 1 is 3, n is (n - 1) * 5, up to 30. */
    public static void dentistTimeAler(int imgId, int hour, int minuteIndex, String title) {
        build(imgId, title, null);
        wheel2.setViewAdapter(new NumericWheelAdapter(context, 0, 7) {
            @Override
            public String getItemText(int index) {
                // Index 0 shows 2, 1 shows 3, 2 shows 5, 3 shows 10, and so on up to 7, which
                // shows 30. The caller keeps the index, not the minutes.
                return String.valueOf(index < 2 ? index + 2 : (index - 1) * 5);
            }
        });
        wheel2.setLabel("min");
        wheel2.setCurrentItem(minuteIndex);
        open(group(R.id.wheels), wheel2, btnOK, btnCancel);
    }

    /** One wheel from min to max, shown divided by unit (10: tenths, 100: hundredths). */
    public static void temperatureAler(Activity activity, int max, int min, int value, int imgId, int unit, boolean isOffset) {
        valueAler(imgId, min, max, value, unit);
    }

    /** mg/dL wheels show whole numbers, mmol/L wheels tenths. */
    public static void glucoseAler(Activity activity, int max, int min, int value, int imgId, int unit, boolean isOffset) {
        // When KGUNIT is set, the unit becomes 1, so scale is 0 and the labels are whole numbers.
        valueAler(imgId, min, max, value, ProductRef.KGUNIT ? 1 : unit);
    }

    private static void valueAler(int imgId, final int min, int max, int value, int unit) {
        build(imgId, null, null);
        // unit 100 or more gives two decimals, 10 to 99 gives one, and anything less gives none.
        final int scale = unit >= 100 ? 2 : unit >= 10 ? 1 : 0;
        // The value is clamped so the wheel index below stays inside 0..max-min. With min 320, max
        // 420 and value 450, it becomes 420.
        celsiusTemper = Math.max(min, Math.min(max, value));
        wheel1.setViewAdapter(new NumericWheelAdapter(context, min, max) {
            @Override
            public String getItemText(int index) {
                // The label is the unscaled number min + index placed under scale decimals. With
                // min 320, index 45 and scale 1, 365 shows "36.5".
                return BigDecimal.valueOf(min + index, scale).toPlainString();
            }
        });
        // With the clamp above, index 100 shows "42.0" in that example.
        wheel1.setCurrentItem(celsiusTemper - min);
        wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The listener runs only when the wheel moves. If the user never touches it,
                // celsiusTemper keeps the clamped starting value.
                celsiusTemper = min + newValue;
            }
        });
        open(group(R.id.wheels), wheel1, btnOK, btnCancel);
    }

    // ---- progress ----

    public static void showProgressAlert(Activity activity, int imgId) {
        build(imgId, null, null);
        // The text stays empty until a caller reports progress through setProgressPercent.
        percentText.setText("");
        open(percentBar, percentText, btnCancel);
    }

    /** A waiting bar under msgTxt. */
    public static void showProgressAlert(Activity activity) {
        // Passes "" rather than null, so msgTxt is still made visible, only empty.
        showMATProgressAlert(activity, 0, "");
    }

    public static void showMATProgressAlert(Activity activity, int imgId, String msg) {
        build(imgId, null, msg);
        // The indeterminate bar only animates; setProgressPercent values have no visible effect on
        // it while it stays indeterminate.
        percentBar.setIndeterminate(true);
        open(msgTxt, percentBar, btnCancel);
    }

    public static void showProgress1Alert(Activity activity, int msgId) {
        showMATProgressAlert(activity, 0, activity.getString(msgId));
    }

    /** The memory read: a bar, a count and a Skip button. */
    public static void showDataProgressAlert(int imgId) {
        build(imgId, null, null);
        // Only the label changes; the button still just closes the dialog unless the caller
        // replaces its listener.
        btnCancel.setText(R.string.dialog_skip);
        open(percentBar, percentText, btnCancel);
    }

    public static void setUser(int maxUser, int user) {
        // This writes into the dialog that is current. The text is formatted from dialog_user_of
        // with the user number first and maxUser second.
        msgTxt.setText(context.getString(R.string.dialog_user_of, user, maxUser));
        show(msgTxt);
    }

    public static void setProgressPercent(String text) {
        // percentText is null only before the first build. After that, it points at the last built
        // dialog's view, even if that view is hidden.
        if (percentText != null) {
            percentText.setText(text);
            show(percentText);
        }
    }

    public static void setProgressPercent(int percent) {
        if (percentBar != null) {
            percentBar.setProgress(percent);
            // The same number also appears as text: 42 shows "42%" and fills the bar to 42.
            setProgressPercent(percent + "%");
        }
    }
}
