/*
 * Shows a single notification fetched from the server by the static uuid, choosing an icon and an
 * optional gift button from its type. onCreateView binds the views, sizes the fonts and starts the
 * request. The request runs inside checkToken's completion; on success it stores the result in
 * notification, fills the views and then decides between the content and the empty layout. The
 * try-again button repeats the same request, and the gift button hands the notification's uuid to
 * the spectacles screen through a static field. onResume and onPause show and hide the action
 * bar's up arrow while this screen is visible.
 */
package com.belvarex.franka.Screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.Screens.Spectacles.SpectaclesFragment;
import com.belvarex.franka.ServerAPI.Dto.NotificationDto;
import com.belvarex.franka.ServerAPI.Requesters.NotificationRequester;
import com.belvarex.franka.Utils.Utils;

import retrofit2.Call;

public class NotificationFragment extends BaseFragment {

    private NotificationDto notification;
    /**
     * Read when the request is built in callRequester, so callers set it before this fragment's
     * view is created; being static, it keeps the last value for every later instance.
     */
    public static String uuid = "";
    public static String uuidFromFirebase = ""; // Значение id уведомления из firebase

    public NotificationFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without forDetectAppTerminated the screen redirects to authorization instead of staying
        // here.
        if (MyApplication.forDetectAppTerminated == null) {
            goTo(MyApplication.Screen.authorization);
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setTitle(true, R.string.notifications);
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        initViews(view);
        initFontStyle();
        initTouch();
        callRequester();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    // MARK: - Init

    private ImageView typeImageView;
    private TextView dateLabel;
    private TextView titleLabel;
    private TextView bodyTextView;
    private Button goSpectacleButton;
    private ScrollView contentView;
    private RelativeLayout emptyView;
    private Button tryAgainButton;

    private void initViews(View view) {
        typeImageView = view.findViewById(R.id.typeImageView);
        dateLabel = view.findViewById(R.id.dateLabel);
        titleLabel = view.findViewById(R.id.titleLabel);
        bodyTextView = view.findViewById(R.id.bodyTextView);
        goSpectacleButton = view.findViewById(R.id.goSpectacleButton);
        contentView = view.findViewById(R.id.contentView);
        emptyView = view.findViewById(R.id.emptyView);
        tryAgainButton = view.findViewById(R.id.tryAgainButton);
    }

    private void initFontStyle() {
        // Sizes step down from the user's setting: with 16, the title gets 16, the body and button
        // 14, and the date 12.
        float fontSize = SettingsModel.shared().getFontSize();
        Utils.shared().initFont(titleLabel, fontSize);
        Utils.shared().initFont(bodyTextView, fontSize - 2);
        Utils.shared().initFont(dateLabel, fontSize - 4);
        Utils.shared().initFont(goSpectacleButton, fontSize - 2);
    }

    // MARK: - Requester

    private void callRequester() {
        // Resets to the content layout before each request, so a retry hides the empty view while
        // waiting.
        showDefaultState();

        checkToken(new BaseDelegate.Completion() {
            @Override
            public void completion() {

                // Built only inside the checkToken completion, so nothing is sent until that
                // callback runs; uuid is read at that moment.
                new NotificationRequester(uuid) {
                    @Override
                    public void success(NotificationDto notification) {
                        NotificationFragment.this.notification = notification;
                        fillData();
                        showEmptyStateIfNeeded();
                    }

                    @Override
                    public void failure(String message) {
                        // notification is not cleared here, so after an earlier success a failed
                        // retry keeps showing the old content; only with no earlier result does
                        // the empty view appear.
                        super.failure(message);
                        showEmptyStateIfNeeded();
                    }

                    @Override
                    public void completionTask(Call task) {
                        // Each Call handed back by the requester is added to tasksId.
                        tasksId.add(task);
                    }
                }.doRequest();
            }
        });
    }

    private void fillData() {
        if (notification == null)
            return;

        dateLabel.setText(notification.dateAdd);
        titleLabel.setText(notification.title);
        bodyTextView.setText(notification.body);

        // Falls back to the generic notifications icon for "custom" and any type not listed; both
        // gift types share one icon.
        int res = R.drawable.notifications;
        switch (notification.type) {
            case "event_reminder":
                res = R.drawable.event_reminder;
                break;
            case "gift_ready":
                res = R.drawable.gift_ready;
                break;
            case "event_cancel":
                res = R.drawable.tickets_cancel;
                break;
            case "gift_new":
            case "gift_confirm":
                res = R.drawable.gift;
                break;
            case "event_replace":
                res = R.drawable.tickets_replace;
                break;
            case "custom":
                break;
        }
        typeImageView.setImageResource(res);

        // The button appears only for the two gift types; a gift_confirm button is also disabled
        // and greyed, so the spectacle can no longer be chosen from here.
        if (notification.type.equals("gift_new") || notification.type.equals("gift_confirm")) {
            goSpectacleButton.setVisibility(View.VISIBLE);

            if (notification.type.equals("gift_confirm")) {
                goSpectacleButton.setEnabled(false);
                goSpectacleButton.setTextColor(MyApplication.context.getResources().getColor(R.color.greyDark));
            }
        }

        // Labels the button by gift state: choose for gift_new, already chosen for gift_confirm.
        switch (notification.type) {
            case "gift_new":
                goSpectacleButton.setText(R.string.choose_spectacle);
                break;
            case "gift_confirm":
                goSpectacleButton.setText(R.string.spectacle_was_choose);
                break;
        }
    }

    private void showEmptyStateIfNeeded() {
        // Starts from the default state so that every call decides afresh between the content and
        // the empty view.
        showDefaultState();
        if (notification == null) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    private void showDefaultState() {
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    // MARK: - Touch

    private void initTouch() {
        goSpectacleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSpectacleTouch();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgainTouch();
            }
        });
    }

    private void goSpectacleTouch() {
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "notification_tap_go_spectacles", null);
        // Passes the notification's uuid through a static field, which must be set before goTo
        // opens the spectacles screen.
        SpectaclesFragment.notificationID = notification.uuid;
        goTo(MyApplication.Screen.spectacles);
    }

    private void tryAgainTouch() {
        callRequester();
    }
}
