/*
 * Shared instance that passes single-ticket lookup, ticket removal and saving a list of tickets
 * under a stored order to a TicketDB.
 */
package com.belvarex.franka.Models;

import com.belvarex.franka.Realm.OrderDB;
import com.belvarex.franka.Realm.TicketDB;
import com.belvarex.franka.ServerAPI.Dto.TicketDto;

import java.util.List;

public class TicketModel {
    // Singleton
    private static TicketModel instance = null;
    public static TicketModel shared() {
        if (instance == null) {
            instance = new TicketModel();
        }
        return instance;
    }

    public TicketDB ticketDB = new TicketDB();

    private TicketModel() {

    }

    public TicketDB getOne(Integer ticketId){
        return ticketDB.getOne(ticketId);
    }

    /**
     * Tickets are saved against an already stored OrderDB, not an OrderDto.
     */
    public void save(OrderDB order, List<TicketDto> tickets) {
        ticketDB.save(order, tickets);
    }

    public void remove(Integer ticketId){
        ticketDB.remove(ticketId);
    }
}
