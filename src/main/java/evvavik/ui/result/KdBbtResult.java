/*
 * Draws the basal body temperature result screen on a Canvas and keeps the layout and touch state
 * it produces in static fields. POSInit scales the portrait or landscape reference coordinates by
 * the screen ratios and must run before paintInit, whose text sizes come from its results; doDraw
 * then uses both on every frame. doDraw takes its reading either from the browsed
 * KdHistory.newData record or from ProductRef plus a lookup in the resultdata table, formats it,
 * draws gauge, photo, arrows and icons, and stores the hit rectangles as public static arrays.
 * Data_Update reloads the history list from the same table, and setPeriodIcon writes one column of
 * the current record back.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.evvavik.dev.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Vector;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.kw.KwRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SurfaceDrawActivity;
import evvavik.pub.DataBank;
import evvavik.ui.history.KdHistory;
import evvavik.ui.history.PictureList;

public class KdBbtResult extends ResultPage  {
	// Btn2
	static final int [][] MENSESPos = //0: X , 1: Y, 2: width, 3: height,
		{
			{410 , 640, 35,55},	// Portrait 480x800
			{630 , 370, 35,55},	// Landscape 800x480
		};
	 static int[] mensesPOS = new int[4];
	// Btn1
	static final int[][] SEXPos =                         //0: X ,  1: Y,  2: width, 3: height,
	{
		{330 , 640 , 49,55},	// Portrait 480x800
		{550 , 370, 49,55},   	// Landscape 800x480
		
	};
	 static int[] sexPOS = new int[4];
	
	/**
	 * Scaled by POSInit into emailIconPOS; nothing in this class draws from it.
	 */
	static final int[][] emailIconPos =   //0: X ,  1: Y, 2: width, 3: height,
		{
			{330 , 575 , 60, 55},	// Portrait 480x800
			{390 , 370, 60, 55},   // Landscape 800x480
		};
	
	static final int[][] smsIconPos =                     //0: X ,  1: Y, 2: width, 3: height,
		{
			{410 , 575 , 60, 55},	// Portrait 480x800
			{470 , 370, 60, 55},	// Landscape 800x480
			};
	
	/**
	 * Pixel width of the gauge bar, set by POSInit from hgWidth, so doDraw draws no visible bar
	 * before POSInit has run.
	 */
	private static float     hgW=0;
	/**
	 * Reference bar widths indexed by type: 12 for type 0 and 10 for type 1, before scaling by
	 * wrate.
	 */
	private final int hgWidth[] =
		{
			12,10
		};
	private static Paint paintBMP  = new Paint();
	public static int resultCount =  0;
	public static int dataValue = 0;
	private static Paint paintLCD = new Paint();
	private static Paint paintSmallLCD = new Paint();
	private static Paint paintIcon = new Paint();
	private static Paint paintDatatime = new Paint();
	private static Paint paintBG1 = new Paint();
	private static Paint paintBG2 = new Paint();
	private static Paint paint=new Paint();
	private static Paint paintUnit = new Paint();
	private static Paint paintUnit2 = new Paint();   //按下感應
	/**
	 * Index into KdHistory.newData of the record shown while browsing history; doDraw moves it by
	 * one per pending tap and clamps it to 0..size-1.
	 */
	public static int PerPosition;
    /**
     * Frame counter increased at the end of each successful doDraw; its value modulo 4 makes the
     * reading blink during NFC reads.
     */
    private static int drawCount =  0;
    /**
     * Placeholder digits for the chosen mode, drawn instead of the reading in one of the branches
     * of doDraw.
     */
    private static String empty_str = null;
	private static String show_str = null;
	/**
	 * Each touch array holds left, top, right, bottom in canvas pixels and is rewritten by doDraw
	 * whenever the matching element is drawn.
	 */
	public static int [] picTouch = new int[]{0,0,0,0};
	public static int [] bloodTouch= new int[]{0,0,0,0};
	public static int [] heartTouch= new int[]{0,0,0,0};
	public static int [] TextTouch= new int[]{0,0,0,0};
	public static int [] NextTouch= new int[]{0,0,0,0};
	public static int [] PreNextTouch= new int[]{0,0,0,0};
	/**
	 * Side length in pixels of the square photo area, half the width of the result background.
	 */
	public static int picRect = 0;
	public static boolean isbloodTouch = false; 
	public static boolean isheartTouch = false; 
	/**
	 * Requests consumed by the next history frame: isnextTouch alone steps PerPosition back by
	 * one, isPernextTouch alone steps it forward; both are cleared on every history frame whether
	 * or not a step was applied.
	 */
	public static boolean isnextTouch = false; 
	public static boolean isPernextTouch = false; 
	/**
	 * Whether the left (isnext) and right (isPnext) arrows are drawn; only the history branch of
	 * doDraw can set them true.
	 */
	private static boolean isnext = true; 
	private static boolean isPnext = true;
	private static int CountP = 0;
	/**
	 * Bit flags for the two small icons: bit 0 fills the blood icon, bit 1 fills the heart icon.
	 */
	public static int iconType = 0 ;
	/**
	 * Builds no layout itself; POSInit and paintInit must be called before doDraw.
	 */
	public KdBbtResult(ListActivity a)
	{
		super(a);

		Log.d("KdBbtResult","info:" + ProductRef.INFO);
		Log.d("KdBbtResult","pic:" + ProductRef.Humidity);
		Log.d("KdBbtResult","uid:" + ProductRef.uidInDevice);
	}
	
	/*
	 * get valid position size; measurepox, measurePoy, resutlPOX, resutlPOY resutlSmPOX,resutlSmPOY, resutlTextSize
	 */
	public void POSInit(int type, float wrate, float hrate, int measureWidth)
	{
 		// type selects row 0 (portrait reference 480x800) or row 1 (landscape 800x480) of every
 		// reference table; x and width scale by wrate, y and height by hrate.
 		hgW						= (hgWidth[type] * wrate);
 		float minRate = wrate < hrate ? wrate : hrate;
 		// Text sizes follow the smaller ratio, damped by a square root: wrate 1.5 and hrate 1.2
 		// give minRate 1.2 and text_Scale about 1.095.
 		text_Scale = (float) Math.sqrt(minRate);
 		
 		mainMeasurePOS[2] = (int)(mainMeasurPos[type][2] * minRate);
		mainMeasurePOS[3] = (int)(mainMeasurPos[type][3] * minRate);
 		// The reference x and y mark the centre of the measure area, so half the scaled size is
 		// taken off to get the top-left corner.
 		mainMeasurePOS[0]		= (int)(mainMeasurPos[type][0] * wrate) - mainMeasurePOS[2] / 2;
 		mainMeasurePOS[1]		= (int)(mainMeasurPos[type][1] * hrate) - mainMeasurePOS[3] / 2;
 		resutlPOS[0] 		= (int)(resutlPos[type][0] * wrate);
 		// The result position is pulled up to 85 percent of its scaled height.
 		resutlPOS[1] 		= (int)(resutlPos[type][1] * hrate*0.85f);
 		resutlUnitPOS[0]	        = (int)(resutlUnitPos[type][0] * wrate );
 		if(type == 0)
 		{
 			resutlUnitPOS[1]	= (int)(resutlUnitPos[type][1] * hrate);
 		}
 		else
 		{
 			// In type 1 the unit y is pushed 35 percent further down than the plain scaling.
 			resutlUnitPOS[1]	= (int)(resutlUnitPos[type][1] * hrate * 1.35);
 		}
 		// At wrate 1.0 this gives 175 for the main size and 30 for the small size; paintInit later
 		// uses 60 percent of the main size for the reading.
 		resutlTextSize	        = (int)(250.0f * wrate * 0.7f);
 		resutlSmTextSize	        = (int)(30.0f * wrate );
 		
 		typeIconPOS[0] 		= (int)(typeIconPos[type][0] * wrate );
 		typeIconPOS[1] 		= (int)(typeIconPos[type][1] * hrate );
 		typeIconPOS[2] 		= (int)(typeIconPos[type][2] * wrate );
 		typeIconPOS[3] 		= (int)(typeIconPos[type][3] * hrate );
 		
 		// Shifted right by half the scaled type icon width, so typeIconPOS must be filled first,
 		// as it is just above.
 		resutlSmPOS[0] 		= (int)(resutlSmPos[type][0] * wrate ) + typeIconPOS[2]/2;
 		resutlSmPOS[1] 		= (int)(resutlSmPos[type][1] * hrate );
 		
 		
 		resultBg1[0] = (int) (resultBg1_default[type][0] * wrate);
 		resultBg1[1] = (int) (resultBg1_default[type][1] * hrate );
 		resultBg2[0] = (int) (resultBg2_default[type][0] * wrate);
 		resultBg2[1] = (int) (resultBg2_default[type][1] * hrate );
 		
 		line[0] = (int) (line_default[type][0] * wrate);
 		line[1] = (int) (line_default[type][1] * hrate );
 		
 		timePOS[0] = (int) (timePos[type][0] * wrate);
 		timePOS[1] = (int) (timePos[type][1] * hrate );
 		datePOS[0] = (int) (datePos[type][0] * wrate);
 		datePOS[1] = (int) (datePos[type][1] * hrate );
 		// Two passes fill each four-slot array: pass 0 writes x and y, pass 1 writes width and
 		// height.
 		for (int idx = 0; idx < 2 ; idx++)
 		{
 	 		heartPOS[idx*2] = (int) (heartPos[type][idx*2] * wrate );
 			heartPOS[idx*2+1] = (int) (heartPos[type][idx*2+1] * hrate );
 			
 			emailIconPOS[idx*2] = (int) (emailIconPos[type][idx*2] * wrate );
 	 		emailIconPOS[idx*2+1] = (int) (emailIconPos[type][idx*2+1] * hrate );
 	 		
 	 		smsIconPOS[idx*2] = (int) (smsIconPos[type][idx*2] * wrate );
 			smsIconPOS[idx*2+1] = (int) (smsIconPos[type][idx*2+1] * hrate );

 			gaugeHgPOS[idx*2]   = (int)(gaugeHgPos[type][idx*2] * wrate );
 			gaugeHgPOS[idx*2+1] = (int)(gaugeHgPos[type][idx*2+1] * hrate );
 			
 			
 			mensesPOS[idx*2] = (int) (MENSESPos[type][idx*2] * wrate );
 			mensesPOS[idx*2+1] = (int) (MENSESPos[type][idx*2+1] * hrate );
 			
 			sexPOS[idx*2] = (int) (SEXPos[type][idx*2] * wrate );
 			sexPOS[idx*2+1] = (int) (SEXPos[type][idx*2+1] * hrate );
 	 		
 		}
 		
	}//POSInit
	
	public void paintInit(Typeface LCD)
	{
		// Depends on resutlTextSize, resutlSmTextSize and text_Scale from POSInit. Some paints are
		// replaced by new objects while others are reconfigured in place; all are static, so the
		// last instance to call this sets them for every instance.
		paintLCD = new Paint();
 		paintLCD.setColor(Color.argb(255, 0x68, 0x4d, 0x00));
 		paintLCD.setAntiAlias(true);
 		paintLCD.setTypeface(LCD);
 		paintLCD.setTextAlign(Paint.Align.CENTER);
 		paintLCD.setTextSize((int)(resutlTextSize*0.6));
 		Log.d("showText","resutlTextSize:" + resutlTextSize);
 		
 		paintSmallLCD = new Paint();
 		paintSmallLCD.setColor(Color.argb(255, 0x68, 0x4d, 0x00));
 		paintSmallLCD.setAntiAlias(true);
 		paintSmallLCD.setTypeface(LCD);
 		paintSmallLCD.setTextAlign(Paint.Align.CENTER);
 		paintSmallLCD.setTextSize(resutlSmTextSize);
 		
 		paintIcon = new Paint();
 		
 		paintDatatime = new Paint();
 		paintDatatime.setTextAlign(Paint.Align.RIGHT);
 		paintDatatime.setTextSize(resutlSmTextSize);
 		paintDatatime.setAntiAlias(true);
 		
 		paintBG1.setColor(APP.resultBg1Color);
 		paintBG1.setAntiAlias(true);
 		
 		paintBG2.setColor(Color.argb(255, 0xef, 0xf7, 0xe7));
 		paintBG2.setAntiAlias(true);
 		
 		paint.setColor(Color.BLACK);
 		paint.setTextSize(23*text_Scale);
 		paint.setAntiAlias(true);
 		paint.setTextAlign(Paint.Align.CENTER);
 		
 		paintUnit.setColor(Color.argb(255, 0x68, 0x4d, 0x00));
 		paintUnit.setTextSize(50*text_Scale);
 		paintUnit.setAntiAlias(true);
 		paintUnit.setTextAlign(Paint.Align.RIGHT);
 		
 		paintUnit2.setColor(Color.RED);
 		paintUnit2.setTextSize(50*text_Scale);
 		paintUnit2.setAntiAlias(true);
 		paintUnit2.setFlags(Paint.UNDERLINE_TEXT_FLAG);
 		paintUnit2.setTextAlign(Paint.Align.LEFT);
	}//paintInit
	
	public void doDraw(Canvas cas, boolean icon)
	{
		// The layout arrays hold positions for the single orientation type POSInit was given.
		SurfaceDrawActivity.lockScreenOrientation(context);
		try
		{
			Log.d("NFCAKdRfcType","KdRfcType ==>"+ ProductRef.KdRfcType);
			// tempC and tempF receive the record's systonic and diastonic fields (or
			// ProductRef.Systolic and Diastolic); the formatting below reads them as Celsius and
			// Fahrenheit values.
			int tempC = 0;
			int tempF = 0;
			String txDate = ProductRef.resultDate;
			String txHour= ProductRef.resultTime;
			int Datasize = 0;
			Datasize = KdHistory.newData.size();
			Log.d("Datasize","Datasize:" + Datasize);
			// HISTORY_TO_RESULT browses KdHistory.newData with the arrows. Every other screen type
			// shows the single current result from ProductRef.
			switch(SCREEN_TYPE.values()[ProductRef.screen_type])
			{
				case HISTORY_TO_RESULT:
					try{
						
						if(KdHistory.newData == null)
						{
							isnext = false;
							isPnext = false;
						}
						else
						{
						//-----------------點擊事件----------------//
							Log.d("newData","isPernextTouch:" + isPernextTouch);
							Log.d("newData","isnextTouch:" + isnextTouch);
							Log.d("newData","PerPosition:" + PerPosition);
						// A single pending tap moves the position; both or neither set just clears
						// the flags, so each frame applies at most one step.
						if(isPernextTouch == true && isnextTouch == false)
						{
							PerPosition++;
							isPernextTouch = false;
							isnextTouch = false;
						}
						else if(isPernextTouch == false && isnextTouch == true)
						{
							PerPosition--;
							isPernextTouch = false;
							isnextTouch = false;
							
						}
						else
						{
							isPernextTouch = false;
							isnextTouch = false;
						}
						//----- 新增兩個箭頭----//
						Log.d("newDataBBT","Datasize:" + Datasize);
						Log.d("newDataBBT","PerPosition:" + PerPosition);
						// Arrows depend on where the index sits: with more than one record, index
						// 0 shows only the right arrow and the last index only the left.
						if(Datasize == 0)
						{
							Log.d("newDataBBT","newData" + KdHistory.newData);
							isnext =false;
							isPnext = false;
						}
						else if(Datasize == 1)
						{
							isnext = false;
							isPnext = false;
						}
						else
						{
							if(PerPosition == 0)
							{
								isnext = false;
								isPnext = true;
							}
							else if(PerPosition == Datasize-1)
							{
								isnext = true;
								isPnext = false;
							}
							else if(PerPosition > 0 && PerPosition < Datasize-1)
							{
								isnext = true;
								isPnext = true;
							}
							else if(PerPosition < 0)
							{
								// Out-of-range indexes are clamped here: with 3 records, a forward
								// tap at index 2 gives 3, which becomes 2 with only the left arrow
								// shown.
								PerPosition =0; 
								isnext = false;
								isPnext = true;
							}
							else if(PerPosition > Datasize-1)
							{
								PerPosition = Datasize-1;
								isnext = true;
								isPnext = false;
							}
							else
							{
								isnext = false;
								isPnext = false; 
							}
						}
						// The browsed record becomes the current result in ProductRef, so the
						// photo, period text and setPeriodIcon below act on it. An empty list
						// makes get throw, and the catch hides both arrows and keeps the
						// ProductRef values.
						tempC = KdHistory.newData.get(PerPosition).getSystonic();
						tempF = KdHistory.newData.get(PerPosition).getDiastonic();
						txDate = KdHistory.newData.get(PerPosition).getDate();
						txHour = KdHistory.newData.get(PerPosition).getTime();
						
						ProductRef.resultDate = txDate;
						ProductRef.uidInDevice = KdHistory.newData.get(PerPosition).getUid();
						ProductRef.RESULT_ID = KdHistory.newData.get(PerPosition).getId();
						iconType = KdHistory.newData.get(PerPosition).getIcon();  //處理圖片ICON
						ProductRef.Humidity = KdHistory.newData.get(PerPosition).getPeriodType();  //處理生理期
						Log.d("showImage","getData:" + KdHistory.newData.get(PerPosition).getUid());
						}
					}catch(Exception e){
						// Any failure while browsing leaves no arrows drawn and the reading at
						// whatever was set before the failure.
						isnext = false;
						isPnext = false;
						Log.d("ErrBTT","Exception:" + e);
					}
				break;
				
				default:
					try
					{
						
						// Cleared first so that, when no row matches or the lookup fails, no
						// earlier photo is shown for this result.
						ProductRef.uidInDevice = "";
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						// The parsed date is discarded; a date or time that does not match the
						// pattern throws and skips the database lookup.
						sdf.parse(ProductRef.resultDate + " " + ProductRef.resultTime);
						DBConnection dbCreater = new DBConnection( context, KdRef.getDatabaseName() + ProductRef.userId );
					    SQLiteDatabase db = dbCreater.getWritableDatabase();
					    // Newest rows first by mydatetime, then by id; every matching row
					    // overwrites the fields, so the one visited last in this order wins.
					    Cursor c = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC" );
					 
					    String resultTemp[] = new String[2];
					    while (c.moveToNext()) 
					    {
					    	
					    	resultTemp[0] = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")), "yyyy-MM-dd");
					    	resultTemp[1] = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
					    	// Rows match by comparing formatted date and time strings, so
					    	// precision is whatever ProductRef.TIME_FORMAT keeps.
					    	if(ProductRef.resultDate.equals(resultTemp[0]) && ProductRef.resultTime.equals(resultTemp[1]))
					    	{
					    		Log.d("ErrBTT","Exception:" + resultTemp[0] + " " + resultTemp[1]);
					    		ProductRef.RESULT_ID = c.getInt(c.getColumnIndex("id"));
					       	 	ProductRef.uidInDevice = c.getString(c.getColumnIndex("uid"));
					       	 	// The temperature column holds the period code here, copied into
					       	 	// ProductRef.Humidity for the period text below.
					       	 	ProductRef.Humidity = c.getInt(c.getColumnIndex("temperature")) ;  //處理生理期
					       	 	iconType = c.getInt(c.getColumnIndex("ipd")) ;
					    	}
					    }
					    c.close();
					    db.close();
					}catch(Exception e)
					{
						Log.d("qlgetCount","Exception:" + e);
					}
					// The current-result screens never show arrows, whatever an earlier history
					// frame left in the flags.
					isnext = false;
					isPnext = false;
					tempC = ProductRef.Systolic;
					tempF = ProductRef.Diastolic;
					txDate = ProductRef.resultDate;
					txHour = ProductRef.resultTime;
			}
			
			int MIN, MAX;
			// The background rectangles below are painted over this first icon; the same icon is
			// drawn again after them.
			cas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getIconResId(), heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);
			int value = tempC;
			int temp=0;
			//////
			//背景
			cas.drawRect(resultBg1[0], resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
			cas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1]+line[1], paintBG2);
			//////
			cas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, KdRef.getIconResId(), heartPOS[2], heartPOS[3]), heartPOS[0], heartPOS[1], paintIcon);
			
			Log.d("CurryG","D84 TempC: " + tempC);
			Log.d("CurryG","D84 TempF: " + tempF);
			Log.d("CurryG","D84 KdRef.SelectMode: " + KdRef.SelectMode);
			Log.d("CurryG","D84 KdRef.SelectMode_D64SA: " + KdRef.SelectMode_D64SA);
			// When SelectMode_D64SA is 1, that value itself picks the mode; otherwise SelectMode
			// does.
			if (KdRef.SelectMode_D64SA!=1)
			{
				switch(KdRef.MODE.values()[KdRef.SelectMode])
				{
					// Readings are in hundredths of a degree: Celsius accepts 3200..4390, so 3675
					// shows "36.75"; Fahrenheit accepts 8960..11110, so 9815 shows "98.15". Values
					// outside show " L/ " or " H/ ".
					case BASAL:
						value = tempC;
						empty_str = "--.--";
						if (ProductRef.Scale)
						{
							MIN = 3200;
							MAX = 4390;
							
							if (value < MIN)
								show_str = " L/ ";
							else if (value > MAX)
								show_str = " H/ ";
							else
								show_str = String.format("%4.2f", (double) value / (double) 100);
						}
						else			    			
						{
							MIN = 8960;
							MAX = 11110;
							if (tempF < MIN)
								show_str = " L/ ";
							else if (tempF > MAX)
								show_str = " H/ ";
							else
								show_str = String.format("%5.2f", (double) tempF / (double) 100);
						}
						break;

					// Same hundredths ranges as BASAL, but with shorter placeholder digits and
					// format widths.
					default:
						value = tempC;
						empty_str = "--.-";
						if (ProductRef.Scale)
						{
							MIN = 3200;
							MAX = 4390;							
							if (value < MIN)
								show_str = " L/ ";
							else if (value > MAX)
								show_str = " H/ ";
							else
								show_str = String.format("%3.2f", (double) value / (double) 100);
						}
						else
						{
							MIN = 8960;
							MAX = 11110;							
							if (tempF < MIN)
								show_str = " L/ ";
							else if (tempF > MAX)
								show_str = " H/ ";
							else
								show_str = String.format("%4.2f", (double) tempF / (double) 100);
						}
						break;
				}
			}
			else
			{
				switch(KdRef.MODE.values()[KdRef.SelectMode_D64SA])
				{
				
					case BASAL:
						value = tempC;
						temp = tempF;
						Log.d("isForD64SA","is BASAL"+value+","+value);
						empty_str = "--.--";
						
						if (ProductRef.Scale)
						{
							MIN = 3200;
							MAX = 4390;
							// This variant treats the lower bound itself as low, so 3200 shows "
							// L/ " here while the branch above formats it as "32.00".
							if (value <= 3200)
								show_str = " L/ ";
							else if(value > 4390)
								show_str = " H/ ";
							else
								show_str = String.format("%4.2f", (double) value / (double) 100);
							
						}
						else			    			
						{
							MIN = 8960;
							MAX = 11102;
														
							if (temp <= 8960)
								show_str = " L/ ";
							else if(temp <= 11102)
								show_str = String.format("%5.2f", (double) temp / (double) 100);
							else
								show_str = " H/ ";								
							
						}
						break;

					default:
						value = tempC;
						temp = tempF;
						empty_str = "--.-";
						// Here readings are in tenths: Celsius 321..439 shows one decimal, so 367
						// shows "36.7"; Fahrenheit shows 897..1111.
						MIN = 320;
						MAX = 439;
						if (ProductRef.Scale)
						{
							
							if (value <= 320)
								show_str = " L/ ";
							else if(value > 439)
								show_str = " H/ ";
							else
								show_str = String.format("%3.1f", (double) value / (double) 10);
							
						}
						else			    			
						{														
							if (temp <= 896)
								show_str = " L/ ";
							else if(temp> 1111)
								show_str = " H/ ";
							else
								show_str = String.format("%4.1f", (double) temp / (double) 10);
							
							
							// MIN and MAX are set after the check; they only size the gauge bar
							// further down.
							MIN = 896;
							MAX = 1111;
						}
						break;
				}
			}
	    	
			
	    	Log.d("kdBbResult","ProductRef.Systolic:" + ProductRef.Systolic);
			Log.d("kdBbResult","KwRef.getCurProduct():" + KwRef.getCurProduct());
			Log.d("kdBbResult","ANS:" + (value < 0 || (!(ProductRef.select_type == PID.KD.ordinal() || KwRef.getCurProduct()== KwRef.PRODUCT.BBT))));
			// Outside the KD or BBT product, or with a negative reading, the text path below is
			// taken instead of the plain one.
			if (value < 0 || (!(ProductRef.select_type == PID.KD.ordinal() || KwRef.getCurProduct()== KwRef.PRODUCT.BBT )))
			{	
				// During an NFC read the text is skipped when drawCount modulo 4 is 0 or 1 and
				// drawn on 2 and 3, giving a two-frame blink.
				if (!((ProductRef.isReadNFCV || ProductRef.isReadISODEP) && (drawCount % 4 < 2)))
				{
					if (KwRef.getCurProduct() == null)
					{
						if (value > 0)
						{
							cas.drawText(show_str,(resultBg2[0] - gaugeHgPOS[0] + gaugeHgPOS[2])/2 + gaugeHgPOS[2]/2 , gaugeHgPOS[1] + (resultBg2[1] - gaugeHgPOS[1]) * 7 / 8, paintLCD);
						}
					}
					else
					{
						// With a current product set, this path draws only the placeholder digits,
						// never the reading.
						cas.drawText(empty_str, (resultBg2[0] - gaugeHgPOS[0] + gaugeHgPOS[2])/2 + gaugeHgPOS[2]/2 , gaugeHgPOS[1] + (resultBg2[1] - gaugeHgPOS[1]) * 7 / 8, paintLCD);					
					}
				}
			}
			else
			{
				// A reading of 0 or less draws no value text and, below, no unit symbol.
				if (value > 0)
				{
					cas.drawText(show_str, (resultBg2[0] - gaugeHgPOS[0] + gaugeHgPOS[2])/2 + gaugeHgPOS[2]/2 , gaugeHgPOS[1] + (resultBg2[1] - gaugeHgPOS[1]) * 7 / 8, paintLCD);
				}
			}
			
			// Date and time are drawn together, using the record's values or ProductRef's.
			if (txDate != null || txHour != null)
			{
				cas.drawText(txDate, datePOS[0], datePOS[1], paint);
				cas.drawText(txHour, timePOS[0], timePOS[1], paint);
			}

			//draw unit symbol display.
			if (value > 0)
			{
				// U+2103 and U+2109 are the degree Celsius and degree Fahrenheit signs.
				if (ProductRef.Scale)
				{
					cas.drawText("\u2103", resutlUnitPOS[0], resutlUnitPOS[1]*0.75f, paintUnit);
				}
				else
				{
					cas.drawText("\u2109", resutlUnitPOS[0], resutlUnitPOS[1]*0.75f, paintUnit);
				}
			}
	        
	        //draw background of horizontal gauge display.
	        cas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_measure_gauge, gaugeHgPOS[2], gaugeHgPOS[3]),gaugeHgPOS[0], gaugeHgPOS[1], paintIcon);
	        //////
	        cas.drawRect(resultBg1[0], resultBg2[1], resultBg2[0], resultBg2[1]+line[1], paintBG2);
	        Log.d("paintBG2","resultBg1[0]:" + resultBg1[0]);
	        Log.d("paintBG2","resultBg2[1]:" + resultBg2[1]);
	        Log.d("paintBG2","resultBg2[0]:" + resultBg2[0]);
	        Log.d("paintBG2","resultBg2[1]+ line[1]:" + (resultBg2[1]+line[1]) );
	        //////
	        //照片還原正方形的處理------//
	        int picRectTest = (resultBg2[0] - resultBg1[0])/2; //以放照片試算
	        int tYTest = (resultBg2[1] - gaugeHgPOS[1])/2 - picRectTest; //以放照片試算(Y)
	        int tYP = 0;
	        // The test reduces to tYTest > 0, so both branches make tYP the absolute value: gauge
	        // top 100, background bottom 700 and side 200 give (600)/2 - 200 = 100.
	        if(gaugeHgPOS[1] + tYTest > gaugeHgPOS[1])  //檢查試算出來的範圍是可以放照片嗎?? 
	        {
	        	tYP = (resultBg2[1] - gaugeHgPOS[1])/2 - picRectTest;
	        }
	        else
	        {
	        	tYP = (resultBg2[1] - gaugeHgPOS[1])/2 - picRectTest;
	        	tYP = tYP * -1;
	        }
	        // Centres the square horizontally between the gauge's right edge and the background's
	        // right edge.
	        int tXP = (resultBg2[0] - (gaugeHgPOS[0] + gaugeHgPOS[2]))/2 - picRectTest/2;
	        // Kept in the static picRect along with the square's bounds in picTouch.
	        picRect = picRectTest; //全域變數for 拍照片用
	        picTouch[0] = gaugeHgPOS[0] + gaugeHgPOS[2]  + tXP;
	        picTouch[1] = gaugeHgPOS[1] + tYP;
	        picTouch[2] = gaugeHgPOS[0] + gaugeHgPOS[2]  + tXP + picRectTest;
	        picTouch[3] = gaugeHgPOS[1] + tYP + picRectTest;
	        
	        Log.d("picTouch","picTouch[0]:" + (gaugeHgPOS[0] + gaugeHgPOS[2]  + tXP));
	        Log.d("picTouch","picTouch[1]:" + (gaugeHgPOS[1] + tYP));
	        Log.d("picTouch","picTouch[2]:" + (gaugeHgPOS[0] + gaugeHgPOS[2]  + tXP+ picRectTest));
	        Log.d("picTouch","picTouch[3]:" + (gaugeHgPOS[1] + tYP + picRectTest));
	        
	        //////照片////
	        Log.d("KdBbtResult","BBT:" + PictureList.UsingImg);
	        // A non-empty uid names the photo file under ProductRef.imagePath; an empty or null
	        // uid shows the blank picture.
	        if(ProductRef.uidInDevice != null && !ProductRef.uidInDevice.equals(""))
	        {
	        	Log.d("showImage","uidInDevice:" + ProductRef.uidInDevice);
	        	try
	        	{
	        		String path = ProductRef.imagePath + ProductRef.uidInDevice;
	        		Log.d("path","path:" + path);
	        		File file = new File(path);
	        		 //進行縮放
	        		
	        		BitmapFactory.Options bop = new BitmapFactory.Options();
	        		// RGB_565 uses two bytes per pixel instead of four while decoding the full
	        		// image.
	        		bop.inPreferredConfig = Bitmap.Config.RGB_565;
	        		Bitmap oripicture = BitmapFactory.decodeFile(file.getAbsolutePath(), bop);
	        		Matrix matrix = new Matrix();
		        	// Width and height are scaled separately to picRect, so non-square photos are
		        	// stretched to the square.
		        	matrix.postScale((float)picRect/(float)oripicture.getWidth(), (float)picRect/(float)oripicture.getHeight());
	        		Bitmap picture = Bitmap.createBitmap(oripicture,0,0,oripicture.getWidth(),oripicture.getHeight(),matrix,true);
		
			   		 //重疊
			   		cas.drawBitmap(picture, (gaugeHgPOS[0] + gaugeHgPOS[2]  + tXP) , gaugeHgPOS[1] + tYP, paintIcon);
		        }catch(Exception e)
		        {
		        	 //預設圖片 
		        	Log.d("KdBbtResult","e:" + e);
			        // Any failure, including decodeFile returning null for a missing or unreadable
			        // file, falls back to the blank picture.
			        cas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.momi_ic_pic_blank, picRectTest, picRectTest),(gaugeHgPOS[0] + gaugeHgPOS[2]  + tXP) , gaugeHgPOS[1] + tYP, paintIcon);
		        }
        }
	        else
	        {
	        	Log.d("onListItemClick","uidInDeviceBBT:" + ProductRef.uidInDevice);
		        //預設圖片 
		        cas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.momi_ic_pic_blank, picRectTest, picRectTest),(gaugeHgPOS[0] + gaugeHgPOS[2]  + tXP) , gaugeHgPOS[1] + tYP, paintIcon);
	        }
	        ////////// 
	        if(isnext == true)
	        {
	        	// Left arrow, 0.8 times the gauge width, centred in the gap between the gauge's
	        	// right edge and the photo, and vertically on the photo.
	        	int Bt11 = gaugeHgPOS[0] + gaugeHgPOS[2] + (int)((tXP - gaugeHgPOS[2]*0.8)*0.5 );
	        	int Bt12 = gaugeHgPOS[1] + (int)( (double)picRectTest * 0.5) - (int)(0.8*gaugeHgPOS[2]* 0.5) + tYP;
	        	cas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(EvvaVikActivity.activity, R.drawable.momi_btn_arrow_left_normal, (int)(gaugeHgPOS[2]*0.8), (int)(gaugeHgPOS[2]*0.8) ),Bt11 , Bt12, paintIcon);
	        	// Touch area extends 50 pixels past the arrow on every side; it is only rewritten
	        	// when the arrow is drawn.
	        	NextTouch[0] = Bt11 - 50;
	        	NextTouch[1] = Bt12 - 50;
	        	NextTouch[2] = Bt11 + 50 + (int)(gaugeHgPOS[2]*0.8);  
	        	NextTouch[3] = Bt12 + 50 + (int)(gaugeHgPOS[2]*0.8);  
	        }
	        
	        if(isPnext == true)
	        {
	        	// Right arrow, centred between the photo's right edge and the background's right
	        	// edge at the same height as the left one.
	        	int Bt11 = gaugeHgPOS[0] + gaugeHgPOS[2] + tXP + picRectTest ;
	        	Bt11 =  Bt11 + (int)(( (double)resultBg2[0] - (double)Bt11) *0.5 ) - (int)(0.8*gaugeHgPOS[2]* 0.5 );
	        	int Bt12 = gaugeHgPOS[1] + (int)( (double)picRectTest * 0.5) - (int)(0.8*gaugeHgPOS[2]* 0.5) + tYP;
	        	cas.drawBitmap( AsyncBitmapLoader.loadZoomDrawable(EvvaVikActivity.activity, R.drawable.momi_btn_arrow_right_normal, (int)(gaugeHgPOS[2]*0.8), (int)(gaugeHgPOS[2]*0.8) ), Bt11, Bt12, paintIcon);
	        	Log.d("nextX","nextX:" + resultBg2[0]);
	        	PreNextTouch[0] = Bt11 - 50;
	        	PreNextTouch[1] = Bt12 - 50;
	        	PreNextTouch[2] = Bt11 + 50 + (int)(gaugeHgPOS[2]*0.8);  
	        	PreNextTouch[3] = Bt12 + 50 + (int)(gaugeHgPOS[2]*0.8);  
	        }

	        
	        
	        // Icon spacing is 1.3 heart widths: blood icon at one step right of heartPOS, heart
	        // icon at two, period text at three.
	        int PB = (int)((double)heartPOS[2]*1.3);
	        // iconType 3 fills both icons, 2 only the heart, 0 neither.
	        cas.drawBitmap( AsyncBitmapLoader.loadZoomDrawable(context, (iconType & 1) == 1 ? R.drawable.view_list_blood : R.drawable.view_list_blood_empty, mensesPOS[2], mensesPOS[3]),heartPOS[0] + PB , mensesPOS[1], paintSmallLCD);
	        cas.drawBitmap( AsyncBitmapLoader.loadZoomDrawable(context, (iconType & 2) == 2 ? R.drawable.view_list_heart : R.drawable.view_list_heart_empty, sexPOS[2], sexPOS[3]),heartPOS[0] + PB*2 , sexPOS[1], paintSmallLCD);
	        ////////////
	        String dperiodType = "";
	        // Only the low four bits choose the text; 0x0C, 0x09 and 0x0A have names and every
	        // other value leaves it empty.
	        switch(ProductRef.Humidity & 0x0F)  //生理期
	        {
		        case 0x00:
		         break;
		        case 0x0C:
		        	 dperiodType = "Ovulation";  //排卵期
		        break;
		        case 0x09:
		        	dperiodType = "Infertility"; //不孕期
		        break;
		        case 0x0A:
		        	dperiodType = "Transition";  //過渡期
		        break;
	        }
	        // Tested on the whole value, so a code like 0x10 draws empty text yet still sets
	        // TextTouch.
	        if(ProductRef.Humidity != 0)  
	        {
	        		Rect rect = new Rect();
	        		cas.drawText(dperiodType,heartPOS[0] + PB * 3, sexPOS[1]           + heartPOS[2]    ,paintUnit2);
			        Rect bounds2 = new Rect() ;
			        String text2 = dperiodType;
			        paintUnit2.getTextBounds(text2, 0, text2.length(), bounds2);	
			        int wX = bounds2.width();
			        int wY = bounds2.height();
			        
			        Log.d("paintUnit2","wX:" + wX);
			        Log.d("paintUnit2","wY:" + wY);
			        
			        // The text's hit area is padded unevenly: 100 pixels left and above, 300 right
			        // and 200 below its measured bounds.
			        TextTouch[0] = heartPOS[0] + PB * 3 - 100;
			        TextTouch[1] = sexPOS[1] + heartPOS[2]- wY/2  - 100 ;
			        TextTouch[2] = heartPOS[0] + PB * 3 + wX + 300;
			        TextTouch[3] = sexPOS[1] + heartPOS[2]+ wY/2 + 200;
			        Log.d("paintUnit2","TextTouch[0]:" + TextTouch[0]);
			        Log.d("paintUnit2","TextTouch[1]:" + TextTouch[1]);
			        Log.d("paintUnit2","TextTouch[2]:" + TextTouch[2]);
			        Log.d("paintUnit2","TextTouch[3]:" + TextTouch[3]);
	        }
	        
	        // Both icon touch areas take their y and size from sexPOS, padded 50 pixels on each
	        // side.
	        bloodTouch[0] = heartPOS[0] + PB - 50;
	        bloodTouch[1] = sexPOS[1] - 50;
	        bloodTouch[2] = heartPOS[0] + PB + sexPOS[2] + 50;  
	        bloodTouch[3] = sexPOS[1] + sexPOS[3] + 50;  
	        
	        heartTouch[0] = heartPOS[0] + PB*2 - 50;
	        heartTouch[1] = sexPOS[1] - 50;
	        heartTouch[2] = heartPOS[0] + PB*2 + sexPOS[2] + 50;  
	        heartTouch[3] = sexPOS[1] + sexPOS[3] + 50;   
	        
	        Log.d("bloodTouch","bloodTouch[0]:" + bloodTouch[0] );
	        Log.d("bloodTouch","bloodTouch[1]:" + bloodTouch[1] );
	        Log.d("bloodTouch","bloodTouch[2]:" + bloodTouch[2] );
	        Log.d("bloodTouch","bloodTouch[3]:" + bloodTouch[3] );
	        
	        Log.d("heartTouch","heartTouch[0]:" + heartTouch[0] );
	        Log.d("heartTouch","heartTouch[1]:" + heartTouch[1] );
	        Log.d("heartTouch","heartTouch[2]:" + heartTouch[2] );
	        Log.d("heartTouch","heartTouch[3]:" + heartTouch[3] );
	        //////////////////////
	        int range = MAX - MIN;
			
	        int barHeight = 0;
			// The bar is sized from tempC or tempF, the shown (or browsed) record.
			if (ProductRef.Scale)
			{
				// The bar uses the raw field for the current unit, regardless of whether the text
				// showed a value or L/H.
				temp =  tempC;
			}else 
			{
				temp =  tempF;
			}
    		
			Log.d("temp","temp:" + temp     );
			Log.d("temp","range:" + range );
			Log.d("temp","Min:"   + MIN   );
			Log.d("temp","Max:"   + MAX   );
			
			temp -= MIN; 
	    	try
	    	{
	    		//draw progress bar in horizontal gauge
	    		barHeight = temp * gaugeHgPOS[3] / range; 
	    		
 	    		// Readings at or below MIN draw no bar; readings above MAX give a bar taller than
 	    		// the gauge. The bar grows upward from the gauge bottom, centred on it.
 	    		if(barHeight > 0)
	    			cas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.view_measure_hg, (int)hgW, barHeight), 
	    						   gaugeHgPOS[0] + gaugeHgPOS[2]/2 - hgW/2.0f, 
	    						   gaugeHgPOS[1] + gaugeHgPOS[3] - barHeight, 
	    						   paintBMP);					
	    	}	    	
	    	catch (Exception  e)
	    	{
	    		Log.d("draw_hg","e:" + e);
	    	}
	    	
	    	// Skipped when any earlier step throws, since the outer catch jumps past it.
	    	drawCount++;
		} catch (Exception  e)
		{
			Log.d("CurryException","Exception:" + e);
		}
		
	}//doDraw
	
    
	/**
	 * Rectangle of the sexPOS button in canvas pixels, valid once POSInit has run.
	 */
	public Rect Btn1Rccts()
    {
        return new Rect(sexPOS[0], sexPOS[1], sexPOS[0]+sexPOS[2], sexPOS[1]+sexPOS[3]);
    }
     
    /**
     * Rectangle of the mensesPOS button, built the same way from mensesPOS.
     */
    public Rect Btn2Rccts()
    {
        return new Rect(mensesPOS[0], mensesPOS[1], mensesPOS[0]+mensesPOS[2], mensesPOS[1]+mensesPOS[3]);
    }

    /**
     * Reads the first two characters as decimal digits, combines them as first*16 + second to pick
     * a letter A..Z, then appends characters 2 through 10: "0512345678X" gives 'F' plus
     * "12345678X". Combined values above 25, or input shorter than 11 characters, throw.
     */
    private String INTCARDSTR (String str)
    {
        char [] chrS = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
        String cardStr = "";
        byte b = (byte)((Integer.parseInt(Character.toString (str.charAt(0)))*16)+(Integer.parseInt(Character.toString (str.charAt(1)))));
        cardStr += chrS[b];
        cardStr += str.substring(2, 11);   
        return cardStr;
    }
    
    /**
     * Writes one column of the record whose id is ProductRef.RESULT_ID, so it acts on whatever
     * doDraw last made the current result.
     */
    public static void setPeriodIcon(String type,int value)
    {	
        ContentValues values = new ContentValues();
        values.put(type, value);
        DBConnection.editDb(context, values, KdRef.getDatabaseName(), ProductRef.RESULT_ID, true);
    }
    
    /**
     * Searches one point at a time for the largest size at which text width plus midWidth fits in
     * resultBg2[0] - 10: too wide recurses down, fitting checks one point up and stops when that
     * no longer fits. Starting at 30 with a fit at 28 makes three calls and returns 28, leaving
     * paintNew set to the returned size. Recursion depth grows with the distance from
     * expectTxtSize.
     */
    public static int defaultTextSize(Paint paintNew, float midWidth, String text, int expectTxtSize) {
       int Txt_max_Width = resultBg2[0] - 10;// 裝照片BG後長度 - 前方空白
       int realTxtSize = 0;
       Rect bounds2 = new Rect();
       paintNew.setTextSize(expectTxtSize);
       paintNew.getTextBounds(text, 0, text.length(), bounds2);
       float realTextWidth = (bounds2.width() + midWidth);
       if (realTextWidth > Txt_max_Width) {
           realTxtSize = defaultTextSize(paintNew, midWidth, text, expectTxtSize - 1);
       } else if (realTextWidth == Txt_max_Width) {
           realTxtSize = expectTxtSize;
       } else if (realTextWidth < Txt_max_Width) {
           // stops at the last size that fits when one point more passes the width
           paintNew.setTextSize(expectTxtSize + 1);
           paintNew.getTextBounds(text, 0, text.length(), bounds2);
           if (bounds2.width() + midWidth > Txt_max_Width) {
               paintNew.setTextSize(expectTxtSize);
               realTxtSize = expectTxtSize;
           } else {
               realTxtSize = defaultTextSize(paintNew, midWidth, text, expectTxtSize + 1);
           }
       }
       return realTxtSize;
   }
    /**
     * Rebuilds the whole history list from the user's resultdata table, newest first, and replaces
     * KdHistory.newData with it; PerPosition is left unchanged and is clamped by the next doDraw.
     */
    public static void Data_Update()
    {
    	String Stemp[] = new String[2];
		DBConnection dbCreater = new DBConnection( context, KdRef.getDatabaseName() + ProductRef.userId );  
	       SQLiteDatabase db = dbCreater.getWritableDatabase();
	       Cursor c = db.query("resultdata", null, null, null, null, null, "mydatetime DESC , id DESC" );
	       int mV[] = new int[6];
	       Vector<DataBank> dbs = new Vector<DataBank>();
	    	   // Each row becomes one DataBank with its date, time, six integer columns in the
	    	   // order id, systonic, diastonic, heartrate, ipd, temperature, and its uid.
	    	   while (c.moveToNext()) 
	    	   {
	    		   Log.d("NFCA","cursor.moveToNext()");
	    		   Stemp[0] = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")),"yyyy-MM-dd");
	    		   Stemp[1] = DBConnection.getDateTimeFormat(c.getString(c.getColumnIndex("mydatetime")), ProductRef.TIME_FORMAT);
	    		   mV[0] = c.getInt(c.getColumnIndex("id"));
	    		   mV[1] = c.getInt(c.getColumnIndex("systonic"));
	    		   mV[2] = c.getInt(c.getColumnIndex("diastonic"));
	    		   mV[3] = c.getInt(c.getColumnIndex("heartrate"));
	    		   mV[4] = c.getInt(c.getColumnIndex("ipd"));
	    		   mV[5] = c.getInt(c.getColumnIndex("temperature"));
	    		   String uid = c.getString(c.getColumnIndex("uid"));
	    		   Log.d("getColumnIndex","uid:" + uid);
	    		   dbs.add(new DataBank(Stemp, mV,  uid, DataBank.TYPE.KD_2162 ));
	    	   }
	    	 c.close();
	    	 db.close();
	    	 // Assigned only after the cursor and database are closed, so an exception while
	    	 // reading leaves the previous list in place.
	    	 KdHistory.newData = dbs;
    }
}
