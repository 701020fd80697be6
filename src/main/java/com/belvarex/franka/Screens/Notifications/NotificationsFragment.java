/*
 * Shows the paged list of notifications inside MainActivity, fetching pages with
 * NotificationsRequester and handing them to NotificationsAdapter. Page 1 is loaded when the view
 * is first created, on pull-to-refresh and from the try-again button. Later pages are requested
 * when the adapter reports that its last row was drawn and page is still below totalPages. Page 1
 * replaces the list while other pages are appended to it. After page 1 arrives, any uuid left in
 * NotificationFragment.uuidFromFirebase opens that notification. Tapping a row puts its uuid in
 * NotificationFragment.uuid and navigates to the notification screen.
 */
package com.belvarex.franka.Screens.Notifications;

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
import com.belvarex.franka.R;
import com.belvarex.franka.Screens.NotificationFragment;
import com.belvarex.franka.ServerAPI.Dto.NotificationDto;
import com.belvarex.franka.ServerAPI.Dto.NotificationsDto;
import com.belvarex.franka.ServerAPI.Requesters.NotificationsRequester;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NotificationsFragment extends BaseFragment implements BaseDelegate.Adapter {
    public NotificationsFragment() {
        // The instance is retained, so dataRows, page and isComeBack keep their values while the
        // view is rebuilt. The isComeBack check relies on this.
        this.setRetainInstance(true);
    }

    //Fields
    private RelativeLayout emptyView;
    private Button tryAgainButton;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private NotificationsAdapter listViewAdapter;
    /**
     * Owned by this fragment. It is replaced with a new list when page 1 arrives, and the adapter
     * is then given the new list through setDataRows.
     */
    private List<NotificationDto> dataRows = new ArrayList<NotificationDto>();
    /**
     * page is the last page the server reported, and totalPages is the count from the same
     * response. Both start at 1, so no further page is requested before the first response
     * arrives.
     */
    public Integer page = 1, totalPages = 1;
    /**
     * Set in onPause and cleared in onResume. When the user returns from another screen,
     * onCreateView runs between the two, so true means the view is being rebuilt and the retained
     * rows are shown without reloading.
     */
    public boolean isComeBack = false;
    private String selectedNotificationID = "";

    //Default
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //detect restart of app
        if(MyApplication.forDetectAppTerminated == null){
            goTo(MyApplication.Screen.authorization);
            return;
        }

        //analytics
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "notifications_open", null);

        //hide notifications badge
        ((MainActivity)getActivity()).hideNotificationsBadge(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //init nav bar
        ((MainActivity)getActivity()).setTitle(true, R.string.notifications);

        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        //init controls
        initViews(view);
        initListView();
        initSwipeRefresh();

        //touch
        initTouch();

        //load first page unless returning to this screen
        if(isComeBack == false){
            loadData(1);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        isComeBack = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        isComeBack = true;
    }

    //Other
    private void initViews(View view){
        emptyView = view.findViewById(R.id.emptyView);
        tryAgainButton = view.findViewById(R.id.tryAgainButton);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        listView = view.findViewById(R.id.listView);
    }

    private void initListView(){
        //create list
        listViewAdapter = new NotificationsAdapter(getContext(), dataRows, this);
        listView.setAdapter(listViewAdapter);

        //listView itemClick
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // id comes from getItemId, which returns the position. A negative id is ignored.
                int index = (int)id;
                if(index < 0){ return; }

                //analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "notifications_tap_one", null);

                //go to Notification screen
                NotificationDto notification = dataRows.get(index);
                selectedNotificationID = notification.uuid;
                goToNotification();
            }
        });
    }

    private void goToNotification(){
        //go to Notification screen
        NotificationFragment.uuid = selectedNotificationID;//save selectedNotificationID to fragment
        goTo(MyApplication.Screen.notification);
    }

    private void goTapedNotification(){
        //check if is push notification
        if(NotificationFragment.uuidFromFirebase.isEmpty() == false){

            //analytics
            FirebaseModel.shared().sendAnalytics(MyApplication.context, "notifications_open_push_notification", null);

            //go to Notification screen
            selectedNotificationID = NotificationFragment.uuidFromFirebase;
            // Cleared before navigating, so a later page-1 load such as a refresh does not open
            // the same notification again.
            NotificationFragment.uuidFromFirebase = "";
            goToNotification();
        }
    }

    /**
     * The page parameter is captured by the requester callbacks, so each response is handled
     * against the page it asked for.
     */
    private void loadData(final Integer page){
        //show
        showDefaultState();

        //check token
        checkToken(new BaseDelegate.Completion() {
            @Override
            public void completion() {
                new NotificationsRequester(page){
                    @Override
                    public void success(NotificationsDto response) {
                        // The last row can ask for the same page again before it arrives; a page
                        // that is already in the list is not appended twice.
                        if (!page.equals(1) && page <= NotificationsFragment.this.page) { return; }
                        // Page 1 starts a fresh list. The adapter keeps pointing at the old one
                        // until requestSuccess passes it the new reference.
                        if(page.equals(1)){
                            dataRows = new ArrayList<NotificationDto>();
                        }
                        dataRows.addAll(response.data);
                        // Stores the page numbers from the response, not the one that was
                        // requested.
                        requestSuccess(response.page, response.totalPages);

                        //show
                        showEmptyStateIfNeeded();

                        //tap notification from firebase
                        if(page.equals(1)){
                            goTapedNotification();
                        }
                    }

                    @Override
                    public void failure(String errorMessage) {
                        // On failure dataRows is left as it was. The empty view appears only if
                        // the list holds no rows.
                        super.failure(errorMessage);

                        //show
                        showEmptyStateIfNeeded();
                    }

                    @Override
                    public void completionTask(Call requestCall) {
                        tasksId.add(requestCall);
                    }
                }.doRequest();
            }
        });
    }

    //Show
    private void showEmptyStateIfNeeded(){
        emptyView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);

        // When the list has no rows, the empty view takes the place of the list.
        if(dataRows.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
        }
    }
    private void showDefaultState(){
        emptyView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    //Touch
    private void tryAgainTouch(){
        loadData(1);
    }

    private void initTouch(){
        //tryAgainButton
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgainTouch();
            }
        });
    }

    //SwipeRefresh
    private void initSwipeRefresh(){
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //reload data
                loadData(1);

                //Stop animation load
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    //Adapter
    private void requestSuccess(Integer page, Integer totalPages){
        this.page = page;
        this.totalPages = totalPages;

        //List
        listReloadData();
    }

    //List
    private void listReloadData(){
        listViewAdapter.setDataRows(dataRows);
        listViewAdapter.notifyDataSetChanged();
    }

    //Adapter BaseDelegate.Adapter
    @Override
    public void loadNextData(Integer dataRowsCount, Integer rowIndex) {
        // rowIndex + 1 equals the count only for the last row, for example rowIndex 19 with 20
        // rows. page + 1 is then requested only while page is below totalPages.
        if(dataRowsCount.equals(rowIndex + 1)){//Its last item
            //load data
            if(page < totalPages){
                loadData(page + 1);
            }
        }
    }
}
