package evvavik.com.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evvavik.dev.R;

import evvavik.com.mainpage.ProductRef;

/**
 * The KS-4310 mat's notices to LINE, which the web server passes on to the LINE account chosen
 * in a slot of the LINE page.
 */
public class Ks4310_LineSever {

    /**
     * Sends the mat's low-battery notice for slot ProductRef.pos, read when the task is started.
     */
    public static class sendLineMsg extends AsyncTask<Context, Void, Void> {
        private int slot;

        @Override
        protected void onPreExecute() {
            slot = ProductRef.pos;
        }

        @Override
        protected Void doInBackground(Context... params) {
            String reply = ConnectServer.requestText(params[0].getString(R.string.SERVER_URI) + "/line", "POST",
                    "<message><slot>" + slot + "</slot><text>KS-4310 Low Battery</text></message>");
            Log.d("sendLineMsg", "slot " + slot + ": " + reply);
            return null;
        }
    }
}
