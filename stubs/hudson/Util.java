// Stand-in for Jenkins core (not served here): the string helper the plug-in calls.
package hudson;

public class Util {

    public static String fixEmptyAndTrim(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        return s.trim();
    }
}
