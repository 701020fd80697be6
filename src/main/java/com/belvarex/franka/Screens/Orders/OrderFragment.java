/*
 * Hosts both order lists as child fragments in one container and keeps one visible by show and
 * hide, so the hidden list keeps its view and rows. The child lists reach back through
 * OrderDelegate. Downloads and deletions call updateStoredData and updateOnlineData, and the
 * switch calls hideDeletedOrders, which sets the filter on both lists and reloads them.
 */
package com.belvarex.franka.Screens.Orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.FragmentManager;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Protocols.OrderDelegate;
import com.belvarex.franka.R;

/**
 * The orders tab: the server's orders and the ones kept on the phone, one shown at a time, and a
 * switch that hides deleted orders in both.
 */
public class OrderFragment extends BaseFragment implements OrderDelegate {
  private OrderOnlineFragment onlineFragment;
  private OrderStoredFragment storedFragment;
  private Button onlineButton;
  private Button storedButton;
  /**
   * Which list is visible; a rebuilt view shows the same one.
   */
  private boolean isOnlineShowed = true;

  public OrderFragment() {
    // Retaining the instance keeps both child fragments and isOnlineShowed when the activity is
    // recreated.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ((MainActivity) getActivity()).setTitle(true, R.string.orders);
    View view = inflater.inflate(R.layout.fragment_order, container, false);
    onlineButton = view.findViewById(R.id.onlineButton);
    storedButton = view.findViewById(R.id.storedButton);
    Switch hideDeletedSwitch = view.findViewById(R.id.hideDeletedSwitch);

    // Both lists are added once; the retained child fragments come back with the view.
    if (onlineFragment == null) {
      // Created and added only the first time. Both go into the same container, and showList then
      // hides one of them.
      onlineFragment = new OrderOnlineFragment();
      storedFragment = new OrderStoredFragment();
      getChildFragmentManager().beginTransaction()
          .add(R.id.orderContentView, onlineFragment)
          .add(R.id.orderContentView, storedFragment)
          .commit();
    }
    // The switch is set from the online list's filter before its listener is attached, so
    // restoring it reloads neither list.
    hideDeletedSwitch.setChecked(onlineFragment.filterHideDeleted);
    showList(isOnlineShowed);

    onlineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showList(true);
      }
    });
    storedButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showList(false);
      }
    });
    hideDeletedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideDeletedOrders(isChecked);
      }
    });
    return view;
  }

  private void showList(boolean online) {
    isOnlineShowed = online;
    FragmentManager fm = getChildFragmentManager();
    if (online) {
      fm.beginTransaction().show(onlineFragment).hide(storedFragment).commit();
    } else {
      fm.beginTransaction().show(storedFragment).hide(onlineFragment).commit();
    }
    // The selected button gets the filled background and white text, the other gets the plain
    // background and black text.
    onlineButton.setBackgroundResource(online ? R.drawable.btn_filter_selected : R.drawable.btn_filter_normal);
    storedButton.setBackgroundResource(online ? R.drawable.btn_filter_normal : R.drawable.btn_filter_selected);
    onlineButton.setTextColor(getResources().getColor(online ? R.color.white : R.color.black));
    storedButton.setTextColor(getResources().getColor(online ? R.color.black : R.color.white));
  }

  // OrderDelegate

  @Override
  public void updateStoredData() {
    // Reloads the stored list from the phone.
    storedFragment.loadDataStored();
  }

  @Override
  public void updateOnlineData() {
    // Only redraws the online list's current rows; no request is sent.
    onlineFragment.listReloadData();
  }

  @Override
  public void hideDeletedOrders(boolean hide) {
    onlineFragment.filterHideDeleted = hide;
    storedFragment.filterHideDeleted = hide;
    // Only the online list is told to scroll to the top, and it restarts from page 1 with the new
    // filter.
    onlineFragment.tableViewScrollTop = true;
    onlineFragment.loadData(1);
    storedFragment.loadDataStored();
  }
}
