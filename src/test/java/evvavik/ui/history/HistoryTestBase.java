package evvavik.ui.history;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.FuncBtnHandler;

/** The steps that the history and delete tests share. */
public abstract class HistoryTestBase extends AppTestBase {

    /** AsyncTasks (the screen's DataBaseInit, DeleteTask) run in place, so each frame's list is ready. */
    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected Date date(String dateTime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime);
    }

    /** A KD reading of the current mode and product, °C in tenths, as the app saves it. */
    protected int save(int celsius, String dateTime) throws Exception {
        ProductRef.Systolic = celsius;
        ProductRef.Diastolic = celsius * 9 / 5 + 320;
        return new SaveResult(activity).withDate(date(dateTime));
    }

    /** A KS-4310 mat reading (mode OBJECT), °C in tenths, in the mat's database as the app keeps it. */
    protected int saveMat(int celsius, String dateTime) throws Exception {
        ContentValues values = new ContentValues();
        values.put("mydatetime", dateTime);
        values.put("day", Integer.parseInt(dateTime.substring(8, 10)));
        values.put("systonic", celsius);
        values.put("diastonic", celsius * 9 / 5 + 320);
        values.put("heartrate", KdRef.MODE.OBJECT.ordinal());
        return DBConnection.queryDbThenSave(activity, values, "result_data_db_mat_");
    }

    /** From the start, the KS-4310 mat's history: two readings on 2024-03-07 and one on 2024-03-08. */
    protected void showMatHistory() throws Exception {
        startApp();
        ProductRef.KdRfcType = KdRef.MODE.OBJECT.ordinal();
        saveMat(365, "2024-03-07 08:05");
        saveMat(371, "2024-03-07 09:15");
        saveMat(368, "2024-03-08 10:00");
        show(SCREEN_TYPE.HISTORY);
    }

    /** Taps button i of the function bar, then the frames build the screen it leads to. */
    protected void tapBar(int i) {
        FuncBtnHandler.getBtn(i).performClick();
        frame();
        frame();
    }

    /** Taps a list row, then the frames build the screen it leads to. */
    protected void tapRow(int position) {
        activity.getListView().performItemClick(activity.getListAdapter().getView(position, null, activity.getListView()),
                position, position);
        frame();
        frame();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The number of rows of the list shown. */
    protected int rows() {
        return activity.getListAdapter().getCount();
    }

    /** The texts of a list row as the user sees them: date, time and value. */
    protected String row(int position) {
        View v = activity.getListAdapter().getView(position, null, activity.getListView());
        return Arrays.toString(new String[] {text(v, R.id.textViewDate), text(v, R.id.textViewTime), text(v, R.id.textViewSys)});
    }
}
