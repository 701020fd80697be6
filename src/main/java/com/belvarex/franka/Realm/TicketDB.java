/*
 * Persists tickets in Realm and queries them through the shared RealmModel.realm instance. save
 * copies server ticket DTOs into TicketDB objects linked to an OrderDB and writes them in one
 * transaction. getAll and remove select tickets by the linked order's orderID, and getOne selects
 * by ticketID. Writes happen between begin and commit calls because Realm rejects changes outside
 * a write transaction.
 */
package com.belvarex.franka.Realm;

import com.belvarex.franka.ServerAPI.Dto.TicketDto;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class TicketDB extends RealmObject {

    @PrimaryKey
    public Integer ticketID;
    public String price;
    public String place;
    public String row;
    public String seat;
    public String barcode;
    public OrderDB order;

    /**
     * The defaults fill every field except order, which stays null until save sets it.
     */
    public TicketDB() {
        ticketID = 0;
        price = "";
        place = "";
        row = "";
        seat = "";
        barcode = "";
    }

    // one ticket
    public TicketDB getOne(Integer ticketID) {

        // ticketID is the primary key, so at most one row matches; null is returned when none
        // does.
        RealmResults<TicketDB> result = RealmModel.realm
                .where(TicketDB.class)
                .equalTo("ticketID", ticketID)
                .findAll();

        if (result.size() > 0) {
            return result.first();
        } else {
            return null;
        }
    }

    // all tickets of an order by order ID
    public RealmResults<TicketDB> getAll(Integer orderID) {

        // Filters on the linked order's orderID field; an order with no tickets gives an empty
        // result, not null.
        RealmResults<TicketDB> result = RealmModel.realm
                .where(TicketDB.class)
                .equalTo("order.orderID", orderID)
                .findAll();

        return result;
    }

    public void save(OrderDB order, List<TicketDto> tickets) {

        List<TicketDB> ticketsDB = new ArrayList<>();

        for (TicketDto ticketDto : tickets) {

            TicketDB ticketDB = new TicketDB();
            ticketDB.ticketID = ticketDto.ticketId;
            ticketDB.price = ticketDto.price;
            ticketDB.place = ticketDto.place;
            ticketDB.row = ticketDto.row;
            ticketDB.seat = ticketDto.seat;
            ticketDB.barcode = ticketDto.barcode;
            ticketDB.order = order;

            ticketsDB.add(ticketDB);
        }

        // An empty ticket list still opens and commits a transaction, with nothing written.
        RealmModel.realm.beginTransaction();

        // also link the tickets to the order's ticket list
        order.tickets.addAll(ticketsDB);
        // insertOrUpdate replaces any stored ticket with the same ticketID, so saving an order's
        // tickets again overwrites them instead of failing on duplicates.
        RealmModel.realm.insertOrUpdate(ticketsDB);

        RealmModel.realm.commitTransaction();
    }

    public void remove(Integer orderID) {

        // The query is built before the transaction, but deleteAllFromRealm has to run inside it.
        RealmResults<TicketDB> result = getAll(orderID);

        RealmModel.realm.beginTransaction();
        result.deleteAllFromRealm();
        RealmModel.realm.commitTransaction();
    }
}
