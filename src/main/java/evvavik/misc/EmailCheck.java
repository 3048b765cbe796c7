/*
 * Tests whether the trimmed address wholly matches the regular expression in
 * ProductRef.defaultEmail; a null address fails.
 */
package evvavik.misc;

import java.util.regex.Pattern;

import evvavik.com.mainpage.ProductRef;

/**
 * Checks an e-mail address against ProductRef.defaultEmail.
 */
public class EmailCheck {
    private final String email;

    public EmailCheck(String email) {
        this.email = email;
    }

    public boolean isValid() {
        return email != null && Pattern.matches(ProductRef.defaultEmail, email.trim());
    }
}
