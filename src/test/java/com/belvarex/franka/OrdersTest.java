/*
 * Signs in as the server's first account and works the orders tab: the online list with its
 * paging, colours and deleted filter, downloads kept on the phone through OrderModel and
 * TicketModel, the ticket pager, and the email, pay and calendar buttons. The helpers read the tab
 * through the views a user sees. list picks whichever of the two lists is visible, and row scrolls
 * to a position so the adapter binds it, which is also how a test triggers the next page. position
 * maps an order id to its row. store writes an order straight into the phone's storage so a test
 * can set up stored state before launch. The test that adds to the server's mail log removes its
 * entries in finally.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.belvarex.franka.Models.OrderModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.Models.TicketModel;
import com.belvarex.franka.Realm.OrderDB;
import com.belvarex.franka.Screens.InternetLinkFragment;
import com.belvarex.franka.Screens.Orders.OrderFragment;
import com.belvarex.franka.Screens.Tickets.TicketsFragment;
import com.belvarex.franka.ServerAPI.Dto.OrderDto;
import com.belvarex.franka.ServerAPI.Dto.TicketDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Orders online, orders on the phone, tickets and order actions: the orders tab of the known
 * account (33 orders, 30 a page) against the API stand-in.
 */
public class OrdersTest extends AppTestCase {

    @Test
    public void onlineListPagesColoursHidesDeletedAndSavesFutureOrders() {
        signIn();
        AppCompatActivity activity = openOrders();
        ListView list = list(activity);
        waitFor(() -> list.getCount() == 30);

        // The newest order, 5033, comes first; each legenda colour is then checked on an order
        // whose row should carry it.
        assertEquals("5033", label(row(list, 0), R.id.idLabel));
        assertEquals(activity.getColor(R.color.legenda_few), colour(row(list, 0)));
        assertEquals(activity.getColor(R.color.legenda_reserved), colour(row(list, 1)));
        assertEquals(activity.getColor(R.color.legenda_sold), colour(row(list, position(list, 5026))));
        assertEquals(activity.getColor(R.color.legenda_deleted), colour(row(list, position(list, 5023))));
        // Collects the ids the app should save by itself: future orders the server allows to
        // download, from the first page. The wait then checks that storage holds exactly that
        // many, and the loop that each stored id is one of them.
        List<Integer> downloadable = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            OrderDto order = (OrderDto) list.getItemAtPosition(i);
            if (order.isFuture && order.actionDownload) downloadable.add(order.orderId);
        }
        waitFor(() -> OrderModel.shared().getAll(false).size() == downloadable.size());
        for (OrderDB stored : OrderModel.shared().getAll(false)) assertTrue(downloadable.contains(stored.orderID));

        // Binding row 29, the last of the first page, makes the list fetch the remaining 3 orders,
        // 33 in all.
        row(list, 29);
        waitFor(() -> list.getCount() == 33);
        assertEquals(activity.getColor(R.color.legenda_invite), colour(row(list, 32)));

        // With deleted orders hidden, 27 of 33 remain, so 6 of the account's orders are deleted;
        // the loop confirms that none of those left has that status.
        click(activity, R.id.hideDeletedSwitch);
        waitFor(() -> list.getCount() == 27);
        for (int i = 0; i < 27; i++) assertFalse(((OrderDto) list.getItemAtPosition(i)).status.equals("deleted"));
    }

    @Test
    public void downloadedOrderShowsOfflineInStoredListUntilDeleted() {
        signIn();
        // Auto-save is off, so storage starts empty and the only stored order is the one
        // downloaded by hand.
        SettingsModel.shared().setAutoSaveOrderEnabled(false);
        AppCompatActivity activity = openOrders();
        ListView online = list(activity);
        waitFor(() -> online.getCount() == 30);
        assertTrue(OrderModel.shared().getAll(false).isEmpty());

        // The row's download button saves order 5009 with its 3 tickets.
        row(online, position(online, 5009)).findViewById(R.id.downloadView).performClick();
        waitFor(() -> OrderModel.shared().getOne(5009) != null);
        assertEquals(1, OrderModel.shared().getAll(false).size());
        assertEquals(3, OrderModel.shared().getOne(5009).tickets.size());

        // Dropping the active network makes the device offline, so the stored list and the ticket
        // screen below must work from local data alone.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(activity, R.id.storedButton);
        ListView stored = list(activity);
        assertEquals(1, stored.getCount());
        View row = row(stored, 0);
        assertEquals("5009", label(row, R.id.idLabel));
        // Tapping a stored order opens its tickets, with one dot in the radio group for each
        // ticket.
        stored.performItemClick(row, 0, 0);
        assertTrue(screen(activity) instanceof TicketsFragment);
        assertEquals(3, ((RadioGroup) activity.findViewById(R.id.radioGroup)).getChildCount());
        View page = ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0);
        assertEquals("Natalka Poltavka", label(page, R.id.titleLabel));
        assertEquals("Amphitheatre, Row: 2, Seat: 9", label(page, R.id.placeLabel));
        assertEquals("400 UAH", label(page, R.id.priceLabel));
        // This ticket is not a gift, so the gift label stays hidden while the price is shown.
        assertFalse(shown(page.findViewById(R.id.giftLabel)));
        // The barcode is drawn asynchronously, hence the wait for its drawable.
        waitFor(() -> ((ImageView) page.findViewById(R.id.barcodeImageView)).getDrawable() != null);

        activity.onBackPressed();
        ListView back = list(activity);
        row(back, 0).findViewById(R.id.deleteView).performClick();
        // Deleting asks first: until the positive button is pressed, the order must still be
        // stored.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(OrderModel.shared().getOne(5009));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the deletion and list refresh queued by the button.
        idle();
        assertNull(OrderModel.shared().getOne(5009));
        // The order's tickets are removed with it.
        assertNull(TicketModel.shared().getOne(50091));
        assertEquals(0, back.getCount());
        // The empty label is looked up from the list's grandparent view, not from the list itself.
        assertTrue(shown(((View) back.getParent().getParent()).findViewById(R.id.emptyLabel)));
    }

    @Test
    public void firstOpenRemovesExpiredStoredOrders() {
        signIn();
        // dateExpire is in seconds since the epoch: 9001 expired an hour ago, 9002 expires in an
        // hour, and 9003 has 0, which the app keeps.
        long now = System.currentTimeMillis() / 1000;
        store(9001, (int) now - 3600);
        store(9002, (int) now + 3600);
        store(9003, 0);

        // Launching alone is enough: the expired order is gone before any tab is opened.
        launch();

        assertNull(OrderModel.shared().getOne(9001));
        assertNotNull(OrderModel.shared().getOne(9002));
        assertNotNull(OrderModel.shared().getOne(9003));
    }

    @Test
    public void storedOrderTakesItsNewIdFromTheOnlineList() {
        signIn();
        // Stored order 4901 gets ticket 49011 (4901 × 10 + 1, see store).
        store(4901, 0);
        ListView list = list(openOrders());
        waitFor(() -> list.getCount() == 30);

        // Binding the row of online order 5031 is enough to move the stored order: afterwards 4901
        // is gone, 5031 holds the single ticket, and ticket 49011 points at order 5031.
        row(list, position(list, 5031));

        assertNull(OrderModel.shared().getOne(4901));
        assertEquals(1, OrderModel.shared().getOne(5031).tickets.size());
        assertEquals(5031, (int) TicketModel.shared().getOne(49011).order.orderID);
    }

    @Test
    public void orderTicketsInPagerWithDotsAndBarcode() {
        signIn();
        AppCompatActivity activity = openOrders();
        ListView list = list(activity);
        waitFor(() -> list.getCount() == 30);

        int position = position(list, 5025);
        // performItemClick takes the row view, its position and an id; the position is passed as
        // the id too.
        list.performItemClick(row(list, position), position, position);
        waitFor(() -> screen(activity) instanceof TicketsFragment);
        RadioGroup dots = activity.findViewById(R.id.radioGroup);
        assertEquals(3, dots.getChildCount());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View page = pager.getChildAt(0);
        assertEquals("The Cherry Orchard", label(page, R.id.titleLabel));
        assertEquals("Box 2, Row: 14, Seat: 19", label(page, R.id.placeLabel));
        // Order 5025's first ticket is a gift, so the gift label is shown in place of the price.
        assertTrue(shown(page.findViewById(R.id.giftLabel)));
        assertEquals("GIFT", label(page, R.id.giftLabel));
        assertFalse(shown(page.findViewById(R.id.priceLabel)));
        waitFor(() -> ((ImageView) page.findViewById(R.id.barcodeImageView)).getDrawable() != null);

        // Moving the pager to page 2 must check the third dot.
        pager.setCurrentItem(2);
        idle();
        assertTrue(((RadioButton) dots.getChildAt(2)).isChecked());
    }

    @Test
    public void orderButtonsEmailPayAndCalendar() {
        signIn();
        AppCompatActivity activity = openOrders();
        ListView list = list(activity);
        waitFor(() -> list.getCount() == 30);
        // The mail log is shared server state: its size now marks where this test's entries begin,
        // and finally removes everything past that point.
        int mails = server.mails.size();
        try {
            row(list, position(list, 5026)).findViewById(R.id.emailView).performClick();
            waitFor(() -> server.mails.size() > mails);
            assertEquals(5026, server.mails.get(mails).orderId);
            assertEquals("anna@example.com", server.mails.get(mails).email);
            // The toast confirming the send appears only after the server answers, so the test
            // waits for it.
            waitFor(() -> "Order 5026 was sent to anna@example.com".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            while (server.mails.size() > mails) server.mails.remove(mails);
        }

        row(list, position(list, 5027)).findViewById(R.id.payView).performClick();
        assertTrue(screen(activity) instanceof InternetLinkFragment);
        // Only the prefix is checked, so anything after the order id in the pay URL is allowed.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(server.url() + "web/pay/5027"));

        // Back returns from the web screen to the orders tab, where the same order's calendar
        // button opens its .ics file.
        activity.onBackPressed();
        ListView back = list(activity);
        row(back, position(back, 5027)).findViewById(R.id.calendarView).performClick();
        assertTrue(screen(activity) instanceof InternetLinkFragment);
        // The calendar link must match exactly, with nothing after it.
        assertEquals(server.url() + "web/calendar/5027.ics", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private AppCompatActivity openOrders() {
        AppCompatActivity activity = launch();
        click(activity, R.id.orders);
        assertTrue(screen(activity) instanceof OrderFragment);
        return activity;
    }

    /** The list of the orders tab that is shown: online or stored. */
    private static ListView list(AppCompatActivity activity) {
        // Idles first, so any pending screen switch is laid out before the visible list is picked.
        idle();
        ViewGroup lists = activity.findViewById(R.id.orderContentView);
        // Only the visible child of orderContentView holds the current list; if none is visible,
        // the test fails.
        for (int i = 0; i < lists.getChildCount(); i++) {
            if (lists.getChildAt(i).getVisibility() == View.VISIBLE) return lists.getChildAt(i).findViewById(R.id.listView);
        }
        throw new AssertionError("no list shown");
    }

    /** Scrolls the list to a row and returns its view, bound as the user sees it. */
    private static View row(ListView list, int position) {
        // setSelection scrolls the row into view, and idling 50 ms of UI time lets the list lay it
        // out and bind it.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Child indices count from the first visible row: position 29 with first visible 25 is
        // child 4.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Searches only the rows loaded so far, so an order on an unloaded page fails with
     * AssertionError.
     */
    private static int position(ListView list, int orderId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((OrderDto) list.getItemAtPosition(i)).orderId == orderId) return i;
        }
        throw new AssertionError("no order " + orderId);
    }

    private static String label(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int colour(View row) {
        // The status colour is the ColorDrawable background of the row's title view.
        return ((ColorDrawable) row.findViewById(R.id.titleView).getBackground()).getColor();
    }

    /** Keeps an order with one ticket on the phone, as a download does. */
    private static void store(int orderId, int dateExpire) {
        // Only the id and expiry are set; all other fields keep OrderDto's defaults.
        OrderDto order = new OrderDto();
        order.orderId = orderId;
        order.dateExpire = dateExpire;
        TicketDto ticket = new TicketDto();
        // Ticket ids follow orderId × 10 + 1, e.g. 9001 gives 90011, so a test can find the ticket
        // from its order.
        ticket.ticketId = orderId * 10 + 1;
        List<TicketDto> tickets = new ArrayList<>();
        tickets.add(ticket);
        OrderModel.shared().save(order, tickets);
    }
}
