/*
 * Follows a BBT reading to its pictures. Two basal readings are saved, then a PNG is written and
 * its file name is stored in the first reading's uid column. The history row opens that reading's
 * result, and a touch inside the result's picture square opens the picture list. Tapping the
 * list's row shows the image.
 */
package evvavik.ui.history;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evvavik.dev.R;

import org.junit.Test;

import java.io.FileOutputStream;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ui.result.KdBbtResult;

import static org.junit.Assert.assertEquals;

/** From a BBT reading's result, its day's pictures, then one picture shown. */
public class PictureListTest extends HistoryTestBase {

    @Test
    public void resultOpensTheDaysPicturesAndOneIsShown() throws Exception {
        startApp();
        ProductRef.KdRfcType = KdRef.MODE.BASAL.ordinal();
        KdRef.setProduct(KdRef.PRODUCT.BBT);
        // The int that save returns is used below as the row id given to editDb, so the picture is
        // tied to this reading only.
        int id = save(364, "2024-03-09 06:30");
        save(366, "2024-03-10 06:30");
        // the picture taken for the first reading: its file, and its name in the reading's uid
        KdHistory.CreateFolder();
        try (FileOutputStream out = new FileOutputStream(ProductRef.imagePath + "IMG_0309.png")) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues uid = new ContentValues();
        uid.put("uid", "IMG_0309.png");
        DBConnection.editDb(activity, uid, KdRef.getDatabaseName(), id, true);

        tapProduct(2);
        // Rows run newest first, so row 1 is the 2024-03-09 reading, the one that carries the
        // picture.
        tapRow(1);
        assertEquals(SCREEN_TYPE.HISTORY_TO_RESULT.ordinal(), ProductRef.screen_type);
        // the picture square of the result
        Rect pic = new Rect(KdBbtResult.picTouch[0], KdBbtResult.picTouch[1], KdBbtResult.picTouch[2], KdBbtResult.picTouch[3]);
        // An ACTION_UP at the centre of picTouch, whose four entries are read as left, top, right
        // and bottom.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pic.centerX(), pic.centerY(), 0));
        frame();
        frame();
        assertEquals(SCREEN_TYPE.PICTURE_LIST.ordinal(), ProductRef.screen_type);
        assertEquals(1, rows());
        View row = activity.getListAdapter().getView(0, null, activity.getListView());
        assertEquals("IMG_0309.png", text(row, R.id.pictureName));

        row.performClick();
        frame();
        frame();
        assertEquals(SCREEN_TYPE.SHOW_PICTURE.ordinal(), ProductRef.screen_type);
        ImageView shown = activity.getListAdapter().getView(0, null, null).findViewById(R.id.showPicture);
        // The bitmap was written 40 by 30, so a width of 40 shows that the saved file itself was
        // decoded and shown.
        assertEquals(40, shown.getDrawable().getIntrinsicWidth());
    }
}
