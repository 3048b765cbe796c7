/*
 * Fetches the server's language-pack index in the background, turns each entry into an
 * OtherLangItem and, back on the UI thread, stores the list in langItems before switching the
 * screen to OTHER_LANG, whose list (Language_Other) reads that field. A failed request leaves
 * langItems as it was and shows the internet error dialog instead.
 */
package evvavik.ui.language;

import android.os.AsyncTask;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.List;

import evvavik.SCREEN_TYPE;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;
import evvavik.pub.ParseXMLString;

/**
 * Downloads the index of the language packs that the server offers
 * (<languages><language><name/><url/><type/></language>...</languages>) and opens the list of
 * other languages with it.
 */
public class LangIndexDownloadTask extends AsyncTask<EvvaVikActivity, Void, ArrayList<OtherLangItem>> {
    // The packs of the last index downloaded, in the server's order.
    public static ArrayList<OtherLangItem> langItems = new ArrayList<>();

    /**
     * Set from the execute argument in doInBackground and read in onPostExecute, which AsyncTask
     * always runs after it.
     */
    private EvvaVikActivity activity;

    @Override
    protected ArrayList<OtherLangItem> doInBackground(EvvaVikActivity... params) {
        activity = params[0];
        String index = ConnectServer.requestText(activity.getString(R.string.SERVER_URI) + "/lang/index.xml", "GET", null);
        if (index == null) {
            return null;
        }
        // The i-th name, url and type texts build the i-th item, so the index must list all three
        // in the same order for every language.
        List<String> names = ParseXMLString.nodeTexts(index, "name");
        List<String> urls = ParseXMLString.nodeTexts(index, "url");
        List<String> types = ParseXMLString.nodeTexts(index, "type");
        ArrayList<OtherLangItem> items = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            OtherLangItem item = new OtherLangItem();
            item.setLanguage(names.get(i));
            item.setUrl(urls.get(i));
            // Trimmed first, so whitespace around the number in the XML still parses.
            item.setLangType(Integer.parseInt(types.get(i).trim()));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<OtherLangItem> items) {
        if (items == null) {
            DialogSwitch.info(activity, POP.INTERNET_ERR.ordinal());
            return;
        }
        langItems = items;
        ProductRef.screen_type = SCREEN_TYPE.OTHER_LANG.ordinal();
    }
}
