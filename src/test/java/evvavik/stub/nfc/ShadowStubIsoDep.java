package evvavik.stub.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

/**
 * Robolectric's IsoDep shadow answers only what a test sets on each instance, and the app makes
 * its own; this one passes the app's commands on to the tag (StubTag), as the real IsoDep does.
 * Tests of IsoDep tags run with @Config(shadows = ShadowStubIsoDep.class).
 */
@Implements(IsoDep.class)
public class ShadowStubIsoDep extends ShadowIsoDep {
    private Tag tag;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        try {
            return tag.getTagService().transceive(tag.getServiceHandle(), data, false).getResponseOrThrow();
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }
}
