/*
 * Each connectivity broadcast goes through one receiver, registered when the service is created
 * and removed when it is destroyed. The receiver acts only when the phone is online, UNNET is not
 * 0 and the activity is alive. It then collects the indexes of the notification slots that have a
 * saved name and are switched on for the current user. It hands them all to a single
 * EvvaVikActivity.sendUnNetworkMsg task.
 */
package evvavik;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.MyService;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * A foreground service that follows the network: once the phone is online again, the mat
 * messages kept while it was offline (SharedPrefsUtil.MAT_MSG/MAT_DATE) are sent to each selected
 * notification target.
 */
public class NetworkConnectChangedReceiver extends Service {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo gives null when no network is active, and that counts as
            // offline.
            boolean online = info != null && info.isConnected();
            Log.d("NetworkConnectChanged", "online: " + online + ", kept: " + SharedPrefsUtil.UNNET);
            if (!online || SharedPrefsUtil.UNNET == 0 || EvvaVikActivity.activity == null) return;
            List<String> targets = new ArrayList<>();
            for (int i = 0; i < SharedPrefsUtil.notifi_select.length; i++) {
                // Both keys are the slot's prefix, the slot index and the user id, so slot 2 of
                // user "7" reads "NOTIFI_NAME27".
                if (SharedPrefsUtil.getValue(context, "NOTIFI_NAME" + i + ProductRef.userId, (String) null) != null
                        && SharedPrefsUtil.getValue(context, SharedPrefsUtil.notifi_select[i] + ProductRef.userId, false)) {
                    // Each target is passed as its slot index in text, such as "2".
                    targets.add(String.valueOf(i));
                }
            }
            // one task sends to them all: it clears the kept messages when it ends
            if (!targets.isEmpty()) new EvvaVikActivity.sendUnNetworkMsg().execute(targets.toArray(new String[0]));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MyService.goForeground(this);
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        // Undoes the registration in onCreate, so the receiver is not left registered after the
        // service ends.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it only runs once started.
        return null;
    }
}
