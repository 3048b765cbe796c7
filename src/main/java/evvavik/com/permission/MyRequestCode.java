package evvavik.com.permission;

/**
 * Permission request codes (the ordinal is the request code).
 */
public enum MyRequestCode {
    REQUEST_CODE_PERMISSION
}
