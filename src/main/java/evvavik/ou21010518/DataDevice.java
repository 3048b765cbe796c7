package evvavik.ou21010518;

import android.app.Application;
import android.nfc.Tag;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The Application: holds the NFC tag being read and the analytics trackers.
 */
public class DataDevice extends Application {
    /** Analytics property id, set by the activity from R.string.ga_trackingId. */
    public static String PROPERTY_ID = "";

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    private Tag currentTag;
    /** The NfcV tag's number of blocks and block size, from its system info (evvavik.com.nfc.ST). */
    private int memorySize;
    private int blockSize;

    public void setCurrentTag(Tag tag) {
        currentTag = tag;
    }

    public Tag getCurrentTag() {
        return currentTag;
    }

    public int getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(int memorySize) {
        this.memorySize = memorySize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
