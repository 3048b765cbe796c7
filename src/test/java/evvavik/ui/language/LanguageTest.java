/*
 * Walks from the settings to the language list, with packs for Deutsch (id 1) and Italiano (id 7)
 * on the local server. The list shows six rows with English ticked. Choosing Deutsch and
 * confirming stores 1 as the user's language and points SpeakVoice at the downloaded file. Other
 * languages then lists the server's extra packs.
 */
package evvavik.ui.language;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stub.server.WebServer;
import evvavik.ui.transfer.SettingsTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LanguageTest extends SettingsTestBase {

    @Test
    public void choosingALanguageDownloadsItsVoiceAndSetsIt() throws Exception {
        WebServer.start();
        WebServer.putLangPack("Deutsch", 1, pack());
        WebServer.putLangPack("Italiano", 7, pack());
        openSettings(1);
        tap("Language");
        assertEquals(SCREEN_TYPE.LANGUAGE.ordinal(), ProductRef.screen_type);
        assertEquals(6, activity.getListAdapter().getCount());
        // English is ticked before any choice is made.
        assertEquals("English = ✓", row(0));
        assertEquals("Other languages = ", row(5));

        tap("Deutsch");
        MyDialog.btnOK.performClick();
        frame();
        assertEquals(1, SharedPrefsUtil.getValue(activity, "language" + ProductRef.userId, 0));
        assertEquals("Deutsch = ✓", row(1));
        assertEquals("English = ", row(0));
        assertTrue(SpeakVoice.paths(activity, new int[]{R.raw.v_point})[0].endsWith("/1/v_point.wav"));

        tap("Other languages");
        assertEquals(SCREEN_TYPE.OTHER_LANG.ordinal(), ProductRef.screen_type);
        assertEquals(2, activity.getListAdapter().getCount());
        // Italiano shows with an empty value, as it is not the chosen language.
        assertEquals("Italiano = ", row(1));
    }

    /**
     * Builds a pack with one v_point.wav entry that holds only four header bytes; the test checks
     * where the file lands, not what it sounds like.
     */
    private static byte[] pack() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("v_point.wav"));
            out.write(new byte[]{'R', 'I', 'F', 'F'});
        }
        return zip.toByteArray();
    }

    @After
    public void stopServer() {
        WebServer.stop();
    }
}
