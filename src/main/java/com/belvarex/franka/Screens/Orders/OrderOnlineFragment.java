/*
 * Shows the server's orders in the shared order list. loadDataOnline fetches one page inside
 * checkToken's completion, merges it into dataRows and passes the paging numbers to
 * requestSuccess. prepareOnline fetches the tickets of orderSelected and only then calls the
 * caller's delegate. Every request's Call is kept in tasksId.
 */
package com.belvarex.franka.Screens.Orders;

import android.view.View;

import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.OrderModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.OrderDto;
import com.belvarex.franka.ServerAPI.Dto.OrdersDto;
import com.belvarex.franka.ServerAPI.Dto.TicketsDto;
import com.belvarex.franka.ServerAPI.Requesters.OrderRequester;
import com.belvarex.franka.ServerAPI.Requesters.TicketsRequster;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class OrderOnlineFragment extends OrderContentFragment {
  public OrderOnlineFragment() {
    FirebaseModel.shared().sendAnalytics(MyApplication.context, "orders_show_online_screen", null);
    modeType = ModeType.online;
  }

  @Override
  public void loadDataOnline(final Integer page) {
    showDefaultState();
    checkToken(new BaseDelegate.Completion() {
      @Override
      public void completion() {

        new OrderRequester(page, filterHideDeleted) {
          @Override
          public void success(OrdersDto dto) {
            // A page that is already in the list (asked for again by the last row) is not
            // appended twice.
            if (!page.equals(1) && page <= OrderOnlineFragment.this.page) return;
            // Auto-save runs on the raw page before the duplicate-free merge below.
            autoSave(dto.data);
            // Page 1 starts a new list so a refresh replaces old rows; later pages append.
            if (page.equals(1)) dataRows = new ArrayList<>();
            dataRows.addAll(dto.data);
            if (dataRows.size() == 0) tableViewScrollTop = false;
            requestSuccess(dto.page, dto.totalPages);
            tableViewScrollTop = false;
            showEmptyStateIfNeeded();
          }

          @Override
          public void failure(String errorText) {
            super.failure(errorText);
            showEmptyStateIfNeeded();
          }

          @Override
          public void completionTask(Call task) {
            // Each Call goes into tasksId, which the base fragment keeps.
            tasksId.add(task);
          }
        }.doRequest();
      }
    });
  }

  @Override
  public void prepareOnline(final BaseDelegate.Completion delegate) {
    checkToken(new BaseDelegate.Completion() {
      @Override
      public void completion() {

        new TicketsRequster(orderSelected.orderId) {
          @Override
          public void success(TicketsDto dto) {
            // Tickets are stored before the delegate runs, so the caller can read ticketsOnline at
            // once.
            ticketsOnline = dto.data;
            delegate.completion();
          }

          @Override
          public void failure(String errorText) {
            // The caller's delegate is not called on failure.
            super.failure(errorText);
          }

          @Override
          public void completionTask(Call task) {
            tasksId.add(task);
          }
        }.doRequest();
      }
    });
  }

  @Override
  public void showEmptyStateIfNeededOnline() {
    // The online empty state offers a retry button, unlike stored mode.
    tryAgainButton.setVisibility(View.VISIBLE);
    emptyLabel.setText(R.string.no_data);
  }

  // PRIVATE

  private void autoSave(List<OrderDto> dataRows) {
    if (SettingsModel.shared().getAutoSaveOrderEnabled(null)) {
      for (OrderDto data : dataRows) {
        // Only future, downloadable orders with no local copy (getOne returns null) start a
        // download, so reloading a page does not start another download for an order already
        // saved.
        if (data.isFuture && data.actionDownload && OrderModel.shared().getOne(data.orderId) == null)
          startDownloadOrder(data, null);
      }
    }
  }
}
