/*
 * Shared instance that forwards order reads, saves and removals to an OrderDB. Its one rule of its
 * own is that expired orders are removed only when the user's automatic-deletion setting is on,
 * with an activity indicator shown around the removal.
 */
package com.belvarex.franka.Models;

import com.belvarex.franka.Managers.ActivityIndicatorManager;
import com.belvarex.franka.Realm.OrderDB;
import com.belvarex.franka.ServerAPI.Dto.OrderDto;
import com.belvarex.franka.ServerAPI.Dto.TicketDto;

import io.realm.RealmResults;

import java.util.List;

public class OrderModel {
    // Singleton
    private static OrderModel instance = null;
    public static OrderModel shared() {
        if (instance == null) {
            instance = new OrderModel();
        }
        return instance;
    }

    public OrderDB orderDB = new OrderDB();

    private OrderModel() {

    }

    public OrderDB getOne(Integer orderId){
        return orderDB.getOne(orderId);
    }

    /**
     * The archived flag selects which stored orders are returned, as a Realm query result.
     */
    public RealmResults<OrderDB> getAll(boolean isArchived){
        return orderDB.getAll(isArchived);
    }

    /**
     * Stores the order together with its tickets in one call to OrderDB.
     */
    public void save(OrderDto order, List<TicketDto> tickets) {
        orderDB.save(order, tickets);
    }

    public void updateOrderIDIfNeeded(OrderDto order) {
        orderDB.updateOrderIDIfNeeded(order);
    }

    public void remove(Integer orderId){
        orderDB.remove(orderId);
    }

    public void removeExpired(){
        // Auto delete orders
        boolean autoDeleteOrderEnabled = SettingsModel.shared().getAutoDeleteOrderEnabled(null);
        // Nothing happens when the setting is off. Otherwise show and hide bracket the synchronous
        // removeExpired call.
        if(autoDeleteOrderEnabled) {
            ActivityIndicatorManager activityIndicatorManager = new ActivityIndicatorManager(null);
            activityIndicatorManager.show();
            orderDB.removeExpired();
            activityIndicatorManager.hide();
        }
    }
}
