/*
 * Callbacks for an order screen: Cell methods act on a single order, with download and delete
 * reporting back through a Completion, while the outer methods refresh or filter the list.
 */
package com.belvarex.franka.Protocols;

import com.belvarex.franka.ServerAPI.Dto.OrderDto;

public interface OrderDelegate {

    interface Cell {

        void downloadOrder(OrderDto order, BaseDelegate.Completion completion);

        void emailOrder(OrderDto order);

        void calendarOrder(OrderDto order);

        void payOrder(OrderDto order);

        void deleteOrder(OrderDto order, BaseDelegate.Completion completion);

    }

    void updateStoredData();

    void updateOnlineData();

    void hideDeletedOrders(boolean hide);

}
