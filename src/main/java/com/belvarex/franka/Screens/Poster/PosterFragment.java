/*
 * Shows the theater's poster as a paged, filterable list of performances. onCreateView builds the
 * widgets and wires the listeners, and it requests page 1 unless the user is returning to the
 * screen. Every filter tap, search, refresh or retry goes through loadData with page 1; its
 * success handler replaces or extends dataRows and hands the list to PosterAdapter. The adapter
 * calls loadNextData to fetch the following page and goToBuy to open a ticket link. The instance
 * is retained, so the scene, month and day filters, the search text and the page counters survive
 * a rebuilt view, and every request sends them.
 */
package com.belvarex.franka.Screens.Poster;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.Protocols.PosterDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.Screens.InternetLinkFragment;
import com.belvarex.franka.ServerAPI.Dto.MonthDto;
import com.belvarex.franka.ServerAPI.Dto.PosterDto;
import com.belvarex.franka.ServerAPI.Dto.PosterMonthDto;
import com.belvarex.franka.ServerAPI.Dto.PostersDto;
import com.belvarex.franka.ServerAPI.Requesters.PosterMonthRequester;
import com.belvarex.franka.ServerAPI.Requesters.PosterRequester;
import com.belvarex.franka.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

/**
 * Implements both delegate interfaces so PosterAdapter, which gets this object twice in
 * initListView, can ask for more rows through loadNextData and report buy taps through goToBuy.
 */
public class PosterFragment extends BaseFragment implements BaseDelegate.Adapter, PosterDelegate.Cell {
    //widgets
    private LinearLayout searchView;
    private RelativeLayout emptyView;
    private SearchView searchBar;
    private Button tryAgainButton;
    private Button cleanFiltersButton;
    private LinearLayout coverFilterView;
    private LinearLayout conteinerFilterView;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private Button scene1Button;
    private Button scene2Button;
    private Button month1Button;
    private Button month2Button;
    private Button month3Button;
    private Button month4Button;
    private Button month5Button;
    private Button day1Button;
    private Button day2Button;
    //array
    private List<Button> filterButtons;
    private List<Button> sceneButtons;
    private List<Button> monthButtons;
    private List<Button> daysButtons;
    //adapter and data
    private PosterAdapter listViewAdapter;
    /**
     * Rows shown by the list. loadData swaps in a new list object on page 1, so listReloadData
     * must hand the adapter the current reference each time.
     */
    private List<PosterDto> dataRows = new ArrayList<PosterDto>();
    /**
     * Page last loaded and page count, both as reported by the server; loadNextData compares them
     * to decide whether another page exists.
     */
    public Integer page = 1;
    public Integer totalPages = 1;
    //scroll to first row after reload
    private boolean tableViewScrollTop = false;
    //search text
    private String searchText = "";

    /**
     * showFilter and showSearch toggle the first two flags. isComeBack is true between onPause and
     * onResume. filterMonthWasInited turns true after the month names load.
     */
    private boolean isFilterShowed = false;
    private boolean isSearchShowed = false;
    private boolean isComeBack = false;
    private boolean filterMonthWasInited = false;
    //filters
    private Integer filterSceneSelected = 0;
    /**
     * Filter values sent with each request, where 0 means no filter. They come from button tags,
     * so scene and day buttons need numeric tags, and month buttons carry the month id set from
     * the server.
     */
    private Integer filterMonthSelected = 0;
    private Integer filterDaysSelected = 0;

    /**
     * The two looks a filter button can have, applied by setFilterButtonStyle.
     */
    enum FilterButtonStyle {
        normal,
        selected
    }


    /**
     * setRetainInstance keeps this object, with its filters, rows and page counters, across
     * activity recreation while only the view is rebuilt.
     */
    public PosterFragment() {
        // Required empty public constructor
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.forDetectAppTerminated = "ok";
        // Without this onCreateOptionsMenu is not called, and the filter and search actions would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity)getActivity()).setTitle(true, R.string.poster);
        // Reset so every new view fetches the month names again, because the new month buttons
        // start from the layout and not from the labels loaded before.
        filterMonthWasInited = false;
        View view = inflater.inflate(R.layout.fragment_poster, container, false);
        // initViews must run first, because every later init step reads the widget fields it
        // assigns.
        initViews(view);
        initListView();
        initStyle();
        initSwipeRefresh();
        initSearchView();
        initTouch();
        // Marks the buttons that match filters kept from before the view was rebuilt, since the
        // new buttons know nothing of them.
        selectFiltersIfNeeded();
        // When returning after onPause, the retained dataRows are shown again and page 1 is not
        // reloaded.
        if (!isComeBack){
                loadData(1);
        }
        initFilterMonthButtons();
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
        // Marks that the screen was left; the next onCreateView then skips loading, and
        // onQueryTextChange does not reload on an empty query.
        isComeBack = true;
        Utils.shared().hideKeyboard(getActivity());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_poster, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Returns true for the two actions handled here so the event stops; any other item goes to
        // the base class.
        switch (id) {
            case R.id.filter:

                filterTouch();
                return true;
            case R.id.search:
                searchTouch();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void initViews(View view) {

        searchView = view.findViewById(R.id.searchView);
        emptyView = view.findViewById(R.id.emptyView);
        searchBar = view.findViewById(R.id.searchBar);
        tryAgainButton = view.findViewById(R.id.tryAgainButton);
        cleanFiltersButton = view.findViewById(R.id.cleanFiltersButton);
        coverFilterView = view.findViewById(R.id.coverFilterView);
        conteinerFilterView = view.findViewById(R.id.conteinerFilterView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        listView = view.findViewById(R.id.listView);

        //filter
        scene1Button = view.findViewById(R.id.scene1Button);
        scene2Button = view.findViewById(R.id.scene2Button);
        month1Button = view.findViewById(R.id.month1Button);
        month2Button = view.findViewById(R.id.month2Button);
        month3Button = view.findViewById(R.id.month3Button);
        month4Button = view.findViewById(R.id.month4Button);
        month5Button = view.findViewById(R.id.month5Button);
        day1Button = view.findViewById(R.id.day1Button);
        day2Button = view.findViewById(R.id.day2Button);
        //array
        filterButtons = Arrays.asList(scene1Button, scene2Button, month1Button, month2Button,
                month3Button, month4Button, month5Button, day1Button, day2Button);
        sceneButtons = Arrays.asList(scene1Button, scene2Button);
        monthButtons = Arrays.asList(month1Button, month2Button, month3Button, month4Button, month5Button);
        daysButtons = Arrays.asList(day1Button, day2Button);

        // Hides the search bar almost at once with a 10 ms slide, unless it was open before the
        // view was rebuilt. GONE is set at the end of the animation so the bar takes no space.
        if (!isSearchShowed){
            YoYo.with(Techniques.SlideOutUp)
                    .duration(10)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            searchView.setVisibility(View.GONE);
                        }
                    })
                    .playOn(searchView);
        }
        // Also on creation, runs a 10 ms animation on the filter panel and then sets the dim cover
        // behind it to GONE.
        YoYo.with(Techniques.SlideInUp)
                .duration(10)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        coverFilterView.setVisibility(View.GONE);
                    }
                })
                .playOn(conteinerFilterView);


    }

    private void initListView() {
        listViewAdapter = new PosterAdapter(getContext(), dataRows, this, this);
        // The header row shifts every list position by one, so the click handler below works from
        // the row id and not the position.
        listView.addHeaderView(createListHeader());
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int rowIndex = (int) id;
                // The header row reports a negative id and has no data, so it is ignored; for any
                // other row the id is used directly as the index into dataRows.
                if (rowIndex < 0) {
                    return;
                }
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "poster_tap_spectacle", null);
                PosterDto posterDto = dataRows.get(rowIndex);
                // Passes the info link, title and token flag through static fields of
                // InternetLinkFragment, then navigates there.
                InternetLinkFragment.url = posterDto.infoLink;
                InternetLinkFragment.title = posterDto.title;
                InternetLinkFragment.isToken = true;
                goTo(MyApplication.Screen.internetLink);
            }
        });
    }

    private View createListHeader() {
        View header = getLayoutInflater().inflate(R.layout.poster_list_header, null);
        return header;
    }

    private void initStyle() {

        // SearchView does not expose its inner text field and icons, so they are looked up by
        // their framework ids. The styling assumes all three exist; if one does not, findViewById
        // yields null and the calls below fail.
        int id = searchBar.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchBar.findViewById(id);


        int idX = searchBar.getContext()
                .getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeImage = searchBar.findViewById(idX);

        int idS = searchBar.getContext()
                .getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);
        ImageView lookImage = searchBar.findViewById(idS);


        // Gives the query text the user's chosen font size, and gives its text, hint and both
        // icons the same dark grey.
        Utils.shared().initFont(textView, SettingsModel.shared().getFontSize());
        textView.setHintTextColor(getResources().getColor(R.color.greyUltraDark));
        textView.setTextColor(getResources().getColor(R.color.greyUltraDark));

        closeImage.setColorFilter(getResources().getColor(R.color.greyUltraDark));
        lookImage.setColorFilter(getResources().getColor(R.color.greyUltraDark));
    }

    /**
     * Normal is black text on the normal background; selected is white text on the selected
     * background.
     */
    private void setFilterButtonStyle(FilterButtonStyle style, Button button) {
        switch (style) {
            case normal:
                button.setBackgroundResource(R.drawable.btn_filter_normal);
                button.setTextColor(getResources().getColor(R.color.black));
                break;
            case selected:
                button.setBackgroundResource(R.drawable.btn_filter_selected);
                button.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    private void initFilterMonthButtons() {
        // Makes the request only until one succeeds. showFilter calls this method every time the
        // panel is toggled, so a load that failed is tried again then.
        if (!filterMonthWasInited) {
            checkToken(new BaseDelegate.Completion() {
                @Override
                public void completion() {
                    new PosterMonthRequester(){
                        @Override
                        public void success(PosterMonthDto response) {
                            filterMonthWasInited = true;
                            if (response != null && response.data != null) {
                                // Matches buttons to months by position. A still-hidden button
                                // tagged i gets the month with order i; for example, the button
                                // tagged 3 shows the month whose order is 3. Its tag is then
                                // replaced by the month id, which filterMonthTouch sends as the
                                // filter value. The GONE check keeps a filled button from matching
                                // again under its new tag, and a button with no month of its order
                                // stays as it was.
                                for (int i = 1; i <= 5; i++) {
                                    for (Button button : monthButtons) {
                                        int tagInt = Integer.parseInt(button.getTag().toString());
                                        if ((tagInt == i) && (button.getVisibility() == View.GONE)) {
                                            for (MonthDto monthDto :  response.data){
                                                    if (monthDto.order == i ){
                                                    button.setVisibility(View.VISIBLE);
                                                    button.setTag(monthDto.id);
                                                    button.setText(monthDto.name);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void completionTask(Call task) {
                            // Records the call in the inherited tasksId list.
                            tasksId.add(task);
                        }
                    }.doRequest();
                }
            });
        }
    }

    /**
     * page 1 restarts the list; any higher page appends to the rows already loaded.
     */
    private void loadData(final Integer page) {
        // Hides the empty view first, so a retry or a filter change shows the list area while the
        // request runs.
        showDefaultState();
        checkToken(new BaseDelegate.Completion() {
            @Override
            public void completion() {
                // The filters and search text are read here, inside the checkToken completion,
                // when the request is built.
                new PosterRequester(page, filterSceneSelected, filterMonthSelected, filterDaysSelected, searchText) {
                    @Override
                    public void success(PostersDto response) {
                        // A page that is already in the list (asked for again by the last row) is
                        // not appended twice.
                        if (!page.equals(1) && page <= PosterFragment.this.page) { return; }
                        // page 1 gets a new list, so rows from an earlier filter never mix with
                        // the new results.
                        if (page.equals(1)) {
                            dataRows = new ArrayList<PosterDto>();
                        }
                        dataRows.addAll(response.data);
                        // With no rows there is nothing to scroll to, so the jump to the top is
                        // skipped.
                        if (dataRows.size() == 0) {
                            tableViewScrollTop = false;
                        }
                        requestSuccess(response.page, response.totalPages);
                        // Cleared after the scroll, so that loading later pages keeps the current
                        // scroll position.
                        tableViewScrollTop = false;
                        showEmptyStateIfNeeded();
                    }

                    @Override
                    public void failure(String info) {
                        // The rows already loaded are kept on failure, so the empty view appears
                        // only if nothing was loaded before.
                        super.failure(info);
                        showEmptyStateIfNeeded();
                    }

                    @Override
                    public void completionTask(Call task) {
                        tasksId.add(task);
                    }
                }.doRequest();
            }
        });
    }

    /**
     * Shows the empty view in place of the list when dataRows is empty. It offers Try again when
     * no scene, month, day or search filter is set, and Clean filters when any of them is. For
     * example, month filter 5 with no rows shows only the clean-filters button.
     */
    private void showEmptyStateIfNeeded() {
        emptyView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
        if (dataRows.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.VISIBLE);
            cleanFiltersButton.setVisibility(View.GONE);
            if (!((filterSceneSelected == 0) &&
                    (filterMonthSelected == 0) &&
                    (filterDaysSelected == 0) &&
                    (searchText.isEmpty()))) {
                tryAgainButton.setVisibility(View.GONE);
                cleanFiltersButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showDefaultState() {
        emptyView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the filter panel. When opening, the cover is made visible before it fades in so the
     * fade can be seen, and the panel slides up. When closing, the cover fades out and is set to
     * GONE in the end callback, and the panel slides down.
     */
    private void showFilter() {
        initFilterMonthButtons();
        isFilterShowed = !isFilterShowed;
        Techniques animationCover = Techniques.FadeOut;
        Techniques animationFilter = Techniques.SlideOutDown;
        Integer coverVisibility = View.GONE;
        if (isFilterShowed) {
            FirebaseModel.shared().sendAnalytics(MyApplication.context, "poster_tap_show_filter", null);
            coverVisibility = View.VISIBLE;
            animationCover = Techniques.FadeIn;
            animationFilter = Techniques.SlideInUp;
            coverFilterView.setVisibility(View.VISIBLE);
        }
        final Integer finalVisibility = coverVisibility;
        YoYo.with(animationCover)
                .duration(300)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        coverFilterView.setVisibility(finalVisibility);
                    }
                })
                .playOn(coverFilterView);
        YoYo.with(animationFilter)
                .duration(300)
                .playOn(conteinerFilterView);
    }

    /**
     * Toggles the search bar the same way: it is made visible before sliding down, and set to GONE
     * only after sliding up.
     */
    private void showSearch() {
        isSearchShowed = !isSearchShowed;
        Techniques animationSearch = Techniques.SlideOutUp;
        Integer searchVisibility = View.GONE;
        if (isSearchShowed) {
            FirebaseModel.shared().sendAnalytics(MyApplication.context, "poster_tap_show_search", null);
            searchVisibility = View.VISIBLE;
            animationSearch = Techniques.SlideInDown;
            searchView.setVisibility(View.VISIBLE);
        }
        final Integer finalVisibility = searchVisibility;
        YoYo.with(animationSearch)
                .duration(300)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        searchView.setVisibility(finalVisibility);
                    }
                })
                .playOn(searchView);
    }

    /**
     * Sets every filter to 0, clears the search text and bar, and puts all filter buttons back in
     * the normal style; the caller reloads.
     */
    private void setDefaultFilters() {
        filterSceneSelected = 0;
        filterMonthSelected = 0;
        filterDaysSelected = 0;
        searchText = "";
        // false sets the text without submitting it as a query.
        searchBar.setQuery("", false);
        for (Button button : filterButtons) {
            setFilterButtonStyle(FilterButtonStyle.normal, button);
        }
    }


    private void searchTouch() {
        showSearch();
    }

    private void filterTouch() {
        showFilter();
    }

    /**
     * Tapping the dim cover toggles the panel, which closes it while it is open.
     */
    private void closeFilterTouch() {
        showFilter();
    }

    private void tryAgainTouch() {
        loadData(1);
    }

    private void filterSceneTouch(Button button) {
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "poster_tap_filter_scene", null);
        // The tag holds the scene value, and tapping the selected scene again clears it. For
        // example, with scene 1 selected, tapping the button tagged 1 sets 0 (all scenes), and
        // tapping the one tagged 2 sets 2.
        int sceneType = Integer.parseInt(button.getTag().toString());
        if (filterSceneSelected == sceneType) {
            filterSceneSelected = 0;
        } else {
            filterSceneSelected = sceneType;
        }
        // Restyles every scene button, so at most the chosen one is marked.
        for (Button buttonLoop : sceneButtons) {
            setFilterButtonStyle(FilterButtonStyle.normal, buttonLoop);
            int sceneType2 = Integer.parseInt(buttonLoop.getTag().toString());
            if (filterSceneSelected == sceneType2) {
                setFilterButtonStyle(FilterButtonStyle.selected, buttonLoop);
            }
        }
        // A filter change requests page 1 and scrolls back to the first row once it loads.
        tableViewScrollTop = true;
        loadData(1);
    }

    private void filterMonthTouch(Button button) {
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "poster_tap_filter_month", null);
        // Same toggle as for scenes, but the tag is the month id that initFilterMonthButtons
        // stored.
        int monthType = Integer.parseInt(button.getTag().toString());
        if (filterMonthSelected == monthType) {
            filterMonthSelected = 0;
        } else {
            filterMonthSelected = monthType;
        }
        for (Button buttonLoop : monthButtons) {
            setFilterButtonStyle(FilterButtonStyle.normal, buttonLoop);
            int monthType2 = Integer.parseInt(buttonLoop.getTag().toString());
            if (filterMonthSelected == monthType2) {
                setFilterButtonStyle(FilterButtonStyle.selected, buttonLoop);
            }
        }
        tableViewScrollTop = true;
        loadData(1);
    }

    private void filterDaysTouch(Button button) {
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "poster_tap_filter_days", null);
        // Same toggle for the day filter, using the day buttons' numeric tags.
        int daysType = Integer.parseInt(button.getTag().toString());
        if (filterDaysSelected == daysType) {
            filterDaysSelected = 0;
        } else {
            filterDaysSelected = daysType;
        }
        for (Button buttonLoop : daysButtons) {
            setFilterButtonStyle(FilterButtonStyle.normal, buttonLoop);
            int daysType2 = Integer.parseInt(buttonLoop.getTag().toString());
            if (filterDaysSelected == daysType2) {
                setFilterButtonStyle(FilterButtonStyle.selected, buttonLoop);
            }
        }
        tableViewScrollTop = true;
        loadData(1);
    }

    /**
     * Clears every filter and the search, then reloads page 1 from the top.
     */
    private void cleanFiltersTouch() {
        setDefaultFilters();
        tableViewScrollTop = true;
        loadData(1);
    }

    /**
     * Each listener holds its own button, so the touch methods can read that button's tag.
     */
    private void initTouch() {
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgainTouch();
            }
        });
        cleanFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanFiltersTouch();
            }
        });
        coverFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFilterTouch();
            }
        });
        for (final Button button : sceneButtons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterSceneTouch(button);
                }
            });
        }
        for (final Button button : monthButtons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterMonthTouch(button);
                }
            });
        }
        for (final Button button : daysButtons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDaysTouch(button);
                }
            });
        }
    }

    /**
     * Only marks buttons as selected and never sets any back to normal.
     */
    private void selectFiltersIfNeeded() {
        for (Button button : sceneButtons) {
            int sceneType2 = Integer.parseInt(button.getTag().toString());
            if (filterSceneSelected == sceneType2) {
                setFilterButtonStyle(FilterButtonStyle.selected, button);
            }
        }
        for (Button button : monthButtons) {
            int monthType2 = Integer.parseInt(button.getTag().toString());
            if (filterMonthSelected == monthType2) {
                setFilterButtonStyle(FilterButtonStyle.selected, button);
            }
        }
        for (Button button : daysButtons) {
            int daysType2 = Integer.parseInt(button.getTag().toString());
            if (filterDaysSelected == daysType2) {
                setFilterButtonStyle(FilterButtonStyle.selected, button);
            }
        }
    }

    private void initSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; the list updates when the request finishes.
                loadData(1);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void initSearchView() {
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "poster_tap_filter_search", null);
                searchText = query;
                tableViewScrollTop = true;
                loadData(1);
                hideKeyboard();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every edit updates searchText for the next request, but only clearing the field
                // reloads at once, and that reload is skipped while isComeBack is set.
                searchText = query;
                if ((query.isEmpty()) && (!isComeBack)) {
                    FirebaseModel.shared().sendAnalytics(MyApplication.context, "poster_tap_filter_search", null);
                    tableViewScrollTop = true;
                    loadData(1);
                    hideKeyboard();
                }
                return false;
            }
        });
    }

    /**
     * Stores the server's page numbers, gives dataRows to the adapter, and scrolls to the top if a
     * user action asked for it.
     */
    private void requestSuccess(Integer page, Integer totalPages) {
        this.page = page;
        this.totalPages = totalPages;
        listReloadData();
        scrollToFirstRow();
    }

    private void scrollToFirstRow() {
        if (tableViewScrollTop) {
            // Selects the first data row below the header.
            listView.setSelectionAfterHeaderView();
        }
    }

    private void listReloadData() {
        listViewAdapter.setDataRows(dataRows);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadNextData(Integer dataRowsCount, Integer rowIndex) {
       // Loads the next page only when rowIndex is the last row and more pages remain. For
       // example, on page 2 of 3, 20 rows with rowIndex 19 requests page 3; once on page 3,
       // nothing more is requested.
       if ((dataRowsCount.equals(rowIndex + 1)) && (page < totalPages)) {
           loadData(page + 1);
       }
    }

    @Override
    public void goToBuy(String url, String title) {
        // Opens the ticket link from a poster cell through the same static fields that a row tap
        // uses for the info link.
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "poster_tap_buy_ticket", null);
        InternetLinkFragment.url = url;
        InternetLinkFragment.title = title;
        InternetLinkFragment.isToken = true;
        goTo(MyApplication.Screen.internetLink);
    }
}
