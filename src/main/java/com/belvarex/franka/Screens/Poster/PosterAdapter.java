/*
 * Adapter for the poster list, built on SpectacleAdapter. It labels each row's main button as a
 * ticket purchase, passes next-page requests to the adapter delegate and sends a touched row's buy
 * link and title to the cell delegate.
 */
package com.belvarex.franka.Screens.Poster;

import android.content.Context;

import com.belvarex.franka.Adapters.SpectacleAdapter;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.Protocols.PosterDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.PosterDto;

import java.util.List;

public class PosterAdapter extends SpectacleAdapter {

  // PROTOCOLS & DELEGATES

  private BaseDelegate.Adapter delegate;
  private PosterDelegate.Cell delegateCell;


  // CONSTRUCTOR

  public PosterAdapter(Context context, List<PosterDto> data, BaseDelegate.Adapter delegate, PosterDelegate.Cell delegateCell) {
    // setValues gives the base adapter its context and rows.
    setValues(context, data);
    this.delegate = delegate;
    this.delegateCell = delegateCell;

  }


  // OVERRIDE ====================================================================================

  @Override
  public void initLocalized(ViewHolder holder) {
    super.initLocalized(holder);

    holder.mainButton.setText(R.string.buy_ticket);
  }

  @Override
  public void loadNextData(Integer dataRowsCount, Integer rowIndex) {
    // The adapter does no paging itself; the delegate decides what to load.
    delegate.loadNextData(dataRowsCount, rowIndex);
  }

  @Override
  public void mainButtonTouch(PosterDto data) {
    // Only the link and title are passed on, not the whole row.
    delegateCell.goToBuy(data.buyLink, data.title);
  }
}
