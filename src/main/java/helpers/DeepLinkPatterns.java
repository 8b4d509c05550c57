/*
 * Compiled patterns that each match one link marker after either of two hosts. Callers split a URL
 * on a pattern and take the text after the marker.
 */
package helpers;

import java.util.regex.Pattern;

/**
 * The app's link markers, for both link hosts (deeplink.example and nailartrstream.in):
 * split(url)[1] is the text after the marker.
 */
public class DeepLinkPatterns {
    /**
     * Dots are escaped, and the group is non-capturing, so split results hold no host parts.
     */
    private static final String HOST = "(?:deeplink\\.example|nailartrstream\\.in)";

    public static final Pattern referralPattern = Pattern.compile(HOST + "/referralurl/");
    public static final Pattern sharePattern = Pattern.compile(HOST + "/share/");
    /**
     * The slash is optional here, so the marker may follow the host directly.
     */
    public static final Pattern speakPattern = Pattern.compile(HOST + "/?speakwithcallback/");
    public static final Pattern newSharePattern = Pattern.compile(HOST + "/?newshare/");
    public static final Pattern categoryPattern = Pattern.compile(HOST + "/category/");
    public static final Pattern articlePattern = Pattern.compile(HOST + "/article/");
    public static final Pattern openUrlPattern = Pattern.compile(HOST + "/openurl/");
    /**
     * "/openurl/" cannot match "/openurl2/", because the "2" comes before the slash.
     */
    public static final Pattern openUrl2Pattern = Pattern.compile(HOST + "/openurl2/");
    public static final Pattern openUrlExternallyPattern = Pattern.compile(HOST + "/?openurlexternally/");
    /**
     * The same Pattern object as openUrlExternallyPattern, not a copy.
     */
    public static final Pattern externalUrlPattern = openUrlExternallyPattern;
}
