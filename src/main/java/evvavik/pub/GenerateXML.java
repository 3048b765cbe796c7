package evvavik.pub;

import java.util.Vector;

/**
 * Builds the XML bodies sent to the web server from vData, whose entries are "name$value".
 */
public class GenerateXML {
    // Callers replace it before each request.
    public static Vector<String> vData = new Vector<>();

    /**
     * Gives <root><child><name>value</name>...</child></root>, one node per vData entry, in
     * order.
     */
    public static String getXmlString(String root, String child) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append('<').append(root).append("><").append(child).append('>');
        for (String item : vData) {
            int cut = item.indexOf('$');
            String name = item.substring(0, cut);
            xml.append('<').append(name).append('>').append(escape(item.substring(cut + 1)))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(child).append("></").append(root).append('>');
        return xml.toString();
    }

    /**
     * The text with the characters that XML reserves written as entities; null gives "".
     */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
