/*
 * Supplies the ticket pager with one TicketsContentFragment per ticket. A non-null orderID
 * switches the adapter to the stored order, fetched once from OrderModel, and each page then gets
 * that ticket's ID; otherwise each page gets the TicketDto at its position. getItem and getCount
 * read the same source, so every position below the count maps to a ticket.
 */
package com.belvarex.franka.Screens.Tickets;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belvarex.franka.Models.OrderModel;
import com.belvarex.franka.Realm.OrderDB;
import com.belvarex.franka.ServerAPI.Dto.TicketDto;

import java.util.List;

public class TicketsPageAdapter extends FragmentPagerAdapter {

    private List<TicketDto> ticketsOnline;

    private Integer orderID;
    private OrderDB orderDB;

    private boolean isStored = false;

    public TicketsPageAdapter(FragmentManager fm, List<TicketDto> ticketsOnline, Integer orderID) {
        super(fm);
        this.ticketsOnline = ticketsOnline;
        this.orderID = orderID;
        if (orderID != null) {
            isStored = true;
            orderDB = OrderModel.shared().getOne(orderID);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (isStored) {
            // Only the ticket ID is passed, and the page looks the ticket up again itself.
            return TicketsContentFragment.newInstance(null, orderDB.tickets.get(position).ticketID);
        }
        return TicketsContentFragment.newInstance(ticketsOnline.get(position), null);
    }

    @Override
    public int getCount() {
        if (isStored) {
            return orderDB.tickets.size();
        }
        return ticketsOnline.size();
    }
}
