/*
 * Draws one thermometer or humidity result screen onto a Canvas, reading the measurement and its
 * mode from static fields of ProductRef and KdRef. POSInit turns per-layout base coordinates (row
 * 0 or 1 of each table) into pixel positions using width and height ratios. paintInit then builds
 * the paints from the text sizes POSInit computed, so POSInit has to run before paintInit, and
 * both before doDraw. doDraw paints the background, the device icon, the value text or humidity
 * picture, the unit, date, time, message icons and a column whose height is the reading divided by
 * a range maximum. The formatted value, its placeholder and all paints are static, so every
 * instance shares them and they carry over from one draw to the next.
 */
package evvavik.ui.result;

import android.app.ListActivity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.evvavik.dev.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.PayloadForD64;
import evvavik.kd.KdRef;
import evvavik.ou21010518.AsyncBitmapLoader;

/**
 * Result page for the KdRef product family; the position arrays it fills (mainMeasurePOS,
 * resutlPOS, gaugeHgPOS and the rest) and their base tables are inherited from ResultPage.
 */
public class KdResult extends ResultPage{
	
	
	private static final String TAG = "KdResult";
	

	
	public KdResult(ListActivity activity) {
		super(activity);
	}
	
	/**
	 * Base width of the column bitmap for layout 0 and layout 1, scaled by the width ratio into
	 * hgW[0].
	 */
	final private int[] hgWidth = new int[]{12,10};
	/**
	 * Base size of the humidity picture per layout, one row per pos value passed to POSInit.
	 */
	static final int[][] humidityDrawableSizeDefault = new int[][]{
		{200, 200},
		{210, 210},
		};
	
	/**
	 * Base x and y of the humidity picture per layout; x is scaled by the width ratio and y by the
	 * height ratio.
	 */
	static final int[][] humidityDrawablePosDefault = new int[][]{
	  {165, 265},
	  {335, 110},
	};
	static final int[][] SPEAKPos = new int[][]{
			  {410,620,60,55},
			  {630,370,60,55}};
	/**
	 * Pixel size and position of the humidity picture for the current layout, written by POSInit
	 * and read by doDraw.
	 */
	int[] humidityDrawableSize = new int[2];
	int[] humidityDrawablePos = new int[2];
	
	/**
	 * Only index 0 is written, holding the scaled column width that doDraw uses both as the bitmap
	 * width and to center the column in the gauge.
	 */
	private static float[] hgW = new float[2];
	
	/**
	 * The paints are static, so a second instance that calls paintInit reconfigures the paints the
	 * first one draws with.
	 */
	private static Paint paintHG = new Paint();
	private static Paint paintLCD	= new Paint();
	private static Paint paintLCD2	= new Paint();
	
	private static Paint paintSmallLCD	= new Paint();
	private static Paint paintIcon	= new Paint();
	private static Paint paintDatatime	= new Paint();
	
	private static Paint paintBG1 = new Paint();
	private static Paint paintBG2 = new Paint();
	private static Paint paintBG3 = new Paint();
	
	private static Paint paint = new Paint();
	private static TextPaint paintUid  = new TextPaint();
	private static Paint paintUnit = new Paint();
	private static Paint paintUnit2 = new Paint();
	private static Paint paintLine = new Paint();
	
	/**
	 * Counts draws that got through the whole value section of doDraw; a draw that throws before
	 * the end is not counted.
	 */
	private static int drawCount = 0;
	
	/**
	 * Placeholder drawn when showing the value fails; doDraw sets it to "--.--" for BBT and "--.-"
	 * for every other product.
	 */
	private static String empty_str = null;
	private static String show_str = null; 
	private static String show_str2 = null;
	 /**
	  * Scales the layout for row pos (0 or 1) of each base table by wR and hR. For example wR 1.5
	  * and hR 2.0 give R 1.5, so square sizes use 1.5 and text_Scale is about 1.22.
	  */
	 @Override
	public void POSInit(int pos, float wR, float hR,int width) {
		 
		 // Only the width ratio is used, so the column gets thinner or wider with the screen width
		 // alone.
		 hgW[0] = hgWidth[pos]*wR;
		 // The smaller ratio keeps the main measure area in proportion when width and height scale
		 // differently.
		 float R =(wR<hR)?wR:hR;
		 // The square root makes text grow more slowly than the layout: a ratio of 4 enlarges text
		 // only twice.
		 text_Scale = (float) Math.sqrt(R);
		 mainMeasurePOS[2] = (int) (mainMeasurPos[pos][2]*R);
		 mainMeasurePOS[3] = (int) (mainMeasurPos[pos][3]*R);
		 
		 // Subtracting half the scaled size turns the table point into the top-left corner, so the
		 // table holds the area's center. A center x of 240 at wR 1.0 with width 100 gives a left
		 // edge of 190.
		 mainMeasurePOS[0] = (int) (mainMeasurPos[pos][0]*wR)-(mainMeasurePOS[2]/2);
		 mainMeasurePOS[1] = (int) (mainMeasurPos[pos][1]*hR)-(mainMeasurePOS[3]/2);
		 
		 // Layout 0 keeps the x position and moves the value up to 85% of its y; layout 1 pulls
		 // the value left to 90% of x and up to 70% of y.
		 if(pos==0){
			 resutlPOS[0] = (int) (resutlPos[pos][0]*wR);
			 resutlPOS[1] = (int) (resutlPos[pos][1]*hR*0.85f);
		 }else{
			 resutlPOS[0] = (int) (resutlPos[pos][0]*wR*0.9f);
			 resutlPOS[1] = (int) (resutlPos[pos][1]*hR*0.7f);
		 }
		 Log.d("GradG1","doDraw:resutlPOS[0]="+resutlPOS[0]+" resutlPOS[1]="+resutlPOS[1]);
		 // A second value position, for layout 0 at 80% of x, for layout 1 at full x and 71% of y.
		 if(pos==0){
			 resutlPOS2[0] = (int) (resutlPos[pos][0]*wR*0.8f);
			 resutlPOS2[1] = (int) (resutlPos[pos][1]*hR*0.85f);
		 }else{
			 resutlPOS2[0] = (int) (resutlPos[pos][0]*wR);
			 resutlPOS2[1] = (int) (resutlPos[pos][1]*hR*0.71f);
		 }
		 // Unit position; doDraw later moves its y to 75% when it draws the unit sign.
		 resutlUnitPOS[0] = (int) (resutlUnitPos[pos][0]*wR);
		 resutlUnitPOS[1] = (int) (resutlUnitPos[pos][1]*hR);
		 
		 
		 // KdRef.SelectMode is used as an index into MODE values, so it has to be a valid ordinal.
		 // BASAL gets 210*wR; every other mode 175*wR, so wR 1.5 gives 315 against 262.
		 switch(KdRef.MODE.values()[KdRef.SelectMode]){
		 case BASAL:resutlTextSize = (int)(210*wR);break;
		 default:resutlTextSize = (int) (250*wR*0.7f);break;
			 
		 }
		 // Small text size, used both for the small LCD paint and the date and time paint in
		 // paintInit.
		 resutlSmTextSize = (int) (30*wR);
		 
		 
		 typeIconPOS[0] = (int) (typeIconPos[pos][0]*wR);
		 typeIconPOS[1] = (int) (typeIconPos[pos][1]*hR);
		 typeIconPOS[2] = (int) (typeIconPos[pos][2]*wR);
		 typeIconPOS[3] = (int) (typeIconPos[pos][3]*hR);
		 
		 // The small value is shifted right by half the type icon width so it lines up with the
		 // icon's center.
		 resutlSmPOS[0] = (int) (resutlSmPos[pos][0]*wR)+typeIconPOS[2]/2;
		 resutlSmPOS[1] = (int) (resutlSmPos[pos][1]*hR);
		 
		 resultBg1[0] = (int) (resultBg1_default[pos][0]*wR);
		 resultBg1[1] = (int) (resultBg1_default[pos][1]*hR);
		 resultBg2[0] = (int) (resultBg2_default[pos][0]*wR);
		 resultBg2[1] = (int) (resultBg2_default[pos][1]*hR);
		 
		 line[0] = (int) (line_default[pos][0]*wR);
		 line[1] = (int) (line_default[pos][1]*hR);
		 
		 
		 timePOS[0] = (int) (timePos[pos][0]*wR);
		 timePOS[1] = (int) (timePos[pos][1]*hR);
		 
		 datePOS[0] = (int) (datePos[pos][0]*wR);
		 datePOS[1] = (int) (datePos[pos][1]*hR);
		 
		 uidPOS[0] = (int) (uidPos[pos][0]*wR);
		 uidPOS[1] = (int) (uidPos[pos][1]*hR);
		 
		 heartPOS[0] = (int) (heartPos[pos][0]*wR);
		 heartPOS[1] = (int) (heartPos[pos][1]*hR);
		 heartPOS[2] = (int) (heartPos[pos][2]*wR);
		 // Both width and height of the heart icon are scaled by wR, so the icon keeps its shape
		 // whatever hR is.
		 heartPOS[3] = (int) (heartPos[pos][3]*wR);
		 
		 
		 emailIconPOS[0] = (int) (emailIconPos[pos][0]*wR);
		 emailIconPOS[1] = (int) (emailIconPos[pos][1]*hR);
		 emailIconPOS[2] = (int) (emailIconPos[pos][2]*wR);
		 emailIconPOS[3] = (int) (emailIconPos[pos][3]*wR);
		 
		 smsIconPOS[0] = (int) (smsIconPos[pos][0]*wR);
		 smsIconPOS[1] = (int) (smsIconPos[pos][1]*hR);
		 smsIconPOS[2] = (int) (smsIconPos[pos][2]*wR);
		 smsIconPOS[3] = (int) (smsIconPos[pos][3]*wR);

		 // The gauge table row holds x, y, width and height; even indices scale by wR and odd ones
		 // by hR.
		 for(int i=0;i<2;i++){
			 gaugeHgPOS[i*2]= (int) (gaugeHgPos[pos][i*2]*wR);;
			 gaugeHgPOS[i*2+1]= (int) (gaugeHgPos[pos][i*2+1]*hR);;
		 }
		 
		 // Pixel size of the humidity picture; both entries are taken from column 0 of the base
		 // table.
		 humidityDrawableSize[0] = (int)(humidityDrawableSizeDefault[pos][0]*wR);
		 humidityDrawableSize[1] = (int)(humidityDrawableSizeDefault[pos][0]*wR);
		 
		 // The y position is scaled by hR, so the picture moves with the screen height while its
		 // size follows the width.
		 humidityDrawablePos[0] = (int)(humidityDrawablePosDefault[pos][0]*wR);
		 humidityDrawablePos[1] = (int)(humidityDrawablePosDefault[pos][1]*hR);;
	}
	 
	 /**
	  * Builds the text paints from resutlTextSize, resutlSmTextSize and text_Scale, which POSInit
	  * sets; called before POSInit, the sizes would not match the layout.
	  */
	 @Override
	public void paintInit(Typeface typeface) {
		 
		 //LCD
		 paintLCD = new Paint();
		 // paintLCD draws the main value right-aligned, so a value's x coordinate is where its
		 // last character ends.
		 paintLCD.setColor(Color.argb(255, 104, 77, 0));
		 paintLCD.setAntiAlias(true);
		 paintLCD.setTypeface(typeface);
		 paintLCD.setTextAlign(Paint.Align.RIGHT);
		 // 60% of it, as KdBbtResult draws its value, so that the value fits the 480x800 table
		 paintLCD.setTextSize((int)(resutlTextSize*0.6));
		 Log.d("showText", "resutlTextSize:"+resutlTextSize);
		 // Secondary value paint at 40% of the base size, gray here; doDraw resets its color to
		 // the same brown as paintLCD each time.
		 paintLCD2 = new Paint();
		 paintLCD2.setColor(Color.argb(255, 77, 77, 77));
		 paintLCD2.setAntiAlias(true);
		 paintLCD2.setTypeface(typeface);
		 paintLCD2.setTextAlign(Paint.Align.RIGHT);
		 paintLCD2.setTextSize(resutlTextSize*0.4f);
		 
		 //smallLcd
		 paintSmallLCD = new Paint();
		 // Small value paint, centered on its x coordinate.
		 paintSmallLCD.setColor(Color.argb(255, 104, 77, 0));
		 paintSmallLCD.setAntiAlias(true);
		 paintSmallLCD.setTypeface(typeface);
		 paintSmallLCD.setTextAlign(Paint.Align.CENTER);
		 paintSmallLCD.setTextSize(resutlSmTextSize);
		 //icon
		 paintIcon = new Paint();
		 //datetime		 	 
		 paintDatatime = new Paint();
		 paintDatatime.setTextAlign(Paint.Align.RIGHT);	
		 paintDatatime.setTextSize(resutlSmTextSize);
		 paintDatatime.setAntiAlias(true);
		 //bg1
		 paintBG1.setColor(APP.resultBg1Color);
		 // paintBG1, paintLine, paint, paintUid and the unit paints are reconfigured in place
		 // rather than replaced, so their settings build up over repeated calls.
		 paintBG1.setAntiAlias(true);
		 
		  
		 //line
		 paintLine.setColor(Color.WHITE);
		 paintLine.setAntiAlias(true);
		 
		 // Date and time paint; 23 scaled by text_Scale, so at text_Scale 1.22 it is about 28
		 // pixels.
		 paint.setColor(Color.BLACK);
		 paint.setTextSize(23*text_Scale); 
		 paint.setAntiAlias(true);
		 paint.setTextAlign(Paint.Align.CENTER);
		 
		 // Yellow text with a brown shadow offset 5 pixels right and down.
		 paintUid.setShadowLayer(0.5f, 5, 5, Color.argb(255, 104, 77, 0));
		 paintUid.setColor(Color.argb(255, 255, 243, 82));
		 paintUid.setTextSize(45*text_Scale); 
		 paintUid.setStyle(Paint.Style.FILL);
		 paintUid.setAntiAlias(true);
		 paintUid.setTextAlign(Paint.Align.CENTER);
		 paintUid.setLinearText(true);
		 

		// Unit sign paint, 50*text_Scale and right-aligned like the value.
		paintUnit.setColor(Color.BLACK);
		paintUnit.setTextSize(50*text_Scale);
		paintUnit.setAntiAlias(true);
		paintUnit.setTextAlign(Paint.Align.RIGHT);
		
		paintUnit2.setColor(Color.argb(255, 77, 77, 77));
		paintUnit2.setTextSize(35*text_Scale);
		paintUnit2.setAntiAlias(true);
		paintUnit2.setTextAlign(Paint.Align.RIGHT);
		
		// For ANIMMAL and HUMIDITY devices the two unit sizes are rearranged: paintUnit2 takes
		// paintUnit's size and paintUnit drops to 80%, so at text_Scale 1.0 they become 50 and 40.
		if(ProductRef.KdRfcType==KdRef.MODE.ANIMMAL.ordinal()||ProductRef.KdRfcType== KdRef.MODE.HUMIDITY.ordinal()){
			paintUnit2.setTextSize(paintUnit.getTextSize());
			paintUnit.setTextSize(paintUnit.getTextSize()*0.8f);
		}
		

	}
	 
	/* (non-Javadoc)
	 * @see evvavik.ui.result.ResultPage#doDraw(android.graphics.Canvas, boolean)
	 */
	@Override
	public void doDraw(Canvas canvas, boolean isFinal) {

		
		// Colors are reset on each draw so all value and unit text is brown whatever paintInit or
		// an earlier draw left in these static paints.
		paintHG.setAlpha(255);
		paintLCD.setARGB(255,  104,77,  0); 

		paintLCD2.setARGB(255,  104,77, 0);
		
		paintUnit.setARGB(255,  104,77,0);
		paintUnit2.setARGB(255,  104,77,0);
		
		
		// Vertical middle of the result background; with a top of 100 and a bottom of 300 it is
		// 200. In outside-humidity mode the temperature sits on this line.
		float midLineY = resultBg1[1] + (resultBg2[1]-resultBg1[1])*0.5f;

		boolean isAnimal =false;
		boolean isHumid = false;
		boolean isOutHumid =false;
		// A negative KdRfcType skips the mode switch and leaves all three flags false, so it is
		// handled like a plain thermometer.
		if(ProductRef.KdRfcType>=0){
			switch (KdRef.MODE.values()[ProductRef.KdRfcType]){
			default:
				break;
			case ANIMMAL:
			case HUMIDITY:
				isHumid = true;
				break;
			case OUTSIDE_HUMIDITY:
				// OUTSIDE_HUMIDITY sets the background's left edge to 0 in the shared resultBg1
				// array, so later draws start at 0 as well.
				resultBg1[0]=0;
				isOutHumid=true;
				break;
			}
		}
		// isAnimal is true for the same two modes that set isHumid, so the humidity checks below
		// also mean the animal layout.
		isAnimal = (ProductRef.KdRfcType== KdRef.MODE.ANIMMAL.ordinal())||(ProductRef.KdRfcType== KdRef.MODE.HUMIDITY.ordinal());
		
		// The final view draws the plain background and, for outside humidity, two white bars 10
		// pixels tall at the middle line and at the bottom edge.
		if(isFinal){
			canvas.drawRect(resultBg1[0],resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
			if(isOutHumid){
				canvas.drawRect(resultBg1[0],midLineY, resultBg2[0], midLineY+10, paintLine);
				canvas.drawRect(resultBg1[0],resultBg2[1]-10, resultBg2[0], resultBg2[1], paintLine);
			}
		}else{
			// In the non-final animal view the bottom edge is multiplied by 1.2, so a bottom at
			// 300 is drawn at 360.
			if(isAnimal)
				canvas.drawRect(resultBg1[0],resultBg1[1], resultBg2[0], resultBg2[1]*1.2f, paintBG1);
			else
				canvas.drawRect(resultBg1[0],resultBg1[1], resultBg2[0], resultBg2[1], paintBG1);
		}

		// Icon chosen by KdRef for the device; if loading or drawing it throws, the fixed
		// main_kd122 drawable is drawn at the same place.
		int	kdTypeIconResID = KdRef.getMomiSureDrawableRes(false);
		try{
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, kdTypeIconResID, heartPOS[2], heartPOS[3]), 
					heartPOS[0], 
					heartPOS[1], 
					paintIcon);
		}catch(Exception e){
			Log.d(TAG, "Part view error: "+e);
			
			canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, R.drawable.main_kd122, heartPOS[2], heartPOS[3]), 
					heartPOS[0], 
					heartPOS[1], 
					paintIcon);

		}
		
		
		// Everything from here to the end shares one catch, so an exception skips the rest of the
		// screen and the drawCount increment.
		try{
			int currentMdoe =-1;
			if(KdRef.getProduct().equals(KdRef.PRODUCT.CBT)){
				currentMdoe  = ProductRef.KdRfcType;
			}
			// The icon is drawn a second time over the first: the animal non-final view uses the
			// type icon 4% lower, other views the same icon again with the type icon as fallback.
			if((isAnimal)&&(isFinal==false)){
				kdTypeIconResID = KdRef.getKdRfcTypeDrawableRes(false);
				canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, kdTypeIconResID, heartPOS[2], heartPOS[3]), 
						heartPOS[0], 
						heartPOS[1]*1.04f, 
						paintIcon);
			}else{
				try{
					kdTypeIconResID = KdRef.getMomiSureDrawableRes(false);
					canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, kdTypeIconResID, heartPOS[2], heartPOS[3]), 
							heartPOS[0], 
							heartPOS[1], 
							paintIcon);
				}catch(Exception e){
					kdTypeIconResID = KdRef.getKdRfcTypeDrawableRes(false);
					canvas.drawBitmap(AsyncBitmapLoader.loadZoomDrawable(context, kdTypeIconResID, heartPOS[2], heartPOS[3]), 
							heartPOS[0], 
							heartPOS[1], 
							paintIcon);
				}
			}

			
			// max is the top of the gauge scale in the same units as the raw reading; it stays 0
			// if no branch below sets it.
			int max = 0;
			// The D64SA data format takes this first branch; its results are then overwritten by
			// the per-product switch further down for most products and modes.
			if (PayloadForD64.isForD64SA) {
				switch (KdRef.getProduct()) {
				// BBT readings are in hundredths of a degree: Scale true means Celsius from
				// Systolic, false Fahrenheit from Diastolic. Systolic 3655 gives "36.55" with max
				// 4390; below 3200 it shows " L/ ".
				case BBT: {
					empty_str = "--.--";
					if (ProductRef.Scale) {
						if (ProductRef.Systolic < 3200) {
							show_str = " L/ ";
							max = 4390;
						} else if (ProductRef.Systolic > 4390) {
							show_str = " H/ ";
							max = 4390;
						} else {
							show_str = String.format("%4.2f",
									(double) ProductRef.Systolic / 100.0);
							max = 4390;
						}
					} else {
						max = 11110;
						if (ProductRef.Diastolic < 8960) {
							show_str = " L/ ";
						} else if (ProductRef.Diastolic > 11110) {
							show_str = " H/ ";
						} else {
							show_str = String.format("%5.2f",
									(double) ProductRef.Diastolic / 100.0);
						}
					}

				}
					break;
				// DTT also formats hundredths here, with a Celsius window of 350 to 420 and a
				// Fahrenheit window of 950 to 1076.
				case DTT: {
					Log.d("isForD64SA", "run ddt:"+ProductRef.Scale);
					empty_str = "--.--";
					if (ProductRef.Scale) {
						if (ProductRef.Systolic < 350) {
							show_str = " L/ ";
						} else if (ProductRef.Systolic > 420) {
							show_str = " H/ ";
						} else {
							show_str = String.format("%4.2f",
									(double) ProductRef.Systolic / 100.0);
						}
						max = 420;
					} else {
						max = 1076;
						if (ProductRef.Diastolic < 950) {
							show_str = " L/ ";
						} else if (ProductRef.Diastolic > 1076) {
							show_str = " H/ ";
						} else {
							show_str = String.format("%5.2f",
									(double) ProductRef.Diastolic / 100.0);
						}
					}
				}
					break;
				// CBT readings are in tenths; KdRfcType above 0 selects the mode directly,
				// otherwise KdRef.SelectMode_D64SA is used as the mode index.
				case CBT: {
					empty_str = "--.-";
					if(KdRef.getProduct().equals(KdRef.PRODUCT.CBT) && ProductRef.KdRfcType > 0)
					{
						switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
						// AMBIENT and OUTSIDE_HUMIDITY have no L/ or H/ limits, so any value is
						// formatted as it stands.
						case OUTSIDE_HUMIDITY:
						case AMBIENT:{
							if(ProductRef.Scale){
								max = 439;
								show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
							}else{
								max = 1111;
								show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
								show_str2 =
										String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
							}
						}
						break;
						// Body-site modes accept 320 to 439 in Celsius (32.0 to 43.9) and 896 to
						// 1111 in Fahrenheit; outside that both strings become " L/ " or " H/ ".
						case AXILLARY:
						case PACIFIER:
						case EAR:
						case FOREHEAD:{
							if(ProductRef.Scale){
								if(ProductRef.Systolic < 320){
									max = 439;
									show_str2 = 
									show_str = " L/ ";
								}else if(ProductRef.Systolic > 439){
									max = 439;
									show_str2 = 
									show_str = " H/ ";
								}else{
									max = 439;
									show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
									show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
								}
							}else{
								if(ProductRef.Diastolic < 896){
									max = 1111;
									show_str2=
									show_str =
											" L/ ";
								}else if(ProductRef.Diastolic > 1111){
									max = 1111;
									show_str2=
									show_str = " H/ ";
								}else{
									max = 1111;
									show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
									show_str2 =
											String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								}
							}
						}
						break;
						// Liquid and hot water modes use a wider window: 100 to 800 Celsius
						// tenths, 500 to 1760 Fahrenheit tenths.
						case LIQUID:
						case HOTWATER:
						{
							if(ProductRef.Scale){
								if(ProductRef.Systolic <100){
									max = 800;
									show_str2=
									show_str = " L/ ";
								}else if(ProductRef.Systolic > 800){
									max = 800;
									show_str2=
									show_str = " H/ ";
								}else{
									max = 800;
									show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
									show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
								}
							}else{
								if(ProductRef.Diastolic < 500){
									max = 1760;
									show_str2=
									show_str = " L/ ";
								}else if(ProductRef.Diastolic > 1760){
									max = 1760;
									show_str2=
									show_str = " H/ ";
								}else{
									max = 1760;
									show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
									show_str2 =
											String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								}
								
							}
						}
						break;
						default:
							break;
						
						}
						
					}else{
						
						// KdRef.SelectMode_D64SA is used as an index without a range check, so it
						// must be a valid MODE ordinal.
						switch (KdRef.MODE.values()[KdRef.SelectMode_D64SA]) {
						// OUTSIDE_HUMIDITY assigns nothing, so show_str and max keep what they held before.
						case OUTSIDE_HUMIDITY:
							break;
						// Ambient readings may be negative: Celsius spans -350 to 650, that is
						// -35.0 to 65.0 degrees, and Fahrenheit -310 to 1490.
						case AMBIENT:{
							if(ProductRef.Scale){
								if(ProductRef.Systolic < -350){
									max = 650;
									show_str2 =
											show_str = " L/ ";
								}else if(ProductRef.Systolic > 650){
									max = 650;
									show_str2 =
											show_str = " H/ ";
								}else{
									max = 650;
									show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
									show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
								}
							}else{
								if(ProductRef.Diastolic < -310){
									max = 1490;
									show_str2 =
											show_str = " L/ ";
								}else if(ProductRef.Diastolic > 1490){
									max = 1490;
									show_str2 =
											show_str = " H/ ";
								}else{
									max = 1490;
									show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
									show_str2 =
											String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								}
							}
						}
						break;
						// In this path the lower Celsius limit for these modes is 220, so 25.0
						// degrees still shows as a number; Fahrenheit runs from 716 to 1099.
						case AXILLARY:
						case PACIFIER:
						case EAR:{
							if(ProductRef.Scale){
								if(ProductRef.Systolic < 220){
									max = 433;
									show_str2 =
											show_str = " L/ ";
								}else if(ProductRef.Systolic > 433){
									max = 433;
									show_str2 =
											show_str = " H/ ";
								}else{
									max = 433;
									show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
									show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
								}
							}else{
								if(ProductRef.Diastolic < 716){
									max = 1099;
									show_str2 =
											show_str = " L/ ";
								}else if(ProductRef.Diastolic > 1099){
									max = 1099;
									show_str2 =
											show_str = " H/ ";
								}else{
									max = 1099;
									show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
									show_str2 =
											String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								}
							}
						}
						break;
						// Forehead mode keeps its own narrower window, 322 to 433 Celsius and 900
						// to 1100 Fahrenheit tenths.
						case FOREHEAD:{
							if(ProductRef.Scale){
								if(ProductRef.Systolic < 322){
									max = 433;
									show_str2 =
											show_str = " L/ ";
								}else if(ProductRef.Systolic > 433){
									max = 433;
									show_str2 =
											show_str = " H/ ";
								}else{
									max = 433;
									show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
									show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
								}
							}else{
								if(ProductRef.Diastolic < 900){
									max = 1100;
									show_str2 =
											show_str = " L/ ";
								}else if(ProductRef.Diastolic > 1100){
									max = 1100;
									show_str2 =
											show_str = " H/ ";
								}else{
									max = 1100;
									show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
									show_str2 =
											String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								}
							}
						}
						break;
						
						case LIQUID:
						case HOTWATER:
						{
							if(ProductRef.Scale){
								if(ProductRef.Systolic <100){
									max = 800;
									show_str2=
									show_str = " L/ ";
								}else if(ProductRef.Systolic > 800){
									max = 800;
									show_str2=
									show_str = " H/ ";
								}else{
									max = 800;
									show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
									show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
								}
							}else{
								if(ProductRef.Diastolic < 500){
									max = 1760;
									show_str2=
									show_str = " L/ ";
								}else if(ProductRef.Diastolic > 1760){
									max = 1760;
									show_str2=
									show_str = " H/ ";
								}else{
									max = 1760;
									show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
									show_str2 =
											String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								}
							}
						}
						break;
						 // Any other mode uses 260 to 439 Celsius and 788 to 1111 Fahrenheit
						 // tenths.
						 default:
							{
								if(ProductRef.Scale){
									if(ProductRef.Systolic < 260){
										max = 439;
										show_str2=
										show_str = " L/ ";
									}else if(ProductRef.Systolic > 439){
										max = 439;
										show_str2=
										show_str = " H/ ";
									}else{
										max = 439;
										show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
										show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
									}
								}else{
									if(ProductRef.Diastolic < 788){
										max = 1111;
										show_str2=
										show_str = " L/ ";
									}else if(ProductRef.Diastolic > 1111){
										max = 1111;
										show_str2=
										show_str = " H/ ";
									}else{
										max = 1111;
										show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
										show_str2 =
												String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
									}
								}
							}
						 break; 
						}
					}
					}
					
					
					break;
				// In this fallback a reading of exactly 320 or 896 already counts as " L/ ",
				// because the test is less-than-or-equal.
				default:
					empty_str = "--.-";
					if(ProductRef.Scale){
						if(ProductRef.Systolic <= 320){
							max = 439;
							show_str2=
							show_str = " L/ ";
						}else if(ProductRef.Systolic > 439){
							max = 439;
							show_str2=
							show_str = " H/ ";
						}else{
							max = 439;
							show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
							show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
						}
					}else{
						if(ProductRef.Diastolic <= 896){
							max = 1111;
							show_str2=
							show_str = " L/ ";
						}else if(ProductRef.Diastolic > 1111){
							max = 1111;
							show_str2=
							show_str = " H/ ";
						}else{
							max = 1111;
							show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
							show_str2 =
									String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
						}
					}
					break;
					}
			}else{
			// The non-D64SA path formats BBT the same way as above; DTT shares the CBT case and
			// formats tenths.
			switch (KdRef.getProduct()) {
			case BBT: {
				empty_str = "--.--";
				if (ProductRef.Scale) {
					if (ProductRef.Systolic < 3200) {
						show_str = " L/ ";
						max = 4390;
					} else if (ProductRef.Systolic > 4390) {
						show_str = " H/ ";
						max = 4390;
					} else {
						show_str = String.format("%4.2f",
								(double) ProductRef.Systolic / 100.0);
						max = 4390;
					}
				} else {
					max = 11110;
					if (ProductRef.Diastolic < 8960) {
						show_str = " L/ ";
					} else if (ProductRef.Diastolic > 11110) {
						show_str = " H/ ";
					} else {
						show_str = String.format("%5.2f",
								(double) ProductRef.Diastolic / 100.0);
					}
				}

			}
				break;
			case DTT:
			case CBT: {
				empty_str = "--.-";
				// Only CBT with a positive KdRfcType picks limits by mode; DTT, and CBT with type
				// 0 or below, fall to the generic 320 to 439 and 896 to 1111 window.
				if (KdRef.getProduct().equals(KdRef.PRODUCT.CBT) && ProductRef.KdRfcType > 0) {
					Log.d("NFCA", "doDraw: " + ProductRef.KdRfcType);
					// Modes without a case here leave show_str and max as they were; max then
					// keeps its initial 0.
					switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
					case PACIFIER:
					case AXILLARY:
					case EAR:
					case ORAL:
					case FOREHEAD:
						if(ProductRef.Scale){
							if(ProductRef.Systolic < 320){
								max = 439;
								show_str2=
								show_str = " L/ ";
							}else if(ProductRef.Systolic > 439){
								max = 439;
								show_str2=
								show_str = " H/ ";
							}else{
								max = 439;
								show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
							}
						}else{
							if(ProductRef.Diastolic < 896){
								max = 1111;
								show_str2=
								show_str = " L/ ";
							}else if(ProductRef.Diastolic > 1111){
								max = 1111;
								show_str2=
								show_str = " H/ ";
							}else{
								max = 1111;
								show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
								show_str2 =
										String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
							}
						}
						break;
					case LIQUID:
					case HOTWATER:
					{
						if(ProductRef.Scale){
							if(ProductRef.Systolic <100){
								max = 800;
								show_str2=
								show_str = " L/ ";
							}else if(ProductRef.Systolic > 800){
								max = 800;
								show_str2=
								show_str = " H/ ";
							}else{
								max = 800;
								show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
							}
						}else{
							if(ProductRef.Diastolic < 500){
								max = 1760;
								show_str2=
								show_str = " L/ ";
							}else if(ProductRef.Diastolic > 1760){
								max = 1760;
								show_str2=
								show_str = " H/ ";
							}else{
								max = 1760;
								show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
								show_str2 =
										String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
							}
							
						}
					}
					break;
					// Ambient has no limits in this path; show_str2 is set twice and ends up
					// holding the other scale's value.
					case AMBIENT:
					{
						if (ProductRef.Scale) {
							max = 439;
							show_str2 =
									show_str = String.format("%3.1f",
											(double) ProductRef.Systolic / 10.0);
							show_str2 = String.format("%3.1f",
									(double) ProductRef.Diastolic / 10.0);
						} else {
							max = 1111;
							show_str2 =
									show_str = String.format("%4.1f",
											(double) ProductRef.Diastolic / 10.0);
							show_str2 = String.format("%3.1f",
									(double) ProductRef.Systolic / 10.0);
						}
					}
					break;
					default:
						break;
					}

				} else {
					// Generic tenths window: Systolic 365 with Scale true gives "36.5" on a 439
					// scale.
					if (ProductRef.Scale) {
						if (ProductRef.Systolic < 320) {
							show_str2 =
									show_str = " L/ ";
							max = 439;
						} else if (ProductRef.Systolic > 439) {
							show_str2 =
									show_str = " H/ ";
							max = 439;
						} else {
							show_str = String.format("%3.1f",
									(double) ProductRef.Systolic / 10.0);
							show_str2 = String.format("%3.1f",
									(double) ProductRef.Diastolic / 10.0);
							max = 439;
						}
					} else {
						if (ProductRef.Diastolic < 896) {
							max = 1111;
							show_str2 =
									show_str = " L/ ";
						} else if (ProductRef.Diastolic > 1111) {
							max = 1111;
							show_str2 =
									show_str = " H/ ";
						} else {
							max = 1111;
							show_str = String.format("%4.1f",
									(double) ProductRef.Diastolic / 10.0);
							show_str2 = String.format("%3.1f",
									(double) ProductRef.Systolic / 10.0);
						}
					}
				}

			}
				break;
			// Products other than BBT, DTT and CBT use the generic tenths window.
			default:
				empty_str = "--.-";
				if (ProductRef.Scale) {
					if (ProductRef.Systolic < 320) {
						show_str2 =
								show_str = " L/ ";
						max = 439;
					} else if (ProductRef.Systolic > 439) {
						show_str2 =
								show_str = " H/ ";
						max = 439;
					} else {
						show_str = String.format("%3.1f",
								(double) ProductRef.Systolic / 10.0);
						show_str2 = String.format("%3.1f",
								(double) ProductRef.Diastolic / 10.0);
						max = 439;
					}
				} else {
					if (ProductRef.Diastolic < 896) {
						max = 1111;
						show_str2 =
								show_str = " L/ ";
					} else if (ProductRef.Diastolic > 1111) {
						max = 1111;
						show_str2 =
								show_str = " H/ ";
					} else {
						max = 1111;
						show_str = String.format("%4.1f",
								(double) ProductRef.Diastolic / 10.0);

						show_str2 = String.format("%3.1f",
								(double) ProductRef.Systolic / 10.0);

					}
				}
				break;
			}
			}

			// values are evaluated once more per product and replace the ones above
			switch (KdRef.getProduct()) {
			// BBT result in hundredths, with max set before the range checks so it is 4390 or
			// 11110 whichever branch follows.
			case BBT: {
				empty_str = "--.--";
				if (ProductRef.Scale) {
					max = 4390;
					if (ProductRef.Systolic < 3200) {
						show_str = " L/ ";
					} else if (ProductRef.Systolic > 4390) {
						show_str = " H/ ";
					} else {
						show_str = String.format("%4.2f",
								(double) ProductRef.Systolic / 100.0);
					}
				} else {
					max = 11110;
					if (ProductRef.Diastolic < 8960) {
						show_str = " L/ ";
					} else if (ProductRef.Diastolic > 11110) {
						show_str = " H/ ";
					} else {
						show_str = String.format("%5.2f",
								(double) ProductRef.Diastolic / 100.0);
					}
				}
			}
				break;
			// For DTT this replaces the hundredths text formatted in the D64SA branch with tenths,
			// since DTT always reaches the else part below.
			case DTT:
			case CBT: {
				empty_str = "--.-";
				// CBT modes not listed in this switch, such as ORAL or OUTSIDE_HUMIDITY, keep the
				// text and max from the branch above.
				if (KdRef.getProduct().equals(KdRef.PRODUCT.CBT) && ProductRef.KdRfcType > 0) {
					Log.d("NFCA", "doDraw: " + ProductRef.KdRfcType);
					switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
					// Ambient here is never marked L/ or H/ and gets a scale maximum of 800 for
					// Celsius or 1760 for Fahrenheit.
					case AMBIENT:
					{
						max = 800;
						if (ProductRef.Scale) {
							show_str = String.format("%3.1f",
									(double) ProductRef.Systolic / 10.0);
							show_str2 = String.format("%3.1f",
									(double) ProductRef.Diastolic / 10.0);
						} else {
							max = 1760;
							show_str = String.format("%4.1f",
									(double) ProductRef.Diastolic / 10.0);
							show_str2 = String.format("%3.1f",
									(double) ProductRef.Systolic / 10.0);
						}
					}
					break;
					case PACIFIER:
					case AXILLARY:
					case FOREHEAD:
					case EAR:
						if(ProductRef.Scale){
							max = 439;
							if(ProductRef.Systolic < 320){
								show_str2=
								show_str = " L/ ";
							}else if(ProductRef.Systolic > 439){
								show_str2=
								show_str = " H/ ";
							}else{
								show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
							}
						}else{
							max = 1111;
							if(ProductRef.Diastolic < 896){
								show_str2=
								show_str = " L/ ";
							}else if(ProductRef.Diastolic > 1111){
								show_str2=
								show_str = " H/ ";
							}else{
								show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
								show_str2 =
										String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
							}
						}
						break;
					case LIQUID:
					case HOTWATER:
					{
						if(ProductRef.Scale){
							max = 800;
							if(ProductRef.Systolic <100){
								show_str2=
								show_str = " L/ ";
							}else if(ProductRef.Systolic > 800){
								show_str2=
								show_str = " H/ ";
							}else{
								show_str =  String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
								show_str2 = String.format("%3.1f", (double) ProductRef.Diastolic / 10.0);
							}
						}else{
							max = 1760;
							if(ProductRef.Diastolic < 500){
								show_str2=
								show_str = " L/ ";
							}else if(ProductRef.Diastolic > 1760){
								show_str2=
								show_str = " H/ ";
							}else{
								show_str =  String.format("%4.1f", (double) ProductRef.Diastolic / 10.0);
								show_str2 =
										String.format("%3.1f", (double) ProductRef.Systolic / 10.0);
							}
						}
					}
					break;
					default:
						break;
					}
				} else {
					// Generic tenths window; max is 439 for Celsius and 1111 for Fahrenheit.
					if (ProductRef.Scale) {
						max = 439;
						if (ProductRef.Systolic < 320) {
							show_str2 =
									show_str = " L/ ";
						} else if (ProductRef.Systolic > 439) {
							show_str2 =
									show_str = " H/ ";
						} else {
							show_str = String.format("%3.1f",
									(double) ProductRef.Systolic / 10.0);
							show_str2 = String.format("%3.1f",
									(double) ProductRef.Diastolic / 10.0);
						}
					} else {
						max = 1111;
						if (ProductRef.Diastolic < 896) {
							show_str2 =
									show_str = " L/ ";
						} else if (ProductRef.Diastolic > 1111) {
							show_str2 =
									show_str = " H/ ";
						} else {
							show_str = String.format("%4.1f",
									(double) ProductRef.Diastolic / 10.0);
							show_str2 = String.format("%3.1f",
									(double) ProductRef.Systolic / 10.0);
						}
					}
				}
			}
				break;
			// Remaining products: same generic tenths window as the CBT fallback above.
			default:
				empty_str = "--.-";
				if (ProductRef.Scale) {
					max = 439;
					if (ProductRef.Systolic < 320) {
						show_str2 =
								show_str = " L/ ";
					} else if (ProductRef.Systolic > 439) {
						show_str2 =
								show_str = " H/ ";
					} else {
						show_str = String.format("%3.1f",
								(double) ProductRef.Systolic / 10.0);
						show_str2 = String.format("%3.1f",
								(double) ProductRef.Diastolic / 10.0);
					}
				} else {
					max = 1111;
					if (ProductRef.Diastolic < 896) {
						show_str2 =
								show_str = " L/ ";
					} else if (ProductRef.Diastolic > 1111) {
						show_str2 =
								show_str = " H/ ";
					} else {
						show_str = String.format("%4.1f",
								(double) ProductRef.Diastolic / 10.0);
						show_str2 = String.format("%3.1f",
								(double) ProductRef.Systolic / 10.0);
					}
				}
				break;
			}

			// Value area: humidity modes draw a picture, outside-humidity draws temperature and
			// humidity on two lines, every other mode draws show_str.
			try{
				// isHumid is only true together with isAnimal, so the humidity modes draw the
				// picture KdRef picks for ProductRef.Humidity.
				if (isHumid) {
					if (isAnimal) {
						canvas.drawBitmap(
								AsyncBitmapLoader.loadZoomDrawable(context,
										KdRef.getHumidityDrawableRes(ProductRef.Humidity), humidityDrawableSize[0],
										humidityDrawableSize[1]), humidityDrawablePos[0], humidityDrawablePos[1],
								paintIcon);
					} else {
						canvas.drawText(String.format("%d", ProductRef.Humidity), resutlPOS[0], resutlPOS[1],
								paintLCD);

					}
				} else {
					// Outside-humidity mode ignores show_str and checks the raw fields itself,
					// with temperature on the middle line and humidity lower down.
					if (isOutHumid) {
						String sysTxt =
								String.format("%2.1f", (float) (ProductRef.Scale ? ProductRef.Systolic : ProductRef.Diastolic) / 10);
						// Right edge shared by both lines: half the canvas width plus half the
						// width of "100.5". A 480 wide canvas with a 120 pixel wide sample gives
						// 300.
						float separateX = 0.5f * canvas.getWidth() + 0.5f * paintLCD.measureText("100.5");
						// Both fields are tested whatever the scale, so a Systolic above 600 shows
						// "H/" even when Fahrenheit is selected.
						if(ProductRef.Systolic>600||ProductRef.Diastolic>1400){
							canvas.drawText("H/", separateX+10f,  midLineY, paintLCD);
						}else if(ProductRef.Systolic<100||ProductRef.Diastolic<500){
							canvas.drawText("L/", separateX+10f,  midLineY, paintLCD);
						}else{
							canvas.drawText(sysTxt, separateX+10f,  midLineY, paintLCD);
						}
						//humidity
						if(ProductRef.Humidity>95){
							// Humidity is shown as an integer between 40 and 95; above 95 it shows
							// "H/", below 40 "L/".
							canvas.drawText("H/", separateX,resutlUnitPOS[1]*0.75f, paintLCD);
						}else if(ProductRef.Humidity<40){
							canvas.drawText("L/", separateX,resutlUnitPOS[1]*0.75f, paintLCD);
						}else{
							canvas.drawText(String.format("%d", ProductRef.Humidity),
									separateX,
									resutlUnitPOS[1]*0.75f, paintLCD);
						}
					} else {
						// show_str is the text chosen by the switches above, or whatever a
						// previous draw left in it if none of them assigned it.
						canvas.drawText(show_str, resutlPOS[0], resutlPOS[1], paintLCD);
					}
				}
			}catch(Exception e){
				// If drawing the value throws, humidity modes fall back to the picture for
				// humidity 0 and other modes draw empty_str.
				Log.d(TAG, "Value view error: "+e);
				if(isAnimal){
					if (isHumid) {
						canvas.drawBitmap(
								AsyncBitmapLoader.loadZoomDrawable(context,
										KdRef.getHumidityDrawableRes(0), humidityDrawableSize[0],
										humidityDrawableSize[1]), humidityDrawablePos[0], humidityDrawablePos[1],
								paintIcon);
					}else{
						canvas.drawText(empty_str, resutlPOS[0], resutlPOS[1], paintLCD);
					}
				}else{
					canvas.drawText(empty_str, resutlPOS[0], resutlPOS[1], paintLCD);
				}

			}

			// Outside humidity draws the degree sign beside the temperature and "%" beside the
			// humidity; animal and humidity modes draw no unit, since their value is a picture.
			if(isOutHumid){
				canvas.drawText(ProductRef.Scale?"℃":"℉", resutlUnitPOS[0], midLineY, paintUnit);
				canvas.drawText("%",    resutlUnitPOS[0],resutlUnitPOS[1]*0.75f, paintUnit);
			}else if(isAnimal==false){
				canvas.drawText(ProductRef.Scale?"℃":"℉", resutlUnitPOS[0], resutlUnitPOS[1]*0.75f, paintUnit);
			}

			// resultDate and resultTime are drawn as stored, without reformatting.
			if(ProductRef.resultDate!=null){
				canvas.drawText(ProductRef.resultDate, datePOS[0], datePOS[1], paint);		
			}else{
				Date date=new Date();
				// When no stored date or time exists, the current time is shown.
				canvas.drawText(new SimpleDateFormat(ProductRef.DATE_FORMAT).format(date), datePOS[0], datePOS[1], paint);		
			}
			// The current time is formatted with ProductRef.TIME_FORMAT whenever no stored time
			// exists.
			if(ProductRef.resultTime!=null){
				canvas.drawText(ProductRef.resultTime, timePOS[0],  timePOS[1], paint);	
			}else{
				Date date=new Date();
				canvas.drawText(new SimpleDateFormat(ProductRef.TIME_FORMAT).format(date), timePOS[0],  timePOS[1], paint);	
			}
			//////////////ICON//////////////
			if((ProductRef.INFO&4)==4)
				canvas.drawBitmap(
						AsyncBitmapLoader.loadZoomDrawable(context, 
								R.drawable.view_list_sms, smsIconPOS[2], smsIconPOS[3]), 
								smsIconPOS[0]*(isAnimal?1.8f:2), 
								smsIconPOS[1]*(isAnimal?1.02f:1), 
								paintIcon); 
			// ProductRef.INFO is a bit set: the value 4 adds the SMS icon just above and 2 adds
			// the email icon; both icons move to 1.8 times x in the animal layout and 2 times
			// otherwise.
			if((ProductRef.INFO&2)==2)
				canvas.drawBitmap(
						AsyncBitmapLoader.loadZoomDrawable(context, 
								R.drawable.view_list_email, emailIconPOS[2], emailIconPOS[3]), 
								emailIconPOS[0]*(isAnimal?1.8f:2), 
								emailIconPOS[1]*(isAnimal?1.02f:1), 
								paintIcon);

			//mearsure
			try{
				// The gauge and its column are skipped for outside humidity, which already shows
				// two values.
				if(ProductRef.KdRfcType!=KdRef.MODE.OUTSIDE_HUMIDITY.ordinal()){
					canvas.drawBitmap(
							AsyncBitmapLoader.loadZoomDrawable(context, 
									R.drawable.view_measure_gauge, 
									gaugeHgPOS[2], 
									gaugeHgPOS[3]),gaugeHgPOS[0] , gaugeHgPOS[1], paintIcon);



					// temp is the raw reading on the active scale, Systolic for Celsius and
					// Diastolic for Fahrenheit.
					int temp =0;	
					int range = 0;
					if(ProductRef.Scale)
						temp = ProductRef.Systolic;
					else
						temp = ProductRef.Diastolic;

					// H/ fills the column by setting temp and range to max; L/ or no value sets
					// both to 0.
					if(" H/ ".equals(show_str)){
						range= temp = max;
					}else if(show_str == null||show_str.equals(" L/ ")){
						range=temp = 0;
					}else{
						// For a number range becomes the scale maximum, so the column shows temp
						// as a fraction of max.
						range =max;
					}

					Log.d("rangeCurry", "show_str: "+show_str);
					Log.d("rangeCurry", "Min: "+0	);
					Log.d("rangeCurry", "Max: "+max);

					Log.d("rangeCurry", "temp: "+temp);
					Log.d("rangeCurry", "range: "+range);
					// Integer math: a gauge 300 high, temp 370 and max 439 give 300*370/439 = 252.
					// With range 0 (L/, no value, or max left at 0) the division throws
					// ArithmeticException, the catch below logs it and no column is drawn.
					int h = gaugeHgPOS[3]*(temp-0)/range;
					// The column is anchored at the gauge's bottom and grows upward by h pixels,
					// centered on the gauge's horizontal middle; h of 0 or less draws nothing.
					if(h>0)
						canvas.drawBitmap(
								AsyncBitmapLoader.loadZoomDrawable(EvvaVikActivity.activity, 
										R.drawable.view_measure_hg, (int) hgW[0], h), 
										(float)gaugeHgPOS[0]+(float)(gaugeHgPOS[2]*0.5)-hgW[0]/2.0f, 
										(float)( gaugeHgPOS[1]+gaugeHgPOS[3]-h), 
										paintHG);

				}
			}catch(Exception e){
				Log.d(TAG, "HG column view error: "+e);
			}

			// Reached even when only the column failed, because the column has its own catch.
			drawCount++;
		} catch (Exception e) {
			// Any failure in the value section lands here; the background, icon and whatever was
			// drawn before the failure stay on the canvas.
			Log.d("CurryDrip", "Exception: " + e);
		}
			



}

}
