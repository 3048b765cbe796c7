package evvavik.ui.language;

/** A language pack on the server: its name, where to download it, and its language type. */
public class OtherLangItem {
    private String language;
    private String url;
    private int langType;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLangType() {
        return langType;
    }

    public void setLangType(int langType) {
        this.langType = langType;
    }
}
