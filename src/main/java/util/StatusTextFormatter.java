package util;

/** String concatenation the shrinker outlined. */
public final class StatusTextFormatter {
    public static String concat(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d).toString();
    }
}
