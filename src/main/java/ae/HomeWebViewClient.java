package ae;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

/**
 * Web client of the home pages (NewHome, AerobicsFragment): the app's own links go to
 * MainActivity's router, directly when the page is shown there, otherwise through MainActivity's
 * "link" extra; every other page loads in the view.
 */
public class HomeWebViewClient extends WebViewClient {

    private final Activity activity;
    private final Activity context;

    public HomeWebViewClient(Activity activity, Activity context, SharedPreferences prefs) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.contains("deeplink.example") || url.contains("links.example") || url.contains("deeplinkapp://app")) {
            // An app link is never loaded as a page: it goes to MainActivity's router.
            try {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).handleDeeplink(url, "", context);
                } else {
                    activity.startActivity(new Intent(activity, MainActivity.class).putExtra("link", url));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
