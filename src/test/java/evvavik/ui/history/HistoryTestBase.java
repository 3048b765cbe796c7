package evvavik.ui.history;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.view.View;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import evvavik.AppTestBase;
import evvavik.SCREEN_TYPE;
import evvavik.com.bluetooth.BleScanListTest;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SaveResult;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.FuncBtnHandler;
import evvavik.stub.ble.MatStandIn;

import static org.robolectric.Shadows.shadowOf;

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

    /** The app's minute timer (setBeaconTimerTask) ticks once. */
    private void minute() throws Exception {
        Field timer = EvvaVikActivity.class.getDeclaredField("beaconTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(activity)).cancel();
        timer.set(activity, new Timer() {
            @Override
            public void schedule(TimerTask task, long delay, long period) {
                task.run();
            }
        });
        Method setTask = EvvaVikActivity.class.getDeclaredMethod("setBeaconTimerTask");
        setTask.setAccessible(true);
        setTask.invoke(activity);
    }

    /**
     * From the start, the mats' product; the KS-4310 mat chosen in an earlier session is found and
     * linked through its stand-in and sends 36.5 °C, a minute later 37.1 °C; then its measure
     * screen and the bar's history button.
     */
    protected void showMatHistory() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice mat = BleScanListTest.device("KS-4310", "00:11:22:33:43:10");
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "save_address", mat.getAddress());
        startApp();
        BleScanListTest.stopTimers();
        tapProduct(0);
        BleScanListTest.second();
        BleScanListTest.scan(new ScanResult(mat, null, -60, 0));
        BleScanListTest.second();
        BluetoothGatt gatt = shadowOf(mat).getBluetoothGatts().get(0);
        ShadowBluetoothGatt link = shadowOf(gatt);
        MatStandIn stand = new MatStandIn();
        link.addDiscoverableService(stand.service());
        link.notifyConnection(mat.getAddress());
        for (int celsius : new int[] {365, 371}) {
            stand.send(gatt, link.getGattCallback(), 2000, celsius, 80);
            minute();
        }
        for (View button : new View[] {activity.mainViewImg[0], activity.mainBarViewImg[1]}) {
            button.performClick();
            frame();
            frame();
        }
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
