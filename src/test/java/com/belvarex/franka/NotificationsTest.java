/*
 * Signs in, then drives MainActivity against the server's first account: the tab badge, the paged
 * notification list, and the detail screen reached either by a row click or by the launch intent's
 * uuid extra. Each test that opens a notification first checks through note that it is unread. It
 * then sets statusNew back to true in finally, because the server's notifications outlive a single
 * test and note would fail on a read one.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Screens.NotificationFragment;
import com.belvarex.franka.ServerAPI.Dto.NotificationDto;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiServer;

/**
 * The badge, the paged notifications list and a notification opened from it, which the server
 * then counts as read. MainActivity started with a pushed notification's uuid opens it, or
 * shows the server's error and try again when there is no such notification.
 */
public class NotificationsTest extends AppTestCase {

    @Test
    public void badgeListPagingAndReadNotification() {
        signIn();
        ApiServer.Notification note = note("n14");
        try {
            AppCompatActivity activity = launch();
            ViewGroup tab = activity.findViewById(R.id.notifications);
            // The badge is the last child of the notifications tab view; it must be visible before
            // the tab is opened and hidden after.
            View badge = tab.getChildAt(tab.getChildCount() - 1);
            waitFor(() -> shown(badge));
            click(activity, R.id.notifications);
            assertFalse(shown(badge));

            ListView list = activity.findViewById(R.id.listView);
            waitFor(() -> list.getAdapter().getCount() == 30);
            // The last row is drawn twice before the next page arrives: that page is added once.
            list.getAdapter().getView(29, null, list);
            list.getAdapter().getView(29, null, list);
            // The expected total is read from the server's first account rather than fixed, so
            // adding notifications there does not break the test.
            int all = server.accounts.get(0).notifications.size();
            waitFor(() -> list.getAdapter().getCount() == all);
            // Keeps running the UI looper for a full second, so a duplicate page request, if one
            // was made, has time to land before the count is checked again.
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; idle()) Thread.yield();
            assertEquals(all, list.getAdapter().getCount());
            // Finds the chosen notification's row by uuid; it can be on either page, which is why
            // both pages were loaded first.
            int row = 0;
            while (!((NotificationDto) list.getAdapter().getItem(row)).uuid.equals(note.uuid)) row++;
            shadowOf(list).performItemClick(row);
            waitFor(() -> opened(activity, note));
            // Opening the notification is what makes the server mark it read.
            assertFalse(note.statusNew);
        } finally {
            note.statusNew = true;
        }
    }

    @Test
    public void pushedNotificationOpensFromExtra() {
        signIn();
        ApiServer.Notification note = note("n22");
        try {
            AppCompatActivity activity = pushed(note.uuid);
            waitFor(() -> opened(activity, note));
            // The bottom navigation must also switch to the notifications tab, not only show the
            // screen.
            assertEquals(R.id.notifications, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
            assertFalse(note.statusNew);
        } finally {
            note.statusNew = true;
        }
    }

    @Test
    public void pushedUnknownNotificationShowsErrorAndTryAgain() {
        signIn();
        AppCompatActivity activity = pushed("gone");
        // The unknown uuid still lands on the notification screen, with its try-again button as
        // the way forward.
        waitFor(() -> screen(activity) instanceof NotificationFragment && shown(activity.findViewById(R.id.tryAgainButton)));
        assertEquals("Notification not found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts MainActivity the way a notification tap would, with the uuid under the
     * notification_uuid extra, and setup runs it through create, start and resume.
     */
    private static AppCompatActivity pushed(String uuid) {
        Intent intent = new Intent(MyApplication.context, MainActivity.class).putExtra("notification_uuid", uuid);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ApiServer.Notification note(String uuid) {
        // get() throws if the uuid is not in the first account, so a renamed notification fails
        // here rather than later.
        ApiServer.Notification note = server.accounts.get(0).notifications.stream().filter(n -> n.uuid.equals(uuid)).findFirst().get();
        assertTrue(note.statusNew);
        return note;
    }

    private static boolean opened(AppCompatActivity activity, ApiServer.Notification note) {
        // A notification counts as opened only when the notification screen is current and its
        // body view shows exactly this notification's body, so a screen still loading or showing
        // another one does not pass.
        return screen(activity) instanceof NotificationFragment
                && ((TextView) screen(activity).getView().findViewById(R.id.bodyTextView)).getText().toString().equals(note.body);
    }
}
