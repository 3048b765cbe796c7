package evvavik;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.evvavik.dev.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.MyServiceWithBle;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device would: the background service that the activity binds, then the
 * launcher activity (create, start, resume). Robolectric gives no surface, so frame() runs one pass
 * of the drawing loop on a bitmap and then the UI messages it posted. Each test class runs in its
 * own JVM (pom.xml), so the app's static state starts fresh for each class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected ActivityController<EvvaVikActivity> controller;
    protected EvvaVikActivity activity;
    protected MyServiceWithBle service;
    protected final Bitmap surface = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);

    protected EvvaVikActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyServiceWithBle.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyServiceWithBle.class),
                service.onBind(new Intent(app, MyServiceWithBle.class)));
        controller = Robolectric.buildActivity(EvvaVikActivity.class).setup();
        activity = controller.get();
        // the surface the system would hand over: the app starts its draw thread on it; the test
        // stops that thread and draws the frames itself, one at a time
        SurfaceView surfaceView = activity.findViewById(R.id.surfaceView);
        activity.surfaceChanged(surfaceView.getHolder(), PixelFormat.TRANSPARENT, surface.getWidth(), surface.getHeight());
        activity.drawThread.stopDraw();
        try {
            activity.drawThread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        frame();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One pass of the drawing loop. */
    protected void frame() {
        activity.doDraw(new Canvas(surface));
        idle();
    }

    /** Goes to a screen the way the app does: the next frames build it. */
    protected void show(SCREEN_TYPE type) {
        ProductRef.screen_type = type.ordinal();
        frame();
        frame();
    }

    /** Taps the product page's icon i (0 KP, 1 KD CBT, 4 KI), which opens its home screen. */
    protected void tapProduct(int i) throws Exception {
        Field f = Evvavik.class.getDeclaredField("buttomRccts");
        f.setAccessible(true);
        Rect r = ((Rect[]) f.get(null))[i];
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        frame();
        frame();
    }

    /** systonic, diastonic, heartrate of each saved row of database db (of the current user). */
    protected List<String> rows(String db) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = new DBConnection(activity, db + ProductRef.userId).getReadableDatabase()
                .rawQuery("SELECT systonic, diastonic, heartrate FROM resultdata ORDER BY id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + "/" + c.getInt(1) + "/" + c.getInt(2));
            }
        }
        return rows;
    }

    /** The playlist of voices the service was asked to play (VoiceTask logs it). */
    protected String spoken() {
        StringBuilder voices = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VoiceTask")) {
            if (item.msg.startsWith("playlistPath")) {
                voices.append(item.msg.replaceAll("[^\\[,]*/v_([a-z0-9]+)\\.wav", "$1"));
            }
        }
        return voices.toString();
    }

    @After
    public void stopApp() throws IllegalAccessException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // the timers that onDestroy leaves running would act on the next test's activity
        for (Field field : EvvaVikActivity.class.getDeclaredFields()) {
            if (field.getType() == Timer.class && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                Timer timer = (Timer) field.get(null);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }
}
