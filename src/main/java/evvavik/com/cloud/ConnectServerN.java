package evvavik.com.cloud;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import evvavik.momisure.PushPair;
import evvavik.pub.GenerateXML;
import evvavik.pub.ParseXMLString;

/**
 * Push pairing and messages through the web server. A source (the phone that gets the messages)
 * shows a pairing code; this phone looks the code up, pairs with it and gets an id and a secret,
 * and sends its messages with them. ConnectServer.init must have run.
 */
public class ConnectServerN {

    /**
     * The source that shows this pairing code, or null when the server knows no such code.
     */
    public static PushPair.Source getConnentDevics(String code) {
        try {
            String reply = ConnectServer.requestText(ConnectServer.serverUri + "/push/source/"
                    + URLEncoder.encode(code, "UTF-8"), "GET", null);
            String name = reply == null ? null : ParseXMLString.modelName(reply, "name");
            return name == null ? null : new PushPair.Source(name);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Pairs this phone (device and model name) with the source of the code. Null when the server
     * refuses.
     */
    public static PushPair setConnectDevice(String code, String device, String model) {
        String reply = ConnectServer.requestText(ConnectServer.serverUri + "/push/pair", "POST",
                "<pair><code>" + GenerateXML.escape(code) + "</code><device>" + GenerateXML.escape(device)
                        + "</device><model>" + GenerateXML.escape(model) + "</model></pair>");
        if (reply == null) {
            return null;
        }
        return new PushPair(ParseXMLString.modelName(reply, "id"), ParseXMLString.modelName(reply, "secret"));
    }

    /**
     * The pairing's state on the server: "OK", "WAIT" or another word; "" when it cannot be
     * reached.
     */
    public static String ouChick(String id, String secret) {
        String reply = ConnectServer.requestText(ConnectServer.serverUri + "/push/check", "POST",
                "<pair>" + idAndSecret(id, secret) + "</pair>");
        return reply == null ? "" : reply.trim();
    }

    public static void sendMsg(String id, String secret, String msg) {
        send(id, secret, msg, null);
    }

    public static void sendMsg(String id, String secret, boolean msg) {
        send(id, secret, String.valueOf(msg), null);
    }

    /**
     * Sends a message that was kept while there was no network, with the time it happened; throws
     * when the server did not take it.
     */
    public static void sendUnNetworkMsg(String id, String secret, String msg, String date) throws IOException {
        if (send(id, secret, msg, date) == null) throw new IOException("not sent: " + msg);
    }

    private static String send(String id, String secret, String msg, String date) {
        String reply = ConnectServer.requestText(ConnectServer.serverUri + "/push/message", "POST",
                "<message>" + idAndSecret(id, secret) + "<text>" + GenerateXML.escape(msg) + "</text>"
                        + (date == null ? "" : "<date>" + GenerateXML.escape(date) + "</date>") + "</message>");
        Log.d("ConnectServerN", "sendMsg: " + msg + " -> " + reply);
        return reply;
    }

    private static String idAndSecret(String id, String secret) {
        return "<id>" + GenerateXML.escape(id) + "</id><secret>" + GenerateXML.escape(secret) + "</secret>";
    }
}
