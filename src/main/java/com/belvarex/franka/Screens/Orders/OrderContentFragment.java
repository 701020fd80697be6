/*
 * Shows one order list and routes what happens in it. The rows live in dataRows, which the adapter
 * shares. The mode hooks, empty here, are where a subclass fills the rows, and requestSuccess or
 * listReloadData redraws them. A tap stores orderSelected and waits for the mode's prepare hook
 * before the tickets screen replaces the main content. Cell buttons come back through the
 * OrderDelegate.Cell methods, which download, mail, open or delete an order and then make the
 * parent OrderFragment refresh its lists. The isComeBack flag decides whether a new view reloads
 * page 1.
 */
package com.belvarex.franka.Screens.Orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.OrderModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Models.TicketModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.Protocols.OrderDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.Realm.OrderDB;
import com.belvarex.franka.Screens.InternetLinkFragment;
import com.belvarex.franka.Screens.Tickets.TicketsFragment;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Dto.OrderDto;
import com.belvarex.franka.ServerAPI.Dto.TicketDto;
import com.belvarex.franka.ServerAPI.Dto.TicketsDto;
import com.belvarex.franka.ServerAPI.Requesters.SendOrderRequester;
import com.belvarex.franka.ServerAPI.Requesters.TicketsRequster;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * One list of orders inside OrderFragment: the server's orders (online) or the ones kept on the
 * phone (stored). The subclass of each mode loads the rows and prepares a tapped order's tickets;
 * this class holds the list, paging, empty state and the cell actions. The parent OrderFragment is
 * told when the stored orders change.
 */
public class OrderContentFragment extends BaseFragment implements BaseDelegate.Adapter, OrderDelegate.Cell {
  public enum ModeType {
    online,
    stored
  }

  /**
   * Picks which hook each dispatch calls. It must be set before onCreateView, which hands it to
   * the adapter and loads the first page.
   */
  public ModeType modeType;
  /**
   * Not read in this class; OrderFragment sets it on both lists before reloading them.
   */
  public boolean filterHideDeleted = false;
  /**
   * The same list object is given to the adapter, and listReloadData hands it over again before
   * notifying, so rows changed in place show on the next redraw.
   */
  public List<OrderDto> dataRows = new ArrayList<>();
  /**
   * Set on each row tap before the prepare hook runs.
   */
  public OrderDto orderSelected;
  /**
   * Read inside openTickets' stored completion, so prepareStored must set it before completing.
   */
  public OrderDB orderStored;
  /**
   * Read inside openTickets' online completion, so prepareOnline must set it before completing.
   */
  public List<TicketDto> ticketsOnline;
  /**
   * When true, requestSuccess jumps back to the first row; OrderFragment sets it when the deleted
   * filter changes.
   */
  public boolean tableViewScrollTop = false;
  public Button tryAgainButton;
  public TextView emptyLabel;

  private RelativeLayout emptyView;
  private SwipeRefreshLayout swipeRefresh;
  private ListView listView;
  private OrderAdapter listViewAdapter;
  /**
   * Last page loaded (counted from 1) and the page count, both set by requestSuccess and compared
   * in loadNextData; page has package access.
   */
  Integer page = 1;
  private Integer totalPages = 1;
  /**
   * True from onPause until the next onResume, so a view rebuilt after returning from the tickets
   * screen sees it as true.
   */
  private boolean isComeBack = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_order_content, container, false);
    emptyView = view.findViewById(R.id.emptyView);
    emptyLabel = view.findViewById(R.id.emptyLabel);
    tryAgainButton = view.findViewById(R.id.tryAgainButton);
    swipeRefresh = view.findViewById(R.id.swipeRefresh);
    listView = view.findViewById(R.id.listView);

    // This fragment is passed twice: once as the paging delegate and once as the cell delegate.
    listViewAdapter = new OrderAdapter(getContext(), dataRows, modeType, this, this);
    listView.setAdapter(listViewAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item id, cast to int, is used as the index into dataRows.
        orderSelected = dataRows.get((int) id);
        openTickets();
      }
    });
    tryAgainButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Try again restarts from page 1.
        loadData(1);
      }
    });
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadData(1);
        // The pull spinner is cleared at once, not when the load ends.
        swipeRefresh.setRefreshing(false);
      }
    });

    // Coming back from the tickets keeps the rows already shown.
    if (isComeBack) {
      // Only the empty view is re-evaluated; no load hook runs.
      showEmptyStateIfNeeded();
    } else {
      loadData(1);
    }
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    isComeBack = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Set on pause, so if the view is destroyed while the tickets screen covers this list,
    // onCreateView skips the reload; onResume clears it, so a view made without a pause loads
    // again.
    isComeBack = true;
  }

  // HOOKS, overridden by the fragment of each mode

  public void loadDataOnline(Integer page) {
  }

  /**
   * All hooks are empty here: in a plain instance nothing loads, and openTickets never reaches its
   * completion.
   */
  public void loadDataStored() {
  }

  public void prepareOnline(BaseDelegate.Completion delegate) {
  }

  public void prepareStored(BaseDelegate.Completion delegate) {
  }

  public void showEmptyStateIfNeededOnline() {
  }

  public void showEmptyStateIfNeededStored() {
  }

  // LIST

  public void loadData(Integer page) {
    // The stored list has no pages, so the page argument is dropped in stored mode.
    if (modeType == ModeType.online) {
      loadDataOnline(page);
    } else {
      loadDataStored();
    }
  }

  public void showDefaultState() {
    emptyView.setVisibility(View.GONE);
    swipeRefresh.setVisibility(View.VISIBLE);
  }

  public void showEmptyStateIfNeeded() {
    // Resets to the list first, so a list that gained rows hides the empty view again. With zero
    // rows the empty view replaces the list and the mode hook runs.
    showDefaultState();
    if (dataRows.size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      swipeRefresh.setVisibility(View.GONE);
      if (modeType == ModeType.online) {
        showEmptyStateIfNeededOnline();
      } else {
        showEmptyStateIfNeededStored();
      }
    }
  }

  /**
   * Records paging and redraws; call it once dataRows holds the new rows.
   */
  public void requestSuccess(Integer page, Integer totalPages) {
    this.page = page;
    this.totalPages = totalPages;
    listReloadData();
    if (tableViewScrollTop) listView.setSelection(0);
  }

  public void listReloadData() {
    listViewAdapter.setDataRows(dataRows);
    listViewAdapter.notifyDataSetChanged();
  }

  /**
   * The adapter calls this with the row count and the row being drawn. For example, with 20 rows,
   * row 19 and page 1 of 3, 20 equals 19+1 and 1 < 3, so page 2 loads. The Integer pair is
   * compared with equals, not ==.
   */
  @Override
  public void loadNextData(Integer dataRowsCount, Integer rowIndex) {
    // Only the last row asks for the next page, and only the server's list has pages.
    if (modeType == ModeType.online && dataRowsCount.equals(rowIndex + 1) && page < totalPages) {
      loadData(page + 1);
    }
  }

  /**
   * Both paths wait for the mode's prepare hook. Only in its completion is the tickets screen
   * built: from ticketsOnline for the server list, or from the stored order's id.
   */
  private void openTickets() {
    if (modeType == ModeType.online) {
      prepareOnline(new BaseDelegate.Completion() {
        @Override
        public void completion() {
          goToTickets(TicketsFragment.newInstance(ticketsOnline, null));
        }
      });
    } else {
      prepareStored(new BaseDelegate.Completion() {
        @Override
        public void completion() {
          goToTickets(TicketsFragment.newInstance(null, orderStored.orderID));
        }
      });
    }
  }

  private void goToTickets(Fragment fragment) {
    // Replaces the activity's main content, not this list's container, and adds it to the back
    // stack, so Back returns to the orders tab.
    getActivity().getSupportFragmentManager().beginTransaction()
        .replace(R.id.content, fragment)
        .addToBackStack("tickets")
        .commit();
  }

  // CELL ACTIONS

  /**
   * Fetches the order's tickets and keeps the order with them on the phone; the completion may be
   * null, as for the automatic saving of new orders.
   */
  public void startDownloadOrder(final OrderDto order, final BaseDelegate.Completion completion) {
    // The request is made only inside checkToken's completion.
    checkToken(new BaseDelegate.Completion() {
      @Override
      public void completion() {
        new TicketsRequster(order.orderId) {
          @Override
          public void success(TicketsDto dto) {
            // The order is saved with its tickets before the caller's completion runs. The parent
            // cast below assumes this fragment sits inside an OrderDelegate such as OrderFragment.
            OrderModel.shared().save(order, dto.data);
            if (completion != null) completion.completion();
            listReloadData();
            ((OrderDelegate) getParentFragment()).updateStoredData();
          }

          @Override
          public void completionTask(Call task) {
            // Each running call is added to tasksId, which BaseFragment holds.
            tasksId.add(task);
          }
        }.doRequest();
      }
    });
  }

  @Override
  public void downloadOrder(OrderDto order, BaseDelegate.Completion completion) {
    startDownloadOrder(order, completion);
  }

  @Override
  public void emailOrder(final OrderDto order) {
    checkToken(new BaseDelegate.Completion() {
      @Override
      public void completion() {
        // The mail goes to the stored profile's address; the toast shows whatever message the
        // server returns.
        new SendOrderRequester(order.orderId, ProfileModel.shared().getUser(null).email) {
          @Override
          public void success(MessageDto dto) {
            Toast.makeText(MyApplication.context, dto.message, Toast.LENGTH_LONG).show();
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
  public void calendarOrder(OrderDto order) {
    // Opened without the user's token.
    openLink(order.calendarLink, order.title, false);
  }

  @Override
  public void payOrder(OrderDto order) {
    // Paying is buying, so the site gets the user's token as it does for a poster's buy link.
    openLink(order.payLink, order.title, true);
  }

  @Override
  public void deleteOrder(final OrderDto order, final BaseDelegate.Completion completion) {
    new AlertDialog.Builder(getContext())
        .setTitle(R.string.warning)
        .setMessage(R.string.delete_order)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Runs only after Confirm; Cancel closes the dialog and changes nothing. Tickets are
            // removed before the order, both by orderId. Unlike startDownloadOrder, completion
            // must not be null here.
            TicketModel.shared().remove(order.orderId);
            OrderModel.shared().remove(order.orderId);
            completion.completion();
            OrderDelegate delegate = (OrderDelegate) getParentFragment();
            // The stored list reloads from the phone, while the online list only redraws the rows
            // it already has.
            delegate.updateStoredData();
            delegate.updateOnlineData();
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .show();
  }

  private void openLink(String url, String title, boolean isToken) {
    // The link screen's url, title and token flag are static fields, set here just before goTo
    // opens it, so a later openLink overwrites them.
    InternetLinkFragment.url = url;
    InternetLinkFragment.title = title;
    InternetLinkFragment.isToken = isToken;
    goTo(MyApplication.Screen.internetLink);
  }
}
