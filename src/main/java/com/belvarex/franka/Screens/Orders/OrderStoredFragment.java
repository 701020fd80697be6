/*
 * Lists the orders saved on the device. loadDataStored reads OrderDB records from OrderModel with
 * filterHideDeleted and copies each into an OrderDto, so the shared list code shows them like
 * server rows. prepareStored loads the selected order's saved record without a network call before
 * calling the delegate.
 */
package com.belvarex.franka.Screens.Orders;

import android.view.View;

import com.belvarex.franka.Managers.ActivityIndicatorManager;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.OrderModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.Realm.OrderDB;
import com.belvarex.franka.ServerAPI.Dto.OrderDto;

import io.realm.RealmResults;

import java.util.ArrayList;

public class OrderStoredFragment extends OrderContentFragment {
  public OrderStoredFragment() {
    FirebaseModel.shared().sendAnalytics(MyApplication.context, "orders_show_stored_screen", null);
    modeType = ModeType.stored;
  }

  @Override
  public void loadDataStored() {
    dataRows = new ArrayList<>();
    // The list is emptied and the empty state shown first, so if no result comes back the screen
    // stays empty.
    showEmptyStateIfNeeded();

    RealmResults<OrderDB> result = OrderModel.shared().getAll(filterHideDeleted);
    if (result == null) return;

    ActivityIndicatorManager indicator = new ActivityIndicatorManager(null);
    indicator.show();
    // Only the fields below are copied; others such as isFuture and actionDownload keep their
    // OrderDto defaults.
    for (OrderDB orderDB : result) {
      OrderDto data = new OrderDto();
      data.orderId = orderDB.orderID;
      data.status = orderDB.status;
      data.title = orderDB.title;
      data.date = orderDB.date;
      data.time = orderDB.time;
      data.dateSell = orderDB.dateSell;
      data.dateFinish = orderDB.dateFinish;
      data.price = orderDB.price;
      data.ticketCount = orderDB.ticketCount;
      data.isWeekend = orderDB.isWeekend;
      data.actionEmail = orderDB.actionEmail;
      data.calendarLink = orderDB.calendarLink;
      data.payLink = orderDB.payLink;
      dataRows.add(data);
    }

    listReloadData();
    indicator.hide();
    // The empty state is checked again now that the rows are filled.
    showEmptyStateIfNeeded();
  }

  @Override
  public void prepareStored(BaseDelegate.Completion delegate) {
    // The record comes from local storage, so the delegate runs at once.
    orderStored = OrderModel.shared().getOne(orderSelected.orderId);
    delegate.completion();
  }

  @Override
  public void showEmptyStateIfNeededStored() {
    // No retry button here; the label says nothing has been downloaded.
    tryAgainButton.setVisibility(View.GONE);
    emptyLabel.setText(R.string.no_downloaded);
  }
}
