/*
 * Shows a web page in a WebView, using a URL and title that callers such as the menu write into
 * static fields before navigating here. When isToken is set, an HS256-signed JWT carrying the
 * user's access token and device id is appended to the URL as a token query parameter. MyBrowser
 * hides the WebView behind an activity indicator while each page loads. MyChrome lets embedded
 * video cover the window full screen, then restores the saved system UI flags and orientation.
 * While in front the screen allows any orientation and shows an up arrow; onPause returns it to
 * portrait.
 */
package com.belvarex.franka.Screens;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Managers.ActivityIndicatorManager;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

public class InternetLinkFragment extends BaseFragment {

    // ===========================================================
    // Fields
    // ===========================================================
    public static String title = "";
    /**
     * title, url and isToken are static, so all instances share them and they keep whatever was
     * written last. Callers must set all three before navigating here, because title is read in
     * onCreateView and url and isToken in initWebView.
     */
    public static String url = "";
    public static boolean isToken = false;
    private WebView webView;

    /**
     * One indicator per fragment; MyBrowser shows it at the start of each page load and hides it
     * at the end.
     */
    private ActivityIndicatorManager activityIndicator = new ActivityIndicatorManager(null);

    // ===========================================================
    // Constructors
    // ===========================================================
    public InternetLinkFragment () {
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
            // On a detected restart the screen goes to authorization; onCreateView still reads the
            // static fields, which hold their initial values after a restart.
            goTo(MyApplication.Screen.authorization);
            return;
        }
    }

    /**
     * The title comes from the static title field, so it must be set before the view is created.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set title
        ((MainActivity) getActivity()).setTitle(true, title);

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_internet_link, container, false);

        initViews(view);
        initWebView();

        return view;
    }

    @Override
    public void onResume() {
        // Full-sensor rotation lets pages and video turn to landscape here; onPause forces
        // portrait again for the rest of the app.
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // Forwarded so the WebView resumes the processing, such as media and timers, that
        // webView.onPause stopped when the screen left the foreground.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        webView.onPause();
    }

    // ===========================================================
    // Init
    // ===========================================================
    private void initViews (View view) {
        webView = view.findViewById(R.id.webView);
    }

    private void initWebView () {
        // query stays empty unless isToken is set, and then the URL is loaded unchanged.
        String query = "";

        if (isToken == true) {
            query = "?token=" + Jwts.builder()
                    .setIssuer("Example App")
                    .setAudience("Example App")
                    .claim("token", ProfileModel.shared().getAccessToken(null))
                    .claim("agent", "android;" + CommonModel.shared().getDeviceUuid(null))
                    .signWith(Keys.hmacShaKeyFor("REPLACE_WITH_YOUR_JWT_SECRET_KEY_AT_LEAST_32_BYTES".getBytes()), SignatureAlgorithm.HS256)
                    .compact();
        }

        // WebViewClient allows you to handle 
        // onPageFinished and override Url loading.
        webView.setWebChromeClient(new MyChrome());
        // Both clients are installed before loadUrl, so the first page's start and finish events
        // already reach MyBrowser and full-screen requests reach MyChrome.
        webView.setWebViewClient(new MyBrowser());

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the loaded pages. Overview mode with a wide
        // viewport fits the page width to the screen. Pinch zoom stays on while the on-screen zoom
        // buttons are hidden.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");

        webView.loadUrl(url + query);
    }

    // ===========================================================
    // Sub class for android webView
    // ===========================================================
    private class MyBrowser extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The WebView is hidden while loading so a partly drawn page isn't seen. onPageStarted
            // fires for each navigation, so the indicator returns on every new page.
            webView.setVisibility(View.GONE);
            activityIndicator.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Reverses onPageStarted: the indicator goes away and the finished page is shown.
            activityIndicator.hide();
            webView.setVisibility(View.VISIBLE);
        }
    }

    private class MyChrome extends WebChromeClient {

        /**
         * Non-null exactly while a full-screen view is attached; onShowCustomView tests it and
         * onHideCustomView clears it.
         */
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        /**
         * Orientation and system UI flags captured in onShowCustomView, so onHideCustomView can
         * put the window back as it was.
         */
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {}

        public Bitmap getDefaultVideoPoster()
        {
            // No poster is given until a custom view is showing; after that, a drawable is decoded
            // by its numeric resource id.
            if (mCustomView == null) {
                return null;
            }

            return BitmapFactory.decodeResource(getActivity().getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Detaches the player view from the decor view, restores the saved UI flags and
         * orientation, then tells the WebView through the saved callback that full screen has
         * ended. It relies on the callback stored by onShowCustomView.
         */
        public void onHideCustomView() {
            ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one view is already up hides the current view and
            // returns, so the new view is not shown.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The current flags and orientation are saved before anything changes, so that hiding
            // can restore them.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Immersive fullscreen for the player: status and navigation bars hidden.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

}
