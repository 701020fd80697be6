/*
 * Opens the menu of a signed-in app and taps each row. It checks the screen a row opens and that
 * Back returns to the menu, the intent a row starts, or the URL the link screen loads. The
 * contacts test reads the label, icon and map setup, and the news test reads the HTML given to the
 * web view.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belvarex.franka.Screens.ContactsFragment;
import com.belvarex.franka.Screens.FeedbackFragment;
import com.belvarex.franka.Screens.InternetLinkFragment;
import com.belvarex.franka.Screens.MenuFragment;
import com.belvarex.franka.Screens.NewsFragment;
import com.belvarex.franka.Screens.ProfileFragment;
import com.belvarex.franka.Screens.QrCodeFragment;
import com.belvarex.franka.Screens.SettingsFragment;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

/**
 * Every menu row opens its screen, dialer, share sheet or web page; the version shows.
 * Contacts hands the map its type and camera. News loads the page with the embedded frame.
 */
public class MenuTest extends AppTestCase {

    /** Starts the signed-in app and taps the menu tab. */
    static AppCompatActivity openMenu(AppTestCase test) {
        // Static so other tests can reuse it: launch runs on the given test, and the menu tab is
        // selected in code.
        AppCompatActivity activity = test.launch();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu);
        assertTrue(screen(activity) instanceof MenuFragment);
        return activity;
    }

    @Test
    public void rowsOpenTheirScreens() {
        ProfileDto profile = signIn();
        AppCompatActivity activity = openMenu(this);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.versionLabel)).getText().toString());

        // rows and screens are parallel arrays, so row i must open screens[i].
        int[] rows = {R.id.profileView, R.id.settingsView, R.id.feedbackView, R.id.contactsView, R.id.newsView, R.id.qrCodeView};
        Class<?>[] screens = {ProfileFragment.class, SettingsFragment.class, FeedbackFragment.class, ContactsFragment.class,
                NewsFragment.class, QrCodeFragment.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            assertEquals(screens[i], screen(activity).getClass());
            // Back must land on the menu again before the next row is clicked.
            activity.onBackPressed();
            assertTrue(screen(activity) instanceof MenuFragment);
        }

        click(activity, R.id.callSupportView);
        // The dialer is started with a tel: URI.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        click(activity, R.id.shareView);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, which carries the app's share text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));

        String site = openedUrl(activity, R.id.siteView);
        assertTrue(site, site.startsWith(MyApplication.siteUrl + "?token="));
        // The token is everything after the first '='. parseClaimsJws checks its HMAC signature
        // with this key and throws on a mismatch, and the token claim must equal the account's
        // access token.
        Claims claims = Jwts.parserBuilder()
                .setSigningKey(Keys.hmacShaKeyFor("REPLACE_WITH_YOUR_JWT_SECRET_KEY_AT_LEAST_32_BYTES".getBytes()))
                .build().parseClaimsJws(site.substring(site.indexOf('=') + 1)).getBody();
        assertEquals(profile.accessToken, claims.get("token"));
        assertEquals(MyApplication.siteUrl + "/policy.php", openedUrl(activity, R.id.policyView));
        // This row opens a fixed outside address.
        assertEquals("https://volia.com", openedUrl(activity, R.id.voliaView));
    }

    @Test
    public void contactsMapAndNewsPage() {
        signIn();
        AppCompatActivity activity = openMenu(this);
        click(activity, R.id.contactsView);
        Fragment contacts = screen(activity);
        // Address label size 17 and a tinted phone icon.
        assertEquals(17f, ((TextView) activity.findViewById(R.id.adressLabel)).getTextSize(), 0.01);
        assertNotNull(((ImageView) activity.findViewById(R.id.phoneImageView)).getColorFilter());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) contacts.getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map[0].getMapType());
        CameraPosition camera = map[0].getCameraPosition();
        // The camera is centred on fixed coordinates at zoom 17, compared to within 1e-9 degrees.
        assertEquals(50.4455898, camera.target.latitude, 1e-9);
        assertEquals(30.528186, camera.target.longitude, 1e-9);
        assertEquals(17f, camera.zoom, 0);

        activity.onBackPressed();
        click(activity, R.id.newsView);
        WebView news = activity.findViewById(R.id.webView);
        // News renders HTML given with a base URL, with JavaScript on, and the page holds an
        // embedded iframe.
        assertTrue(news.getSettings().getJavaScriptEnabled());
        String page = shadowOf(news).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<iframe src='https://www.facebook.com/plugins/page.php?"));
    }

    /**
     * Clicks a row, checks that the link screen opened and reads the URL its web view loaded. It
     * then goes back and idles so the menu is current for the next call.
     */
    private String openedUrl(AppCompatActivity activity, int row) {
        click(activity, row);
        assertTrue(screen(activity) instanceof InternetLinkFragment);
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        activity.onBackPressed();
        idle();
        return url;
    }
}
