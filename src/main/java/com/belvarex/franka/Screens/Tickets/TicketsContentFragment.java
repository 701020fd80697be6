/*
 * Shows one ticket: title, date, time, seat, either price or gift label, and a barcode image. The
 * ticket arrives either as a TicketDto in the arguments or as a stored ticket ID that onCreate
 * looks up through TicketModel. isStored records which source applies, and fillData reads the same
 * seven values from that source. Build instances with newInstance, because onCreate expects the
 * arguments bundle it sets.
 */
package com.belvarex.franka.Screens.Tickets;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.Models.TicketModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.Realm.TicketDB;
import com.belvarex.franka.ServerAPI.Dto.TicketDto;
import com.belvarex.franka.Utils.Utils;

public class TicketsContentFragment extends BaseFragment {

    private TextView titleLabel;
    private TextView dateLabel;
    private TextView timeLabel;
    private TextView placeLabel;
    private TextView priceLabel;
    private TextView giftLabel;
    private ImageView barcodeImageView;

    private Integer ticketID;
    private TicketDto ticketOnline;
    private TicketDB ticketStored;
    private boolean isStored = false;

    public TicketsContentFragment() {
        setRetainInstance(true);
    }

    /**
     * Pass a ticketID for a stored ticket, or null with an online ticket; when ticketID is
     * non-null the online ticket is ignored.
     */
    public static TicketsContentFragment newInstance(TicketDto ticketOnline, Integer ticketID) {
        TicketsContentFragment fragment = new TicketsContentFragment();
        Bundle args = new Bundle();
        args.putSerializable("ticketOnline", ticketOnline);
        args.putSerializable("ticketID", ticketID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.forDetectAppTerminated == null) {
            goTo(MyApplication.Screen.authorization);
            return;
        }

        Bundle bundle = getArguments();
        ticketOnline = (TicketDto) bundle.getSerializable("ticketOnline");
        ticketID = (Integer) bundle.getSerializable("ticketID");
        // The stored ticket is read once here and kept in ticketStored, and the analytics event
        // records which source was used.
        if (ticketID != null) {
            FirebaseModel.shared().sendAnalytics(MyApplication.context, "tickets_from_stored", null);
            isStored = true;
            ticketStored = TicketModel.shared().getOne(ticketID);
        } else {
            FirebaseModel.shared().sendAnalytics(MyApplication.context, "tickets_from_online", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_tickets_content, viewGroup, false);
        initViews(view);
        initFontStyle();
        // When onCreate sent the user to log in, no ticket was read and there is nothing to fill.
        if (isStored || ticketOnline != null) {
            fillData();
        }
        return view;
    }

    private void initViews(View view) {
        titleLabel = view.findViewById(R.id.titleLabel);
        dateLabel = view.findViewById(R.id.dateLabel);
        timeLabel = view.findViewById(R.id.timeLabel);
        placeLabel = view.findViewById(R.id.placeLabel);
        priceLabel = view.findViewById(R.id.priceLabel);
        giftLabel = view.findViewById(R.id.giftLabel);
        barcodeImageView = view.findViewById(R.id.barcodeImageView);
    }

    private void initFontStyle() {
        float fontSize = SettingsModel.shared().getFontSize();

        // The title is 5 larger than the other labels, all based on the user's font size setting;
        // a setting of 14 gives the title 19.
        Utils.shared().initFont(titleLabel, fontSize + 5);
        Utils.shared().initFont(dateLabel, fontSize);
        Utils.shared().initFont(timeLabel, fontSize);
        Utils.shared().initFont(placeLabel, fontSize);
        Utils.shared().initFont(priceLabel, fontSize);
        Utils.shared().initFont(giftLabel, fontSize);
    }

    private void fillData() {
        String title;
        String date;
        String time;
        String place;
        String price;
        String status;
        String barcode;

        if (isStored) {
            title = ticketStored.order.title;
            date = ticketStored.order.date;
            time = ticketStored.order.time;
            // Place, row and seat are joined with localized labels: place "Hall", row 3 and seat 7
            // give "Hall, <row>: 3, <seat>: 7", with the row and seat words taken from resources.
            place = ticketStored.place + ", "  + getResources().getString(R.string.row) + ": " + ticketStored.row + ", " + getResources().getString(R.string.seat) + ": " + ticketStored.seat;
            // The price is followed by a space and the localized currency string.
            price = ticketStored.price + " " + getResources().getString(R.string.valuta);
            status = ticketStored.order.status;
            barcode = ticketStored.barcode;
        } else {
            title = ticketOnline.title;
            date = ticketOnline.date;
            time = ticketOnline.time;
            place = ticketOnline.place + ", "  + getResources().getString(R.string.row) + ": " + ticketOnline.row + ", " + getResources().getString(R.string.seat) + ": " + ticketOnline.seat;
            price = ticketOnline.price + " " + getResources().getString(R.string.valuta);
            status = ticketOnline.status;
            barcode = ticketOnline.barcode;
        }

        titleLabel.setText(title);
        dateLabel.setText(date);
        timeLabel.setText(time);
        placeLabel.setText(place);
        priceLabel.setText(price);
        giftLabel.setText(getResources().getString(R.string.gift).toUpperCase());
        // An empty barcode leaves the image view as laid out. Otherwise Utils prepares the string,
        // it is decoded from Base64 into bytes, and Glide loads those bytes as a bitmap.
        if (!barcode.isEmpty()) {
            Glide.with(MyApplication.context)
                    .asBitmap()
                    .load(Base64.decode(Utils.shared().prepareBase64ForImage(barcode), Base64.DEFAULT))
                    .into(barcodeImageView);
        }

        // Only the exact status "invite" marks a gift, and then the gift label replaces the price;
        // any other status shows the price and hides the gift label.
        if (status.equals("invite")) {
            giftLabel.setVisibility(View.VISIBLE);
            priceLabel.setVisibility(View.GONE);
        } else {
            giftLabel.setVisibility(View.GONE);
            priceLabel.setVisibility(View.VISIBLE);
        }
    }
}
