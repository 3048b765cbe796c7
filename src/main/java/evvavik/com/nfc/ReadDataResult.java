package evvavik.com.nfc;

/** What a tag read came to: an NFCV ordinal and whether the reading is to be spoken. */
public class ReadDataResult {
    private int result;
    private boolean speak = false;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isSpeak() {
        return speak;
    }

    public void setSpeak(boolean speak) {
        this.speak = speak;
    }
}
