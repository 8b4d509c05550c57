package helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import helper.ApiClient;

/**
 * The web client of CookbookWebViewFragment: the app's own links (the forms handleDeepLink knows:
 * nailartrstream.in, nailartrstream://app, thecookbk.com) go to SecondMainActivity.handleDeepLink,
 * every other page loads in the view, and the progress wheel is hidden once a page has finished.
 */
public class CookbookWebViewClient extends WebViewClient {
    private final Activity activity;
    private final Context context;
    private final ProgressWheel progressWheel;

    public CookbookWebViewClient(Activity activity, Context context, String url, WebView webView,
                                 ProgressWheel progressWheel, boolean offline, ApiClient apiClient) {
        this.activity = activity;
        this.context = context;
        this.progressWheel = progressWheel;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            String link = request.getUrl().toString();
            if (link.contains("nailartrstream.in") || link.contains("nailartrstream://app") || link.contains("thecookbk.com")) {
                ((SecondMainActivity) activity).handleDeepLink(link, "", context);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            progressWheel.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
