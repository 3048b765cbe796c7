/*
 * doInBackground posts the escaped id and password as XML to SERVER_URI/backup. It unzips the
 * reply into the folder holding the app's databases, the parent of the path of a database named
 * "backup". onPostExecute, on the UI thread, asks for a redraw and shows the success dialog, or
 * the network-error dialog otherwise.
 */
package evvavik.com.cloud;

import android.os.AsyncTask;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DialogSwitch;
import evvavik.pub.GenerateXML;
import evvavik.pub.POP;

/**
 * Downloads the backup kept on the server under ProductRef.backupId and backupPassword (a zip of
 * the app's result databases) and puts its databases in place.
 */
public class BackupDownloadTask extends AsyncTask<Void, Void, Boolean> {
    private final EvvaVikActivity activity;

    public BackupDownloadTask(EvvaVikActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        byte[] backup = ConnectServer.request(activity.getString(R.string.SERVER_URI) + "/backup", "POST",
                "<backup><id>" + GenerateXML.escape(ProductRef.backupId) + "</id><password>"
                        + GenerateXML.escape(ProductRef.backupPassword) + "</password></backup>");
        // False when the request fails, or when the zip gives no file.
        return backup != null && ConnectServer.unzip(backup, activity.getDatabasePath("backup").getParentFile());
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            ProductRef.refashScreen = true;
            DialogSwitch.info(activity, POP.BACKUP_SUCCESS.ordinal());
        } else {
            DialogSwitch.info(activity, POP.INTERNET_ERR.ordinal());
        }
    }
}
