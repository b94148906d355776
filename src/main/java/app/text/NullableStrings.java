package app.text;

public class NullableStrings {

    /**
     * Returns value unchanged, or an empty string when it is null; only value affects the result.
     */
    public String nullToEmpty(int type, int data, String value, int flags) {
        return value == null ? "" : value;
    }
}
