/*
 * Builds the main menu inside MainActivity. Each row first logs a Firebase analytics event, then
 * opens another screen through goTo, dials support, shares the app text or opens a web page. Web
 * rows write url, title and isToken into InternetLinkFragment's static fields before navigating to
 * internetLink, which reads them when it builds its view. Label fonts follow the size stored in
 * SettingsModel, and a footer shows the app version. The toolbar's logout item runs checkToken
 * first, then calls the server, and ends with completeLogout on success.
 */
package com.belvarex.franka.Screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Requesters.LogoutRequester;
import com.belvarex.franka.Utils.Utils;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

/**
 * Retained across configuration changes by its constructor; each onCreateView re-binds every view
 * field and attaches fresh listeners.
 */
public class MenuFragment extends BaseFragment {

    // ===========================================================
    // Fields
    // ===========================================================
    private LinearLayout profileView;
    /**
     * Each menu row pairs a LinearLayout, which takes the tap, with a TextView label, whose font
     * initFontStyle sizes.
     */
    private TextView profileLabel;

    private LinearLayout settingsView;
    private TextView settingsLabel;

    private LinearLayout feedbackView;
    private TextView feedbackLabel;

    private LinearLayout contactsView;
    private TextView contactsLabel;

    private LinearLayout callSupportView;
    private TextView callSupportLabel;

    private LinearLayout newsView;
    private TextView newsLabel;

    private LinearLayout qrCodeView;
    private TextView qrCodeLabel;

    private LinearLayout shareView;
    private TextView shareLabel;

    private LinearLayout siteView;
    private TextView siteLabel;

    private LinearLayout policyView;
    private TextView policyLabel;

    private LinearLayout voliaView;
    private TextView voliaLabel;

    /**
     * versionLabel is left out of the font list in initFontStyle, so it keeps the size set by the
     * layout.
     */
    private TextView versionLabel;

    // ===========================================================
    // Constructors
    // ===========================================================
    public MenuFragment () {
        // Required
        this.setRetainInstance(true);
    }

    // ===========================================================
    // Override
    // ===========================================================
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Detect app was terminated
        if (MyApplication.forDetectAppTerminated ==  null) {
            goTo(MyApplication.Screen.authorization);
            // The early return also skips setHasOptionsMenu, so after a detected restart no logout
            // item is added.
            return;
        }

        // Without this call the framework never calls this fragment's onCreateOptionsMenu or
        // onOptionsItemSelected, and the logout item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set title
        ((MainActivity) getActivity()).setTitle(true, R.string.menu);

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // initViews must come first, since the three calls after it all use the fields it fills.
        initViews(view);
        initFontStyle();
        initTouch();
        fillData();

        return view;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        // Adds the menu_screen items, including logout, to the activity's toolbar menu.
        inflater.inflate(R.menu.menu_screen, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Only the logout id is handled here; any other item falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.logout:
                logoutTouch();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ===========================================================
    // Init
    // ===========================================================
    private void initViews (View view) {
        // Views
        profileView = view.findViewById(R.id.profileView);
        settingsView = view.findViewById(R.id.settingsView);
        feedbackView = view.findViewById(R.id.feedbackView);
        contactsView = view.findViewById(R.id.contactsView);
        callSupportView = view.findViewById(R.id.callSupportView);
        newsView = view.findViewById(R.id.newsView);
        qrCodeView = view.findViewById(R.id.qrCodeView);
        shareView = view.findViewById(R.id.shareView);
        siteView = view.findViewById(R.id.siteView);
        policyView = view.findViewById(R.id.policyView);
        voliaView = view.findViewById(R.id.voliaView);

        // Labels
        profileLabel = view.findViewById(R.id.profileLabel);
        settingsLabel = view.findViewById(R.id.settingsLabel);
        feedbackLabel = view.findViewById(R.id.feedbackLabel);
        contactsLabel = view.findViewById(R.id.contactsLabel);
        callSupportLabel = view.findViewById(R.id.callSupportLabel);
        newsLabel = view.findViewById(R.id.newsLabel);
        qrCodeLabel = view.findViewById(R.id.qrCodeLabel);
        shareLabel = view.findViewById(R.id.shareLabel);
        siteLabel = view.findViewById(R.id.siteLabel);
        policyLabel = view.findViewById(R.id.policyLabel);
        voliaLabel = view.findViewById(R.id.voliaLabel);

        versionLabel = view.findViewById(R.id.versionLabel);
    }

    private void initFontStyle () {
        // The size is read once per view creation, so a changed setting shows only after the view
        // is rebuilt.
        float size = SettingsModel.shared().getFontSize();

        List<TextView> labels = Arrays.asList(
                profileLabel, settingsLabel, feedbackLabel, contactsLabel,
                callSupportLabel, newsLabel, qrCodeLabel, shareLabel,
                siteLabel, policyLabel, voliaLabel
        );

        // Sizes the eleven row labels; versionLabel is not among them.
        for (TextView label: labels) {
            Utils.shared().initFont(label, size);
        }
    }

    private void fillData () {
        // Joins the localized word and the version with a space: if the version string is
        // "Version" and getCurrentVersion returns "1.2", the label reads "Version 1.2".
        versionLabel.setText(getResources().getString(R.string.version) + " " + Utils.shared().getCurrentVersion());
    }

    /**
     * Every row listener below logs a "menu_tap_" analytics event first and then acts, so an event
     * is recorded even if the action that follows fails.
     */
    private void initTouch () {
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_profile", null);

                // goTo from BaseFragment switches to the screen named by the MyApplication.Screen
                // value; the rows using it differ only in event name and target.
                goTo(MyApplication.Screen.profile);
            }
        });

        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_settings", null);

                goTo(MyApplication.Screen.settings);
            }
        });

        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_feedback", null);

                goTo(MyApplication.Screen.feedback);
            }
        });

        contactsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_contacts", null);

                goTo(MyApplication.Screen.contacts);
            }
        });

        callSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_call_support", null);

                // Call technical support
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and the user presses
                // call, so the app needs no call permission.
                callIntent.setData(Uri.parse("tel:+380000000000"));
                // startActivity throws if no app on the device handles the dial intent.
                startActivity(callIntent);
            }
        });

        newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_news", null);

                goTo(MyApplication.Screen.news);
            }
        });

        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_qr_code", null);

                goTo(MyApplication.Screen.qrCode);
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_share", null);

                // Share text
                share(getResources().getString(R.string.share_app_text));
            }
        });

        siteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_site", null);

                // Url
                InternetLinkFragment.url = MyApplication.siteUrl;
                // All three statics are written before goTo; isToken true makes
                // InternetLinkFragment append a signed token to the site URL.
                InternetLinkFragment.title = getResources().getString(R.string.site);
                InternetLinkFragment.isToken = true;

                goTo(MyApplication.Screen.internetLink);
            }
        });

        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_policy", null);

                // Url
                InternetLinkFragment.url = MyApplication.siteUrl + "/policy.php";
                // The policy page is siteUrl plus "/policy.php", opened without a token.
                InternetLinkFragment.title = getResources().getString(R.string.policy);
                InternetLinkFragment.isToken = false;

                goTo(MyApplication.Screen.internetLink);
            }
        });

        voliaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firebase analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "menu_tap_volia", null);

                // Url
                InternetLinkFragment.url = "https://volia.com";
                InternetLinkFragment.title = getResources().getString(R.string.volia);
                // isToken must be written on every row, because the static keeps its last value;
                // leaving it out here would reuse true from an earlier site tap.
                InternetLinkFragment.isToken = false;

                goTo(MyApplication.Screen.internetLink);
            }
        });
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private void logoutTouch () {
        // checkToken from BaseFragment receives a completion, and the logout request is sent only
        // when that completion is called.
        checkToken(new BaseDelegate.Completion() {
            @Override
            public void completion() {
                callLogoutRequester();
            }
        });
    }

    // ===========================================================
    // Methods for requester
    // ===========================================================
    private void callLogoutRequester () {
        new LogoutRequester() {
            @Override
            public void success(MessageDto messageDto) {
                // completeLogout from BaseFragment finishes the logout once the server answers
                // with success.
                completeLogout();
            }

            @Override
            public void completionTask(Call task) {
                // The LogoutRequester's Retrofit Call is added to tasksId from BaseFragment, the
                // same way as on other screens.
                tasksId.add(task);
            }
        }.doRequest();
    }
}
