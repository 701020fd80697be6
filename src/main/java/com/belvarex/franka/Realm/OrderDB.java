/*
 * Stores orders in Realm, keyed by orderID, each linked to its owning ProfileDB and carrying its
 * tickets. save turns a server OrderDto into a row, writing or replacing it, and then hands the
 * tickets to TicketModel. getAll and removeExpired see only orders whose profile.uuid matches the
 * user CommonModel reports as authorised. Every write goes through the shared RealmModel.realm in
 * its own transaction.
 */
package com.belvarex.franka.Realm;

import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Models.TicketModel;
import com.belvarex.franka.ServerAPI.Dto.OrderDto;
import com.belvarex.franka.ServerAPI.Dto.TicketDto;
import com.belvarex.franka.Utils.Utils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class OrderDB extends RealmObject {

    @PrimaryKey
    public Integer orderID;

    public String status;
    public String title;
    public String date;
    public String time;
    public String dateSell;
    public String dateFinish;
    public String price;
    public String ticketCount;
    public boolean isWeekend;
    public boolean actionEmail;
    public String calendarLink;
    public String payLink;
    /**
     * Compared with Utils' current timestamp by removeExpired; 0 means the order never expires.
     */
    public Integer dateExpire;
    public ProfileDB profile;

    public RealmList<TicketDB> tickets;

    public OrderDB() {
        orderID = 0;
        status = "";
        title = "";
        date = "";
        time = "";
        dateSell = "";
        dateFinish = "";
        price = "";
        ticketCount = "";
        isWeekend = false;
        actionEmail = false;
        calendarLink = "";
        payLink = "";
        dateExpire = 0;
        tickets = new RealmList<>();
    }

    /**
     * Returns null when no order has this ID.
     */
    public OrderDB getOne(Integer orderID) {
        RealmResults<OrderDB> realmResults = RealmModel.realm.where(OrderDB.class).equalTo("orderID", orderID).findAll();
        return (realmResults.size() > 0) ? realmResults.first() : null;
    }

    /**
     * With hideDeleted, orders whose status is "deleted" are dropped; results come newest ID
     * first, so IDs 5, 12 and 9 return as 12, 9, 5.
     */
    public RealmResults<OrderDB> getAll(boolean hideDeleted) {
        RealmQuery<OrderDB> query = RealmModel.realm.where(OrderDB.class)
                .equalTo("profile.uuid", CommonModel.shared().getAuthorizedUserID(null));
        if (hideDeleted) {
            query = query.and().notEqualTo("status", "deleted");
        }
        return query.findAll().sort("orderID", Sort.DESCENDING);
    }

    /**
     * copyToRealmOrUpdate replaces any stored order with the same orderID, so saving the same
     * order twice leaves one row holding the latest data.
     */
    public void save(OrderDto orderDto, List<TicketDto> ticketsDto) {
        OrderDB orderDB = new OrderDB();

        orderDB.orderID = orderDto.orderId;
        orderDB.status = orderDto.status;
        orderDB.title = orderDto.title;
        orderDB.date = orderDto.date;
        orderDB.time = orderDto.time;
        orderDB.dateSell = orderDto.dateSell;
        orderDB.dateFinish = orderDto.dateFinish;
        orderDB.price = orderDto.price;
        orderDB.ticketCount = orderDto.ticketCount;
        orderDB.isWeekend = orderDto.isWeekend;
        orderDB.actionEmail = orderDto.actionEmail;
        orderDB.calendarLink = orderDto.calendarLink;
        orderDB.payLink = orderDto.payLink;
        orderDB.dateExpire = orderDto.dateExpire;
        // Linking the current user's profile is what lets getAll and removeExpired find this order
        // later.
        orderDB.profile = ProfileModel.shared().getUser(null);

        RealmModel.realm.beginTransaction();
        RealmModel.realm.copyToRealmOrUpdate(orderDB);
        RealmModel.realm.commitTransaction();

        // Tickets are saved only after the order's own transaction has committed.
        TicketModel.shared().save(orderDB, ticketsDto);
    }

    /**
     * Does nothing when no order is stored under the old ID, or when the ID did not change.
     */
    public void updateOrderIDIfNeeded(OrderDto order) {
        OrderDB orderDB = getOne(order.oldOrderId);
        // For example, old ID 100 and new ID 205: a copy is stored under 205 and 100 is deleted,
        // and both changes commit together.
        if (orderDB != null && !order.oldOrderId.equals(order.orderId)) {
            RealmModel.realm.beginTransaction();
            // The primary key can't be changed in place, so store a copy under the new ID
            OrderDB copyOrderDB = RealmModel.realm.copyFromRealm(orderDB);
            copyOrderDB.orderID = order.orderId;
            RealmModel.realm.copyToRealmOrUpdate(copyOrderDB);
            // The original is deleted only after its copy is written, so the row's data is never
            // lost.
            orderDB.deleteFromRealm();
            RealmModel.realm.commitTransaction();
        }
    }

    /**
     * Does nothing when no order has this ID.
     */
    public void remove(Integer orderID) {
        OrderDB orderDB = getOne(orderID);
        if (orderDB != null) {
            RealmModel.realm.beginTransaction();
            orderDB.deleteFromRealm();
            RealmModel.realm.commitTransaction();
        }
    }
    /**
     * Deletes the current user's orders whose dateExpire is set and earlier than now; with now at
     * 1000, orders expiring at 0 and at 1500 stay and one at 900 goes. A transaction opens only
     * when something matches.
     */
    public void removeExpired() {
        RealmResults<OrderDB> orderDBs = RealmModel.realm.where(OrderDB.class)
                .equalTo("profile.uuid", CommonModel.shared().getAuthorizedUserID(null))
                .and().notEqualTo("dateExpire", 0)
                .and().lessThan("dateExpire", Utils.shared().getCurrentTimeStamp())
                .findAll();
        if (orderDBs.size() > 0) {
            RealmModel.realm.beginTransaction();
            for (OrderDB orderDB : orderDBs) {
                orderDB.deleteFromRealm();
            }
            RealmModel.realm.commitTransaction();
        }
    }

}
