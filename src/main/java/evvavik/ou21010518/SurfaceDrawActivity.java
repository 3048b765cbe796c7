package evvavik.ou21010518;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.evvavik.dev.R;

import evvavik.STATUS;
import evvavik.com.mainpage.ProductRef;

/**
 * Base of the main activity: a ListActivity with a SurfaceView that a SurfaceDrawThread draws
 * through doDraw(Canvas), and the link to the background service (MyServiceWithBle or MyService).
 * Once bound, the activity registers mMessenger with a REGISTER_CLIENT message; the service sends
 * its BUS_IDEL, DATA_ENCODER, HANDSET_DETECT and AUDIO_ERR messages to that replyTo, and they reach
 * busIdelFunction, dataEncoderFunction, handsetDetectFunction and audioErrFunction on the UI thread.
 */
public abstract class SurfaceDrawActivity extends ListActivity implements SurfaceHolder.Callback {
    public static final String TAG = "EvvaVik";
    /** The service's messenger, set when the service connection binds. */
    public static Messenger mServiceMessenger;
    /** Drawable shown as the bottom logo. */
    public static int LogoType = R.drawable.logo;
    private static ImageView logoView;

    public SurfaceDrawThread drawThread;
    /** Set by the activity before onStart: the service that is started and bound. */
    public Intent bleServiceIntent;
    public Intent networkConnectChangedIntent;
    private boolean serviceBound = false;

    private final Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (STATUS.values()[msg.what]) {
                    case BUS_IDEL:
                        busIdelFunction(mServiceMessenger, msg);
                        break;
                    case DATA_ENCODER:
                        dataEncoderFunction(mServiceMessenger, msg);
                        break;
                    case HANDSET_DETECT:
                        handsetDetectFunction(mServiceMessenger, msg);
                        break;
                    case AUDIO_ERR:
                        audioErrFunction(mServiceMessenger, msg);
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                Log.d(TAG, "service message: " + e);
            }
        }
    });

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // a host without the service's binder gives null: there is nothing to talk to
            if (service == null) {
                return;
            }
            mServiceMessenger = new Messenger(service);
            Message msg = Message.obtain(null, STATUS.REGISTER_CLIENT.ordinal());
            msg.replyTo = mMessenger;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.d(TAG, "register: " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "service disconnected");
        }
    };

    /** Locks the activity to the orientation it is showing now. */
    public static void lockScreenOrientation(Activity activity) {
        int requested = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }

    /** Shows the drawable as the bottom logo. */
    public static void setLogo(int resId) {
        if (logoView != null) {
            logoView.setImageResource(resId);
        }
    }

    protected static void setLogoView(ImageView view) {
        logoView = view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!serviceBound && bleServiceIntent != null) {
            serviceBound = bindService(bleServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProductRef.isActRunning = true;
    }

    @Override
    protected void onPause() {
        ProductRef.isActRunning = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (drawThread != null) {
            drawThread.stopDraw();
        }
        if (serviceBound) {
            unbindService(mConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /** Stops the running draw thread; the subclass starts a new one for the new surface. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (drawThread != null) {
            drawThread.stopDraw();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (drawThread != null) {
            drawThread.stopDraw();
        }
    }

    /** Called by the draw thread for each frame: clears the transparent surface. */
    public void doDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /** The service's idle tick; screens act on it in the subclass. */
    public void busIdelFunction(Messenger mService, Message msg) throws RemoteException {
    }

    /** Data decoded from the device. */
    public abstract void dataEncoderFunction(Messenger mService, Message msg) throws RemoteException;

    /** The headset device's plug and link state. */
    public abstract void handsetDetectFunction(Messenger mService, Message msg) throws RemoteException;

    /** An error on the audio link; screens act on it in the subclass. */
    protected void audioErrFunction(Messenger mService, Message msg) {
        Log.d(TAG, "audio error: " + msg.arg1);
    }
}
