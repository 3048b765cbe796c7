package evvavik.ui.language;

import android.os.AsyncTask;

import java.io.File;

import evvavik.PID;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

/**
 * Downloads the language pack (a zip of voice files) of the chosen item into the raw folder, under
 * the item's language type, and makes it the voice language.
 */
public class LangDownloadTask extends AsyncTask<OtherLangItem, Integer, OtherLangItem> {
    private final EvvaVikActivity activity;

    public LangDownloadTask(EvvaVikActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The progress dialog sets isTransfer; its cancel button clears it.
        DialogSwitch.info(activity, POP.DOWN_PROGRESS_BAR.ordinal());
    }

    @Override
    protected OtherLangItem doInBackground(OtherLangItem... items) {
        OtherLangItem item = items[0];
        byte[] pack = ConnectServer.request(item.getUrl(), "GET", null);
        if (pack == null || !ProductRef.isTransfer) {
            return null;
        }
        publishProgress(50);
        if (!ConnectServer.unzip(pack, new File(ProductRef.rawFileDir + "/" + item.getLangType()))) {
            return null;
        }
        publishProgress(100);
        return item;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        MyDialog.setProgressPercent(progress[0]);
    }

    @Override
    protected void onPostExecute(OtherLangItem item) {
        boolean cancelled = !ProductRef.isTransfer;
        ProductRef.isTransfer = false;
        MyDialog.cancel();
        if (item == null) {
            if (!cancelled) {
                DialogSwitch.info(activity, POP.INTERNET_ERR.ordinal());
            }
            return;
        }
        // The row chosen on the language list is the language now spoken; the pack's type says
        // which folder holds its voice.
        if (ProductRef.select_type == PID.HOSPITAL.ordinal()) {
            SharedPrefsUtil.putValue(activity, "hospital_language", ProductRef.select_other_language);
        } else {
            SharedPrefsUtil.putValue(activity, "language" + ProductRef.userId, ProductRef.select_other_language);
            SharedPrefsUtil.putValue(activity, "other_language" + ProductRef.userId, item.getLangType());
        }
        ProductRef.refashScreen = true;
    }
}
