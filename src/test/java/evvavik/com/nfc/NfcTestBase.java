package evvavik.com.nfc;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.nfc.NfcAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import evvavik.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app on a phone with NFC turned on; tags reach it as the phone hands them over (onNewIntent).
 * The app's tasks run at once, so that what they save and show can be checked.
 */
public abstract class NfcTestBase extends AppTestBase {
    protected void startWithNfc() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startApp();
    }

    protected void discover(Intent intent) {
        controller.newIntent(intent);
        idle();
    }

    /** The texts one frame draws. */
    protected List<String> drawnTexts() {
        final List<String> texts = new ArrayList<>();
        activity.doDraw(new Canvas(surface) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        idle();
        return texts;
    }
}
