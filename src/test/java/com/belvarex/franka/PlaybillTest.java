/*
 * Signs in and checks the poster tab, which shows first on launch. It covers the first 30 rows,
 * the next page on scrolling, pull to refresh, and the filter panel's stage, month and day
 * buttons. It also covers search, clearing filters, and the info and buy links that open in the
 * web screen with the account's token. A second test starts offline to reach try again. rows reads
 * the adapter past its headers, only requires a non-empty list that fully matches a filter,
 * loadedUrl checks the token in a URL, and pullToRefresh fakes the swipe gesture.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Screens.InternetLinkFragment;
import com.belvarex.franka.ServerAPI.Dto.PosterDto;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;

import org.junit.Test;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** The poster tab pages, refreshes, filters and searches the playbill, and opens its links. */
public class PlaybillTest extends AppTestCase {

    @Test
    public void posterPagesFiltersSearchesAndOpensLinks() throws ReflectiveOperationException {
        ProfileDto profile = signIn();
        AppCompatActivity activity = launch();
        ListView list = activity.findViewById(R.id.listView);
        // Only events with day 0 or more are listed, so the full list holds exactly these.
        long upcoming = server.events.stream().filter(e -> e.day >= 0).count();
        waitFor(() -> rows(list).size() == 30);

        // The list binds its last row when scrolled there, which loads the next page.
        list.getAdapter().getView(30, null, list);
        waitFor(() -> rows(list).size() == upcoming);
        // Refreshing drops back to the first page of 30.
        pullToRefresh(activity.findViewById(R.id.swipeRefresh));
        waitFor(() -> rows(list).size() == 30);

        // The filter menu item opens the filter panel; it is clicked again at the end to close it.
        shadowOf(activity).clickMenuItem(R.id.filter);
        // scene1Button toggles: the first click keeps only rows whose info starts with Main stage,
        // and the second click lifts the filter.
        click(activity, R.id.scene1Button);
        waitFor(() -> only(list, p -> p.info.startsWith("Main stage")));
        click(activity, R.id.scene1Button);
        Button month = activity.findViewById(R.id.month1Button);
        waitFor(() -> shown(month) && rows(list).size() == 30);
        // The date text from index 3 on starts with the two-digit month number; that month's full
        // English name must be the month button's text.
        String first = rows(list).get(0).date.substring(3);
        assertEquals(Month.of(Integer.parseInt(first.substring(0, 2))).getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                month.getText().toString());
        month.performClick();
        // Under the month filter, every row's date ends in that same text and fewer than all
        // upcoming rows remain.
        waitFor(() -> only(list, p -> p.date.endsWith(first)) && rows(list).size() < upcoming);
        month.performClick();
        waitFor(() -> rows(list).size() == 30);
        // day2Button keeps only weekend events until it is clicked again.
        click(activity, R.id.day2Button);
        waitFor(() -> only(list, p -> p.isWeekend));
        click(activity, R.id.day2Button);
        waitFor(() -> rows(list).size() == 30);
        shadowOf(activity).clickMenuItem(R.id.filter);

        shadowOf(activity).clickMenuItem(R.id.search);
        SearchView search = activity.findViewById(R.id.searchBar);
        // A lower-case query still finds the title, so search ignores case.
        search.setQuery("hamlet", true);
        waitFor(() -> only(list, p -> p.title.equals("Hamlet")));
        search.setQuery("no such play", true);
        // A search with no results shows the empty view with a clean-filters button, but not try
        // again.
        waitFor(() -> shown(activity.findViewById(R.id.emptyView)));
        assertTrue(shown(activity.findViewById(R.id.cleanFiltersButton)));
        assertFalse(shown(activity.findViewById(R.id.tryAgainButton)));
        click(activity, R.id.cleanFiltersButton);
        waitFor(() -> rows(list).size() == 30);
        // Clearing filters also empties the search box.
        assertEquals("", search.getQuery().toString());

        PosterDto row = rows(list).get(0);
        // ListView position 1 is taken here as the first poster row, the one saved above.
        shadowOf(list).performItemClick(1);
        // Links are compared without their query, which loadedUrl has already checked.
        assertEquals(row.infoLink, loadedUrl(activity, profile).replaceFirst("\\?.*", ""));
        activity.onBackPressed();
        ListView back = activity.findViewById(R.id.listView);
        // getView binds the row afresh, so its main button can be pressed without scrolling; it
        // opens the buy link.
        back.getAdapter().getView(1, null, back).findViewById(R.id.mainButton).performClick();
        assertEquals(row.buyLink, loadedUrl(activity, profile).replaceFirst("\\?.*", ""));
    }

    @Test
    public void offlineStartShowsTryAgain() {
        signIn();
        // The current network is kept so it can be restored once the offline start has been seen.
        ConnectivityManager connectivity = (ConnectivityManager) MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppCompatActivity activity = launch();
        assertTrue(shown(activity.findViewById(R.id.tryAgainButton)));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, try again loads the first page and the empty view goes away.
        click(activity, R.id.tryAgainButton);
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 30);
        assertFalse(shown(activity.findViewById(R.id.emptyView)));
    }

    private static List<PosterDto> rows(ListView list) {
        List<PosterDto> rows = new ArrayList<>();
        // Starts after the header views, so index 0 is the first poster.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add((PosterDto) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static boolean only(ListView list, Predicate<PosterDto> filter) {
        List<PosterDto> rows = rows(list);
        // allMatch is true on an empty list, so an empty list counts as not yet filtered.
        return !rows.isEmpty() && rows.stream().allMatch(filter);
    }

    /** The web screen's last URL, after checking that its token query carries the access token. */
    private static String loadedUrl(AppCompatActivity activity, ProfileDto profile) {
        assertTrue(screen(activity) instanceof InternetLinkFragment);
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        // The JWT follows "?token=", which is 7 characters; its second dot-separated part is the
        // base64url payload, decoded to text that must contain the access token, and the text is
        // the failure message.
        String jwt = url.substring(url.indexOf("?token=") + 7);
        String claims = new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8);
        assertTrue(claims, claims.contains(profile.accessToken));
        return url;
    }

    private static void pullToRefresh(View view) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Down at y 10, moves to 200 and then 600, and release at 600, all at one timestamp: a
        // downward pull of 590 pixels through the middle of the view.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], x, step[1], 0));
        }
        // Robolectric runs the spinner's animation but not the View.onAnimationEnd a drawn frame calls.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The call goes only to children whose simple class name is CircleImageView, the refresh
        // spinner.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getClass().getSimpleName().equals("CircleImageView")) end.invoke(child);
        }
    }
}
