/*
 * Shows the gift spectacles the user may pick from, loaded from the server into a list under a
 * header row, and lets the user open a spectacle's info page or choose one. Loading always goes
 * through checkToken and then GiftSpectaclesRequester, whose success replaces dataRows and hands
 * the new list to the adapter. Success and failure both end in showEmptyStateIfNeeded, which swaps
 * the list for the empty view with its retry button when there are no rows. Choosing shows a
 * confirmation dialog, then sends GiftSpectacleConfirmRequester with the static notificationID,
 * and returns to the previous screen once the success message is acknowledged.
 */
package com.belvarex.franka.Screens.Spectacles;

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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.Protocols.SpectaclesDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.Screens.InternetLinkFragment;
import com.belvarex.franka.ServerAPI.Dto.GiftSpectaclesDto;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Dto.PosterDto;
import com.belvarex.franka.ServerAPI.Requesters.GiftSpectacleConfirmRequester;
import com.belvarex.franka.ServerAPI.Requesters.GiftSpectaclesRequester;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SpectaclesFragment extends BaseFragment implements SpectaclesDelegate.Cell {

    private RelativeLayout emptyView;
    private Button tryAgainButton;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;

    /**
     * Kept across view rebuilds because the instance is retained. A page 1 load replaces this list
     * object, so the adapter must be handed the new reference each time.
     */
    private List<PosterDto> dataRows = new ArrayList<>();
    private SpectaclesAdapter listViewAdapter;
    /**
     * Static, so every instance shares it; it is sent with the confirm request and has to be set
     * before a spectacle is chosen.
     */
    public static String notificationID;
    /**
     * True between onPause and the next onResume. onCreateView runs before onResume, so a view
     * rebuilt on returning to this screen sees true and keeps the retained rows instead of
     * reloading.
     */
    private boolean isComeBack = false;

    public SpectaclesFragment() {
        // The retained instance keeps dataRows and isComeBack while its view is destroyed and
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the user to the authorization screen when MyApplication.forDetectAppTerminated is
        // null.
        if (MyApplication.forDetectAppTerminated == null) {
            goTo(MyApplication.Screen.authorization);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        ((MainActivity) getActivity()).setTitle(true, R.string.spectacles);
        View view = layoutInflater.inflate(R.layout.fragment_spectacles, viewGroup, false);

        initViews(view);
        initListView();
        initSwipeRefresh();
        initTouch();

        if (!isComeBack) {
            loadData(1);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        isComeBack = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        isComeBack = true;
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.emptyView);
        tryAgainButton = view.findViewById(R.id.tryAgainButton);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        listView = view.findViewById(R.id.listView);
    }

    private void initListView() {
        // The adapter is built over the current dataRows, so rows kept from an earlier view show
        // at once without a reload.
        listViewAdapter = new SpectaclesAdapter(getContext(), dataRows, this);
        listView.addHeaderView(createListHeader());
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // With a header added, ListView wraps the adapter and reports a negative id for
                // the header row, so a header tap stops here. For data rows the id is used
                // directly as the index into dataRows, so the adapter's item id has to equal the
                // row's position in that list.
                int position = (int) id;
                if (position < 0) {
                    return;
                }

                FirebaseModel.shared().sendAnalytics(MyApplication.context, "spectacles_tap_spectacle", null);

                PosterDto poster = dataRows.get(position);
                // The link, title and token flag reach the info screen through static fields of
                // InternetLinkFragment, so they are set before goTo switches screens.
                InternetLinkFragment.url = poster.infoLink;
                InternetLinkFragment.title = poster.title;
                InternetLinkFragment.isToken = true;
                goTo(MyApplication.Screen.internetLink);
            }
        });
    }

    private View createListHeader() {
        View view = getLayoutInflater().inflate(R.layout.poster_list_header, null);
        return view;
    }

    /**
     * Page 1 discards the existing rows and any other page appends to them; every call here passes
     * 1. The default state is shown first, so the list rather than the empty view is visible while
     * the request runs.
     */
    private void loadData(final Integer page) {

        showDefaultState();
        checkToken(new BaseDelegate.Completion() {
            @Override
            public void completion() {
                new GiftSpectaclesRequester(){
                    @Override
                    public void success(GiftSpectaclesDto response) {
                        if (page.equals(1)) {
                            // A new list object rather than clear(): the adapter keeps the old
                            // list until listReloadData passes this one in.
                            dataRows = new ArrayList<>();
                        }

                        dataRows.addAll(response.data);

                        requestSuccess();
                        showEmptyStateIfNeeded();
                    }

                    @Override
                    public void failure(String alert) {
                        // On failure the rows from the last successful load stay, so the empty
                        // view appears only if there were none.
                        super.failure(alert);
                        showEmptyStateIfNeeded();
                    }

                    @Override
                    public void completionTask(Call task) {
                        // Each request call is registered in the tasksId list inherited from
                        // BaseFragment, as with every request on this screen.
                        tasksId.add(task);
                    }
                }.doRequest();
            }
        });
    }

    /**
     * Example: a load that returns zero rows shows the empty view with the retry button and hides
     * the swipe layout; with 3 rows it is the reverse.
     */
    private void showEmptyStateIfNeeded() {
        //Empty view
        emptyView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
        if (dataRows.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        }
    }

    private void showDefaultState() {
        emptyView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    private void tryAgainTouch() {
        loadData(1);
    }

    private void initTouch() {

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryAgainTouch();
            }
        });

    }

    private void initSwipeRefresh () {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(1);
                // The spinner is hidden at once, not when the request finishes; the list is filled
                // or emptied later in the request callbacks.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    //MARK: routine
    private void requestSuccess() {
        listReloadData();
    }

    private void listReloadData() {
        // setDataRows is needed because loadData may have replaced dataRows with a new object, and
        // notifyDataSetChanged alone would redraw the old list.
        listViewAdapter.setDataRows(dataRows);
        listViewAdapter.notifyDataSetChanged();
    }

    //MARK: SpectaclesDelegate.Cell
    @Override
    public void choose(final String spectacleID, final String title) {
        // Nothing is sent until the user confirms; cancelling or dismissing the dialog does
        // nothing.
        new AlertDialog
                .Builder(getContext())
                .setTitle(R.string.warning)
                .setMessage(R.string.you_shure_choose)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        FirebaseModel.shared().sendAnalytics(MyApplication.context, "spectacles_choose_one", null);

                        // The confirm request goes out only after checkToken calls back, as in
                        // loadData, and carries the chosen id together with the static
                        // notificationID.
                        checkToken(new BaseDelegate.Completion() {
                            @Override
                            public void completion() {
                                new GiftSpectacleConfirmRequester(spectacleID, notificationID) {

                                    @Override
                                    public void success(MessageDto body) {

                                        // Shows the server's message. OK returns to the previous
                                        // screen, while dismissing the dialog with back or an
                                        // outside tap leaves the user here.
                                        new AlertDialog
                                                .Builder(getContext())
                                                .setTitle(R.string.success)
                                                .setMessage(body.message)
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        goBack();
                                                    }
                                                })
                                                .setCancelable(true)
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                    }
                                                })
                                                .show();
                                    }

                                    @Override
                                    public void completionTask(Call task) {
                                        tasksId.add(task);
                                    }
                                }.doRequest();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .show();
    }
}
