/*
 * Pages through the tickets of one order, one TicketsContentFragment per page, with a row of
 * dot-style radio buttons marking the current page. The tickets come either from a stored order
 * found by orderID or from a passed list of TicketDto. onCreate counts them into ticketsCount,
 * initRadioGroup makes that many dots, and TicketsPageAdapter builds the pages from the same
 * source, so the dot and page counts match. A page change listener checks the dot at the new
 * position.
 */
package com.belvarex.franka.Screens.Tickets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.OrderModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.TicketDto;

import java.io.Serializable;
import java.util.List;

public class TicketsFragment extends BaseFragment {

    private RadioGroup radioGroup;
    private ViewPager viewPager;

    private List<TicketDto> ticketsOnline;
    private Integer orderID;
    /**
     * Number of dots. It stays 0 when onCreate redirects to authorization, so no dots are made
     * then.
     */
    private Integer ticketsCount = 0;


    public TicketsFragment() {
        setRetainInstance(true);
    }

    public static TicketsFragment newInstance(List<TicketDto> ticketsOnline, Integer orderID) {
        TicketsFragment fragment = new TicketsFragment();
        Bundle args = new Bundle();
        // The list is stored as Serializable, so the caller's list must be a Serializable
        // implementation or this cast throws ClassCastException.
        args.putSerializable("ticketsOnline", (Serializable) ticketsOnline);
        args.putSerializable("orderID", orderID);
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
        ticketsOnline = (List<TicketDto>) bundle.getSerializable("ticketsOnline");
        orderID = (Integer) bundle.getSerializable("orderID");
        // orderID takes precedence, matching TicketsPageAdapter, which also switches to the stored
        // order whenever orderID is non-null.
        if (orderID != null) {
            ticketsCount = OrderModel.shared().getOne(orderID).tickets.size();
        } else {
            ticketsCount = ticketsOnline.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        ((MainActivity) getActivity()).setTitle(true, R.string.tickets);

        View view = layoutInflater.inflate(R.layout.fragment_tickets, viewGroup, false);

        initViews(view);
        initRadioGroup();
        // When onCreate sent the user to log in, no tickets were read and there are no pages.
        if (orderID != null || ticketsOnline != null) {
            initViewPager(view);
        }

        return view;
    }

    @Override
    public void onResume() {
        // The up arrow shows only while this screen is resumed and is turned off again in onPause.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    private void initViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        radioGroup = view.findViewById(R.id.radioGroup);
    }

    private void initRadioGroup() {
        // One dot per ticket. The dots are not clickable, so they follow the pager and never drive
        // it.
        for (int i = 0; i < ticketsCount; i++ ) {
            RadioButton radioButton = new RadioButton(MyApplication.context);
            radioButton.setWidth(15);
            radioButton.setHeight(15);
            radioButton.setClickable(false);
            radioButton.setBackgroundResource(R.drawable.flipper_page_view);
            radioButton.setButtonDrawable(R.drawable.null_selector);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(radioButton, params); //Add button to RadioGroup

            // After addView the button carries RadioGroup.LayoutParams, a subclass of
            // LinearLayout.LayoutParams, so the cast holds. The margins are in pixels: 4 on each
            // side except 10 on the right.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
            layoutParams.setMargins(4, 4, 10, 4);
            radioButton.setLayoutParams(layoutParams);

        }

        // The first dot starts checked to match page 0, which initViewPager selects.
        if (radioGroup.getChildCount() > 0) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
    }

    private void initViewPager(View view) {
        TicketsPageAdapter adapter = new TicketsPageAdapter(getChildFragmentManager(), ticketsOnline, orderID);
        viewPager.setAdapter(adapter);
        setListenerOnChangeFragment(view);
        viewPager.setCurrentItem(0);
    }

//MARK: ViewPager change fragment
    private void setListenerOnChangeFragment(View view) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            // Checking the dot at the new position makes the RadioGroup uncheck the previous one,
            // since only one of its RadioButton children can be checked. This relies on there
            // being a dot for every page.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
