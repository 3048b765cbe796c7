/*
 * Pairs notification slots with sources added to a local stub web server, then sends alarm
 * messages and checks what reaches the server. Each AsyncTask's background part is queued in
 * background instead of run, so the test decides when network work happens. runBackground drains
 * that queue, and later advances the main looper for timed UI steps. The server starts before the
 * app in each test and stops after it. The last test cuts the network to show that messages are
 * kept while offline, sent once online, and kept again when the server is down.
 */
package evvavik.momisure;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import evvavik.AppTestBase;
import evvavik.NetworkConnectChangedReceiver;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notices: a notification slot paired with a source's six-digit code, then the app's alarm
 * messages sent to that source through the server.
 */
public class PushPairTest extends AppTestBase {
    /** The AsyncTasks' background work, run when the test says (the network's own pace). */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        WebServer.start();
        // This is set before startApp, so the tasks the app starts at launch are queued too.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        startApp();
    }

    @After
    public void stopServer() {
        WebServer.stop();
    }

    private void runBackground() {
        // The loop runs until the list is empty rather than over a snapshot, so tasks queued by a
        // running task also run, first in first out; idle() then hands their results to the main
        // thread.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        idle();
    }

    private void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private TextView row(int position, int id) {
        ListView list = activity.getListView();
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** The second slot of the notifications list, paired with the code that the source shows. */
    private void pair(String code) {
        pair(1, code);
    }

    /**
     * The screen's queued tasks run before the click, so the list has its rows. OK then queues the
     * pairing request, and the dialog shows "Waiting..." until the second runBackground handles
     * the server's answer.
     */
    private void pair(int slot, String code) {
        show(SCREEN_TYPE.NOTIFICATIONS);
        runBackground();
        ListView list = activity.getListView();
        list.getAdapter().getView(slot, null, list).performClick();
        MyDialog.editText.setText(code);
        MyDialog.btnOK.performClick();
        runBackground();
        frame();
        later(100);
        assertEquals("Waiting...", MyDialog.msgTxt.getText().toString());
        runBackground();
        later(100);
    }

    @Test
    public void theSixDigitCodePairsTheSlot() {
        // addSource returns the six-digit code that pair types into the dialog.
        pair(WebServer.addSource("Mom's phone"));
        assertEquals("Pairing\nSuccessful!", MyDialog.msgTxt.getText().toString());
        assertEquals("Mom's phone", SharedPrefsUtil.getValue(activity, "NOTIFI_NAME1" + ProductRef.userId, null));
        // Pairing stores the source's name under NOTIFI_NAME1 and sets notifi_select[1], both
        // keyed by the user id. Index 1 is the second row of the list.
        assertTrue(SharedPrefsUtil.getValue(activity, SharedPrefsUtil.notifi_select[1] + ProductRef.userId, false));
        // the list, opened again, shows the source in the slot
        show(SCREEN_TYPE.INIT_SETTING);
        show(SCREEN_TYPE.NOTIFICATIONS);
        runBackground();
        assertEquals("Mom's phone", row(1, R.id.itemTitle).getText().toString());
        assertEquals(activity.getString(R.string.setting_selected), row(1, R.id.itemValue).getText().toString());
    }

    @Test
    public void anAlarmIsSentToThePairedSource() {
        pair(WebServer.addSource("Mom's phone"));
        // sendNotifiMsg runs with a named BLE device and BeaconFcmMessage set. The server records
        // each message as "name: text".
        ProductRef.bleDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(ProductRef.bleDevice).setName("KD-3160");
        EvvaVikActivity.BeaconFcmMessage = "Temperature is too high";
        activity.sendNotifiMsg();
        runBackground();
        assertEquals("[Mom's phone: Temperature is too high]", WebServer.messages().toString());
    }

    @Test
    public void offlineMessagesAreKeptAndSentWithTheirTimeToEachTargetOnceOnline() {
        pair(WebServer.addSource("Mom's phone"));
        pair(2, WebServer.addSource("Dad's phone"));
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, the messages below are kept instead of sent.
        shadowOf(manager).setActiveNetworkInfo(null);
        // Two messages are kept: Low Battery first, then, while AFM_ON is set, the movement
        // message. UNNET counts them.
        SharedPrefsUtil.LOWBAT = true;
        activity.sendNotifiMsg();
        SharedPrefsUtil.AFM_ON = true;
        activity.sendNotifiMsg();
        SharedPrefsUtil.AFM_ON = false;
        runBackground();
        assertEquals(2, SharedPrefsUtil.UNNET);
        assertEquals("Low Battery", SharedPrefsUtil.MAT_MSG[0]);
        assertTrue(WebServer.messages().isEmpty());
        // Kept messages are sent with their stored time in front, so the expected texts take that
        // time from MAT_DATE.
        String low = SharedPrefsUtil.MAT_DATE[0] + " Low Battery";
        String still = SharedPrefsUtil.MAT_DATE[1] + " Movement is too small.";

        Robolectric.buildService(NetworkConnectChangedReceiver.class).create();
        shadowOf(manager).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        runBackground();
        // Each kept message goes to each paired source, with all of one source's messages before
        // the next source's. Afterwards UNNET is back to zero.
        assertEquals("[Mom's phone: " + low + ", Mom's phone: " + still + ", Dad's phone: " + low
                + ", Dad's phone: " + still + "]", WebServer.messages().toString());
        assertEquals(0, SharedPrefsUtil.UNNET);
        // offline again: the next message is kept too
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendNotifiMsg();
        assertEquals(1, SharedPrefsUtil.UNNET);
        // online, but the server out of reach: it stays kept
        WebServer.stop();
        shadowOf(manager).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        runBackground();
        assertEquals(1, SharedPrefsUtil.UNNET);
    }
}
