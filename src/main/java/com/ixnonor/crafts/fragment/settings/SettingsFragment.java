/*
 * Builds the settings screen by inflating its layout, reading purchase and notification flags from
 * an app-private SharedPreferences file named after the package, and choosing which rows show
 * based on the package name and stored flags. Each card then gets a click handler that either
 * opens another activity, flips a stored flag and its label, or sends a share or store intent. The
 * login row works as a round trip: its click handler launches NewLoginActivity through
 * loginLauncher, and the launcher's result callback rewrites the row label from the returned
 * status. The theme row cycles a stored mode and applies it app-wide, but only for users whose
 * stored flags mark them as premium.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import sing.songs.learn.singing.R;

public class SettingsFragment extends Fragment {
    /**
     * Label on the notification row; given its first text during view creation and rewritten by
     * the notification click handler on every toggle.
     */
    TextView notificationValueText;
    /**
     * Label on the theme row showing Auto, Dark or Light to match the stored "themeOfApp" value;
     * the theme click handler updates it after each change.
     */
    TextView themeValueText;
    /**
     * Preferences file named after the package; every purchase, notification, theme, language and
     * email flag on this screen is read from or written to it.
     */
    SharedPreferences prefs;
    ImageView removeAdsArrow;
    ScrollView scrollView;
    View rootView;
    Boolean defaultOn = true;
    /**
     * True when any one of four purchase flags is set; computed once per view creation, so the
     * theme handler rereads the flags itself at click time.
     */
    boolean isPremium = false;
    /**
     * Snapshot of the stored "notification" flag, which defaults to true when never written.
     */
    boolean notificationsEnabled = true;
    /**
     * Launches NewLoginActivity for both sign-in and sign-out; its callback changes the login row
     * label to match the result.
     */
    private ActivityResultLauncher<Intent> loginLauncher;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);
        // The file name is the package name, so other screens that open the same name share these
        // values.
        prefs = requireActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Any single flag is enough: with only "sixMonthSubscribed" true and the other three
        // missing, the defaults of false still give isPremium true.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false);
        notificationsEnabled = prefs.getBoolean("notification", true);
        // Read once for the initial login label; the click handler queries the current user again,
        // since the state can change while the screen is open.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        CardView layoutTellFriend=(CardView)rootView.findViewById(R.id.tellFriendRelative);
        CardView layoutPrivacyPolicy = (CardView) rootView.findViewById(R.id.privacyPolicy);
        CardView layoutTermsOfUse = (CardView) rootView.findViewById(R.id.TermsOfUse);
        CardView layoutRateApp = (CardView) rootView.findViewById(R.id.RateApp);
        CardView layoutMoreApps = (CardView) rootView.findViewById(R.id.moreappsRelative);
        CardView layoutRemoveAds = (CardView) rootView.findViewById(R.id.RemoveAds);
        CardView layoutAutoMay = (CardView) rootView.findViewById(R.id.autoMay);
        CardView layoutchangePrefs = (CardView) rootView.findViewById(R.id.changePrefs);
        CardView layoutFavs = (CardView) rootView.findViewById(R.id.favs);
        CardView layoutChangeLanguage = (CardView) rootView.findViewById(R.id.changelanguage);
        CardView layoutNewCat = (CardView) rootView.findViewById(R.id.newCategory);
        CardView layoutTheme = (CardView) rootView.findViewById(R.id.darkTheme);
        CardView cardLogin=rootView.findViewById(R.id.cardLogin);

        CardView layoutNeedHelp = (CardView)rootView.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = (ImageView) rootView.findViewById(R.id.RemoveAdsarrow);
        scrollView=(ScrollView)rootView.findViewById(R.id.scrollView);
        try{
            // One specific package hides both the more-apps and tell-a-friend rows, so their
            // listeners below are set but cannot be reached.
            if(getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")){
                layoutMoreApps.setVisibility(View.GONE);
                layoutTellFriend.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
        try{
            // The login row shows only for the listed package names; every other package hides it.
            if(getActivity().getPackageName().equals("men.hairstyle.haircut")||getActivity().getPackageName().equals("com.ixnonor.hairstyles")|| getActivity().getPackageName().equals("men.hairstyle.haircut")
            || getActivity().getPackageName().equals("beauty.skin.care.app")){
                cardLogin.setVisibility(View.VISIBLE);
            }else{
                cardLogin.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}

        try{

            // The help row is always hidden, and its click handler does nothing.
            layoutNeedHelp.setVisibility(View.GONE);
            layoutNeedHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }catch (Exception e){e.printStackTrace();}
        // Substring match: any package name containing "kids" anywhere hides the request-category
        // row.
        if(getActivity().getPackageName().contains("kids")){
            layoutNewCat.setVisibility(View.GONE);
        }else{
            layoutNewCat.setVisibility(View.VISIBLE);
        }
        try {
            // The version label comes from the installed package: a versionName of "2.1" shows as
            // "Version 2.1".
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = "Version " + pInfo.versionName;
            TextView Text_version = rootView.findViewById(R.id.version);
            Text_version.setText(version);
            Text_version.setTypeface(getRobotoTypeface(getContext()));
            Log.d("versionnum", "no: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: " + e.getMessage());
            e.printStackTrace();
        }
        // All label setup and the login launcher registration share this try block, so an
        // exception from any lookup here skips everything after it in the block.
        try {
            TextView Text_PrivacyPolicy = rootView.findViewById(R.id.privacyPolicyText1);
            Text_PrivacyPolicy.setTypeface(getRobotoTypeface(getContext()));
            TextView Text_ChangeLanguage = rootView.findViewById(R.id.changelanguageText);
            Text_ChangeLanguage.setTypeface(getRobotoTypeface(getContext()));
            TextView Text_TermsofUse = rootView.findViewById(R.id.TermsOfUseText1);
            Text_TermsofUse.setTypeface(getRobotoTypeface(getContext()));
            TextView darkTheme = rootView.findViewById(R.id.text1);
            darkTheme.setTypeface(getRobotoTypeface(getContext()));
            TextView Text_newCat = rootView.findViewById(R.id.newCategoryText);
            Text_newCat.setTypeface(getRobotoTypeface(getContext()));
            TextView cardLoginText =rootView.findViewById(R.id.cardLoginText);
            cardLoginText.setTypeface(getRobotoTypeface(getContext()));
            themeValueText = rootView.findViewById(R.id.darkThemearrow);
            themeValueText.setTypeface(getRobotoTypeface(getContext()));
            TextView autoMay = rootView.findViewById(R.id.text4);
            autoMay.setTypeface(getRobotoTypeface(getContext()));
            TextView removeAds = rootView.findViewById(R.id.RemoveAdsText);
            removeAds.setTypeface(getRobotoTypeface(getContext()));
            // Premium users see a premium label in place of the remove-ads text; the row itself is
            // disabled further down.
            if (isPremium) {
                removeAds.setText(getString(R.string.premium_user));
            }
            notificationValueText = rootView.findViewById(R.id.autoMayarrow);
            notificationValueText.setTypeface(getRobotoTypeface(getContext()));
            // The label follows the stored flag first; the permission check below may then
            // override it.
            if (notificationsEnabled) {
                notificationValueText.setText(getString(R.string.notify_on));
            } else {
                notificationValueText.setText(getString(R.string.notify_off));
            }
            try {
                // Without the notification permission granted, the label shows off and false is
                // stored, so the next tap on the notification row reads false and switches it on.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    notificationValueText.setText(getContext().getResources().getString(R.string.off));
                    prefs.edit().putBoolean("notification", false).apply();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            TextView txtChangePrefs = rootView.findViewById(R.id.autoMayText);
            txtChangePrefs.setTypeface(getRobotoTypeface(getContext()));
            TextView txtFav = rootView.findViewById(R.id.favsText);
            txtFav.setTypeface(getRobotoTypeface(getContext()));
            TextView changePrefs = rootView.findViewById(R.id.changePrefsText);
            changePrefs.setTypeface(getRobotoTypeface(getContext()));

            // The callback acts only on RESULT_OK and reads the "status" extra; a canceled result,
            // missing data or any other status leaves the label unchanged.
            loginLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
 result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            String status = null;
                            if (data != null) {
                                status = data.getStringExtra("status");
                            }
                            Log.e("sajfkhldf", "" + status);
                            // Compared with the literal first, so a null status simply fails both
                            // checks.
                            if ("signInSuccess".equals(status)) {
                                cardLoginText.setText(R.string.log_out);
                            } else if ("signOutSuccess".equals(status)) {
                                cardLoginText.setText(R.string.login_signup);
                            }
                        }
                    }
            );
            // Starting label depends on whether a user is signed in; when none is, the stored
            // "userEmailId" is reset to an empty string.
            if(user!=null){
                cardLoginText.setText(getString(R.string.log_out));
            }else{
                cardLoginText.setText(getString(R.string.login_signup));
                prefs.edit().putString("userEmailId","").apply();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        cardLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth state is checked at click time. With no user, the login screen opens in
                // sign-in mode. With a user, a confirmation dialog appears first, and only its
                // positive button opens the same screen in sign-out mode.
                if (FirebaseAuth.getInstance().getCurrentUser() == null){
                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                    intent.putExtra("dataAction", "signIn");
                    intent.putExtra("fromWhichPage","fromSettings");
                    loginLauncher.launch(intent);

                }else{
                    // The negative button has a null listener, so it only dismisses the dialog.
                    new AlertDialog.Builder(requireActivity())
                            .setTitle(getString(R.string.confirm_logout))
                            .setMessage(getString(R.string.are_you_sure_you_want_to_logout))
                            .setPositiveButton(requireActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                                    intent.putExtra("dataAction", "signOut");
                                    intent.putExtra("fromWhichPage","fromSettings");
                                    loginLauncher.launch(intent);
                                }
                            })
                            .setNegativeButton(requireActivity().getResources().getString(R.string.no),null)
                            .show();
                }
            }
        });
        // For premium users the arrow is hidden and the card is disabled, so taps never reach the
        // remove-ads click handler.
        if (isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            layoutRemoveAds.setEnabled(false);
        }
        try {

            // A missing key reads as -1 and shows Auto; MODE_NIGHT_YES shows Dark and
            // MODE_NIGHT_NO shows Light. Any other stored value leaves the layout's own text.
            if (prefs.getInt("themeOfApp", -1) == -1) {
                themeValueText.setText("Auto");
            }else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_YES) {
                themeValueText.setText("Dark");
            } else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_NO) {
                themeValueText.setText("Light");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {

            layoutTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The premium check is repeated against current preferences instead of the
                        // isPremium snapshot taken at view creation.
                        if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                            try {
                                // Each tap moves one step around the cycle Auto, Dark, Light,
                                // Auto. Auto is stored as -1 but applied as
                                // MODE_NIGHT_FOLLOW_SYSTEM, which keeps it matching the -1 default
                                // the label code reads.
                                if (prefs.getInt("themeOfApp", -1) == -1) {
                                    prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                    themeValueText.setText("Dark");
                                } else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_YES) {
                                    prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_NO).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                    themeValueText.setText("Light");
                                } else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_NO) {
                                    prefs.edit().putInt("themeOfApp", -1).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                    themeValueText.setText("Auto");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Non-premium users get an offer dialog instead of a theme change; its
                            // positive button opens the onboarding activity with the
                            // "fromCardView" extra.
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getString(R.string.discovered_premium));
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.get_it_now), (dialog, which) -> {
                                dialog.dismiss();
                                try {
                                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                                    intent.putExtra("fromCardView", "fromCardView");
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            alertDialog.show();

                            // Leaves the handler so nothing further runs after the dialog is
                            // shown.
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            Log.d("settingstheme", "error: " + e.getMessage());
            e.printStackTrace();
        }
        //Remove Ads
        layoutRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "premiumFromSettings" flag is cleared before the onboarding activity opens
                // with the same "fromCardView" extra that the theme dialog uses.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");
                    try {
                        Bundle params = new Bundle();
                        // The analytics event records the stored "languageset" value, which is
                        // "en" when it was never set; the same pattern repeats in the category and
                        // language handlers.
                        params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics;
                        mFirebaseAnalytics=FirebaseAnalytics.getInstance(getActivity());
                        mFirebaseAnalytics.logEvent("settingsPremiumButton",params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //request category
        layoutNewCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens SignupActivity from the request-category row, then logs its own
                    // analytics event.
                    Intent contact = new Intent(getActivity(), SignupActivity.class);
                    startActivity(contact);
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics;
                        mFirebaseAnalytics=FirebaseAnalytics.getInstance(getActivity());
                        mFirebaseAnalytics.logEvent("settingsRequestCategory",params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //Notifications on/off
        layoutAutoMay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle follows the stored flag rather than the label. A stored false becomes
                // true and the text shows on. A stored true becomes false and the text shows off.
                if (!prefs.getBoolean("notification", true)) {
                    notificationValueText.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();
                    // On Android 13 and later, when switching on without the permission, the
                    // "NotifyPermissionAsked" flag is reset to false; this handler does not
                    // request the permission itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            try {
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d("notificatonis", "f " + prefs.getBoolean("notification",true));
                } else if (prefs.getBoolean("notification", true)) {
                    notificationValueText.setText(getString(R.string.notify_off));
                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis", "t " + prefs.getBoolean("notification",true));
                }
                Log.d("clickedcard", "notification");
            }
        });
        //Change Preferences
        layoutchangePrefs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getContext(), OnBoardingMainActivity.class);
                    // The "changePrefs" extra tells the onboarding activity which flow to open.
                    i.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            layoutChangeLanguage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The language row's visibility is set by the "multiplelanguages" flag, which defaults to
        // false, so it replaces the VISIBLE set just above.
        Log.d("premiumidVals", "5 multiplelanguages: " + prefs.getBoolean("multiplelanguages", false));
        if(prefs.getBoolean("multiplelanguages",false))
            layoutChangeLanguage.setVisibility(View.VISIBLE);
        else
            layoutChangeLanguage.setVisibility(View.GONE);

        //Change Languages
        layoutChangeLanguage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i=new Intent(getContext(), LanguageActivity.class);
                    startActivity(i);
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics;
                        mFirebaseAnalytics=FirebaseAnalytics.getInstance(getActivity());
                        mFirebaseAnalytics.logEvent("settingslanguageChoser",params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //Privacy Policy
        layoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Privacy policy and terms of use open the same activity; only the extra key,
                    // "privacy" here and "termsofuse" below, tells them apart.
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(intent);
                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        layoutTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard", "terms of use");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        layoutFavs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the favorites screen; any failure is only printed.
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception h) {
                        h.printStackTrace();
                    }
                }
            }
        });

        //Tell a Friend
        layoutTellFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "tell friends");
                    // Shares a plain-text store link for this app's own package through a system
                    // chooser, so the user can pick the sending app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    startActivity(Intent.createChooser(sendIntent, "Enjoy this awesome app"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //Rate this app
        layoutRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "rate app");
                    // A toast asks for a review before the store opens.
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    // The market scheme opens the store app directly. NO_HISTORY keeps it out of
                    // the back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate
                    // task.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //More Apps
        layoutMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the developer's store page in whatever handles the web link; the log
                    // line runs whether or not the launch succeeded.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");
            }
        });

        try {
            // Each card gets its own ripple foreground for touch feedback, fetched by a separate
            // getDrawable call.
            layoutPrivacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            layoutTermsOfUse.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            layoutTellFriend.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            layoutNewCat.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            layoutMoreApps.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            layoutRateApp.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            layoutRemoveAds.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            layoutFavs.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            layoutTheme.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            try {
                // The notification row has an inner catch, so a missing ripple resource there does
                // not affect the rows above it.
                layoutAutoMay.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Loads the font from the assets folder on every call with no caching, so each label set up on
     * this screen gets a newly created Typeface.
     */
    public Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
}
