/*
 * Renders each OrderDto as an order_cell row with a title strip, dates, price, ticket count and up
 * to five action buttons. getView inflates a row or reuses a recycled one, caching its views in a
 * ViewHolder stored as the view tag. It then fills the labels, resets the button styles, rebinds
 * the click handlers, colours the row by status, and decides which buttons show. That choice
 * depends on whether OrderModel holds the order locally and on modeType. Button taps go to
 * OrderDelegate.Cell, and every bind asks BaseDelegate.Adapter whether more data should be loaded.
 */
package com.belvarex.franka.Screens.Orders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarex.franka.Models.OrderModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.Protocols.OrderDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.OrderDto;
import com.belvarex.franka.Utils.Utils;

import java.util.Arrays;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list for getCount, getItem and getView; positions run from 0 to size minus one.
     */
    private List<OrderDto> dataRows;
    /**
     * Used only in showButtons, and only for orders already saved locally, to pick between the
     * download button and the delete button.
     */
    private OrderContentFragment.ModeType modeType;
    /**
     * Receives loadNextData on every getView call, with the current list size and the bound
     * position.
     */
    private BaseDelegate.Adapter delegate;
    /**
     * Receives every button action: download, delete, pay, email and calendar.
     */
    private OrderDelegate.Cell delegateCell;

    public OrderAdapter(Context context,
                        List<OrderDto> dataRows,
                        OrderContentFragment.ModeType modeType,
                        BaseDelegate.Adapter delegate,
                        OrderDelegate.Cell delegateCell) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dataRows = dataRows;
        this.modeType = modeType;
        this.delegate = delegate;
        this.delegateCell = delegateCell;
    }

    /**
     * Only swaps the list reference; nothing in this method redraws the list.
     */
    public void setDataRows(List<OrderDto> dataRows) {
        this.dataRows = dataRows;
    }

    public int getCount() {
        return this.dataRows.size();
    }

    public Object getItem(int position) {
        return this.dataRows.get(position);
    }

    /**
     * The row position doubles as the id, so an id refers to a slot in the current list rather
     * than to a particular order.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and
        // each subview is looked up once. Reused rows take their cached holder from the tag
        // instead.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.order_cell, parent, false);
            holder = new ViewHolder();

            holder.titleView = convertView.findViewById(R.id.titleView);
            holder.titleLabel = convertView.findViewById(R.id.titleLabel);
            holder.idLabel = convertView.findViewById(R.id.idLabel);
            holder.dateLabel = convertView.findViewById(R.id.dateLabel);
            holder.timeLabel = convertView.findViewById(R.id.timeLabel);
            holder.sellLabel = convertView.findViewById(R.id.sellLabel);
            holder.dateSellLabel = convertView.findViewById(R.id.dateSellLabel);
            holder.finishLabel = convertView.findViewById(R.id.finishLabel);
            holder.dateFinishLabel = convertView.findViewById(R.id.dateFinishLabel);
            holder.priceLabel = convertView.findViewById(R.id.priceLabel);
            holder.ticketsCountLabel = convertView.findViewById(R.id.ticketsCountLabel);
            holder.downloadImageView = convertView.findViewById(R.id.downloadImageView);
            holder.deleteImageView = convertView.findViewById(R.id.deleteImageView);
            holder.payImageView = convertView.findViewById(R.id.payImageView);
            holder.emailImageView = convertView.findViewById(R.id.emailImageView);
            holder.calendarImageView = convertView.findViewById(R.id.calendarImageView);
            holder.downloadView = convertView.findViewById(R.id.downloadView);
            holder.deleteView = convertView.findViewById(R.id.deleteView);
            holder.payView = convertView.findViewById(R.id.payView);
            holder.emailView = convertView.findViewById(R.id.emailView);
            holder.calendarView = convertView.findViewById(R.id.calendarView);
            holder.ticketsImageView = convertView.findViewById(R.id.ticketsImageView);

            // Both lists keep the order download, delete, pay, email, calendar, and initStyle
            // loops over them to reset every button at once.
            holder.buttonViews = Arrays.asList(
                    holder.downloadView,
                    holder.deleteView,
                    holder.payView,
                    holder.emailView,
                    holder.calendarView);

            holder.buttonImageViews = Arrays.asList(
                    holder.downloadImageView,
                    holder.deleteImageView,
                    holder.payImageView,
                    holder.emailImageView,
                    holder.calendarImageView);

            // Storing the holder on the view lets the else branch below reach the cached subviews
            // without calling findViewById again.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderDto order = this.dataRows.get(position);

        // The font size is read from SettingsModel on every bind, so a changed setting reaches
        // each row the next time it is shown.
        this.initFontStyle(holder);    // настройка стиля шрифтов всех элементов

        // This runs before the saved-state lookup and before idLabel is filled, so both see
        // orderId as it stands after the call.
        OrderModel.shared().updateOrderIDIfNeeded(order);    // обновление id заказа при необходимости
        final boolean isSaved = (OrderModel.shared().getOne(order.orderId) != null);

        holder.titleLabel.setText(order.title);
        holder.idLabel.setText(order.orderId.toString());
        holder.dateLabel.setText(order.date);
        holder.timeLabel.setText(order.time);
        holder.dateSellLabel.setText(order.dateSell);
        holder.dateFinishLabel.setText(order.dateFinish);
        // The price is shown as the raw price value, a space and the currency string resource, for
        // example "350 " followed by that string.
        holder.priceLabel.setText(order.price + " " + MyApplication.context.getResources().getString(R.string.valuta));
        // ticketCount is passed straight to setText as the label text.
        holder.ticketsCountLabel.setText(order.ticketCount);

        // Resets every button to its neutral look before the per-order styling below. A recycled
        // row still carries the previous order's colours, icons and visibility, so this reset has
        // to come first.
        this.initStyle(holder);     // общие стили
        // The listeners are replaced on each bind so that they capture this row's order and holder
        // rather than those of the row's previous occupant.
        this.initTouch(holder, order);    // обработчики нажатий

        // Only these five status strings set a colour. Any other value leaves titleView with
        // whatever background it already had.
        switch (order.status) {
            case "invite":      // приглашение
                holder.titleView.setBackgroundResource(R.color.legenda_invite);
                break;
            case "reserved":    // забронировано
                holder.titleView.setBackgroundResource(R.color.legenda_reserved);
                break;
            case "few":         // забронировано мало мест
                holder.titleView.setBackgroundResource(R.color.legenda_few);
                break;
            case "sold":        // оплачено
                holder.titleView.setBackgroundResource(R.color.legenda_sold);
                break;
            case "deleted":     // анулировано
                holder.titleView.setBackgroundResource(R.color.legenda_deleted);
                break;
        }

        // The date turns brown for weekend orders and dark grey otherwise. Both branches set a
        // colour so that a reused row does not keep the previous row's colour.
        if (order.isWeekend) {
            holder.dateLabel.setTextColor(MyApplication.context.getResources().getColor(R.color.brown));
        } else {
            holder.dateLabel.setTextColor(MyApplication.context.getResources().getColor(R.color.greyMegaDark));
        }

        // A future order gets the highlighted download background with a white icon; a past order
        // gets the normal background with a dark icon.
        if (order.isFuture) {
            holder.downloadView.setBackgroundResource(R.drawable.order_btn_download);
            holder.downloadImageView.setColorFilter(MyApplication.context.getResources().getColor(R.color.white));
        } else {
            holder.downloadView.setBackgroundResource(R.drawable.order_btn_normal);
            holder.downloadImageView.setColorFilter(MyApplication.context.getResources().getColor(R.color.mainDark));
        }

        // Runs last, because setDownloadImageView inside it sets the download icon and repeats the
        // isFuture styling on top of the steps above.
        this.showButtons(holder, order, isSaved); // управление видимостью кнопок

        // запуск загрузки следующих данных
        this.delegate.loadNextData(this.dataRows.size(), position);

        return convertView;
    }

    // region === Style ===
    private void initStyle(ViewHolder holder) {

        // Every button gets the normal background and a mainDark icon tint first. The delete
        // button is then overridden with its own background and a white tint.
        for (View view : holder.buttonViews) {
            view.setBackgroundResource(R.drawable.order_btn_normal);
        }
        for (ImageView view : holder.buttonImageViews) {
            view.setColorFilter(MyApplication.context.getResources().getColor(R.color.mainDark));
        }
        holder.deleteView.setBackgroundResource(R.drawable.order_btn_delete);
        holder.deleteImageView.setColorFilter(MyApplication.context.getResources().getColor(R.color.white));

        holder.ticketsImageView.setColorFilter(MyApplication.context.getResources().getColor(R.color.black));
    }

    private void initFontStyle(ViewHolder holder) {

        // The labels are sized relative to a base value. For a base of 16, title, id, price and
        // ticket count get 16, date, sell and finish get 14, and time and both secondary dates get
        // 13.
        float value = SettingsModel.shared().getFontSize();

        Utils.shared().initFont(holder.titleLabel, value);
        Utils.shared().initFont(holder.idLabel, value);
        Utils.shared().initFont(holder.dateLabel, value - 2);
        Utils.shared().initFont(holder.timeLabel, value - 3);
        Utils.shared().initFont(holder.sellLabel, value - 2);
        Utils.shared().initFont(holder.dateSellLabel, value - 3);
        Utils.shared().initFont(holder.finishLabel, value - 2);
        Utils.shared().initFont(holder.dateFinishLabel, value - 3);
        Utils.shared().initFont(holder.priceLabel, value);
        Utils.shared().initFont(holder.ticketsCountLabel, value);
    }

    private void showButtons(ViewHolder holder, OrderDto order, boolean isSaved) {

        // An empty payLink hides the pay button. The click handler itself never reads the link; it
        // passes the whole order to payOrder.
        if (order.payLink.isEmpty()) {
            holder.payView.setVisibility(View.GONE);
        } else {
            holder.payView.setVisibility(View.VISIBLE);
        }

        // The email button follows the actionEmail flag directly, unlike pay and calendar, which
        // follow whether their links are empty.
        if (order.actionEmail) {
            holder.emailView.setVisibility(View.VISIBLE);
        } else {
            holder.emailView.setVisibility(View.GONE);
        }

        // An empty calendarLink hides the calendar button.
        if (order.calendarLink.isEmpty()) {
            holder.calendarView.setVisibility(View.GONE);
        } else {
            holder.calendarView.setVisibility(View.VISIBLE);
        }

        if (isSaved) {      // в планшете имеется локально

            // (modeType == ModeType.online) - страница активных заказов
            // (modeType == ModeType.stored) - страница планшета

            switch (this.modeType) {
                // On the online list, a saved order keeps the download button visible but shows
                // the done icon, and delete stays hidden.
                case online:

                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.deleteView.setVisibility(View.GONE);

                    this.setDownloadImageView(holder, R.drawable.done, order);

                    break;
                // On the stored list, a saved order hides download and shows delete. This path
                // never calls setDownloadImageView, so the download icon keeps whatever image it
                // had before.
                case stored:

                    holder.downloadView.setVisibility(View.GONE);
                    holder.deleteView.setVisibility(View.VISIBLE);
                    break;
            }

        } else {    // в планшете не имеется локально

            // For an order that is not saved locally, actionDownload alone decides whether
            // download shows; delete is always hidden, and the icon is the download arrow.
            if (order.actionDownload) {
                holder.downloadView.setVisibility(View.VISIBLE);
            } else {
                holder.downloadView.setVisibility(View.GONE);
            }

            holder.deleteView.setVisibility(View.GONE);

            this.setDownloadImageView(holder, R.drawable.download, order);
        }
    }
    // endregion

    // region === Action ===
    private void setDownloadImageView(ViewHolder holder, int resId, final OrderDto order) {
        // Sets the icon and then styles the download button by isFuture. This is why it also
        // serves as the repaint that runs after a download finishes.
        holder.downloadImageView.setImageResource(resId);

        if (order.isFuture) {
            holder.downloadView.setBackgroundResource(R.drawable.order_btn_download);
            holder.downloadImageView.setColorFilter(MyApplication.context.getResources().getColor(R.color.white));
        } else {
            holder.downloadView.setBackgroundResource(R.drawable.order_btn_normal);
            holder.downloadImageView.setColorFilter(MyApplication.context.getResources().getColor(R.color.mainDark));
        }
    }

    /**
     * Each handler forwards to a private method. The download and delete handlers also pass the
     * holder so that a completion callback can update this row.
     */
    private void initTouch(final ViewHolder holder, final OrderDto order) {

        holder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAdapter.this.downloadTouch(holder, order);
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAdapter.this.deleteTouch(holder, order);
            }
        });

        holder.payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAdapter.this.payTouch(order);
            }
        });

        holder.emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAdapter.this.emailTouch(order);
            }
        });

        holder.calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderAdapter.this.calendarTouch(order);
            }
        });
    }

    /**
     * The saved state is checked again at tap time, because it can change after the row was bound.
     */
    private void downloadTouch(final ViewHolder holder, final OrderDto order) {

        if (OrderModel.shared().getOne(order.orderId) != null) {    // заказ уже сохранён локально

            // Repaints the button with the done icon before the notice appears, so the row matches
            // the saved state even if it was drawn as not saved.
            this.setDownloadImageView(holder, R.drawable.done, order);   // чтоб закрасить

            // The dialog has only an OK button and can be cancelled. Both its button and its
            // cancel listener do nothing, so closing it has no further effect.
            new AlertDialog.Builder(MyApplication.context)
                    .setTitle(R.string.information)
                    .setMessage(R.string.was_downloaded)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // close dialog
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // "do nothing" dialog
                        }
                    })
                    .show();

            return;
        }

        // The done icon is applied only when the delegate calls completion. It goes to the holder
        // captured at tap time, which is the row that was tapped.
        this.delegateCell.downloadOrder(order, new BaseDelegate.Completion() {
            @Override
            public void completion() {
                OrderAdapter.this.setDownloadImageView(holder, R.drawable.done, order);
            }
        });
    }

    private void deleteTouch(final ViewHolder holder, final OrderDto order) {
        // The completion is empty, so nothing in this adapter changes after a delete; any list
        // refresh has to come from the delegate.
        this.delegateCell.deleteOrder(order, new BaseDelegate.Completion() {
            @Override
            public void completion() {
            }
        });
    }

    /**
     * The pay, email and calendar taps pass the order to the delegate and change nothing in the
     * row.
     */
    private void payTouch(OrderDto order) {
        this.delegateCell.payOrder(order);
    }

    private void emailTouch(OrderDto order) {
        this.delegateCell.emailOrder(order);
    }

    private void calendarTouch(OrderDto order) {
        this.delegateCell.calendarOrder(order);
    }
    // endregion

    private static class ViewHolder {
        /**
         * Holds the subviews found once per inflated row, so that rebinding a recycled row does no
         * view lookups.
         */
        public LinearLayout titleView;

        public TextView titleLabel;
        public TextView idLabel;
        public TextView dateLabel;
        public TextView timeLabel;
        public TextView sellLabel;
        public TextView dateSellLabel;
        public TextView finishLabel;
        public TextView dateFinishLabel;
        public TextView priceLabel;
        public TextView ticketsCountLabel;

        private ImageView downloadImageView;
        private ImageView deleteImageView;
        private ImageView payImageView;
        private ImageView emailImageView;
        private ImageView calendarImageView;

        private LinearLayout downloadView;
        private LinearLayout deleteView;
        private LinearLayout payView;
        private LinearLayout emailView;
        private LinearLayout calendarView;

        private ImageView ticketsImageView;

        /**
         * Used only by initStyle. Each list holds the five action buttons in the same order as the
         * other list.
         */
        private List<LinearLayout> buttonViews;
        private List<ImageView> buttonImageViews;
    }
}
