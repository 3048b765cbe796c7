/*
 * Runs the language list against a local web server, with AsyncTasks run in place. One test puts
 * two packs on the server, opens the other-languages list built from its index, and downloads and
 * chooses the first pack. It then checks the unzipped file and the stored setting. A second test
 * removes the network, and a third asks for a built-in row's pack that the server does not hold.
 */
package evvavik.ui.language;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import evvavik.AppTestBase;
import evvavik.LANGUAGE;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The language list: the server's other languages (index, then a pack downloaded and spoken),
 * no network, and a built-in row's pack that the server lacks.
 */
public class LangDownloadTaskTest extends AppTestBase {

    /**
     * Order matters: the server and the in-place executor must be ready before startApp, so that
     * the tasks the app starts run at once against the server.
     */
    @Before
    public void startServer() throws Exception {
        WebServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startApp();
        show(SCREEN_TYPE.LANGUAGE);
    }

    @After
    public void stopServer() {
        WebServer.stop();
    }

    /** A pack with one voice, the alarm sound, holding text. */
    private static byte[] pack(String voice) throws Exception {
        // Builds a zip with one entry, alarm.wav, whose bytes are the voice text in UTF-8, so the
        // extracted file can be read back and compared.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("alarm.wav"));
            zip.write(voice.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    private void tapRow(int position) {
        activity.getListView().performItemClick(null, position, position);
        frame();
    }

    private TextView rowView(int position, int id) {
        ListView list = activity.getListView();
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private String dialogText() {
        // Returns null when no dialog is showing, so a missing error dialog fails the equality
        // check instead of throwing.
        return MyDialog.dialog != null && MyDialog.dialog.isShowing() ? MyDialog.msgTxt.getText().toString() : null;
    }

    @Test
    public void otherLanguageFromTheIndexIsDownloadedAndSpoken() throws Exception {
        WebServer.putLangPack("Italiano", 7, pack("ciao"));
        WebServer.putLangPack("Polski", 8, pack("cześć"));
        tapRow(LANGUAGE.OTHER.ordinal());
        assertEquals(SCREEN_TYPE.OTHER_LANG.ordinal(), ProductRef.screen_type);
        assertEquals(2, activity.getListAdapter().getCount());
        assertEquals("Italiano", rowView(0, R.id.itemTitle).getText().toString());
        assertEquals("Polski", rowView(1, R.id.itemTitle).getText().toString());

        ListView list = activity.getListView();
        // Clicking Italiano's row view brings up the dialog. OK starts the download, then idle and
        // frame let it finish and redraw the list.
        list.getAdapter().getView(0, null, list).performClick();
        MyDialog.btnOK.performClick();
        idle();
        frame();
        // The pack of id 7 is unzipped into rawFileDir/7, and SpeakVoice.paths now gives that file
        // for R.raw.alarm.
        File voice = new File(ProductRef.rawFileDir + "/7/alarm.wav");
        assertEquals(voice.getPath(), SpeakVoice.paths(activity, new int[]{R.raw.alarm})[0]);
        assertEquals("ciao", new String(java.nio.file.Files.readAllBytes(voice.toPath()), "UTF-8"));
        // The setting is kept per user under "language" plus userId. The default 0 is read back
        // when the setting is missing.
        assertEquals(LANGUAGE.OTHER.ordinal(), SharedPrefsUtil.getValue(activity, "language" + ProductRef.userId, 0));
        assertEquals(activity.getString(R.string.setting_selected), rowView(0, R.id.itemValue).getText().toString());
        assertEquals("", rowView(1, R.id.itemValue).getText().toString());
    }

    @Test
    public void noNetworkShowsTheInternetError() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap only shows CHECK_NET: the screen stays LANGUAGE and the
        // server gets no request.
        shadowOf(manager).setActiveNetworkInfo(null);
        tapRow(LANGUAGE.OTHER.ordinal());
        assertEquals(activity.getString(R.string.CHECK_NET), dialogText());
        assertEquals(SCREEN_TYPE.LANGUAGE.ordinal(), ProductRef.screen_type);
        assertTrue(WebServer.received().isEmpty());
    }

    @Test
    public void aPackTheServerLacksChangesNothing() {
        // The server holds no pack 1, so the fetch of /lang/1.zip ends in CHECK_NET, the setting
        // stays ENIGISH and isTransfer ends false.
        tapRow(LANGUAGE.DEUTSCH.ordinal());
        MyDialog.btnOK.performClick();
        idle();
        assertEquals("/lang/1.zip", WebServer.received().get(0).path);
        assertEquals(activity.getString(R.string.CHECK_NET), dialogText());
        assertEquals(LANGUAGE.ENIGISH.ordinal(), SharedPrefsUtil.getValue(activity, "language" + ProductRef.userId, 0));
        assertFalse(ProductRef.isTransfer);
    }
}
