/*
 * Shows a news feed by loading a small HTML page into a WebView whose only content is an iframe of
 * a social page plugin. The iframe is sized from the screen's dimensions in dp. MyBrowser hides
 * the WebView behind an activity indicator while loading and shows it when done. The title is set
 * in onCreate unless the app is found to be restarted, in which case the user is sent to
 * authorization. The up arrow shows only while the screen is in front.
 */
package com.belvarex.franka.Screens;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Managers.ActivityIndicatorManager;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;

public class NewsFragment extends BaseFragment {

    // ===========================================================
    // Fields
    // ===========================================================
    private WebView webView;

    /**
     * Shown and hidden by MyBrowser around each page load, including loads started inside the
     * page.
     */
    private ActivityIndicatorManager activityIndicator = new ActivityIndicatorManager(null);

    // ===========================================================
    // Constructors
    // ===========================================================
    public NewsFragment () {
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
            // Returning here skips the title; the view is still built afterward if the fragment
            // goes on to create it.
            goTo(MyApplication.Screen.authorization);
            return;
        }

        // Set title
        ((MainActivity) getActivity()).setTitle(true, R.string.news);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_news, container, false);

        initViews(view);
        initWebView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    // ===========================================================
    // Init
    // ===========================================================
    private void initViews (View view) {
        webView = view.findViewById(R.id.webView);
    }

    private void initWebView () {
        // Screen size in dp is passed to the plugin so it renders at the device's size. The height
        // goes only into the plugin query, while the iframe element itself takes 100% height.
        int dp_w = getResources().getConfiguration().screenWidthDp;
        int dp_h = getResources().getConfiguration().screenHeightDp;

        // Width is capped at 500 dp: a 411 dp phone passes 411, while an 800 dp tablet passes 500.
        // The capped value is used for both the plugin query and the iframe width.
        if (dp_w > 500) {
            dp_w = 500;
        }

        // WebViewClient allows you to handle 
        // onPageFinished and override Url loading.
        webView.setWebViewClient(new MyBrowser());
        // JavaScript is needed for the plugin content inside the iframe to render.
        webView.getSettings().setJavaScriptEnabled(true);

        String html = "<html><body style='margin: 0px;padding: 0px;width: 100%;height: 100%;text-align:center;'>" +
                "<iframe src='https://www.facebook.com/plugins/page.php?" +
                "href=https%3A%2F%2Fwww.facebook.com%2Fexamplepage%2F&tabs=timeline&width=" + dp_w + "&height=" + dp_h + "&xsall_header=false&adapt_container_width=true&hide_cover=false&show_facepile=true&appId" +
                "' style='border:none;overflow:hidden;' scrolling='no' frameborder='0' allowtransparency='true' width='" + dp_w + "' height='100%'></iframe>" +
                "</body></html>";

        // Empty base and history URLs are given; the only outside content is the iframe's absolute
        // https source.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }

    // ===========================================================
    // Sub class for android webView
    // ===========================================================
    private class MyBrowser extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Hidden until onPageFinished so the blank frame isn't seen while the plugin loads;
            // the indicator covers the wait.
            webView.setVisibility(View.GONE);
            activityIndicator.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Reverses onPageStarted: the indicator is hidden and the loaded page is shown.
            activityIndicator.hide();
            webView.setVisibility(View.VISIBLE);
        }
    }

}
