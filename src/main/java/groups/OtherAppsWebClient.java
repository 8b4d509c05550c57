package groups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

/**
 * The other-apps page's web client: the app's own links (deeplink.example) go to MainActivity's
 * deep-link router, directly when the page sits in MainActivity, otherwise through MainActivity's
 * "link" extra; every other page loads in the WebView.
 */
public class OtherAppsWebClient extends WebViewClient {
    private final Activity activity;
    private final Context context;
    private final String appName;

    public OtherAppsWebClient(Activity activity, Context context, SharedPreferences prefs, String appName) {
        this.activity = activity;
        this.context = context;
        this.appName = appName;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.contains("deeplink.example")) {
            return false;
        }
        try {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).handleDeeplink(url, appName, context);
            } else {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("link", url);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
