package evvavik.pub;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Reads the web server's XML replies.
 */
public class ParseXMLString {

    /**
     * The text of every node named tag, in document order; empty when the reply is not XML.
     */
    public static List<String> nodeTexts(String xml, String tag) {
        List<String> texts = new ArrayList<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                texts.add(nodes.item(i).getTextContent());
            }
        } catch (Exception e) {
            Log.d("ParseXMLString", "Exception: " + e);
        }
        return texts;
    }

    /**
     * Stores the text of each node named in keys under the same preference key. A key with no
     * node in the reply keeps its stored value.
     */
    public static void getNodeData(Context context, String xml, String[] keys) {
        for (String key : keys) {
            List<String> texts = nodeTexts(xml, key);
            if (!texts.isEmpty()) {
                SharedPrefsUtil.putValue(context, key, texts.get(0));
            }
        }
    }

    /**
     * The text of the first node named tag, or null when there is none.
     */
    public static String modelName(String xml, String tag) {
        List<String> texts = nodeTexts(xml, tag);
        return texts.isEmpty() ? null : texts.get(0);
    }

    /**
     * The code of a server message (<message><code>...</code></message>), or null.
     */
    public static String messageCode(String xml) {
        String code = modelName(xml, "code");
        Log.d("ParseXMLString", "message code: " + code);
        return code;
    }
}
