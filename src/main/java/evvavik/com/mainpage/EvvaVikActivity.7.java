package evvavik.com.mainpage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.evvavik.dev.R;

import org.achartengine.ChartFactory;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.bar.MainFunctionBar;
import evvavik.bar.SubFunctionBar;
import evvavik.bar.ViewFunction;
import evvavik.com.frame.UiListFrame;
import evvavik.kd.KdRef;
import evvavik.ke.KeRef;
import evvavik.kp.KP_Interface;
import evvavik.kp.KP_Who;
import evvavik.pub.Email;
import evvavik.pub.KD2206.HeadphonePlugListener;
import evvavik.pub.LINE;
import evvavik.pub.NFC_Interface;
import evvavik.pub.Notification;
import evvavik.pub.SMS;
import evvavik.pub.UserId;
import evvavik.pub.WECHAT;
import evvavik.ui.delete.DeletePage;
import evvavik.ui.delete.iBeaconDelete;
import evvavik.ui.history.HistoryPage;
import evvavik.ui.language.Language;
import evvavik.ui.language.Language_Other;
import evvavik.ui.register.RegisterPage;
import evvavik.ui.save.SavePage;
import evvavik.ui.transfer.TransferPage;
import evvavik.ui.trend.Kd3033Trend;
import evvavik.ui.trend.KdBbtTrendWithMpa;
import evvavik.ui.trend.KdRFCTrendWithMpa;
import evvavik.ui.trend.TrendPage;
import evvavik.ui.trend.iBeaconTrend;

public class EvvaVikActivity extends UiListFrame implements SubFunctionBar, MainFunctionBar, ViewFunction , NFC_Interface ,KP_Interface, HeadphonePlugListener{
	private CheckBox selectAll;
	private DeletePage deletePage;
	private final DeletePage Page_delete[];

	private SavePage savePage;
	private TrendPage trendPage;
	private RegisterPage registerPage;
	private TransferPage transferPage;

	private HistoryPage historyPage;

	private final HistoryPage Beacon_history;

	private final HistoryPage Page_history[];

	CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener;
	CompoundButton.OnCheckedChangeListener myOnCheckedChangeListenerMAT;

	private void trendPageSelect(){
		// A negative type is reset to 0 and stored back, so it never reaches the catch below.
		if(ProductRef.KdRfcType<0) {
			ProductRef.KdRfcType = 0;
		}

		try {
			// MODE.values()[...] throws for an index past the last constant, and the catch below
			// then picks the trend page from isBleScan instead of the mode.
			switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
				case AMBIENT:
				case LIQUID:
				case HOTWATER:
				case FOREHEAD:
				case AXILLARY:
				case ANIMMAL:
				case PACIFIER:
				case EAR:
					KdRef.setProduct(KdRef.PRODUCT.CBT);
					Log.d("NFC","trendPageSelect: CBT");
					trendPage = new KdRFCTrendWithMpa();
					break;
				case BASAL:
					KdRef.setProduct(KdRef.PRODUCT.BBT);
					trendPage = new KdBbtTrendWithMpa();
					break;
				case OUTSIDE_HUMIDITY:
					KdRef.setProduct(KdRef.PRODUCT.CBT);
					// Both static series are cleared before a new Kd3033Trend is created.
					Kd3033Trend.KD3033_Temperature = null;
					Kd3033Trend.KD3033_Humidity = null;
					trendPage = new Kd3033Trend();
					break;
				// Only the iBeacon branch, the default and the catch call POSInit here. The KD
				// branches above create their page without it.
				case PILL:
				case HUMIDITY:
					trendPage = new iBeaconTrend();
					trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
					break;
				default:
					KdRef.setProduct(KdRef.PRODUCT.CBT);
					trendPage = new KdRFCTrendWithMpa();
					trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
					break;
			}

		}catch (ArrayIndexOutOfBoundsException e) {
			Log.d("NFC","trendPageSelect: MAT");
			if(ProductRef.isBleScan)
			{
				trendPage = new iBeaconTrend();
				trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
			}else {
				Log.d("NFC","trendPageSelect: MAT");
				trendPage = new KdRFCTrendWithMpa();
				trendPage.POSInit(orientation,scaleX, scaleY, listLength,listHight);
			}
		}
	}


	/**
	 * titleViewType hides checkBoxAll, so it has to run before the checkbox is made visible again
	 * here.
	 */
	private void deleteTitleSet() {
		titleViewType();
		selectAll = (CheckBox) listTitleView.findViewById(R.id.checkBoxAll);
		selectAll.setVisibility(View.VISIBLE);
		selectAll.setOnCheckedChangeListener(myOnCheckedChangeListener);
		layoutFrame.addView(listTitleView, viewIndex ++);
	}
	
	/**
	 * There is no negative clamp here. A negative or too-large KdRfcType both throw
	 * ArrayIndexOutOfBoundsException and land in the catch, which chooses by isBleScan.
	 */
	private void deletePageSelect(){
		Log.d(TAG, "deletePageSelect: " + ProductRef.KdRfcType);
		try {
			switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
				case AMBIENT:
				case LIQUID:
				case HOTWATER:
				case FOREHEAD:
				case AXILLARY:
				case ANIMMAL:
				case PACIFIER:
				case BASAL:
				case EAR:
				case OUTSIDE_HUMIDITY:
					// Page_delete and Page_history are indexed by PID ordinal and hand back shared
					// instances, while iBeacon modes get a new iBeaconDelete on every call.
					deletePage = Page_delete[PID.KD.ordinal()];
					break;
				case PILL:
				case HUMIDITY:
					deletePage = new iBeaconDelete(this);
					break;
				default:
					if(ProductRef.isBleScan)
					{
						deletePage =  new iBeaconDelete(this);
					}
					else {
						deletePage = Page_delete[PID.KS.ordinal()];
					}
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			if(ProductRef.isBleScan)
			{
				deletePage =  new iBeaconDelete(this);
			}
			else {
				deletePage = Page_delete[PID.KS.ordinal()];
			}
		}
	}
	private void historyMessageTitleSet(int id) {
		AbsoluteLayout.LayoutParams listTitleViewLP =
				new AbsoluteLayout.LayoutParams(listLength, lebelH,  bgPos[2][0], bgPos[2][1]);
		listTitleView = LayoutInflater.from(this).inflate(id, null);
		listTitleView.setLayoutParams(listTitleViewLP);
		layoutFrame.addView(listTitleView, viewIndex ++);
		try {
			((CheckBox) listTitleView.findViewById(R.id.checkboxAll)).setOnCheckedChangeListener(myOnCheckedChangeListenerMAT);
		} catch (NullPointerException x) {

		}
	}

	private void historyTitleSet() {
		setTitleView(R.layout.list_item_del_title_ki);
		layoutFrame.addView(listTitleView, viewIndex ++);
		titleViewType();
	}
	
	/**
	 * top is used without a null check, so every title layout passed here must contain
	 * norticeTextView. second refers to the same view as temprature.
	 */
	private void titleViewType() {
		try {
			((CheckBox)listTitleView.findViewById(R.id.checkBoxAll)).setVisibility(View.INVISIBLE);
		} catch (Exception e) { }
		TextView top = (TextView)listTitleView.findViewById(R.id.norticeTextView);
        top.setVisibility(View.VISIBLE);
		top.setTextSize(ProductRef.litTitleSize);
		TextView temprature = (TextView)listTitleView.findViewById(R.id.textViewSys);
		if (temprature != null)
			temprature.setTextSize(ProductRef.litTitleSize);
		TextView dateStr = (TextView)listTitleView.findViewById(R.id.textViewDate);
		if (dateStr != null)
			dateStr.setTextSize(ProductRef.litTitleSize);
		TextView second = (TextView)listTitleView.findViewById(R.id.textViewSys);
		TextView third = (TextView)listTitleView.findViewById(R.id.textViewUnit);
		listTitleView.findViewById(R.id.textViewSys).setVisibility(View.VISIBLE);
		listTitleView.findViewById(R.id.textViewUnit).setVisibility(View.VISIBLE);
		top.setText(R.string.notice);

		try {
			switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
				case AMBIENT:
				case LIQUID:
				case HOTWATER:
				case FOREHEAD:
				case AXILLARY:
				case PACIFIER:
				case BASAL:
				case EAR:
					second.setText(R.string.record);
					// ProductRef.Scale true shows ℃ and false shows ℉.
					third.setText(String.format("( %s )", ProductRef.Scale ? "℃" : "℉"));
					break;
				case ANIMMAL:
					second.setText(R.string.moisture);
					third.setText(R.string.level);
					break;
				case OUTSIDE_HUMIDITY:
					second.setText(R.string.record);
					break;
				case PILL:
				case HUMIDITY:
				default:
					listTitleView.findViewById(R.id.textViewDate).setVisibility(View.INVISIBLE);
					listTitleView.findViewById(R.id.textViewSys).setVisibility(View.INVISIBLE);
					listTitleView.findViewById(R.id.textViewUnit).setVisibility(View.INVISIBLE);
					top.setText(R.string.record);
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			listTitleView.findViewById(R.id.textViewSys).setVisibility(View.INVISIBLE);
			listTitleView.findViewById(R.id.textViewUnit).setVisibility(View.INVISIBLE);
			top.setText(R.string.record);
		}
	}
	
	private void historyPageSelect(){
		Log.d(TAG, "historyPageSelect: " + ProductRef.KdRfcType);
		try {
			switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
				case AMBIENT:
				case LIQUID:
				case HOTWATER:
				case FOREHEAD:
				case AXILLARY:
				case ANIMMAL:
				case PACIFIER:
				case BASAL:
				case EAR:
				case OUTSIDE_HUMIDITY:
				case ORAL:
					historyPage = Page_history[PID.KD.ordinal()];
					break;
				case PILL:
				case HUMIDITY:
					historyPage = Beacon_history;
					break;
				default:
					historyPage = Page_history[PID.KS.ordinal()];
					break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// An out-of-range type falls back to the KS history page and never to Beacon_history.
			historyPage = Page_history[PID.KS.ordinal()];
		}
	}

	@Override
	public void headphonePlugListener(boolean isOn) {
		Log.d("Test headphone plug","test");
	}

	@Override
	public void initData() {
		Log.d("initDataCurry","history: " + SCREEN_TYPE.values()[ProductRef.screen_type]);
		Log.d("initDataCurry","KdRfcType: " + ProductRef.KdRfcType);
		Log.d("initDataCurry","getProduct: " + KdRef.getProduct());
		// dispatch on the ordinal of the current SCREEN_TYPE
		switch ( SCREEN_TYPE.values()[ProductRef.screen_type].ordinal() ) {
			case 8:
			case 31:
				System.out.println("savePage.initData ");
				if (savePage!=null){
					savePage.initData(scaleX);
				}
				else ProductRef.refashScreen = true;
				break;

			case 16:
			case 17:
			case 38:
			case 39:
			case 40:
				// trendPage must already be set, for example by trendPageSelect. The chart and
				// mode icon are added only for the KE product.
				trendPage.initData(this);
				listViewLP =
						new AbsoluteLayout.LayoutParams(listLength, listHight,  bgPos[2][0], bgPos[2][1]);
				switch (PID.values()[ProductRef.select_type]) {
				case KE:
					String [] v = TrendPage.lineType ;
					mChartView = ChartFactory.getCombinedXYChartView(this, trendPage.getBarChartDataset(), trendPage.getRenderer(), v);
					layoutFrame.addView(mChartView,viewIndex++, listViewLP);
					drawTrendModeSwitch();
					ImageView mode = new ImageView(this);
			        mode.setImageResource(KeRef.itemResid[KeRef.SelectMode]);
			        listViewLP = new AbsoluteLayout.LayoutParams(TrendPage.typePOS[2],TrendPage.typePOS[3], TrendPage.typePOS[0], TrendPage.typePOS[1]);
					layoutFrame.addView(mode,viewIndex++, listViewLP);
					break;
				default:
					break;
				}
								
				break;
			
			case 5:
			case 34:
			case 44:
			case 45:
				transferPage.initData(this, scaleX);
				break;
			
			case 7:
			case 18:
			case 21:
				UserId.initData(this);
				break;
				
			case 3:
				switch (PID.values()[ProductRef.select_type]) {
				case KP:
					KP_Who.initData(this);
					break;
				default:
					break;
				}
				break;
			case 4:
				Language.initData(this);
				break;

			case 46:
				Notification.initData(this);
				break;
			
			case 10:
			case 14:
				SMS.initData(this);
				break;
				
			case 11:
			case 37:
			case 51:
				// deletePage and the history page in cases 54–56 are used without a null check,
				// unlike cases 2–50 below.
				deletePage.initData();
				break;
			

			case 2:
			case 29:
			case 30:
			case 32:
			case 35:
			case 36:
			case 47:
			case 50:
				if (historyPage!=null) historyPage.initData();
				break;
				
			case 54:
			case 55:
			case 56:
				historyPage.initData();
				break;

			case 9:
			case 15:
				Email.initData(this);
				break;

			case 23:
				Language_Other.initData(this);
				break;

			case 25:
				registerPage.initData(this);
				break;
			case 42:
				Log.d("rob","initData: LINE");
				LINE.initData(this);
				break;
			case 48:
				Log.d("rob","initData: WECHAT");
				WECHAT.initData(this);
				break;
			default:
				break;
		}
	}
}
