package evvavik;

/**
 * Voice languages. The ordinal is stored in the "language" preferences and is the row of the
 * language list (and of the CONTRTY_* arrays); OTHER is the last row.
 */
public enum LANGUAGE {
    ENIGISH,
    DEUTSCH,
    FRANCE,
    CHINESE,
    SPANISH,
    OTHER
}
