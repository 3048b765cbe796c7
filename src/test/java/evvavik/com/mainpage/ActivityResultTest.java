package evvavik.com.mainpage;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.Settings;

import com.evvavik.dev.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import evvavik.AppTestBase;
import evvavik.com.filter.UiTodo;
import evvavik.com.permission.MyRequestCode;
import evvavik.pub.KD2206.CheckAudioStatus;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityResultTest extends AppTestBase {

    /**
     * The location settings' return and the permission answer lead to Bluetooth on; the sound
     * settings' return checks the volume again (the app settings' return and the replug: BleStateTest,
     * Kd2206Test).
     */
    @Test
    public void settingsReturnsAndPermissionAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        startApp();
        // without the Bluetooth permissions, the location settings' return opens the app's settings for them
        activity.onActivityResult(UiTodo.GO_APP_LOCATION_SETTINGS.ordinal(), RESULT_OK, null);
        idle();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.intent.getAction());
        assertEquals(UiTodo.GO_APP_DETAILS_SETTINGS.ordinal(), next.requestCode);

        // granted there, the answer to the start-up request turns Bluetooth on
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        activity.onRequestPermissionsResult(MyRequestCode.REQUEST_CODE_PERMISSION.ordinal(),
                new String[]{Manifest.permission.BLUETOOTH_SCAN}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(adapter.isEnabled());
        // the camera's return (the highest request code of UiTodo) is taken without harm
        activity.onActivityResult(UiTodo.CAMERA_RESULT.ordinal(), RESULT_OK, null);

        // back from the sound settings with the volume still low: the raise-volume dialog again
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        ProductRef.headsetPlugged = true;
        activity.onActivityResult(CheckAudioStatus.REQUEST_VOLUME, RESULT_OK, null);
        assertEquals(activity.getString(R.string.raise_volume), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
