/*
 * Tests the local store through its models, with no server: profiles are signed in locally, orders
 * are saved from DTOs, and restart reruns the application's onCreate. One test writes an
 * old-schema store file by hand to drive migration. Another checks how orders are filtered,
 * sorted, expired and renumbered.
 */
package com.belvarex.franka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.OrderModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.Models.TicketModel;
import com.belvarex.franka.Realm.OrderDB;
import com.belvarex.franka.ServerAPI.Dto.OrderDto;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.belvarex.franka.ServerAPI.Dto.TicketDto;
import com.belvarex.franka.Utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The local store across starts, its migration to schema 3, and the order rules the orders tab rests on. */
public class StoreTest extends AppTestCase {

    @Test
    public void settingsProfileAndStoredOrdersSurviveARestart() {
        signInLocally("u1");
        SettingsModel.shared().setFontSize(21f);
        SettingsModel.shared().setAutoSaveOrderEnabled(false);
        // Order 7 is saved with two tickets, 71 and 72, each linked back to the order.
        OrderModel.shared().save(order(7, "sold", 0), Arrays.asList(ticket(71), ticket(72)));

        restart();

        assertEquals(21f, SettingsModel.shared().getFontSize(), 0);
        assertFalse(SettingsModel.shared().getAutoSaveOrderEnabled(null));
        assertTrue(CommonModel.shared().getAuthorized());
        assertEquals("u1@example.com", ProfileModel.shared().getUser(null).email);
        assertEquals(2, OrderModel.shared().getOne(7).tickets.size());
        // The ticket reaches its order's status through its order link after the restart.
        assertEquals("sold", TicketModel.shared().getOne(72).order.status);
    }

    @Test
    public void olderStoresAreMigratedToSchema3() throws IOException {
        // A version 1 profile has no firebaseTokenWasSend field, so migration must add it as
        // false.
        writeStore(1, "{\"uuid\":\"u1\",\"email\":\"old@example.com\"}");
        restart();
        assertFalse(ProfileModel.shared().getUser(null).firebaseTokenWasSend);
        assertTrue(SettingsModel.shared().getAutoSaveOrderEnabled(null));
        assertTrue(SettingsModel.shared().getAutoDeleteOrderEnabled(null));
        // Order 9 was written with no dateExpire, and migration gives it 0; its profile string
        // "u1" must now resolve to the profile.
        assertEquals(0, OrderModel.shared().getOne(9).dateExpire.intValue());
        assertEquals("old@example.com", OrderModel.shared().getOne(9).profile.email);
        // After the migration the file is written back with schema version 3.
        assertTrue(read().contains("\"schemaVersion\":3"));

        // A version 2 store already has the token flag: only the version 3 step runs.
        writeStore(2, "{\"uuid\":\"u1\",\"email\":\"old@example.com\",\"firebaseTokenWasSend\":true}");
        restart();
        assertTrue(ProfileModel.shared().getUser(null).firebaseTokenWasSend);
        // The version 3 step still fills order 9's expiry with 0.
        assertEquals(0, OrderModel.shared().getOne(9).dateExpire.intValue());
    }

    @Test
    public void orderRules() {
        signInLocally("u2");
        // Order 8 belongs to u2 and must not appear once u1 is signed in.
        OrderModel.shared().save(order(8, "sold", 0), new ArrayList<>());
        signInLocally("u1");
        OrderModel.shared().save(order(5, "sold", 0), new ArrayList<>());
        OrderModel.shared().save(order(9, "deleted", 0), new ArrayList<>());
        OrderModel.shared().save(order(7, "reserved", 0), new ArrayList<>());

        // Only the signed-in user's orders, newest first, deleted ones hidden on request.
        assertEquals(Arrays.asList(9, 7, 5), ids(OrderModel.shared().getAll(false)));
        // Passing true drops order 9, whose status is deleted.
        assertEquals(Arrays.asList(7, 5), ids(OrderModel.shared().getAll(true)));

        // Expired orders go; no expiry (0) and future ones stay.
        int now = Utils.shared().getCurrentTimeStamp();
        OrderModel.shared().save(order(3, "sold", now - 60), new ArrayList<>());
        OrderModel.shared().save(order(4, "sold", now + 3600), new ArrayList<>());
        OrderModel.shared().orderDB.removeExpired();
        assertNull(OrderModel.shared().getOne(3));
        // Order 4 comes last, after 5, as the lowest id, and order 3 is gone.
        assertEquals(Arrays.asList(9, 7, 5, 4), ids(OrderModel.shared().getAll(false)));

        // A renumbered order moves to its new id with its tickets.
        OrderModel.shared().save(order(11, "sold", 0), Collections.singletonList(ticket(111)));
        OrderDto renumbered = order(12, "sold", 0);
        renumbered.oldOrderId = 11;
        // oldOrderId 11 differs from orderId 12, so order 11 moves to 12 together with ticket 111.
        OrderModel.shared().updateOrderIDIfNeeded(renumbered);
        assertNull(OrderModel.shared().getOne(11));
        assertEquals(111, OrderModel.shared().getOne(12).tickets.get(0).ticketID.intValue());
        // An order whose old ID is its current one stays where it is.
        renumbered.oldOrderId = 12;
        OrderModel.shared().updateOrderIDIfNeeded(renumbered);
        assertEquals(111, OrderModel.shared().getOne(12).tickets.get(0).ticketID.intValue());
    }

    /**
     * Calls onCreate again on the same application and files dir, imitating a new start.
     */
    private void restart() {
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Stores a signed-in profile as the login screens do. */
    private void signInLocally(String uuid) {
        ProfileDto profile = new ProfileDto();
        profile.uuid = uuid;
        profile.email = uuid + "@example.com";
        CommonModel.shared().setAuthorized(true);
        CommonModel.shared().setAuthorizedUserID(uuid);
        ProfileModel.shared().save(profile);
    }

    private void writeStore(int version, String profile) throws IOException {
        // The file holds a schemaVersion and, for each class, its objects: u1 signed in, one
        // profile, settings with push on and font 17, and order 9 linked to "u1" with no tickets
        // and no dateExpire.
        Files.write(store().toPath(), ("{\"schemaVersion\":" + version + ",\"objects\":{"
                + "\"CommonDB\":[{\"authorized\":true,\"authorizedUserID\":\"u1\",\"deviceUuid\":\"d1\"}],"
                + "\"ProfileDB\":[" + profile + "],"
                + "\"SettingsDB\":[{\"pushNotificationEnabled\":true,\"fontSize\":17.0}],"
                + "\"OrderDB\":[{\"orderID\":9,\"status\":\"sold\",\"profile\":\"u1\",\"tickets\":[]}]}}").getBytes());
    }

    private String read() throws IOException {
        return new String(Files.readAllBytes(store().toPath()));
    }

    private File store() {
        // The store file the tests write and read sits in the app's files dir.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "theaterfranka.realm");
    }

    private static OrderDto order(int id, String status, int dateExpire) {
        OrderDto order = new OrderDto();
        order.orderId = id;
        order.status = status;
        order.dateExpire = dateExpire;
        return order;
    }

    private static TicketDto ticket(int id) {
        TicketDto ticket = new TicketDto();
        ticket.ticketId = id;
        return ticket;
    }

    /**
     * The list's order is kept, so the id lists are compared for order as well as content.
     */
    private static List<Integer> ids(List<OrderDB> orders) {
        List<Integer> ids = new ArrayList<>();
        for (OrderDB order : orders) {
            ids.add(order.orderID);
        }
        return ids;
    }
}
