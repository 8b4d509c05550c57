/*
 * Hosts a navigation host fragment and opens one screen in it, chosen by boolean extras on the
 * launch intent: an article slider, a category video slider, or a web-view page used for players,
 * readers and search. It also routes in-app deep-link URLs, first rewritten into a
 * "nailartrstream.in" form, to sharing, text-to-speech, short-link creation, premium purchase, the
 * browser, the store and feedback. Each open method posts its navigation to a Handler after a
 * short delay. They all share navigationAllowed: the first call to succeed installs the nav2 graph
 * with its screen as start destination, and later calls push onto that graph. The speech engine is
 * created by initTextToSpeech, used by speakText and stopSpeech, and released in onDestroy;
 * shortLink carries the last generated short link forward to a later "newshare" deep link.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

import helper.ApiClient;
import helpers.DeepLinkPatterns;
import sing.songs.learn.singing.R;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

/**
 * The fields below are shared across callbacks. Handler runnables, the speech listener and the
 * short-link listener all read and write them after the call that scheduled them has returned.
 */
public class SecondMainActivity extends AppCompatActivity {
    /**
     * Created in onCreate. If building it with the application tracker and analytics throws,
     * onCreate retries with both set to null. openWebPage and the search launch path read
     * getQueryString from it.
     */
    public ApiClient appAnalytics = null;
    /**
     * Looked up in onCreate from R.id.main_content_fragment2. If that lookup throws it stays null,
     * and every delayed navigation then fails inside its own try, so no screen opens.
     */
    public NavController navController;
    /**
     * True until the first graph is set, either by a delayed open call or by the "webview" intent
     * path in onCreate. After that it stays false for the life of this activity, so later opens
     * call navigate instead of replacing the graph.
     */
    private boolean navigationAllowed = true;
    /**
     * Null until initTextToSpeech runs, and null again after onDestroy. speakText and stopSpeech
     * only log while it is null.
     */
    public TextToSpeech textToSpeech = null;
    /**
     * Static, so the count is shared by every instance in the process and is not reset when a new
     * activity starts. openVideoFragment reads its parity before incrementing it.
     */
    static int sessionOpenCount = 0;
    /**
     * Empty until a generateshortlink deep link completes. The newshare branch appends it after a
     * newline, so a share sent before any success ends with a bare "\n".
     */
    String shortLink = "";

    /**
     * Returns the first locale in the configuration's list. Any exception is printed and turned
     * into null, and setAppLocale treats null as "leave the locale alone".
     */
    private Locale getLocaleFromConfiguration(Configuration configuration) {
        // Index 0 is the highest-priority locale in the list.
        try {
            return configuration.getLocales().get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void openExternalUrl(String url, Context ctx) {
        if (!url.contains("nailartrstream://app")) {
            try {
                String urln = "";
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    urln = "http://" + url;
                else
                    urln = url;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urln));
                // The flag is set because ctx may be any Context, not only an Activity. Starting
                // an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(browserIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends score as plain text through ACTION_SEND. The value "share" shows the system chooser
     * titled "Share Lune"; any other pkgName sends straight to that package.
     */
    public static void shareToApp(Context context, String pkgName, String score) {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, score);
            share.setType("text/plain");
            try {
                // A null pkgName throws here. The outer catch absorbs it and nothing is sent.
                if (pkgName.equals("share")) {
                    context.startActivity(Intent.createChooser(share, "Share Lune"));
                } else {
                    // The read-URI grant is added only on the direct-package path. The chooser
                    // path never gets it.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setPackage(pkgName);
                    context.startActivity(share);
                }
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a custom chooser. It queries every activity that accepts text/plain ACTION_SEND and
     * wraps each allowed one in an explicit LabeledIntent carrying its own label and icon. The
     * first list entry becomes the chooser's main intent and the rest become
     * EXTRA_INITIAL_INTENTS.
     */
    public static void shareWithAllApps(Context context, String score) {
        try {
            Resources resources = context.getResources();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            final PackageManager pm = context.getPackageManager();
            // Flags 0 means no extra query options. The list holds one ResolveInfo per matching
            // activity, so one package can show up more than once.
            final List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent, 0);

            final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo info = matches.get(i);
                String pname = info.activityInfo.packageName;

                // Package names containing any of the three substrings are left out of the
                // chooser.
                if (!pname.contains("riatech") && !pname.contains("translate") && !pname.contains("nfc")) {
                    final Intent intent = new Intent();
                    // Sets the component explicitly, so each entry launches exactly the matched
                    // activity rather than resolving again.
                    final ComponentName cname = new ComponentName(pname, info.activityInfo.name);
                    intent.setComponent(cname);
                    intent.setAction(Intent.ACTION_SEND);
                    // Package names with these substrings get plain text only. The mail branch
                    // below adds a fixed subject and the message/rfc822 type.
                    if (pname.contains("facebook") || pname.contains("twitter")) {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, score);
                    } else {
                        if (pname.contains("android.apps.inbox") || pname.contains("android.gm")) {
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, score);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                            intent.setType("message/rfc822");
                        } else {
                            try {
                                intent.setType("text/plain");
                            } catch (Exception ex) {
                                intent.setType("text/plain");
                                ex.printStackTrace();
                            }
                            intent.putExtra(Intent.EXTRA_TEXT, score);
                        }
                    }

                    // Ordering trace for matches [messaging A, bluetooth B, other C]. A is
                    // appended, because the list is still empty, giving [A]. B is inserted at 0,
                    // giving [B, A]. C is appended, giving [B, A, C]. The chooser's main intent is
                    // B, and A and C are the extras.
                    if (pname.contains("bluetooth")) {
                        intentList.add(0, new LabeledIntent(intent, pname, info.loadLabel(pm), info.icon));
                    } else {
                        // The size check keeps add(1) in range, since add(1) on an empty list
                        // throws. A messaging package that arrives first is therefore just
                        // appended.
                        if ((intentList.size() > 0) && (pname.contains("messaging") || pname.contains("whatsapp") ||
                                pname.contains("android.talk") || pname.contains("com.facebook.orca") ||
                                pname.contains("telegram.messenger") || pname.contains("com.bsb.hike") ||
                                pname.contains("viber.voip") || pname.contains("com.tencent.mm") ||
                                pname.contains("line.android") || pname.contains(".android.talk"))) {
                            intentList.add(1, new LabeledIntent(intent, pname, info.loadLabel(pm), info.icon));
                        } else
                            intentList.add(new LabeledIntent(intent, pname, info.loadLabel(pm), info.icon));
                    }
                }

            }

            // If every match was filtered out, get(0) throws IndexOutOfBoundsException. The outer
            // catch absorbs it and no chooser appears.
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(R.string.share_with_friends));
            // Remove the first one...
            intentList.remove(0);
            // Add the rest of the LabeledIntent to the chooser
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            // EXTRA_INITIAL_INTENTS places these entries ahead of the chooser's own resolved
            // targets.
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            context.startActivity(openInChooser);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a network key to a fixed package and calls shareToApp with it. "all", any unlisted key,
     * and the empty key sent by the newshare deep link all open shareWithAllApps.
     */
    public static void shareViaNetwork(Context context, String network, String score) {
        Log.e("webview here ", network);
        try {
            // A switch on a String compares with equals, so keys are case-sensitive: "BBM" matches
            // but "bbm" falls to default.
            switch (network) {
                case "whatsapp":
                    shareToApp(context, "com.whatsapp", score);
                    break;

                case "facebook":
                    shareToApp(context, "com.facebook.katana", score);
                    break;

                case "instagram":
                    shareToApp(context, "com.instagram.android", score);
                    break;

                case "messenger":
                    shareToApp(context, "com.facebook.orca", score);
                    break;

                case "line":
                    shareToApp(context, "jp.naver.line.android", score);
                    break;

                case "wechat":
                    shareToApp(context, "com.tencent.mm", score);
                    break;
                case "telegram":
                    shareToApp(context, "org.telegram.messenger", score);
                    break;
                case "viber":
                    shareToApp(context, "com.viber.voip", score);
                    break;
                case "imo":
                    shareToApp(context, "com.imo.android.imoim", score);
                    break;

                case "snapchat":
                    shareToApp(context, "com.snapchat.android", score);
                    break;
                case "hangout":
                    shareToApp(context, "com.google.android.talk", score);
                    break;

                case "skype":
                    shareToApp(context, "com.skype.raider", score);
                    break;

                case "BBM":
                    shareToApp(context, "com.bbm", score);
                    break;

                case "tumbler":
                    shareToApp(context, "com.tumblr", score);
                    break;
                case "twitter":
                    shareToApp(context, "com.twitter.android", score);
                    break;
                case "kick":
                    shareToApp(context, "kik.android", score);
                    break;

                case "pinterest":
                    shareToApp(context, "com.pinterest", score);
                    break;

                case "vk":
                    shareToApp(context, "com.vkontakte.android", score);
                    break;
                case "flicker":
                    shareToApp(context, "com.yahoo.mobile.client.android.flickr", score);
                    break;

                case "plus":
                    shareToApp(context, "com.google.android.apps.plus", score);
                    break;

                case "gmail":
                    shareToApp(context, "com.google.android.gm", score);
                    break;

                case "all":
                    shareWithAllApps(context, score);
                    break;
                default:
                    shareWithAllApps(context, score);
                    break;

            }
            // Logged after the switch whatever the share outcome, because both share helpers
            // swallow their own failures. Only an exception thrown inside the switch itself skips
            // this log.
            try {
                ApiClient.logEvent("Referral", "User shared referal url", network, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * QUEUE_FLUSH drops anything already queued or playing before the new text. The utterance id
     * "article_speak" is the id later passed to onDone.
     */
    private void speakText(String text) {
        try {
            Log.e("tts callback text", text);
            // A null or empty string, or an engine that was never created or was already released,
            // only leads to the "tts is null" log, so no completion callback follows.
            if (textToSpeech != null && text != null && !text.isEmpty()) {
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            } else {
                Log.e("tts", "tts is null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores "PremiumBuyFromArticleReader" under "PremiumBuyFrom" in the app's private
     * preferences, then opens OnBoardingMainActivity with the "fromCardView" extra. Every premium
     * path in this activity goes through here.
     */
    void openPremiumPurchase(String url) {
        try {
            // apply writes the preference in the background. The activity start below does not
            // wait for the write to finish.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromArticleReader").apply();
            Intent intent = new Intent(SecondMainActivity.this, OnBoardingMainActivity.class);
            intent.putExtra("fromCardView", "fromCardView");
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Changes both the process default locale and the resources' configuration, but only when
     * three things hold: the current locale is known, it differs from the target, and its language
     * is English. For example, "en_US" with target "fr" switches to French, while "de" with target
     * "fr" leaves everything as it is.
     */
    public void setAppLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale appLocale = getLocaleFromConfiguration(configuration);
            if (appLocale != null) {
                if (!appLocale.equals(locale)) {
                    // new Locale("en").getLanguage() is "en". This is a plain language check, so
                    // "en_US" and "en_GB" both pass.
                    if (appLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                        Locale.setDefault(locale);
                        // Copies the current configuration so that only the locale differs when it
                        // is applied back.
                        Configuration conf = new Configuration(configuration);
                        conf.setLocale(locale);
                        // onCreate calls this before setContentView. The layout inflated there
                        // therefore resolves its strings through the updated configuration.
                        resources.updateConfiguration(conf, resources.getDisplayMetrics());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts binding the engine. onInit runs later, so textToSpeech is non-null before the engine
     * is ready. onInit then picks the language and installs the progress listener whose onDone
     * tells the top CookbookWebViewFragment that speech ended.
     */
    public void initTextToSpeech() {
        try {
            // Uses the application context, so the engine binding is not tied to this activity's
            // window. onDestroy still shuts it down explicitly.
            textToSpeech = new TextToSpeech(getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            // if No error is found then only it will run
                            if (status == TextToSpeech.SUCCESS) {
                                // 0 equals TextToSpeech.LANG_AVAILABLE. If reading the preference
                                // below throws, result stays 0 and the language counts as
                                // supported.
                                int result = 0;
                                try {
                                    String language = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");

                                    // With the stored "en", the device's default locale is used.
                                    // That locale may itself have been replaced by setAppLocale.
                                    if (language.equals("en")) {
                                        result = textToSpeech.setLanguage(Locale.getDefault());
                                    } else {
                                        // Reads the same preference a second time and lowercases
                                        // it, so a stored "FR" becomes Locale("fr").
                                        Locale ttsLocale = new Locale(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").toLowerCase());
                                        result = textToSpeech.setLanguage(ttsLocale);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                try {
                                    // An unsupported or missing language is only logged. The
                                    // progress listener is still installed and speech is still
                                    // attempted.
                                    if (result == TextToSpeech.LANG_MISSING_DATA
                                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("TTS", "This Language is not supported");
                                    } else {
                                        Log.e("TTS", "Initilization Success!");
                                    }

                                    // This listener is the only place that calls
                                    // notifySpeechComplete after text has actually been spoken.
                                    // onStart and onError are empty.
                                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String s) {
                                        }

                                        @Override
                                        public void onDone(String s) {
                                            try {
                                                // The last fragment in the nav host's child manager
                                                // is treated as the visible screen. An empty list
                                                // makes get(-1) throw, which is caught.
                                                NavHostFragment hh = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                                                int pos = hh.getChildFragmentManager().getFragments().size() - 1;
                                                Fragment currentFragment = hh.getChildFragmentManager().getFragments().get(pos);
                                                if (currentFragment != null) {
                                                    // Only CookbookWebViewFragment receives the
                                                    // completion signal. Any other top fragment is left
                                                    // alone.
                                                    if (currentFragment instanceof CookbookWebViewFragment) {
                                                        ((CookbookWebViewFragment) currentFragment).notifySpeechComplete();
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(String s) {
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // A non-SUCCESS status only logs. textToSpeech stays non-null, so
                                // speakText still calls speak on it.
                                try {
                                    Log.e("TTS", "Initilization Failed!");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }
                    });
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the URL, optionally takes its title from "catdisplayname=", logs it, then chooses a
     * branch by substring tests in fixed order, where the first match wins. Every failure,
     * including the deliberate throw new Exception() on malformed links, ends in a catch that only
     * prints, so a bad link does nothing.
     */
    public void handleDeepLink(String url, String title, Context context) {
        try {
            try {
                if (url.contains("http://thecookbk.com/")) {
                    url = url.replace("http://thecookbk.com/", "nailartrstream.in/");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (url.contains("nailartrstream://app")) {
                    url = url.replace("nailartrstream://app", "nailartrstream.in");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Log.d("shareitems", url + " -url " + title);

            try {
                if (url.contains("catdisplayname=")) {
                    // Everything after the first "catdisplayname=" is decoded into the title,
                    // including any later parameters. For example, "…?catdisplayname=Hair%20Art"
                    // gives "Hair Art".
                    title = URLDecoder.decode(url.split("catdisplayname=")[1]);
                }
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }

            try {
                // Logged before routing, so links that later fail or fall through to the browser
                // are recorded as well.
                ApiClient.logEvent("Deeplink", url, ApiClient.countryCode, false);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }

            // A URL without "nailartrstream.in" at this point skips every branch and goes to
            // openExternalUrl.
            if (url.contains("nailartrstream.in")) {
                if (url.contains("nailartrstream.in/referralurl/")) {
                    // Element 1 is the text after the first match of the referral pattern. Fewer
                    // than two parts is treated as malformed.
                    String[] urlComponents = DeepLinkPatterns.referralPattern.split(url);
                    if (urlComponents != null && urlComponents.length > 1) {
                        String referralUrl = urlComponents[1];


                        // Hands the referral page to MainActivity as a "webview" fragment, with
                        // its arguments in the "args" bundle.
                        Intent openFragment = new Intent(context, MainActivity.class);
                        openFragment.putExtra("fragment", "webview");
            /* Create a bundle of arguments that will be forwarded to the next fragment*/
                        Bundle bundle = new Bundle();
                        bundle.putString("url", referralUrl);
                        try {
                            bundle.putString("title", context.getString(R.string.referFriendsTitle));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // "#noparams" anywhere in the target sets "params" to false. Otherwise it
                        // is true.
                        if (urlComponents[1].contains("#noparams")) {
                            bundle.putBoolean("params", false);
                        } else {
                            bundle.putBoolean("params", true);
                        }
                        bundle.putBoolean("referal", true);
                        // An empty or null title, including one not set from catdisplayname, falls
                        // back to ApiClient.defaultTitle.
                        if (title == null || title.isEmpty()) {
                            title = ApiClient.defaultTitle;
                        }
                        bundle.putString("title", title);
                        openFragment.putExtra("args", bundle);
                        context.startActivity(openFragment);
                    } else {
                        // Jumps to the method's outer catch, which only prints, so nothing opens.
                        throw new Exception();
                    }


                } else if (url.contains("nailartrstream.in/share/")) {
                    // If the text after the share pattern is "whatsapp/Hello there", the network
                    // is "whatsapp" and the shared text is "Hello there".
                    String[] urlComponents = DeepLinkPatterns.sharePattern.split(url);
                    if (urlComponents != null && urlComponents.length > 1) {
                        String[] sharevalue = urlComponents[1].split("/");
                        // A single segment with no slash shares nothing and does not throw.
                        if (urlComponents != null && sharevalue.length > 1) {
                            String network = sharevalue[0];
                            String shareText = urlComponents[1].replace(sharevalue[0] + "/", "");
                            shareViaNetwork(context, network, shareText);
                        }
                    } else {
                        throw new Exception();
                    }

                } else if (url.contains("nailartrstream.inscreenshotshare")) {
                    try {
                        NavHostFragment hh = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                        int pos = hh.getChildFragmentManager().getFragments().size() - 1;
                        Fragment currentFragment = hh.getChildFragmentManager().getFragments().get(pos);
                        if (currentFragment != null) {
                            if (currentFragment instanceof CookbookWebViewFragment) {
                                ((CookbookWebViewFragment) currentFragment).shareImage();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (url.contains("nailartrstream.ingenerateshortlink")) {
                    try {
                        // Everything after the first "generateshortlink/" is the long link,
                        // URL-encoded. It is decoded as UTF-8 before use. Nothing after the marker
                        // makes index 1 throw, which the local catch absorbs.
                        String urlNew = url.split("generateshortlink/")[1];

                        urlNew = URLDecoder.decode(urlNew, StandardCharsets.UTF_8.name());
                        // Fallback prefix, used only when reading R.string.prefixurl throws.
                        String uri = "https://links.example";
                        try {
                            uri = getString(R.string.prefixurl);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Builds the short link asynchronously. The listener is registered with
                        // this activity, so the Tasks API drops it when the activity stops.
                        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                                .createDynamicLink()
                                .setLink(Uri.parse(urlNew))
                                .setDomainUriPrefix(uri)
                                // Open links with this app on Android
                                .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder().build())
                                .buildShortDynamicLink().addOnCompleteListener(SecondMainActivity.this, new OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                                        try {
                                            // On failure only a log is written, and shortLink
                                            // keeps whatever it held before.
                                            if (task.isSuccessful()) {
                                                if (task.getResult() != null) {
                                                    // Stored before the fragment is notified, so a
                                                    // newshare link handled after this callback already
                                                    // sees the new value.
                                                    shortLink = task.getResult().getShortLink().toString();
                                                    NavHostFragment hh = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                                                    int pos = hh.getChildFragmentManager().getFragments().size() - 1;
                                                    Fragment currentFragment = hh.getChildFragmentManager().getFragments().get(pos);
                                                    if (currentFragment != null) {
                                                        if (currentFragment instanceof CookbookWebViewFragment) {
                                                            ((CookbookWebViewFragment) currentFragment).notifyShortLinkCreated(task.getResult().getShortLink());
                                                        }
                                                    }
                                                }
                                            } else {
                                                Log.d("fewafew", "task error ");
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                        );
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (url.contains("nailartrstream.instopspeak")) {
                    try {
                        stopSpeech();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (url.contains("nailartrstream.inspeakwithcallback/")) {
                    try {
                        // The text after the speak pattern is URL-decoded and spoken. A split with
                        // no second part throws into the catch below.
                        String[] urlComponents = DeepLinkPatterns.speakPattern.split(url);
                        if (urlComponents != null && urlComponents.length > 1) {
                            String articlenews = urlComponents[1];
                            try {
                                articlenews = URLDecoder.decode(articlenews);
                                speakText(articlenews);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception ex) {
                        // For a malformed speak link the fragment still gets notifySpeechComplete,
                        // the same signal onDone sends, even though nothing was spoken.
                        Log.d("deeplink", "error is " + ex.getMessage());
                        try {
                            NavHostFragment hh = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                            int pos = hh.getChildFragmentManager().getFragments().size() - 1;
                            Fragment currentFragment = hh.getChildFragmentManager().getFragments().get(pos);
                            if (currentFragment != null) {
                                if (currentFragment instanceof CookbookWebViewFragment) {
                                    ((CookbookWebViewFragment) currentFragment).notifySpeechComplete();
                                }
                            }
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    }
                } else if (url.contains("nailartrstream.inbuypremiumannual")) {
                    try {
                        // Passes ApiClient.premiumUrl to openPremiumPurchase, like the buypremium
                        // and premium branch below.
                        openPremiumPurchase(ApiClient.premiumUrl);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (url.contains("nailartrstream.innewshare/")) {
                    DeepLinkPatterns.newSharePattern.split(url);
                    // Text after the first "newshare/" is decoded as UTF-8 and parsed as JSON. A
                    // link ending right at "newshare/" splits to one element, so index 1 throws
                    // and the outer catch absorbs it.
                    String articlenews = url.split("newshare/")[1];
                    articlenews = URLDecoder.decode(articlenews, StandardCharsets.UTF_8.name());
                    if (articlenews != null) {
                        try {
                            JSONObject shareObject = new JSONObject(articlenews);
                            if (shareObject.has("text")) {
                                // For {"text":"Try this"} with shortLink "S", the shared text is
                                // "Try this\nS". The empty network key sends it to the all-apps
                                // chooser.
                                shareViaNetwork(SecondMainActivity.this, "", shareObject.getString("text") + "\n" + shortLink);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("nailartrstream.in/category/")) {
                    // The text after the category pattern must have at least two slash-separated
                    // segments. The first segment is used as both the category code and the
                    // display name.
                    String[] urlComponents = DeepLinkPatterns.categoryPattern.split(url);
                    if (urlComponents != null && urlComponents.length > 1) {
                        String category = urlComponents[1];
                        String[] categoryParts = category.split("/");
                        if (categoryParts != null && categoryParts.length > 1) {
                            String catCode = categoryParts[0];
                            // Passes tagging false and fromDeeplink true. The title worked out
                            // earlier in this method is not passed.
                            openVideoFragment(catCode, catCode, false, true);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("nailartrstream.in/article/")) {
                    // The first segment after the article pattern is the article id. A single
                    // segment opens nothing.
                    String[] urlComponents = DeepLinkPatterns.articlePattern.split(url);
                    if (urlComponents != null && urlComponents.length > 1) {
                        String[] articlenews = urlComponents[1].split("/");
                        if (articlenews != null && articlenews.length > 1) {
                            // push false means a user without premium waits only 10 ms and never
                            // gets the random premium dialog.
                            openArticle(articlenews[0], false);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("nailartrstream.in/articles")) {
                    try {
                        // An empty id opens the article slider with no specific article.
                        openArticle("", false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (url.contains("nailartrstream.in/buypremium") || url.contains("nailartrstream.in/premium")) {
                    try {
                        openPremiumPurchase(ApiClient.premiumUrl);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (url.contains("nailartrstream.in/openurl/")) {
                    String[] urlComponents = DeepLinkPatterns.openUrlPattern.split(url);
                    if (urlComponents != null && urlComponents.length > 1) {
                        Bundle openBundle = new Bundle();
                        openBundle.putString("url", urlComponents[1]);
                        boolean showParams = false;
                        try {
                            // "#noparams" turns showParams off. openVideoPlayer receives the target
                            // after the marker and appends its own suffixes to it.
                            if (!urlComponents[1].contains("#noparams")) {
                                showParams = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (title == null || title.isEmpty()) {
                            title = ApiClient.defaultTitle;
                        }
                        openBundle.putString("title", title);
                        openVideoPlayer(urlComponents[1], title, showParams);
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("nailartrstream.in/openurl2/")) {
                    // Same handling as openurl, but split on the openurl2 pattern.
                    String[] urlComponents = DeepLinkPatterns.openUrl2Pattern.split(url);
                    if (urlComponents != null && urlComponents.length > 1) {
                        Bundle openBundle = new Bundle();
                        openBundle.putString("url", urlComponents[1]);
                        boolean showParams = false;
                        try {
                            if (!urlComponents[1].contains("#noparams")) {
                                showParams = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (title == null || title.isEmpty()) {
                            title = ApiClient.defaultTitle;
                        }
                        openBundle.putString("title", title);
                        openVideoPlayer(urlComponents[1], title, showParams);
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("nailartrstream.in/openurlexternally/")) {
                    // Splits on the external-URL pattern and opens the second part in the browser.
                    // A link with no second part throws to the outer catch.
                    String[] urlComponents = DeepLinkPatterns.externalUrlPattern.split(url);
                    Log.d("efawf", "" + urlComponents.length);
                    if (!(urlComponents.length > 1)) {
                        throw new Exception();
                    }
                    Log.d("efawf", "" + urlComponents[1]);
                    openExternalUrl(urlComponents[1], context);
                } else if (url.contains("nailartrstream.inopenurlexternally/")) {
                    String[] urlComponents = DeepLinkPatterns.externalUrlPattern.split(url);
                    if (urlComponents != null && urlComponents.length > 1) {
                        openExternalUrl(urlComponents[1], context);
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("nailartrstream.in/review")) {
                    Intent goToMarket;
                    try {
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // The toast is shown before the launch, so it appears even when the store
                        // app is missing.
                        Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                    try {
                        // When no store app is installed, the catch opens the web listing. If that
                        // launch fails too, the outer catch absorbs it.
                        context.startActivity(goToMarket);
                    } catch (Exception ex) {
                        // no store app: the store's web page
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }

                } else if (url.contains("nailartrstream.in/feedback")) {
                    try {
                        // Opens MainActivity's "webview" fragment with the feedback flag, an empty
                        // url and the title "Feedback".
                        Intent openFragment = new Intent(context, MainActivity.class);
                        openFragment.putExtra("fragment", "webview");
                        Bundle openBundle = new Bundle();
                        openBundle.putBoolean("feedback", true);
                        openBundle.putString("url", "");
                        openBundle.putString("title", "Feedback");
                        openFragment.putExtra("args", openBundle);
                        context.startActivity(openFragment);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (url.contains("nailartrstream.in/goback")) {
                    // The cast needs an Activity context. Any other context throws
                    // ClassCastException, which is caught, so back is not performed.
                    try {
                        ((Activity) context).onBackPressed();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    openExternalUrl(url, context);
                }
            } else {
                openExternalUrl(url, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a delay and, for users without premium, may show the premium dialog. It then posts a
     * navigation to articleSlidingFragment with the id and logs the open at once, before the
     * delayed navigation has run.
     */
    public void openArticle(String articleId, boolean push) {

        try {
            // 30 ms is kept when premium is unlocked. Users without premium get 10 ms unless push
            // is true, in which case the delay stays 30 ms.
            int delaytime = 30;

            try {
                if (!ApiClient.premiumUnlocked) {
                    if (!push) {
                        delaytime = 10;
                    } else {
                        Random numberGenerator = new Random();
                        // nextInt(3) returns 0, 1 or 2, so the dialog is considered on roughly one
                        // call in three, and then only while MainActivity.adShowFlag is set.
                        int num_not = numberGenerator.nextInt(3);

                        try {
                            if (num_not == 1) {
                                if (MainActivity.adShowFlag) {
                                    showPremiumDialog();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The no-argument Handler binds to the calling thread's looper, so this must be called
            // on a looper thread such as the main thread. Otherwise the constructor throws, the
            // outer catch absorbs it and nothing opens.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        Bundle openbundle = new Bundle();
                        // articleId can be null when it comes from a launch intent without "id".
                        // The bundle then carries a null string.
                        openbundle.putString("id", articleId);
                        if (navigationAllowed) { // the first navigation sets the graph with this destination as start
                            NavHostFragment hh = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                            // A fresh graph is inflated from nav2 each time, so the start
                            // destination set below only changes this copy.
                            NavGraph graph = hh.getNavController().getNavInflater().inflate(R.xml.nav2);
                            hh.setArguments(openbundle);
                            graph.setStartDestination(R.id.articleSlidingFragment);
                            navController.setGraph(graph, openbundle);
                            // The flag flips only after setGraph returns. If the graph setup above
                            // throws, the next open call takes this branch again.
                            navigationAllowed = false; //always change to false
                        } else {
                            // Pushes a new article screen onto the existing back stack instead of
                            // replacing the graph.
                            navController.navigate(R.id.articleSlidingFragment, openbundle);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, delaytime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Runs right after scheduling, so the event is logged even if the delayed navigation
            // later throws.
            ApiClient.logEvent("Article page opened", articleId, "category page", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Appends appAnalytics' query string, then the suffixes in the order the existing comment
     * gives. It posts the result as "url" to webviewSecondMainactivityFragment after 30 ms.
     */
    public void openWebPage(String url, boolean push) {

        try {
            int delaytime = 30;
            // A null appAnalytics throws here and skips the navigation. The log below still runs,
            // with the url unchanged.
            url = url + appAnalytics.getQueryString(this);
            try {
                // Masking uiMode leaves only the night bits. For example, in night mode
                // "page.html" plus query string Q becomes
                // "page.htmlQ&android&dark&rstream&videos&backstack=true".
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        break;

                    case Configuration.UI_MODE_NIGHT_YES:
                        url = url + "&android&dark";
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The suffixes are appended in this order: getQueryString, then "&android&dark" in night
            // mode only, then "&rstream&videos&backstack=true". The logged url is the final one.
            url = url + "&rstream&videos&backstack=true";
            Log.d("finalurl", "url : " + url);
            // The anonymous Runnable can only capture effectively final locals, and url has been
            // reassigned, so its final value is copied here.
            String furl = url;

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        Bundle openbundle = new Bundle();
                        openbundle.putString("url", furl);
                        if (navigationAllowed) { // the first navigation sets the graph with this destination as start
                            NavHostFragment hh = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                            NavGraph graph = hh.getNavController().getNavInflater().inflate(R.xml.nav2);
                            hh.setArguments(openbundle);
                            graph.setStartDestination(R.id.webviewSecondMainactivityFragment);
                            navController.setGraph(graph, openbundle);
                            navigationAllowed = false; //always change to false
                        } else {
                            navController.navigate(R.id.webviewSecondMainactivityFragment, openbundle);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, delaytime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            ApiClient.logEvent("Player page opened", url, "category page", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike openWebPage, no analytics query string is added. Only the night-mode and fixed
     * suffixes are appended, and the url, title and params flag are posted to
     * webviewSecondMainactivityFragment.
     */
    public void openVideoPlayer(String videoUrl, String title, boolean showParams) {

        Log.d("afewfawaw", "openFragmentVideoPlayer");
        try {
            int delaytime = 30;

            try {
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        break;

                    case Configuration.UI_MODE_NIGHT_YES:
                        // Day mode adds nothing. For example, "…?lurl=x" becomes
                        // "…?lurl=x&rstream&videos&backstack=true", and with night mode
                        // "&android&dark" goes in before that.
                        videoUrl = videoUrl + "&android&dark";
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            videoUrl = videoUrl + "&rstream&videos&backstack=true";

            Log.d("afewfawaw", "url: " + videoUrl);
            // Final copy of the reassigned videoUrl so the Runnable can capture it.
            String furl = videoUrl;

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        Bundle openbundle = new Bundle();
                        openbundle.putString("url", furl);
                        openbundle.putString("title", title);
                        // showParams comes from the caller. Deep links set it false when
                        // "#noparams" is present, and every launch path in onCreate passes true.
                        openbundle.putBoolean("params", showParams);
                        if (navigationAllowed) { // the first navigation sets the graph with this destination as start
                            NavHostFragment hh = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                            NavGraph graph = hh.getNavController().getNavInflater().inflate(R.xml.nav2);
                            hh.setArguments(openbundle);
                            graph.setStartDestination(R.id.webviewSecondMainactivityFragment);
                            navController.setGraph(graph, openbundle);
                            navigationAllowed = false; //always change to false
                        } else {
                            navController.navigate(R.id.webviewSecondMainactivityFragment, openbundle);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, delaytime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Logs the URL with its suffixes, right after scheduling, whether or not the
            // navigation later succeeds.
            ApiClient.logEvent("Player page opened", videoUrl, "category page", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks a delay from the parity of the shared sessionOpenCount, may show the premium dialog,
     * increments the count, and posts the category bundle to videoSlidingFragment. Here the
     * analytics event is logged inside the Runnable, so it is recorded only when navigation did
     * not throw.
     */
    public void openVideoFragment(String categoryUrl, String title, boolean tagging, boolean fromDeeplink) {
        try {
            int delaytime = 50;
            try {
                Log.e("secondmain", "openFragmentVideos");
                // Parity trace: count 0 gives 10 ms with no dialog, count 1 gives 50 ms with a
                // one-in-three dialog chance, count 2 gives 10 ms again. premiumUnlocked is not
                // checked here; showPremiumDialog checks it itself.
                if (sessionOpenCount % 2 == 0) {
                    delaytime = 10;
                    Log.e("secondmain", "showinginter");
                } else {

                    Random numberGenerator = new Random();
                    int num_not = numberGenerator.nextInt(3);

                    try {
                        if (num_not == 1) {
                            if (MainActivity.adShowFlag) {
                                showPremiumDialog();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Incremented after the parity check, so the next call sees the opposite parity.
                sessionOpenCount++;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        Bundle openbundle = new Bundle();
                        openbundle.putString("code", categoryUrl);
                        openbundle.putString("name", title);
                        // "sliding" is stored as the string "true", not a boolean.
                        openbundle.putString("sliding", "true");
                        openbundle.putBoolean("tag", tagging);
                        if (navigationAllowed) { // the first navigation sets the graph with this destination as start
                            NavHostFragment hh = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                            NavGraph graph = hh.getNavController().getNavInflater().inflate(R.xml.nav2);
                            hh.setArguments(openbundle);
                            graph.setStartDestination(R.id.videoSlidingFragment);
                            navController.setGraph(graph, openbundle);
                            navigationAllowed = false; //always change to false
                        } else {
                            navController.navigate(R.id.videoSlidingFragment, openbundle);
                        }

                        try {
                            ApiClient.logEvent("Video page opened", categoryUrl, "category page", false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, delaytime);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Appends only the night-mode and fixed suffixes, like openVideoPlayer, and also marks the
     * bundle with fromSearch. The search launch path in onCreate adds the analytics query string
     * before calling this.
     */
    public void openSearchResults(String furl, boolean push) {

        try {
            int delaytime = 30;
            try {
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (currentNightMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        break;

                    case Configuration.UI_MODE_NIGHT_YES:
                        furl = furl + "&android&dark";
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            furl = furl + "&rstream&videos&backstack=true";
            // Final copy of the reassigned furl so the Runnable can capture it.
            String searchUrl = furl;

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        Bundle openbundle = new Bundle();
                        openbundle.putString("url", searchUrl);
                        openbundle.putBoolean("fromSearch", true);
                        if (navigationAllowed) { // the first navigation sets the graph with this destination as start
                            NavHostFragment hh = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2));
                            NavGraph graph = hh.getNavController().getNavInflater().inflate(R.xml.nav2);
                            hh.setArguments(openbundle);
                            graph.setStartDestination(R.id.webviewSecondMainactivityFragment);
                            navController.setGraph(graph, openbundle);
                            navigationAllowed = false; //always change to false
                        } else {
                            navController.navigate(R.id.webviewSecondMainactivityFragment, openbundle);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, delaytime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Logged under the same event name as the player pages, with the URL including its
            // suffixes.
            ApiClient.logEvent("Player page opened", furl, "category page", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the regular Roboto face from the app's assets by file name. showPremiumDialog uses it
     * for two of its text views.
     */
    public Typeface loadRobotoTypeface(Context context) {
        /* Loads the Roboto font (regular) as typeface from assets folder*/
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Returns at once once premium is unlocked. Otherwise it logs two analytics events, builds the
     * price dialog, wires both cards to the purchase flow and shows the dialog only when a monthly
     * price is known. Any exception while building skips showing it, but the two events have
     * already been logged.
     */
    public void showPremiumDialog() {
        Log.e("secondmain", "showing premium options");
        if (!ApiClient.premiumUnlocked) {
            try {

                try {
                    Bundle bundle = new Bundle();
                    String language = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
                    bundle.putString("language", language);
                    FirebaseAnalytics.getInstance(SecondMainActivity.this).logEvent("premiumDialogSecondMainActivity", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ApiClient.logEvent("premium_iap", "premium dialog shown", " Country- " + ApiClient.countryCode, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // Cancelable, so back or an outside touch dismisses it without buying.
                final Dialog dialog = new Dialog(SecondMainActivity.this);
                dialog.setCancelable(true);
                try {
                    // The no-title feature must be requested before setContentView below, or the
                    // window rejects it.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.setContentView(R.layout.flash_dialog_premium);
                CardView premiumcard = (CardView) dialog.findViewById(R.id.premiumcardview);

                CardView premiumImageCard = (CardView) dialog.findViewById(R.id.premiumcardImage);

                CardView maincard = (CardView) dialog.findViewById(R.id.maincardview);

                TextView txtFlash = (TextView) dialog.findViewById(R.id.textFlash);
                txtFlash.setTypeface(loadRobotoTypeface(SecondMainActivity.this));
                TextView txtFlash2 = (TextView) dialog.findViewById(R.id.textFlash2);
                txtFlash2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                txtFlash2.setText(getResources().getString(R.string.and_all_other_premium_features));
                TextView txtBuyNow = (TextView) dialog.findViewById(R.id.textView);
                txtBuyNow.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                TextView txtOff = (TextView) dialog.findViewById(R.id.topchiptext);
                txtOff.setTypeface(loadRobotoTypeface(SecondMainActivity.this));
                TextView txtPriceRs = (TextView) dialog.findViewById(R.id.textPrice);
                txtPriceRs.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Black_2.ttf"));

                TextView textPriceOFF = (TextView) dialog.findViewById(R.id.textPriceOFF);
                textPriceOFF.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                // OR-ing in the strike-through flag keeps the text view's existing paint flags.
                textPriceOFF.setPaintFlags(textPriceOFF.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                TextView textPriceOFFpercentage = (TextView) dialog.findViewById(R.id.textPriceOFFpercentage);
                textPriceOFFpercentage.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                String priceText = null;
                try {
                    priceText = ApiClient.monthlyPrice;
                    // ".00" is dropped only when no ",00" is present, so "₹199.00" shows as
                    // "₹199". If ApiClient.monthlyPrice is null, the catch leaves priceText null.
                    if (priceText.contains(".00") && !priceText.contains(",00")) {
                        priceText = priceText.replace(".00", "");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                txtPriceRs.setText(priceText);
                // priceMacro is divided by 1,000,000, so "199000000" becomes 199.0. A non-numeric
                // or null value throws, the outer catch absorbs it and the dialog is not shown.
                float rprice = Float.parseFloat(ApiClient.priceMacro) / 1000000;
                float offpercentage = Float.parseFloat("50");
                // With the fixed 50, priceOff = rprice / 0.5, which is twice the price: 199.0
                // gives 398.0. A zero price gives 0, which fails the check below and hides the
                // percentage.
                float priceOff = rprice / (1 - (offpercentage / 100));

                if (priceOff > rprice) {
                    // "%.0f" prints 50 as "50", giving "50% OFF".
                    textPriceOFFpercentage.setText(String.format("%.0f", offpercentage) + "% OFF");
                    // Takes the symbol from monthlyPrice by dropping dots and then all digits,
                    // then adds the doubled price. For example, "₹199.00" becomes "₹" plus
                    // "398.00", and the check below trims that to "₹398".
                    String priceOFFVal = ApiClient.monthlyPrice.replace(".", "").replaceAll("\\d", "") + String.format("%.2f", priceOff);
                    if (priceOFFVal.contains(".00") && !priceOFFVal.contains(",00")) {
                        priceOFFVal = priceOFFVal.replace(".00", "");
                    }
                    textPriceOFF.setText(priceOFFVal);
                } else {
                    // When there is no discount, only the percentage chip is hidden. The
                    // struck-through price view keeps its layout text.
                    textPriceOFFpercentage.setVisibility(View.GONE);
                }

                // Logs the purchase click, opens the purchase flow, then dismisses. If
                // openPremiumPurchase threw, the dismiss would be skipped, but that method catches
                // its own exceptions.
                premiumcard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        try {
                            ApiClient.logEvent("premium_iap", "buy premium from dialog", " Country- " + ApiClient.countryCode, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            new Random().nextInt(3);
                            openPremiumPurchase(ApiClient.premiumUrl);

                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // The main card does exactly what the premium card does, so a tap anywhere on
                // either starts the purchase.
                maincard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ApiClient.logEvent("premium_iap", "buy premium from dialog", " Country- " + ApiClient.countryCode, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            new Random().nextInt(3);
                            openPremiumPurchase(ApiClient.premiumUrl);

                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    }
                });


                // A null, empty or "0" monthly price leaves the built dialog unshown.
                if (ApiClient.monthlyPrice != null && !ApiClient.monthlyPrice.isEmpty() && !ApiClient.monthlyPrice.equals("0")) {
                    dialog.show();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Android calls this instead of recreating the activity only for changes the activity declares
     * it handles. Here it only logs, so views and locale are not refreshed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            Log.e("changed", "config changed");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The order matters: the theme and locale are set before super.onCreate and setContentView,
     * then the analytics client and navController are set up, and only then does routing on intent
     * extras begin. The routed open calls post their navigation, so it runs after onCreate
     * returns.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The premium theme has to be applied before any view is inflated. Setting it after
            // setContentView would not restyle the existing views.
            boolean premiumapp = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false);
            if (premiumapp) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            String languageSet = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(languageSet);
            // A stored "en" never changes the locale. Any other code is passed to setAppLocale,
            // which still applies it only when the current language is English.
            if (!languageSet.equals("en")) {
                setAppLocale(this, locale);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_secondmain_fragmented);

        try {
            if (appAnalytics == null) {
                // The cast requires the application class to be AnalyticsApplication. If the cast
                // or the analytics lookup throws, the catch builds the client with null tracker
                // and analytics.
                appAnalytics = new ApiClient(this, ((AnalyticsApplication) getApplication()).getDefaultTracker(), FirebaseAnalytics.getInstance(SecondMainActivity.this));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                appAnalytics = new ApiClient(this, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Looked up after setContentView, because the host fragment with this id exists only
            // once the layout is inflated.
            navController = Navigation.findNavController(this, R.id.main_content_fragment2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Bundle bundle = new Bundle();
            String language = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            bundle.putString("language", language);
            FirebaseAnalytics.getInstance(SecondMainActivity.this).logEvent("secondMainActivityOpened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // The flags are tested in this fixed order and the first true one wins. An intent with
            // none of them opens nothing except through the "webview" string check at the end.
            if (getIntent().getBooleanExtra("videofragment", false)) {
                openVideoFragment(getIntent().getStringExtra("code"), getIntent().getStringExtra("name"), getIntent().getBooleanExtra("tag", true), true);
            } else if (getIntent().getBooleanExtra("articlefragment", false)) {
                openArticle(getIntent().getStringExtra("id"), getIntent().getBooleanExtra("push", false));
            } else if (getIntent().getBooleanExtra("playerfragment", false)) {
                // URLEncoder.encode throws on a null extra, so a missing code, title or channel
                // lands in the catch at the end and no player opens.
                String furl = "file:///android_asset/player/playUnified.html?lurl=" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("randomCategory", "")
                        + "&ycode=" + URLEncoder.encode(getIntent().getStringExtra("code"), "UTF-8") + "&ytitle=" + URLEncoder.encode(getIntent().getStringExtra("title"), "UTF-8")
                        + "&ypub=" + URLEncoder.encode(getIntent().getStringExtra("channel"), "UTF-8");

                openVideoPlayer(furl, "", true);
            } else if (getIntent().getBooleanExtra("playerAerobicfragment", false)) {
                String furl = "file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8") + "&aerobicdanceforlearn";

                openVideoPlayer(furl, "", true);
            } else if (getIntent().getBooleanExtra("playerBabyLedfragment", false)) {
                String furl = "file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8") + "&babyLedRecipeVideo";

                openVideoPlayer(furl, "", true);
            } else if (getIntent().getBooleanExtra("playercategoryfragment", false)) {
                String furl = "file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8");

                openVideoPlayer(furl, "", true);
            } else if (getIntent().getBooleanExtra("playerShortsfragment", false)) {
                String furl = "file:///android_asset/reel/playVertical.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8");

                openVideoPlayer(furl, "", true);
            } else if (getIntent().getBooleanExtra("playerShortsFavfragment", false)) {
                String furl = "file:///android_asset/reel/playVertical.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8") + "&ycode=" + URLEncoder.encode(getIntent().getStringExtra("code"), "UTF-8");

                openVideoPlayer(furl, "", true);
            } else if (getIntent().getBooleanExtra("playerLearningfragment", false)) {
                String furl = "file:///android_asset/player/playUnified.html?lurl=" + URLEncoder.encode(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentPlanName", ""), "UTF-8")
                        + "&ycode=" + URLEncoder.encode(getIntent().getStringExtra("code"), "UTF-8") + "&ytitle=" +
                        URLEncoder.encode(getIntent().getStringExtra("title"), "UTF-8") + "&ypos=" + getIntent().getIntExtra("videoPos", 0) + "&learnSeries&autoPlay&fromLessonModule";

                openVideoPlayer(furl, "", true);
            } else if (getIntent().getBooleanExtra("playerYogafragment", false)) {
                // Uses playLoop.html rather than playUnified.html, with fixed flags added after
                // the encoded category.
                String furl = "file:///android_asset/player/playLoop.html?lurl=" + URLEncoder.encode(getIntent().getStringExtra("category"), "UTF-8") + "&workoutSeries&learnSeries&autoPlay&noCalories";

                openVideoPlayer(furl, "", true);
            } else if (getIntent().getBooleanExtra("readerfragment", false)) {
                String furl = getIntent().getStringExtra("articlereader");

                openWebPage(furl, true);
            } else if (getIntent().getBooleanExtra("babyLedDetails", false)) {
                String furl = "file:///android_asset/babyled/babyLedDetails.html";

                openWebPage(furl, true);
            } else if (getIntent().getBooleanExtra("searchFragment", false)) {
                // The analytics query string is added here because openSearchResults appends only
                // its own suffixes. The botArticles path below passes its URL without it.
                String furl = "file:///android_asset/player/searchUniversal.html" + appAnalytics.getQueryString(this);

                openSearchResults(furl, true);
            } else if (getIntent().getBooleanExtra("botArticles", false)) {
                String furl = getIntent().getStringExtra("botArticleUrl");

                openSearchResults(furl, true);
            } else if ("webview".equals(getIntent().getStringExtra("fragment"))) {
                // The graph is set straight from the nav2 resource with the intent's "args"
                // bundle, so the start destination is the one nav2 declares. Clearing the flag
                // makes any later open call navigate within this graph.
                navController.setGraph(R.xml.nav2, getIntent().getBundleExtra("args"));
                navigationAllowed = false;
            }
        } catch (Exception ex) {
            // Any failure while building a launch URL or calling an open method is logged here,
            // and the activity stays on its empty host.
            Log.d("afewfawaw", "openFragmentVideoPlayer error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Stops any current utterance, then shuts the engine down to release its binding before the
     * activity goes. Setting the field to null turns later speakText or stopSpeech calls into
     * log-only calls.
     */
    @Override
    protected void onDestroy() {
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
                textToSpeech = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * stop interrupts the current utterance and discards the queue but keeps the engine, so
     * speakText can be used again afterwards.
     */
    public void stopSpeech() {
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
            } else {
                Log.e("ttsval", "tts is null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
