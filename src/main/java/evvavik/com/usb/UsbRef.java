package evvavik.com.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

/**
 * The USB NFC reader attached to the phone: whether there is one, and asking the user for leave
 * to use it. Once leave is given the reader is opened and asked for a tag (ISO 15693 inventory);
 * its answer goes to the activity, which reads the tag through the reader. With no tag, and
 * after a read, the activity asks for the reader again.
 */
public class UsbRef {
    private static final String ACTION_USB_PERMISSION = "evvavik.com.usb.USB_PERMISSION";
    private static final byte[] INVENTORY = {0x26, 0x01, 0x00};

    public static boolean isUsbDeviceAttached = false;
    public static boolean isConnecting = false;

    private static EvvaVikActivity activity;
    private static UsbManager usbManager;
    private static UsbDevice usbDevice;

    private static final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    && UsbReader.getInstance().open(usbManager, usbDevice)) {
                activity.nfcvIntent(UsbReader.getInstance().transceive(INVENTORY));
            }
            // the next pass of the activity asks again, or, when a read started, once it ends
            isConnecting = ProductRef.isUsbReadMode;
        }
    };

    public static void initial(EvvaVikActivity act) {
        activity = act;
        usbManager = (UsbManager) act.getSystemService(Context.USB_SERVICE);
        usbDevice = null;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            usbDevice = device;
        }
        isUsbDeviceAttached = usbDevice != null;
    }

    public static void requestPermission() {
        isConnecting = true;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(permissionReceiver, filter);
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName());
        usbManager.requestPermission(usbDevice,
                PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_MUTABLE));
    }
}
