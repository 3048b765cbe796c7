package evvavik.com.mainpage;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.evvavik.dev.R;
import java.util.ArrayList;

import evvavik.Brightness;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.TREND_TYPE;
import evvavik.bar.AutoTestMsg;
import evvavik.bar.InductTitle;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.bluetooth.BluetoothScan;
import evvavik.com.filter.UiTodo;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdRef;
import evvavik.kg.KG_ACPC;
import evvavik.kg.KG_Code;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.kw.KwRef;
import evvavik.kw.ProductSelectorPage;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.BLE_SET;
import evvavik.pub.FuncBtnHandler;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.KL_MAIN;
import evvavik.pub.NFC_Interface;
import evvavik.pub.Privacy;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.delete.MatMessageDelete;
import evvavik.ui.history.BeaconHistoryDay;
import evvavik.ui.history.CameraResult;
import evvavik.ui.history.DisplayPicture;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.history.MatHistoryDay;
import evvavik.ui.history.MatMessageHistory;
import evvavik.ui.history.PictureList;
import evvavik.ui.measure.AnimmalMeasure;
import evvavik.ui.measure.BeaconMeasure;
import evvavik.ui.measure.KdDttMeasure;
import evvavik.ui.measure.KdMeasure;
import evvavik.ui.measure.MatMeasure;
import evvavik.ui.measure.MeasurePage;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.result.AvgResult;
import evvavik.ui.result.KdBbtResult;
import evvavik.ui.result.KdNfcBathResult;
import evvavik.ui.result.ResultPage;
import evvavik.ui.save.FilterPgae;
import evvavik.ui.save.SavePage;
import evvavik.ui.transfer.KdBbtTransfer;
import evvavik.ui.transfer.KdCbtTransfer;
import evvavik.ui.transfer.KpDentistTransfer;
import evvavik.ui.transfer.KpKidenyTransfer;
import evvavik.ui.transfer.KpmTransfer;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.transfer.iBeaconTransfer;
import evvavik.ui.trend.Kd3033Trend;
import evvavik.ui.trend.TrendPage;

/**
 * Single activity that switches screens by rebuilding its frame in changContext instead of
 * starting new activities.
 */
public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction, NFC_Interface, KP_Interface, HeadphonePlugListener {
    public static ViewPager historyVp;
    Brightness bright = new Brightness(this);

    private SavePage savePage;

    private TrendPage trendPage;

    private RegisterPage registerPage;

    private TransferPage transferPage;
    private MeasurePage measurePage;
    private ResultPage resultPage;


    private HistoryPage historyPage;

    private DeletePage deletePage;

    private int background_id;
    private Rect stopRcct, avgRcct, modeRcct, smsRcct, emailRcct;


    private Rect result_Bt1, result_Bt2, result_Bt3;

    int sleepCount = 0;


    /**
     * Prebuilt pages, indexed by PID ordinal.
     */
    private final SavePage[] Page_save;
    private final TransferPage[] Page_transfer;
    private final MeasurePage[] Page_measure;
    private final ResultPage[] Page_result;

    /**
     * Rebuilds layoutFrame for the screen `type`, an ordinal of SCREEN_TYPE. It returns false,
     * with refashScreen set, when a function, main view or bar group cannot be drawn; otherwise it
     * returns true.
     */
    public boolean changContext(int type){
        Log.d("changContext", "changContext: type = "+ type);
        // sleepCount is compared with exactly 30 and reset only here. Brightness is restored only
        // on the call where it equals 30.
        if(sleepCount == 30){
            bright.getScreenBrightness();
            bright.setBrightness(this, Brightness.brightness);
            sleepCount = 0;
        }

        ProductRef.autoSwitchScreen = false;
        // Configuration orientation is 1 for portrait and 2 for landscape, so this gives 0 or 1.
        // POSInit calls take this value.
        orientation = (getResources().getConfiguration().orientation) - 1;
        // Leaving or changing screen resets the NFC bath result paging and button index.
        if(ProductRef.pre_screen_type != ProductRef.screen_type){
            Log.d("NFCA", "changContext: 5441232165");
            KdNfcBathResult.resetPage();
            KdNfcBathResult.resetBtnIndex();
        }

        // An out-of-range select_type throws here, outside any try. The failure then escapes
        // instead of returning false.
        initTracker(this, PID.values()[ProductRef.select_type].toString(), SCREEN_TYPE.values()[ProductRef.screen_type].toString());  //取得目前設定的單位
        switch (PID.values()[ProductRef.select_type]) {
            case KI:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "ki_unit", true);
                break;
            case KE:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "keunit", true);
                break;
            case KD:
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "kdunit", true);
                break;
            case KP:
                // KP reads the same "kdunit" preference as KD, so the two products share one unit
                // setting.
                ProductRef.Scale = SharedPrefsUtil.getValue(this, "kdunit", true);
                break;
            default:
                break;
        }
        // MAIN has no break, so it runs paintInit and then falls into the default branch for
        // background, logo and image. Any case placed between MAIN and default would also run for
        // MAIN.
        switch (SCREEN_TYPE.values()[type]) {
            case MAIN:
                AutoTestMsg.paintInit(lcdFont);
            default:
                AsyncBitmapLoader.clearBuffer();
                // Image selection and picture list screens use their own portrait background; in
                // landscape they share land_bg.
                if (ProductRef.screen_type == SCREEN_TYPE.SELECT_IMG_Type.ordinal() || ProductRef.screen_type == SCREEN_TYPE.PICTURE_LIST.ordinal()) {
                    if (isPortrait) {
                        layoutFrame.setBackgroundResource(R.drawable.port_bg2162);
                        background_id = R.drawable.port_bg2162;
                    }
                    else {
                        layoutFrame.setBackgroundResource(R.drawable.land_bg);
                        background_id = R.drawable.land_bg;
                    }
                }

                else if(isPortrait) {  //直立
                    layoutFrame.setBackgroundResource(R.drawable.port_bg);
                    background_id = R.drawable.port_bg;
                }
                else {
                    background_id = R.drawable.land_bg;
                    layoutFrame.setBackgroundResource(R.drawable.land_bg);
                }
                setLogo(LogoType);
                // The image is shown only on RESULT and HISTORY_TO_RESULT. isDisplayImg is cleared
                // only on MEASURE and is left unchanged on other screens.
                if(ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() || ProductRef.screen_type == SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() || ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal() ){
                    if(ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                        isDisplayImg = false;
                        myimg.setVisibility(View.INVISIBLE);

                    }
                    else {
                        isDisplayImg = true;
                        myimg.setVisibility(View.VISIBLE);
                    }

                }
                else{
                    myimg.setVisibility(View.INVISIBLE);
                }

                layoutFrame.invalidate();
                break;
            // Entering product selection clears hospital mode both in preferences and in memory.
            // It also drops the current product, any ongoing reading and the last DDC device
            // address.
            case PRODUCT:
                SharedPrefsUtil.putValue(this, "hospital", false);
                ProductRef.hospitalMode=false;
                InductTitle.POSInit(orientation, scaleX, scaleY);
                InductTitle.paintInit(lcdFont);
                Evvavik.POSInit(orientation, scaleX, scaleY, listLength);
                Evvavik.paintInit(lcdFont, scaleX);
                Evvavik.initbuttomRccts();
                background_id = R.drawable.main_bg;
                layoutFrame.setBackgroundResource(R.drawable.main_bg);
                setLogo(LogoType);
                if(ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() || ProductRef.screen_type == SCREEN_TYPE.HISTORY_TO_RESULT.ordinal() || ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal() ){
                    if(ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                        isDisplayImg = false;
                        myimg.setVisibility(View.INVISIBLE);
                    }
                    else {
                        isDisplayImg = true;
                        myimg.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    myimg.setVisibility(View.INVISIBLE);
                }
                layoutFrame.invalidate();
                ProductRef.hospitalMode = false;
                ProductRef.stillReading = false;
                ProductRef.curPID = PID.NULL;
                mPreviousDdcDeviceAddress = null;
                Evvavik.setRotate(this);
                break;
        }

        Log.d("layoutFrame", "viewIndex:" + viewIndex + ", getChildCount:" + layoutFrame.getChildCount());
        // viewIndex counts the views this method inserted at the front of layoutFrame on the
        // previous call. Removing that many from index 0 clears the old screen and keeps views
        // added after them. Every addView below inserts at viewIndex++ to keep that count right.
        layoutFrame.removeViews(0, viewIndex);
        viewIndex = 0;
        FuncBtnHandler.init(myOnClickListener, myOnTouchListener);
        int funcIndex;
        Log.d("MAX_FUNCTION_ITEM", "ProductRef.screen_type:" + ProductRef.screen_type);
        // Five function slots, 0 to 4. Any exception while drawing one sets refashScreen and
        // returns false, leaving the rest of the screen unbuilt.
        for (funcIndex = 0; funcIndex < 5; funcIndex++)
            try {
                // On MEASURE, slot 4 is the voice toggle, driven by "isAlertMAT", which is on when
                // unset. ProductRef.NOTIFY is synced with it only while BLE scanning.
                if(ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal() && funcIndex == 4){
                    if(ProductRef.isBleScan){
                        if (SharedPrefsUtil.getValue(this, "isAlertMAT", true)) {
                            drawFunctionGroup(funcIndex, new int[]{R.drawable.view_voice_on, 1, 1});
                        } else {
                            drawFunctionGroup(funcIndex, new int[]{R.drawable.view_voice_off, 1, 1});
                        }
                        ProductRef.NOTIFY = SharedPrefsUtil.getValue(this, "isAlertMAT", true);
                    }
                    else{
                        if (SharedPrefsUtil.getValue(this, "isAlertMAT", true)) {
                            drawFunctionGroup(funcIndex, new int[]{R.drawable.view_voice_on, 1, 1});
                        } else {
                            drawFunctionGroup(funcIndex, new int[]{R.drawable.view_voice_off, 1, 1});
                        }
                    }
                }
                else if(ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal() && funcIndex == 2){
                    drawFunctionGroup(funcIndex, funcBarGroup[0][0][funcIndex]);

                }
                else {
                    if(ProductRef.screen_type == SCREEN_TYPE.HISTORY.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.USERID.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.SMS.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.INIT_SETTING.ordinal() ||
                    ProductRef.screen_type == SCREEN_TYPE.BLE_SETTING.ordinal()){
                        try {
                            // A KdRfcType outside KdRef.MODE, negative or too large, throws
                            // ArrayIndexOutOfBoundsException. It is caught below and falls back to
                            // row 10 like the non-KD modes.
                            switch (KdRef.MODE.values()[ProductRef.KdRfcType]){
                                case AXILLARY:
                                case FOREHEAD:
                                case EAR:
                                case PACIFIER:
                                case AMBIENT:
                                case HOTWATER:
                                case LIQUID:
                                case OUTSIDE_HUMIDITY:
                                case ANIMMAL:
                                case BASAL:
                                    drawFunctionGroup(funcIndex, funcBarGroup[PID.KD.ordinal()][ProductRef.screen_type][funcIndex]);

                                    break;
                                default:

                                    drawFunctionGroup(funcIndex, funcBarGroup[10][ProductRef.screen_type][funcIndex]);
                            }
                        }catch (ArrayIndexOutOfBoundsException e) {
                            Log.d("draw Function", "funcBarGroup Error:" + e);
                            drawFunctionGroup(funcIndex, funcBarGroup[10][ProductRef.screen_type][funcIndex]);
                        }
                    }
                    else {
                        Log.d("NFCA","changContext: MAT drawFunctionGroup ");
                        Log.d("draw Function", "i:" + funcIndex + ", ProductRef.screen_type:" + ProductRef.screen_type);
                        drawFunctionGroup(funcIndex, funcBarGroup[10][ProductRef.screen_type][funcIndex]);
                    }
                }


            } catch (Exception e) {
                ProductRef.refashScreen = true;
                Log.d("draw Function", "funcBarGroup Error:" + e);
                System.out.println("err funcBarGroup");
                return false;
            }
        Log.d("mainViewGroup", "SCREEN_TYPE.MAIN:" + SCREEN_TYPE.MAIN);
        // Only MAIN draws the main view group; the bar below is drawn for every screen from row
        // 10.
        if (SCREEN_TYPE.values()[type] == SCREEN_TYPE.MAIN) {
            try {
                drawMainView(mainViewGroup[2][10]);
            } catch (Exception e) {
                ProductRef.refashScreen = true;
                Log.d("mainViewGroup", "mainViewGroup Error:" + e);
                System.out.println("err mainViewGroup " + ProductRef.select_type);
                return false;
            }

        }
        try {
            drawBarView(mainBarGroup[0][10][ProductRef.screen_type]);
        } catch (Exception e) {
            ProductRef.refashScreen = true;
            Log.d("draw Function", "mainBarGroup Error:" + e);
            System.out.println("err mainBarGroup");
            return false;
        }
        // Every screen except PRODUCT gets the title bar, inserted at the front so it is removed
        // next time.
        if (SCREEN_TYPE.values()[type] != SCREEN_TYPE.PRODUCT) {
            Log.d("CAMERA_RESULT", "setTitleBar");
            setTitleBar();
            layoutFrame.addView(titleBar, viewIndex++);
            Log.d("layoutFrame", "setTitleBar: " + viewIndex);
        }
        // langList may not exist on every screen; failure to hide it is only logged.
        try {
            langList.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Log.d("draw Function", "langList Error:" + e);
        }

        System.out.println("changContext " + SCREEN_TYPE.values()[type] + ";PID=" + PID.values()[ProductRef.select_type]);
        Log.d("MAT", "changContext " + SCREEN_TYPE.values()[type] + ";PID=" + PID.values()[ProductRef.select_type]);
        switch (SCREEN_TYPE.values()[type]) {
            case HISTORY:
            case FILTER_HISTORY:
                // Only a "KP-6525" device limits button 2, enabling it just for KI, KP and KG and
                // dimming it to alpha 100 otherwise. With no device, the button stays as drawn.
                if(ProductRef.bleDevice != null){
                    if(ProductRef.bleDevice.getName().equals("KP-6525")){
                        if(ProductRef.select_type == PID.KI.ordinal() || ProductRef.select_type == PID.KP.ordinal() || ProductRef.select_type == PID.KG.ordinal()){
                            FuncBtnHandler.getBtn(2).getDrawable().setAlpha(255);
                            FuncBtnHandler.getBtn(2).setClickable(true);
                        }else{
                            FuncBtnHandler.getBtn(2).getDrawable().setAlpha(100);
                            FuncBtnHandler.getBtn(2).setClickable(false);
                        }
                    }else{
                        FuncBtnHandler.getBtn(2).getDrawable().setAlpha(255);
                        FuncBtnHandler.getBtn(2).setClickable(true);
                    }
                }
                historyPageSelect();
                historyTitleSet();
                break;
            case SAVE:
                // SAVE always uses KD's prebuilt save page, whatever product is selected.
                savePage = Page_save[PID.KD.ordinal()];
                break;
            case DELETE:
            case DATA_TO_SERVER:
                Log.d("MAT", "changContext: DELETE");
                deletePageSelect();
                deleteTitleSet();
                checkSelectAll();
                break;

            case TREND_WHO:
                        switch (PID.values()[ProductRef.select_type]) {
                            case KP:
                                KP_Who.POSInit(orientation, scaleX, scaleY, listLength,listHight);
                                KP_Who.paintInit(lcdFont);
                                break;

                            default:
                                break;
                        }

                break;
            case MAIN:
                newBotton();
                PhoneWH();
                ProductRef.iWeiUnitShow = SharedPrefsUtil.getValue(this,"wei_unit"+ProductRef.select_type,0);
                break;

            case RESULT_AVG:

                resultPage = new AvgResult(this);
                resultPage.POSInit(orientation, scaleX, scaleY, listLength);
                resultPage.paintInit(lcdFont);
                avgRcct = resultPage.avgBtnRccts();
                break;
            case RESULT:
            case HISTORY_TO_RESULT:

                // KB on RESULT reuses its measure page instead of a result page, so no result
                // button rectangles are refreshed.
                if (SCREEN_TYPE.values()[type] == SCREEN_TYPE.RESULT && (PID.values()[ProductRef.select_type]) == PID.KB) {
                    measurePage = Page_measure[ProductRef.select_type];
                    measurePage.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                    measurePage.paintInit(lcdFont);
                    Log.d("login", "true");
                } else {
                    if (SCREEN_TYPE.values()[type] == SCREEN_TYPE.RESULT) {
                        Log.d("login", "false");
                    }


                    PID kdPid = (PID.values()[ProductRef.select_type]);
                        Log.d("CAMERA_RESULT", "pid:" + ((kdPid == PID.OUWATCH) ? KwRef.getCurPid() : kdPid));
                    Log.d("CAMERA_RESULT", "getProduct:" + KdRef.getProduct());
                    // From here the result page is chosen by KdRef.getProduct() alone, since kdPid
                    // is set to KD for every product.
                    kdPid = PID.KD;
                        switch (KdRef.getProduct()) {
                            case BBT:
                                if(type == 52){
                                    resultPage = Page_result[kdPid.ordinal()];
                                }
                                else{
                                    resultPage = new KdBbtResult(this);
                                }
                                break;
                            default:
                                resultPage = Page_result[kdPid.ordinal()];
                                break;
                        }
                        if (kdPid == null) {
                        } else {
                            if (PID.KD == kdPid) {
                                // This second choice is the one that stands. BBT always ends with
                                // a fresh KdBbtResult, and every other product with the shared KD
                                // result page.
                                switch (KdRef.getProduct()) {
                                    case BBT:
                                        resultPage = new KdBbtResult(this);
                                        break;
                                    case NFC:
                                    case CBT:
                                        Log.d("NFCA","changContext: 1232165  "+KdRef.getType());
                                        Log.d("CAMERA_RESULT", "getType:" + KdRef.getType());
                                        resultPage = Page_result[kdPid.ordinal()];
                                        break;
                                    default:
                                        resultPage = Page_result[kdPid.ordinal()];
                                        break;
                                }
                            } else
                                resultPage = Page_result[kdPid.ordinal()];

                            Log.d("resultPage", "PID:" + ProductRef.select_type);
                            resultPage.POSInit(orientation, scaleX, scaleY, listLength);
                            resultPage.paintInit(lcdFont);
                            result_Bt1 = resultPage.Btn1Rccts();
                            result_Bt2 = resultPage.Btn2Rccts();
                            result_Bt3 = resultPage.Btn3Rccts();
                        }
                    if (ProductRef.select_type == PID.HOSPITAL.ordinal() && ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
                        drawDoubleChickKg();
                    }
                }
                break;
            case  HISTORY1:
            case  HISTORY2:
            case  HISTORY3:
            case  HISTORY4:
                historyPageSelect();


                historyTitleSet();

                break;
            case  HISTORY_DAY:

                // PILL and HUMIDITY use the beacon daily history and all other modes the mat one.
                // The cast at the list step below depends on this same split.
                switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                    case PILL:
                    case HUMIDITY:
                        historyPage = new BeaconHistoryDay(this);
                        Log.d("historyPage", "BeaconHistoryDay1");
                        break;
                    default:
                        historyPage = new MatHistoryDay(this);
                        Log.d("historyPage", "MatHistoryDay1");
                        break;
                }


               LinearLayout HDView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);
                DisplayMetrics dmM = getResources().getDisplayMetrics();
                AbsoluteLayout.LayoutParams layoutPlayout;
                if (isPortrait) {
                    // Portrait: full width by 67.5% of height, at x 0. A 1080x1920 screen gives
                    // 1080x1296.
                    layoutPlayout = new AbsoluteLayout.LayoutParams(dmM.widthPixels, (int) (dmM.heightPixels * 0.675), 0, bgPos[2][1]);

                } else {
                    // Landscape: 77.5% of width by 80% of height, offset 11.2% of width. A
                    // 1920x1080 screen gives 1488x864 at x 215.
                    layoutPlayout = new AbsoluteLayout.LayoutParams((int) (dmM.widthPixels * 0.775), (int) (dmM.heightPixels * 0.8), (int) (dmM.widthPixels * 0.112), bgPos[2][1]);

                }
               LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_pager, null);

                // historyVp is public static and is replaced every time this screen is built, so
                // it always refers to the latest pager.
                historyVp = layout.findViewById(R.id.view_pager);
                historyVp.setId(R.id.view_pager);
                ArrayList<View> matViewList;
                switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                    case PILL:
                    case HUMIDITY:
                        matViewList = ((BeaconHistoryDay) historyPage).getListView(this, layoutPlayout);
                        Log.d("historyPage", "BeaconHistoryDay2");
                        break;
                    default:
                        matViewList = ((MatHistoryDay) historyPage).getListView(this, layoutPlayout);
                        Log.d("historyPage", "MatHistoryDay2");
                        break;
                }
                // Pages are prebuilt views. instantiateItem adds a view and returns it as its own
                // key, so isViewFromObject is an identity check. getCount reads the list live, so
                // the list must not change without notifyDataSetChanged.
                PagerAdapter mPagerAdapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return matViewList.size();
                    }

                    @Override
                    public Object instantiateItem(final ViewGroup container, final int position) {

                        View v = matViewList.get(position);
                        container.addView(v);

                        return v;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView(matViewList.get(position));
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return (object == view);
                    }
                };
                DisplayMetrics dm = getResources().getDisplayMetrics();
                historyVp.setAdapter(mPagerAdapter);
                // Added at viewIndex so the next changContext removes the pager with the rest of
                // this screen.
                layoutFrame.addView(layout, viewIndex++, layoutPlayout);

                break;
            case MAT_MESSAGE:
                historyPage = new MatMessageHistory(this);
                historyMessageTitleSet(R.layout.messager_history);
                break;
            case MAT_DEL_MESSAGE:
                deletePage = new MatMessageDelete(this);
                historyMessageTitleSet(R.layout.messager_history_delete);
                break;
            case TREND_BAR:
            case TREND_LINE:
            case TREND_LINE_FAT:
            case TREND_LINE_VISFAT:
            case TREND_LINE_BMI:
                Log.d("NFC", "changContext: trendPageSelect");
                trendPageSelect();

                // Only TREND_BAR draws bars; every other trend screen, including fat, visceral fat
                // and BMI, uses the line type.
                if (SCREEN_TYPE.TREND_BAR.ordinal() == type) {
                    Log.d("NFCA", "changContext: 1 ");
                    trendPage.setTrendType(TREND_TYPE.BAR);
                } else {
                    Log.d("NFCA", "changContext: 2 ");
                    trendPage.setTrendType(TREND_TYPE.LINE);
                }
                trendPage.POSInit(orientation, scaleX, scaleY, listLength,listHight);
                trendPage.paintInit(lcdFont);

                View vline = new View(this);
                vline.setBackgroundColor(APP.charBgColor);
                // This filler view takes the same rectangle as the chart and is added first, so it
                // paints the chart background behind it.
                listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
                layoutFrame.addView(vline, viewIndex++, listViewLP);

                // outside humidity mode shows temperature and humidity charts stacked
                boolean TrendType = ProductRef.KdRfcType == KdRef.MODE.OUTSIDE_HUMIDITY.ordinal();
                if (ProductRef.select_type == PID.OUWATCH.ordinal()) {
                    listViewLP = new AbsoluteLayout.LayoutParams(listLength, listHight, bgPos[2][0], bgPos[2][1]);
                    layoutFrame.addView(trendPage.getView(this, listLength, listHight), viewIndex++, listViewLP);
                } else {
                    Log.d("NFCA", "changContext: + trendPage.getView");

                    View trendPageView =trendPage.getView(this, listLength, listHight);//初始
                    if (TrendType){
                        trendPageView = trendPage.getView(this, listLength, listHight);
                        Kd3033Trend.KD3033_Temperature = trendPage.getView(this, listLength, trendHight);   //溫度
                        Kd3033Trend.KD3033_Humidity = trendPage.getView(this, listLength, trendHight);      //濕度

                    }

                    if (trendPageView != null) {
                        Log.d("NFCA", "changContext: trendView");
                        int wight = this.listHight;
                        // For these products the chart runs from the list top down to the trend
                        // type row. For example, typePOS[1] = 1500 and bgPos[2][1] = 300 give 1200
                        // px.
                        if (ProductRef.select_type == PID.KI.ordinal()||ProductRef.select_type == PID.KD.ordinal() || ProductRef.select_type == PID.KP.ordinal() || ProductRef.select_type == PID.KB.ordinal()) {
                            wight =  TrendPage.typePOS[1] - bgPos[2][1] ;
                        }

                        // Outside humidity splits the height into two stacked charts: temperature
                        // on top and humidity below. With 1200 px, each chart gets 600 and
                        // humidity starts at y 900. trendPageView itself is not added in this
                        // mode.
                        if(TrendType){
                            wight = wight /2;
                            listViewLP = new AbsoluteLayout.LayoutParams(listLength, wight, bgPos[2][0], bgPos[2][1]);
                            AbsoluteLayout.LayoutParams listViewLP2 = new AbsoluteLayout.LayoutParams(listLength, wight, bgPos[2][0], bgPos[2][1]);
                            AbsoluteLayout.LayoutParams listViewLP3 = new AbsoluteLayout.LayoutParams(listLength, wight, bgPos[2][0], bgPos[2][1]+wight);
                            layoutFrame.addView(Kd3033Trend.KD3033_Temperature, viewIndex++, listViewLP2);
                            layoutFrame.addView(Kd3033Trend.KD3033_Humidity, viewIndex++, listViewLP3);

                        }
                        else {
                            listViewLP = new AbsoluteLayout.LayoutParams(listLength, wight, bgPos[2][0], bgPos[2][1]);
                            layoutFrame.addView(trendPageView, viewIndex++, listViewLP);
                        }
                    }
                }
                // A negative mode index is replaced with 3 before the values() lookup below. A
                // too-large index is still caught there.
                if(ProductRef.KdRfcType<0)
                    ProductRef.KdRfcType = 3;
                try {
                    // Thermometer modes set the product to CBT and BASAL sets BBT, both with the
                    // mode switch. OUTSIDE_HUMIDITY sets CBT without a switch. Any other or
                    // invalid mode gets mat paging and the picker instead.
                    switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                        case LIQUID:
                        case HOTWATER:
                        case FOREHEAD:
                        case AXILLARY:
                        case AMBIENT:
                        case ANIMMAL:
                        case PACIFIER:
                        case EAR:
                            KdRef.setProduct(KdRef.PRODUCT.CBT);
                            drawTrendModeSwitch();
                            break;
                        case BASAL:
                            KdRef.setProduct(KdRef.PRODUCT.BBT);
                            drawTrendModeSwitch();
                            break;
                        case OUTSIDE_HUMIDITY:
                            KdRef.setProduct(KdRef.PRODUCT.CBT);
                            break;
                        default:
                            drawMatLastPage();
                            drawMatNextPage();
                            drawMatPicker();
                    }
                }catch (ArrayIndexOutOfBoundsException e) {
                    drawMatLastPage();
                    drawMatNextPage();
                    drawMatPicker();
                }


                drawTrendSelectionType65();

                break;
            case MEASURE:

                System.out.println("=======================ProductRef.select_type  "+ProductRef.select_type);
                switch (PID.values()[ProductRef.select_type]) {
                    case KP:
                        try {
                            // With BLE scanning, a beacon name other than the four listed leaves
                            // measurePage as whatever the previous screen left in the field. A
                            // null beacon or device name, or any other exception, ends in the
                            // MatMeasure fallback below.
                            if(ProductRef.isBleScan){
                                Log.d("measurePage", "measurePage: 1");
                                switch (BluetoothScan.beaconDevice.getName()){
                                    case "KD-3160":
                                    case "KD-31601":
                                        measurePage = new BeaconMeasure(this, "KD-3160");

                                        ProductRef.KdRfcType = KdRef.MODE.PILL.ordinal();
                                        break;
                                    case "KS-4390":
                                    case "KS-43901":
                                        KdRef.setProduct(KdRef.PRODUCT.CBT);
                                        measurePage = new AnimmalMeasure(this, "KD-3160");

                                        ProductRef.KdRfcType = KdRef.MODE.HUMIDITY.ordinal();
                                        break;
                                }
                            }
                            else{
                                measurePage = new MatMeasure(this, ProductRef.bleDevice.getName());
                                ProductRef.KdRfcType = KdRef.MODE.OBJECT.ordinal();

                            }
                        } catch (Exception e) {
                            measurePage = new MatMeasure(this, "KS-4310");
                            Log.d("measurePage", "measurePage: 3");
                            Log.d("measurePage", "measurePage:" + e);
                        }

                        // Phone dimensions are re-measured only when orientation changed since the
                        // last KP measure screen, then the new orientation is recorded.
                        if (ProductRef.isPortrait != isPortrait) {
                            PhoneWH();
                        }

                        NFC_CMD_BUFFER = START_NFC_BMP;
                        ProductRef.isPortrait = isPortrait;
                        break;
                    case KI:
                    case KG:
                    case KE:
                    case KN:
                    case KB:
                        measurePage = Page_measure[ProductRef.select_type];
                        break;
                    case KD:
                        if (KdRef.getProduct() == KdRef.PRODUCT.DTT) {
                            measurePage = new KdDttMeasure(this);
                        } else if (ProductRef.isBleScan) {
                            measurePage = new BeaconMeasure(this, "KD-3160");
                            // A KD measure during a BLE scan switches the selected product to KP.
                            // The change persists into every later screen and into the next
                            // changContext.
                            ProductRef.select_type = PID.KP.ordinal();
                        } else
                            measurePage = new KdMeasure(this);
                        break;
                    // Other products leave measurePage unchanged, so the previous page's buttons
                    // are refreshed below if it is non-null.
                    default:
                        break;
                }

                // The button rectangles are taken only after POSInit and paintInit, so they match
                // the current orientation and scale.
                if (measurePage != null) {
                    measurePage.POSInit(orientation, scaleX, scaleY, listLength, listHight);
                    measurePage.paintInit(lcdFont);
                    stopRcct = measurePage.startStopBtnRccts();
                    modeRcct = measurePage.modeBtnRccts();
                    smsRcct = measurePage.smsBtnRccts();
                    emailRcct = measurePage.emailBtnRccts();
                }

                break;
            case FILTER:
                System.out.println("savePage = new FilterPgae(this) ");
                savePage = new FilterPgae(this);
                break;
            case REG_PAGE:
                registerPage = new RegisterPage();

                setTitleView(R.layout.list_item_title_register);
                layoutFrame.addView(listTitleView, viewIndex++);
                TextView REG_TEXT = (TextView) listTitleView.findViewById(R.id.textViewSys);
                REG_TEXT.setText(getResources().getString(R.string.REGISTERATION));
                break;


            case BLE_SCAN_LIST:
                PhoneWH();
                break;
            case KIDENY:
                transferPage = Page_transfer[ProductRef.select_type];
                transferPage = new KpKidenyTransfer();
                break;
            case DENTIST:
                transferPage = Page_transfer[ProductRef.select_type];
                transferPage = new KpDentistTransfer();
                break;

            case PRIVACY_PAGE:
                setTitleView(R.layout.list_item_title_register);
                layoutFrame.addView(listTitleView, viewIndex++);
                TextView textView = (TextView) listTitleView.findViewById(R.id.textViewSys);
                textView.setText(getResources().getString(R.string.PRIVACY_STR));
                layoutFrame.addView(Privacy.setView(this, listLength, listHight, bgPos[2], lebelH), viewIndex++);

                break;

            case PRODUCT_SELECTOR:
                ProductSelectorPage.setView(this);
                break;
            case INIT_SETTING:
                // Same "KP-6525" rule as the history screens, applied to button 4. Here, with no
                // device, the button is also enabled.
                if(ProductRef.bleDevice != null){
                    if(ProductRef.bleDevice.getName().equals("KP-6525")){
                        if(ProductRef.select_type == PID.KP.ordinal() || ProductRef.select_type == PID.KI.ordinal() || ProductRef.select_type == PID.KG.ordinal()){
                            FuncBtnHandler.getBtn(4).getDrawable().setAlpha(255);
                            FuncBtnHandler.getBtn(4).setClickable(true);
                        }else{
                            FuncBtnHandler.getBtn(4).getDrawable().setAlpha(100);
                            FuncBtnHandler.getBtn(4).setClickable(false);
                        }
                    }else{
                        FuncBtnHandler.getBtn(4).getDrawable().setAlpha(255);
                        FuncBtnHandler.getBtn(4).setClickable(true);
                    }
                }else{
                    FuncBtnHandler.getBtn(4).getDrawable().setAlpha(255);
                    FuncBtnHandler.getBtn(4).setClickable(true);
                }
            // INIT_SETTING has no break and falls through here, so it also picks a transfer page
            // by mode after setting button 4.
            case INIT_SETTING_INSIDE:
                try {
                    // Thermometer and humidity modes use the CBT transfer, BASAL the BBT one and
                    // PILL the iBeacon one. Other or out-of-range modes use KpmTransfer.
                    switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                        case HUMIDITY:
                        case FOREHEAD:
                        case EAR:
                        case PACIFIER:
                        case AMBIENT:
                        case HOTWATER:
                        case LIQUID:
                        case AXILLARY:
                        case ANIMMAL:
                        case OUTSIDE_HUMIDITY:
                            transferPage = new KdCbtTransfer();
                            break;
                        case BASAL:
                            transferPage = new KdBbtTransfer();
                            break;
                        case PILL:
                            transferPage = new iBeaconTransfer();
                            break;
                        default:
                            transferPage = new KpmTransfer();
                            break;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    transferPage = new KpmTransfer();
                }
                break;

            case BLE_SETTING:
                // The view is built and added before POSInit runs. modeRcct is then read from
                // BLE_SET after POSInit.
                layoutFrame.addView(BLE_SET.setView(this, mServiceMessenger, listLength,listHight, bgPos[2][0], bgPos[2][1]), viewIndex++);
                BLE_SET.POSInit(orientation, scaleX, scaleY, listLength,listHight);
                BLE_SET.paintInit(lcdFont);
                modeRcct = BLE_SET.modeBtnRccts();
                break;
            case KP_M:
                drawKpm();
                break;
            case SET_ACPC:
                if(ProductRef.select_type == PID.KL.ordinal()){
                    layoutFrame.addView(KL_MAIN.setView(this,listLength,listHight, bgPos[2]), viewIndex++);
                }else {
                    layoutFrame.addView(KG_ACPC.setView(this,listLength,listHight, bgPos[2]), viewIndex++);
                }
                break;
            case SET_CODE:
                layoutFrame.addView(KG_Code.setView(this,listLength,listHight, bgPos[2], lcdFont), viewIndex++);
                break;
            case SHOW_PICTURE:
                historyPage = new DisplayPicture(this);
                break;
            case PICTURE_LIST:
                historyPage = new PictureList(this);
                break;
            case SELECT_IMG_Type:
                historyPage = new CameraResult(this);
                break;
            case CAMERA_RESULT:
                // The camera result comes back through onActivityResult with the CAMERA_RESULT
                // ordinal as request code.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), UiTodo.CAMERA_RESULT.ordinal());
                break;

            case CALENDAR_PAGE:
                setCalendarView(R.layout.list_title_weekday);
                break;

            default:
                break;
        }

        // DataBaseInit runs on the thread pool executor, so it is not queued behind other
        // AsyncTasks. This method returns true without waiting for it.
        new DataBaseInit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }
}
