package evvavik.com.frame;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import evvavik.HTTP_CMD;
import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SendResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.DataDevice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.GenerateXML;
import evvavik.pub.POP;
import evvavik.pub.RegHttpTask;
import evvavik.ui.history.KdHistory;
import evvavik.uicalculator.ButtonPosition;
import evvavik.uicalculator.ScreenScale;
import evvavik.uicalculator.ViewSize;

/**
 * The frame every screen is built in: the title bar, the function bar at the top, the main bar at
 * the bottom, the list between them and the surface over them. The activity rebuilds the screen
 * in changContext with the views and layout numbers kept here. A bar button's drawable tells what
 * it does (myOnClickListener): most go to the screen they name, through ProductRef.setScreenType,
 * which the activity's per-frame handler turns into changContext.
 */
public abstract class UiListFrame extends SurfaceDrawActivity {
    // ---- views
    public AbsoluteLayout layoutFrame;
    public ImageView myimg;
    public View titleBar;
    public View listTitleView;
    public ListView langList;
    public ImageView[] mainViewImg = new ImageView[0];
    public ImageView[] mainBarViewImg = new ImageView[0];
    public ImageView mainImgButton;
    public TextView userNameTextview;
    public TextView timeTextview;
    public TextView dateTextview;
    public View mChartView;
    public AbsoluteLayout.LayoutParams listViewLP;
    public Typeface lcdFont = Typeface.DEFAULT_BOLD;

    // ---- layout numbers, in pixels of the frame
    public boolean isPortrait = true;
    public boolean isDisplayImg = false;
    /** 0 portrait, 1 landscape: the row of the POSInit tables. */
    public int orientation = 0;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public int listLength;
    public int listHight;
    public int lebelH;
    public int trendHight;
    /** Number of views changContext put at the front of layoutFrame. */
    public int viewIndex = 0;
    /** Top-left corners of the title bar [0], the function bar [1] and the content [2]. */
    public int[][] bgPos = new int[3][2];
    public int[][] mainPos = new int[5][2];
    public int[][] functionPos = new int[5][2];
    public int mainGroupWidth;
    public int mainGroupHeight;

    // ---- bar contents: buttons as {drawable, enabled, clickable}
    /** [row][screen][slot]: row 10 for every product, row KD for its thermometer modes, [0][0] the result screen's middle slot. */
    public int[][][][] funcBarGroup;
    /** [2][10]: the main screen's big buttons. */
    public int[][][][] mainViewGroup;
    /** [0][10][screen]: the main bar of each screen. */
    public int[][][][][] mainBarGroup;

    // ---- state used by the activity and its pages
    public boolean isSpeaking = false;
    public DataDevice dataDevice;
    public Handler mHandler = new Handler();
    public String mPreviousDdcDeviceAddress;
    /** The NFC command to send to the blood pressure monitor: code, parameter. */
    public byte[] NFC_CMD_BUFFER = new byte[2];
    public int CMD_LENTH = 0;

    private static final int[] EMPTY = {R.drawable.function_empty, 0, 0};

    /** After a connect request: the link-failed dialog when no link came up. */
    public Runnable mConnectTimeout = new Runnable() {
        @Override
        public void run() {
            if (!ProductRef.bleConnected) {
                MyDialog.showErrMsgAlert(R.drawable.dialog_link_fail, "", 0);
            }
        }
    };

    public View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            barButtonClick((Integer) v.getTag());
        }
    };

    /** Shows a button pressed while it is touched; the measure icon also marks itself touched. */
    public View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean measureIcon = Integer.valueOf(R.drawable.view_measure).equals(v.getTag());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    if (measureIcon)
                        SharedPrefsUtil.isTouchingViewMeasureIcon = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    if (measureIcon)
                        SharedPrefsUtil.isTouchingViewMeasureIcon = false;
                    break;
            }
            return false;
        }
    };

    public abstract void errDialog(int iPopType);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        layoutFrame = (AbsoluteLayout) findViewById(R.id.frameLayout);
        myimg = (ImageView) findViewById(R.id.myimg);
        langList = getListView();
        setLogoView((ImageView) findViewById(R.id.logo));
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // the surface is drawn over the views; what a page does not paint stays see-through
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        surfaceView.getHolder().addCallback(this);

        titleBar = LayoutInflater.from(this).inflate(R.layout.title_bar, null);
        userNameTextview = (TextView) titleBar.findViewById(R.id.titleUserName);
        timeTextview = (TextView) titleBar.findViewById(R.id.titleTime);
        dateTextview = (TextView) titleBar.findViewById(R.id.titleDate);

        buildBarGroups();
        PhoneWH();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        setFrameSize(width, height);
    }

    // ---- layout

    /** Measures the frame (the screen until it is laid out) and sets the layout numbers from it. */
    public void PhoneWH() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = layoutFrame.getWidth() > 0 ? layoutFrame.getWidth() : dm.widthPixels;
        int h = layoutFrame.getHeight() > 0 ? layoutFrame.getHeight() : dm.heightPixels;
        setFrameSize(w, h);
    }

    private void setFrameSize(int w, int h) {
        isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        orientation = isPortrait ? 0 : 1;
        scaleX = w / (float) (isPortrait ? ButtonPosition.DESIGN_SHORT_SIDE : ButtonPosition.DESIGN_LONG_SIDE);
        scaleY = h / (float) (isPortrait ? ButtonPosition.DESIGN_LONG_SIDE : ButtonPosition.DESIGN_SHORT_SIDE);
        // the bars' areas are percentages of the height: {top, bottom}
        int funcTop = APP.top_area_position[0] * h / 100;
        int contentTop = APP.top_area_position[1] * h / 100;
        int contentBottom = APP.bottom_area_position[0] * h / 100;
        bgPos = new int[][]{{0, 0}, {0, funcTop}, {0, contentTop}};
        listLength = w;
        listHight = contentBottom - contentTop;
        trendHight = listHight / 2;
        lebelH = (int) (120 * scaleY);
        mainGroupWidth = mainGroupHeight = (int) Math.min(w / 6f, (contentTop - funcTop) * 0.9f);

        ViewSize size = new ViewSize(mainGroupWidth, mainGroupHeight);
        ScreenScale scale = new ScreenScale(scaleX, scaleY);
        ButtonPosition[] bottom = ButtonPosition.getBottomBarButtonPosition(this, APP.bottom_area_position, 5, size, scale);
        ButtonPosition[] top = ButtonPosition.getTopBarButtonPosition(this, APP.top_area_position, 5, size, scale);
        for (int i = 0; i < 5; i++) {
            mainPos[i][0] = bottom[i].getX();
            mainPos[i][1] = bottom[i].getY();
            functionPos[i][0] = top[i].getX();
            functionPos[i][1] = top[i].getY();
        }
        // the bottom logo: at the right end of the content's bottom
        findViewById(R.id.logo).setLayoutParams(new AbsoluteLayout.LayoutParams(lebelH, lebelH, w - lebelH, contentBottom - lebelH));
    }

    /** Puts the list under the content's top, offset by the given height (a title row above it). */
    public void setListView(int offset) {
        listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight - offset, bgPos[2][0], bgPos[2][1] + offset);
        langList.setLayoutParams(listViewLP);
    }

    /** Inflates the title row of a list into listTitleView, at the content's top. */
    public void setTitleView(int layoutId) {
        listTitleView = LayoutInflater.from(this).inflate(layoutId, null);
        listTitleView.setLayoutParams(new AbsoluteLayout.LayoutParams(listLength, lebelH, bgPos[2][0], bgPos[2][1]));
    }

    /** The calendar page: the weekday row and the days of this month under it. */
    public void setCalendarView(int layoutId) {
        setTitleView(layoutId);
        layoutFrame.addView(listTitleView, viewIndex++);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        ArrayList<String> days = new ArrayList<>();
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
            days.add("");
        }
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            days.add(String.valueOf(d));
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, days));
        layoutFrame.addView(grid, viewIndex++, new AbsoluteLayout.LayoutParams(listLength, listHight - lebelH, bgPos[2][0], bgPos[2][1] + lebelH));
    }

    /** The BLE scan list: the devices BluetoothScan holds, in the content area. */
    public void setBleListView() {
        RecyclerView bleList = new RecyclerView(this);
        bleList.setLayoutManager(new LinearLayoutManager(this));
        bleList.setAdapter(BluetoothScan.bluetoothScan);
        layoutFrame.addView(bleList, viewIndex++, new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]));
        langList.setVisibility(View.INVISIBLE);
    }

    public void setPicutreListView() {
        setListView(0);
    }

    public void setPicutreTypeView() {
        setListView(0);
    }

    /** The QR code screen shows no list. */
    public void setCameraView() {
        langList.setVisibility(View.INVISIBLE);
    }

    /** Brings the title bar up to date: its place, the time and the date. */
    public void setTitleBar() {
        int height = bgPos[1][1];
        titleBar.setLayoutParams(new AbsoluteLayout.LayoutParams(listLength, height, 0, 0));
        userNameTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.35f);
        timeTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.3f);
        dateTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.3f);
        Date now = new Date();
        timeTextview.setText(ProductRef.myFmtTime.format(now));
        dateTextview.setText(ProductRef.myFmtDate.format(now));
    }

    /** Applies the user's language to the app's resources. */
    public void chickLang() {
        int lang = SharedPrefsUtil.getValue(this, "language" + ProductRef.userId, LANGUAGE.ENIGISH.ordinal());
        Locale locale;
        switch (LANGUAGE.values()[lang]) {
            case DEUTSCH:
                locale = Locale.GERMAN;
                break;
            case FRANCE:
                locale = Locale.FRENCH;
                break;
            case CHINESE:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case SPANISH:
                locale = new Locale("es");
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        Configuration config = getResources().getConfiguration();
        if (!locale.equals(config.locale)) {
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    // ---- bars

    public void drawFunctionGroup(int index, int[] item) {
        ImageView btn = FuncBtnHandler.newBtn(this, index, item);
        layoutFrame.addView(btn, viewIndex++,
                new AbsoluteLayout.LayoutParams(mainGroupWidth, mainGroupHeight, functionPos[index][0], functionPos[index][1]));
    }

    /** The main bar; its middle button is mainImgButton. */
    public void drawBarView(int[][] items) {
        mainBarViewImg = new ImageView[items.length];
        for (int i = 0; i < items.length; i++) {
            mainBarViewImg[i] = FuncBtnHandler.makeBtn(this, items[i]);
            layoutFrame.addView(mainBarViewImg[i], viewIndex++,
                    new AbsoluteLayout.LayoutParams(mainGroupWidth, mainGroupHeight, mainPos[i][0], mainPos[i][1]));
        }
        mainImgButton = mainBarViewImg[2];
    }

    /** The main screen's big buttons, two a row in the content area. */
    public void drawMainView(int[][] items) {
        mainViewImg = new ImageView[items.length];
        int cell = Math.min(listLength / 2, listHight / 3);
        int size = cell * 4 / 5;
        for (int i = 0; i < items.length; i++) {
            mainViewImg[i] = FuncBtnHandler.makeBtn(this, items[i]);
            int x = bgPos[2][0] + (i % 2) * listLength / 2 + (listLength / 2 - size) / 2;
            int y = bgPos[2][1] + (i / 2) * cell + (cell - size) / 2;
            layoutFrame.addView(mainViewImg[i], viewIndex++, new AbsoluteLayout.LayoutParams(size, size, x, y));
        }
    }

    private void addButton(int drawable, int x, int y) {
        layoutFrame.addView(FuncBtnHandler.makeBtn(this, new int[]{drawable, 1, 1}), viewIndex++,
                new AbsoluteLayout.LayoutParams(mainGroupWidth, mainGroupHeight, x, y));
    }

    private int contentRight() {
        return bgPos[2][0] + listLength - mainGroupWidth;
    }

    private int contentBottom() {
        return bgPos[2][1] + listHight - mainGroupHeight;
    }

    /** The main screen's button that changes the product, in the function bar's free slot 3. */
    public void newBotton() {
        addButton(R.drawable.change_device, functionPos[3][0], functionPos[3][1]);
    }

    /** The hospital result's button that asks for the double check, in the function bar's free slot 4. */
    public void drawDoubleChickKg() {
        addButton(R.drawable.view_double_check, functionPos[4][0], functionPos[4][1]);
    }

    /** Switches a trend between line and bar, in the function bar's free slot 3. */
    public void drawTrendModeSwitch() {
        boolean bar = ProductRef.screen_type == SCREEN_TYPE.TREND_BAR.ordinal();
        addButton(bar ? R.drawable.view_trend_line : R.drawable.view_trend_bar, functionPos[3][0], functionPos[3][1]);
    }

    public void drawMatLastPage() {
        addButton(R.drawable.view_last_page, bgPos[2][0], contentBottom());
    }

    public void drawMatNextPage() {
        addButton(R.drawable.view_next_page, contentRight(), contentBottom());
    }

    public void drawMatPicker() {
        addButton(R.drawable.view_mat_picker, bgPos[2][0] + (listLength - mainGroupWidth) / 2, contentBottom());
    }

    /** The body scale's trend types: weight, BMI, body fat and visceral fat, in a row under the chart. */
    public void drawTrendSelectionType65() {
        if (ProductRef.select_type != PID.KB.ordinal()) {
            return;
        }
        int[] types = {R.drawable.view_weight, R.drawable.view_bmi, R.drawable.view_fat, R.drawable.view_visfat};
        for (int i = 0; i < types.length; i++) {
            addButton(types[i], bgPos[2][0] + i * listLength / types.length + (listLength / types.length - mainGroupWidth) / 2, contentBottom());
        }
    }

    /** The KP memory screen: the monitor's icon in the content area. */
    public void drawKpm() {
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.main_kp);
        int size = Math.min(listLength, listHight) / 2;
        layoutFrame.addView(icon, viewIndex++, new AbsoluteLayout.LayoutParams(size, size, (listLength - size) / 2, bgPos[2][1] + (listHight - size) / 2));
    }

    /** Fills funcBarGroup, mainViewGroup and mainBarGroup. */
    private void buildBarGroups() {
        int screens = SCREEN_TYPE.values().length;
        int[] back = on(R.drawable.view_back);
        int[] delete = on(R.drawable.view_delete);
        int[][] empty = {EMPTY, EMPTY, EMPTY, EMPTY, EMPTY};
        funcBarGroup = new int[11][screens][][];
        mainBarGroup = new int[1][11][screens][][];
        mainViewGroup = new int[3][11][][];
        for (int s = 0; s < screens; s++) {
            funcBarGroup[10][s] = new int[][]{back, EMPTY, EMPTY, EMPTY, EMPTY};
            mainBarGroup[0][10][s] = new int[][]{on(R.drawable.view_measure), on(R.drawable.view_history),
                    on(R.drawable.view_trend), on(R.drawable.view_setting), on(R.drawable.view_product)};
        }
        funcBarGroup[10][SCREEN_TYPE.PRODUCT.ordinal()] = empty;
        mainBarGroup[0][10][SCREEN_TYPE.PRODUCT.ordinal()] = empty;
        funcBarGroup[10][SCREEN_TYPE.MAIN.ordinal()] = new int[][]{back, on(R.drawable.view_user), EMPTY, EMPTY, EMPTY};
        int[][] history = {back, delete, EMPTY, on(R.drawable.view_filter), on(R.drawable.view_transfer)};
        for (SCREEN_TYPE s : new SCREEN_TYPE[]{SCREEN_TYPE.HISTORY, SCREEN_TYPE.HISTORY1, SCREEN_TYPE.HISTORY2,
                SCREEN_TYPE.HISTORY3, SCREEN_TYPE.HISTORY4, SCREEN_TYPE.FILTER_HISTORY, SCREEN_TYPE.MAT_MESSAGE}) {
            funcBarGroup[10][s.ordinal()] = history;
        }
        funcBarGroup[10][SCREEN_TYPE.DELETE.ordinal()] = new int[][]{back, EMPTY, EMPTY, EMPTY, delete};
        funcBarGroup[10][SCREEN_TYPE.MAT_DEL_MESSAGE.ordinal()] = funcBarGroup[10][SCREEN_TYPE.DELETE.ordinal()];
        funcBarGroup[10][SCREEN_TYPE.RESULT.ordinal()] = new int[][]{back, on(R.drawable.view_sms), EMPTY, on(R.drawable.view_email), EMPTY};
        funcBarGroup[10][SCREEN_TYPE.HISTORY_TO_RESULT.ordinal()] = new int[][]{back, on(R.drawable.view_sms), EMPTY, on(R.drawable.view_email), delete};
        funcBarGroup[10][SCREEN_TYPE.SHOW_PICTURE.ordinal()] = new int[][]{back, EMPTY, EMPTY, EMPTY, delete};
        funcBarGroup[10][SCREEN_TYPE.RESULT_TO_SMS.ordinal()] = new int[][]{back, EMPTY, EMPTY, EMPTY, on(R.drawable.view_sms)};
        funcBarGroup[10][SCREEN_TYPE.RESULT_TO_EMAIL.ordinal()] = new int[][]{back, EMPTY, EMPTY, EMPTY, on(R.drawable.view_email)};
        int[][] ok = {EMPTY, EMPTY, on(R.drawable.view_ok), EMPTY, EMPTY};
        mainBarGroup[0][10][SCREEN_TYPE.REG_PAGE.ordinal()] = ok;
        mainBarGroup[0][10][SCREEN_TYPE.PRIVACY_PAGE.ordinal()] = ok;
        // the result screen's middle slot
        funcBarGroup[0][0] = new int[][]{EMPTY, EMPTY, on(R.drawable.view_avg), EMPTY, EMPTY};
        // the KD thermometer modes add their calendar to the history bar
        funcBarGroup[PID.KD.ordinal()] = funcBarGroup[10].clone();
        funcBarGroup[PID.KD.ordinal()][SCREEN_TYPE.HISTORY.ordinal()] = new int[][]{back, delete,
                on(R.drawable.view_calendar), on(R.drawable.view_filter), on(R.drawable.view_transfer)};
        mainViewGroup[2][10] = new int[][]{on(R.drawable.view_measure), on(R.drawable.view_history),
                on(R.drawable.view_trend), on(R.drawable.view_setting)};
    }

    private static int[] on(int drawable) {
        return new int[]{drawable, 1, 1};
    }

    /** What a bar button does, by its drawable. */
    private void barButtonClick(int drawable) {
        int screen = ProductRef.screen_type;
        switch (drawable) {
            case R.drawable.view_back:
                backFunction();
                break;
            case R.drawable.view_measure:
                ProductRef.setScreenType(SCREEN_TYPE.MEASURE);
                break;
            case R.drawable.view_history:
                ProductRef.setScreenType(SCREEN_TYPE.HISTORY);
                break;
            case R.drawable.view_trend:
            case R.drawable.view_trend_line:
            case R.drawable.view_weight:
                ProductRef.setScreenType(SCREEN_TYPE.TREND_LINE);
                break;
            case R.drawable.view_trend_bar:
                ProductRef.setScreenType(SCREEN_TYPE.TREND_BAR);
                break;
            case R.drawable.view_bmi:
                ProductRef.setScreenType(SCREEN_TYPE.TREND_LINE_BMI);
                break;
            case R.drawable.view_fat:
                ProductRef.setScreenType(SCREEN_TYPE.TREND_LINE_FAT);
                break;
            case R.drawable.view_visfat:
                ProductRef.setScreenType(SCREEN_TYPE.TREND_LINE_VISFAT);
                break;
            case R.drawable.view_setting:
                ProductRef.setScreenType(SCREEN_TYPE.INIT_SETTING);
                break;
            case R.drawable.view_product:
                ProductRef.setScreenType(SCREEN_TYPE.PRODUCT);
                break;
            case R.drawable.view_user:
                ProductRef.setScreenType(SCREEN_TYPE.TOP_USERID);
                break;
            case R.drawable.view_filter:
                ProductRef.setScreenType(SCREEN_TYPE.FILTER);
                break;
            case R.drawable.view_transfer:
                ProductRef.setScreenType(SCREEN_TYPE.DATA_TO_SERVER);
                break;
            case R.drawable.view_calendar:
                ProductRef.setScreenType(SCREEN_TYPE.CALENDAR_PAGE);
                break;
            case R.drawable.view_avg:
                ProductRef.setScreenType(SCREEN_TYPE.RESULT_AVG);
                break;
            case R.drawable.view_delete:
                if (screen == SCREEN_TYPE.MAT_MESSAGE.ordinal()) {
                    ProductRef.setScreenType(SCREEN_TYPE.MAT_DEL_MESSAGE);
                } else if (screen == SCREEN_TYPE.DELETE.ordinal() || screen == SCREEN_TYPE.MAT_DEL_MESSAGE.ordinal()
                        || screen == SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() || screen == SCREEN_TYPE.SHOW_PICTURE.ordinal()) {
                    errDialog(POP.DELETE.ordinal());
                } else {
                    ProductRef.setScreenType(SCREEN_TYPE.DELETE);
                }
                break;
            case R.drawable.view_sms:
                if (screen == SCREEN_TYPE.RESULT_TO_SMS.ordinal())
                    sendResultBySms();
                else
                    ProductRef.setScreenType(SCREEN_TYPE.RESULT_TO_SMS);
                break;
            case R.drawable.view_email:
                if (screen == SCREEN_TYPE.RESULT_TO_EMAIL.ordinal())
                    sendResultByEmail(0);
                else
                    ProductRef.setScreenType(SCREEN_TYPE.RESULT_TO_EMAIL);
                break;
            case R.drawable.view_voice_on:
            case R.drawable.view_voice_off:
                SharedPrefsUtil.putValue(this, "isAlertMAT", drawable == R.drawable.view_voice_off);
                ProductRef.refashScreen = true;
                break;
            case R.drawable.view_ok:
                if (screen == SCREEN_TYPE.PRIVACY_PAGE.ordinal())
                    ProductRef.setScreenType(SCREEN_TYPE.REG_PAGE);
                else
                    register();
                break;
            case R.drawable.change_device:
                errDialog(POP.SELECT_PRODUCT.ordinal());
                break;
            case R.drawable.view_double_check:
                errDialog(POP.HOSPITAL_DOUBLECLICK.ordinal());
                break;
            case R.drawable.view_mat_picker:
                errDialog(POP.MATDATE_TEEND.ordinal());
                break;
            case R.drawable.view_last_page:
            case R.drawable.view_next_page:
                // the mat trend shows the day of startCalendar, as the day picker sets it
                ProductRef.startCalendar.add(Calendar.DAY_OF_MONTH, drawable == R.drawable.view_next_page ? 1 : -1);
                ProductRef.refashScreen = true;
                break;
            default:
                break;
        }
    }

    /** Sends the registration that the registration page holds. */
    private void register() {
        GenerateXML.vData = new Vector<>();
        for (String key : new String[]{SharedPrefsUtil.REG_EMAIL, SharedPrefsUtil.REG_BIRTH,
                SharedPrefsUtil.REG_FIRST_NAME, SharedPrefsUtil.REG_LAST_NAME,
                SharedPrefsUtil.REG_COUNTRY, SharedPrefsUtil.REG_PRODUCT_MODEL, SharedPrefsUtil.REG_PRODUCT_SN,
                SharedPrefsUtil.REG_PURCHASE}) {
            // the serial is optional: none stored is sent empty
            GenerateXML.vData.addElement(key + "$" + SharedPrefsUtil.getValue(this, key, ""));
        }
        new RegHttpTask(this, HTTP_CMD.REGISTER).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{GenerateXML.getXmlString("registration", "customer")});
    }

    /**
     * Back to the screen shown before the last setScreenType; without one, to the product's home
     * screen (history for KD and KE, which have no main screen), and from there to the product
     * page. On the product page it offers to close the app.
     */
    public void backFunction() {
        int screen = ProductRef.screen_type;
        int back = ProductRef.back_screen_type;
        ProductRef.clearBackScreenType();
        if (screen == SCREEN_TYPE.PRODUCT.ordinal()) {
            errDialog(POP.EXIT_APP.ordinal());
            return;
        }
        if (back < 0 || back == screen) {
            boolean noMain = ProductRef.select_type == PID.KD.ordinal() || ProductRef.select_type == PID.KE.ordinal();
            int home = (noMain ? SCREEN_TYPE.HISTORY : SCREEN_TYPE.MAIN).ordinal();
            back = (screen == home || screen == SCREEN_TYPE.MAIN.ordinal()) ? SCREEN_TYPE.PRODUCT.ordinal() : home;
        }
        ProductRef.screen_type = back;
    }

    // ---- results

    /** Asks to send the result by SMS to the numbers of the SMS list. */
    public void sendResultBySms() {
        errDialog(POP.SEND_SMS.ordinal());
    }

    /**
     * Hands the result (type 0) or the readings of the filter history (type 1), a line each, to a
     * mail app, addressed to the addresses of the e-mail list.
     */
    public void sendResultByEmail(int type) {
        Vector<String> to = new Vector<>();
        for (String item : SharedPrefsUtil.email_items) {
            String address = SharedPrefsUtil.getValue(this, item + ProductRef.userId, null);
            if (address != null)
                to.add(address);
        }
        String text = new SendResult().getSmsString();
        if (type == 1) {
            StringBuilder lines = new StringBuilder();
            for (String[] row : KdHistory.rows(KdHistory.readData(this)))
                lines.append(TextUtils.join(" ", row)).append('\n');
            text = lines.toString();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(type == 1 ? R.string.email_subject_history : R.string.email_subject_result));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
    }

    /** Speaks the result through the service. */
    public void resultSpeakerNew(STATUS status) throws RemoteException {
        new SpeakVoice(this).send(mServiceMessenger, status);
        isSpeaking = true;
    }

    public void delay(int ms) {
        SystemClock.sleep(ms);
    }
}
