package evvavik.com.nfc;

import com.evvavik.dev.R;

/**
 * The bottom logo that goes with a tag's customer ID (CID). Only the app's own logo ships, so
 * every CID shows it.
 */
public class BottomLogoSetting {
    public static int getBottomLogo(String cid) {
        return R.drawable.logo;
    }
}
