/*
 * Turns a list of NotificationDto rows into ListView cells built from notification_cell. getView
 * reuses cells through a ViewHolder kept in each view's tag, and sets font sizes based on
 * SettingsModel. It fills in the title, body and date, picks an icon from the notification type,
 * and shows the new marker when statusNew is set. Every row it draws also reports its position to
 * the delegate, so the owner can start loading another page when the last row appears. The adapter
 * keeps the caller's list by reference, so after changing that list the owner must call
 * notifyDataSetChanged.
 */
package com.belvarex.franka.Screens.Notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.NotificationDto;
import com.belvarex.franka.Utils.Utils;

import java.util.List;

public class NotificationsAdapter extends BaseAdapter
{
    // Fields
    private LayoutInflater inflater;
    private Context context;
    private List<NotificationDto> dataRows;
    private BaseDelegate.Adapter delegate;

    //Hold a reference to the Views for a data row
    private static class ViewHolder {
        public TextView titleLabel, bodyLabel, dateLabel;
        public ImageView typeImageView;
        public LinearLayout newView;
    }

    // Send data to adapter
    public NotificationsAdapter(Context context, List<NotificationDto> dataRows, BaseDelegate.Adapter delegate){
        this.context = context;
        this.inflater  = LayoutInflater.from(context);
        this.dataRows = dataRows;
        this.delegate = delegate;
    }

    // Set data to adapter
    public void setDataRows(List<NotificationDto> dataRows){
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
        // The id is just the position. NotificationsFragment uses it as an index into its own
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is null when the ListView has no recycled cell to reuse. Otherwise its tag
        // already holds the ViewHolder created in this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_cell, parent, false);
            holder = new ViewHolder();
            holder.typeImageView = convertView.findViewById(R.id.typeImageView);
            holder.titleLabel = convertView.findViewById(R.id.titleLabel);
            holder.bodyLabel = convertView.findViewById(R.id.bodyLabel);
            holder.dateLabel = convertView.findViewById(R.id.dateLabel);
            holder.newView = convertView.findViewById(R.id.newView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NotificationDto notification = dataRows.get(position);

        //init style
        initFontStyle(holder);


        //append data
        holder.titleLabel.setText(notification.title);
        holder.bodyLabel.setText(notification.body);
        holder.dateLabel.setText(notification.dateAdd);

        //icon
        int resID;
        // gift_new and gift_confirm share one icon. custom and any type not listed fall back to
        // the generic notifications icon.
        switch (notification.type){
            case "event_reminder":
                resID = R.drawable.event_reminder;
                break;
            case "gift_new":
                resID = R.drawable.gift;
                break;
            case "gift_confirm":
                resID = R.drawable.gift;
                break;
            case "gift_ready":
                resID = R.drawable.gift_ready;
                break;
            case "event_cancel":
                resID = R.drawable.tickets_cancel;
                break;
            case "event_replace":
                resID = R.drawable.tickets_replace;
                break;
            case "custom":
            default:
                resID = R.drawable.notifications;
                break;
        }
        holder.typeImageView.setImageResource(resID);

        //hide new label if needed
        if(notification.statusNew){
            holder.newView.setVisibility(View.VISIBLE);
        }else{
            holder.newView.setVisibility(View.GONE);
        }

        //load event for paging
        delegate.loadNextData(this.dataRows.size(), position);

        return convertView;
    }

    //init font style
    private void initFontStyle(ViewHolder holder){
        //get font size
        float fontSize = SettingsModel.shared().getFontSize();

        // Sizes are relative to the stored font size. With 14, the title gets 16, the body 12 and
        // the date 10. They are applied on every getView, so a changed setting shows at the next
        // redraw.
        Utils.shared().initFont(holder.titleLabel, fontSize + 2);
        Utils.shared().initFont(holder.bodyLabel, fontSize - 2);
        Utils.shared().initFont(holder.dateLabel, fontSize - 4);
    }
}
