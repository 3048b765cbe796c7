/*
 * Checks the backup download dialog against a stub web server that holds one zipped result
 * database. Setup starts the server, makes AsyncTask work run inline and starts the app. It then
 * builds the backup: a database written under another name with one reading, zipped under the name
 * of the current user's result database, and stored on the server for one ID and password. Each
 * test drives the dialog through download() and counts the restored readings with readings(), and
 * the server is stopped after each test.
 */
package evvavik.com.cloud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import evvavik.AppTestBase;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.pub.POP;
import evvavik.stub.server.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

/** The backup download dialog: an ID and password bring the backed-up result databases back. */
public class BackupDownloadTaskTest extends AppTestBase {
    private String dbName;

    @Before
    public void startServer() throws Exception {
        WebServer.start();
        // AsyncTask work runs at once on the calling thread, so the download task needs no
        // background thread to finish.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startApp();
        dbName = KdRef.getDatabaseName() + ProductRef.userId;
        // the backup: a result database with one reading, as another phone kept it
        SQLiteDatabase db = new DBConnection(activity, "other_phone").getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mydatetime", "2024-03-07 08:05");
        values.put("systonic", 3672);
        db.insert("resultdata", null, values);
        db.close();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The entry takes the database name that readings() opens, so a restore lands in the
            // database the tests count.
            out.putNextEntry(new ZipEntry(dbName));
            out.write(Files.readAllBytes(activity.getDatabasePath("other_phone").toPath()));
        }
        WebServer.putBackup("A123", "secret", zip.toByteArray());
    }

    @After
    public void stopServer() {
        WebServer.stop();
    }

    /**
     * Opens the dialog by its POP code, fills both fields, presses OK and lets the posted work
     * run.
     */
    private void download(String id, String password) {
        activity.errDialog(POP.BACKUP_DOWNLOAD.ordinal());
        MyDialog.idEt.setText(id);
        MyDialog.passwordEt.setText(password);
        MyDialog.btnOK.performClick();
        idle();
    }

    private int readings() {
        SQLiteDatabase db = new DBConnection(activity, dbName).getReadableDatabase();
        int count = (int) android.database.DatabaseUtils.queryNumEntries(db, "resultdata");
        db.close();
        return count;
    }

    @Test
    public void idAndPasswordBringTheBackupBack() {
        // The ID carries a trailing space, and it still matches the stored backup.
        download("A123 ", "secret");
        assertEquals(1, readings());
        assertEquals(POP.BACKUP_SUCCESS.ordinal(), ProductRef.errCode);
        assertTrue(MyDialog.dialog.isShowing());
        assertEquals("POST /backup", WebServer.received().get(0).method + " " + WebServer.received().get(0).path);
    }

    @Test
    public void aWrongPasswordOrNoIdBringsNothing() {
        download("A123", "guess");
        assertEquals(0, readings());
        assertEquals(POP.INTERNET_ERR.ordinal(), ProductRef.errCode);
        assertEquals(activity.getString(R.string.CHECK_NET), MyDialog.msgTxt.getText().toString());
        MyDialog.cancel();
        // With an empty ID no dialog is left open and no second request reaches the server, since
        // the count of received requests stays at one.
        download("", "secret");
        assertNull(MyDialog.dialog);
        assertEquals(1, WebServer.received().size());
        assertEquals(0, readings());
    }
}
