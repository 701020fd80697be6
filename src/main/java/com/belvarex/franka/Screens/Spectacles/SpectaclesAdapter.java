/*
 * Lists posters with a main button labelled with the choose string. Tapping that button hands the
 * poster's id and title to the SpectaclesDelegate.Cell given at construction.
 */
package com.belvarex.franka.Screens.Spectacles;

import android.content.Context;

import com.belvarex.franka.Adapters.SpectacleAdapter;
import com.belvarex.franka.Protocols.SpectaclesDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.PosterDto;

import java.util.List;

public class SpectaclesAdapter extends SpectacleAdapter {

    private SpectaclesDelegate.Cell delegateCell;

    public SpectaclesAdapter(Context context, List<PosterDto> dataRows, SpectaclesDelegate.Cell delegateCell) {
        setValues(context, dataRows);
        this.delegateCell = delegateCell;
    }

    @Override
    public void initLocalized(ViewHolder holder) {
        // The base version runs first, so the button text set here replaces whatever the base set.
        super.initLocalized(holder);
        holder.mainButton.setText(R.string.choose);
    }

    @Override
    public void mainButtonTouch(PosterDto data) {
        delegateCell.choose(data.id, data.title);
    }
}
