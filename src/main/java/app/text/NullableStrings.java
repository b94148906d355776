package app.text;

public class NullableStrings {

    /**
     * Returns s unchanged, or an empty string when s is null; only s affects the result.
     */
    public String nullToEmpty(int id, int userName, String s, int flags) {
        return s == null ? "" : s;
    }
}
