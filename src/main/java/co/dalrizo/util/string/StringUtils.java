package co.dalrizo.util.string;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    /**
     * True also for a string of white space only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Null becomes "", so a request field is still sent.
     */
    public static String sanitize(String str) {
        return str == null ? "" : str;
    }
}
