package evvavik.com.cloud;

import android.content.Context;
import android.util.Log;

import com.evvavik.dev.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's link to its web server: the server address (R.string.SERVER_URI), the client id of
 * this build (R.string.CLIENT_ID), and the plain request and unpacking that the server jobs use.
 */
public class ConnectServer {
    static String serverUri;
    private static String clientId = "";

    public static void init(Context context) {
        serverUri = context.getString(R.string.SERVER_URI);
        clientId = context.getString(R.string.CLIENT_ID);
    }

    public static String getClientId() {
        return clientId;
    }

    /**
     * Sends one request; a body that is not null goes as UTF-8 XML. The reply's bytes come back
     * when the status is 200 OK; any other status or a failed connection gives null.
     */
    public static byte[] request(String url, String method, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("ConnectServer", method + " " + url + ": " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toByteArray();
        } catch (IOException e) {
            Log.d("ConnectServer", method + " " + url + ": " + e);
            return null;
        }
    }

    /**
     * The reply of request() as UTF-8 text, or null.
     */
    public static String requestText(String url, String method, String body) {
        byte[] reply = request(url, method, body);
        return reply == null ? null : new String(reply, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Unpacks a zip into dir, each file under its own name. False when nothing could be
     * unpacked.
     */
    public static boolean unzip(byte[] zip, File dir) {
        dir.mkdirs();
        int files = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            byte[] buf = new byte[4096];
            int n;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                FileOutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
                files++;
            }
        } catch (IOException e) {
            Log.d("ConnectServer", "unzip: " + e);
            return false;
        }
        return files > 0;
    }
}
