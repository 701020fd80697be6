/*
 * Binds a list of PosterDto rows to poster_cell rows of a list view, one row per entry. setValues
 * must run before the list asks for rows, because it sets the context and inflater that getView
 * and Glide use. Each bind reuses the cached child views, sizes fonts from the saved font size,
 * colors the date, loads the image, fills the text and sets the button handler. initLocalized,
 * mainButtonTouch and loadNextData are empty hooks here. loadNextData receives the row count and
 * the row being bound on every bind.
 */
package com.belvarex.franka.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.PosterDto;
import com.belvarex.franka.Utils.Utils;

import java.util.List;

public class SpectacleAdapter extends BaseAdapter {

    /**
     * Holds the child views found once per inflated row; it is kept in the row's tag so recycled
     * rows skip findViewById.
     */
    public static class ViewHolder {
        public ImageView posterImageView;
        public TextView titleLabel;
        public TextView dateLabel;
        public TextView timeLabel;
        public TextView infoLabel;
        public Button mainButton;
    }

    private Context context;
    private LayoutInflater inflater;
    private List<PosterDto> dataRows;

    /**
     * Must run before the adapter is attached. getCount, getItem and getView read dataRows, and
     * getView uses inflater and context.
     */
    public void setValues(Context context, List<PosterDto> dataRows){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataRows = dataRows;
    }

    /**
     * Swaps only the list and keeps context and inflater. No notifyDataSetChanged is called here,
     * so the redraw is left to the caller.
     */
    public void setDataRows(List<PosterDto> dataRows){
        this.dataRows = dataRows;
    }

    @Override
    public int getCount() {
        return dataRows.size();
    }

    @Override
    public Object getItem(int position) {
        return dataRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay stable when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Look stuff up
            convertView = inflater.inflate(R.layout.poster_cell, parent, false);
            holder = new ViewHolder();

            holder.posterImageView = convertView.findViewById(R.id.posterImageView);
            holder.titleLabel = convertView.findViewById(R.id.titleLabel);
            holder.dateLabel = convertView.findViewById(R.id.dateLabel);
            holder.timeLabel = convertView.findViewById(R.id.timeLabel);
            holder.infoLabel = convertView.findViewById(R.id.infoLabel);
            holder.mainButton = convertView.findViewById(R.id.mainButton);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(holder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            holder = (ViewHolder) convertView.getTag();
        }

        PosterDto spectacle = dataRows.get(position);

        initFontStyle(holder);
        initStyle(holder, spectacle);
        setImage(holder, spectacle);

        holder.titleLabel.setText(spectacle.title);
        holder.dateLabel.setText(spectacle.date);
        holder.timeLabel.setText(spectacle.time);
        holder.infoLabel.setText(spectacle.info);

        // A listener is set on every bind because a recycled row still holds the listener for the
        // spectacle it showed before.
        initTouch(holder, spectacle);
        initLocalized(holder);

        // Runs on every bind with the total and the index, for example 20 rows and position 19 for
        // the last row. A subclass can compare them to request more rows.
        loadNextData(dataRows.size(), position);

        return convertView;
    }

    private void initTouch(ViewHolder holder, final PosterDto spectacle) {

        holder.mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainButtonTouch(spectacle);
            }
        });
    }

    /**
     * Both branches set a color because a recycled row keeps the date color of its previous
     * spectacle.
     */
    private void initStyle(SpectacleAdapter.ViewHolder holder, PosterDto spectacle) {
        // Weekend color
        if(spectacle.isWeekend){
            holder.dateLabel.setTextColor(MyApplication.context.getResources().getColor(R.color.brown));
        }else {
            holder.dateLabel.setTextColor(MyApplication.context.getResources().getColor(R.color.greyMegaDark));
        }
    }

    /**
     * Each label's size is an offset from the saved base size. With a base of 16 the title gets
     * 18, the date, info and button get 14, and the time gets 13.
     */
    private void initFontStyle(ViewHolder holder){
        float baseSize = SettingsModel.shared().getFontSize();

        // Title
        Utils.shared().initFont(holder.titleLabel, baseSize + 2);

        // Date
        Utils.shared().initFont(holder.dateLabel, baseSize - 2);

        // Time
        Utils.shared().initFont(holder.timeLabel, baseSize - 3);

        // Info
        Utils.shared().initFont(holder.infoLabel, baseSize - 2);

        // Posters Button
        Utils.shared().initFont(holder.mainButton, baseSize - 2);
    }
    
    public void initLocalized(ViewHolder holder){

    }

    private void setImage(ViewHolder holder, PosterDto spectacle) {
        // A null or empty link shows the default poster directly and skips Glide.
        if(spectacle.imageLink == null || spectacle.imageLink.length() < 1){
            holder.posterImageView.setImageResource(R.mipmap.spectacle_def);
            return;
        }

        // The default image is also the placeholder while Glide loads the link into this row's
        // image view.
        Glide.with(context).load(spectacle.imageLink).placeholder(R.mipmap.spectacle_def).into(holder.posterImageView);
    }

    public void mainButtonTouch(PosterDto spectacle){

    }

    public void loadNextData(Integer dataRowsCount, Integer rowIndex){

    }
}
