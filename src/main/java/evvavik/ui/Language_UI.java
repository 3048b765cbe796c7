/*
 * Supplies a fixed title string and a fixed text size of 1.0, ignoring its argument.
 */
package evvavik.ui;

public class Language_UI {
    public static float getTitleTextSize(String string){
        return (float)1.0;
    }

    public static String getTitle() {
        return "m";
    }
}
