/*
 * Shows a contacts screen with six text labels sized from the font setting, three icons tinted
 * black and an embedded Google map. The map fragment comes from the child fragment manager, and
 * initMap waits for it asynchronously before moving the camera to fixed coordinates. onCreate
 * sends the user to authorization when the app was restarted, and onResume and onPause show and
 * hide the up button.
 */
package com.belvarex.franka.Screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.Utils.Utils;

import java.util.Arrays;
import java.util.List;

public class ContactsFragment extends BaseFragment {

    // views
    private SupportMapFragment mapView;
    private ImageView adressImageView, phoneImageView, clockImageView;
    private TextView adressLabel, adressInfoLabel, phoneLabel, phoneInfoLabel, cassaLabel, cassaInfoLabel;

    // maps
    private GoogleMap mMap;

    // lifecycle
    public ContactsFragment() {

        // Keeps the fragment instance across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the authorization screen sets this flag, so null means the process restarted and
        // this screen was restored directly.
        if (MyApplication.forDetectAppTerminated == null) {

            goTo(MyApplication.Screen.authorization);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity)getActivity()).setTitle(true, R.string.contacts);
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        // other
        initViews(view);
        initFontStyle();
        initStyle();
        initMap();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // add navigation button for this fragment
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // remove navigation button
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    // other
    private void initViews(View view) {

        // The map is a nested fragment declared in the layout, so it is found through the child
        // fragment manager after inflation rather than with view.findViewById.
        mapView = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapView);

        adressImageView = view.findViewById(R.id.adressImageView);
        phoneImageView = view.findViewById(R.id.phoneImageView);
        clockImageView = view.findViewById(R.id.clockImageView);

        adressLabel = view.findViewById(R.id.adressLabel);
        adressInfoLabel = view.findViewById(R.id.adressInfoLabel);
        phoneLabel = view.findViewById(R.id.phoneLabel);
        phoneInfoLabel = view.findViewById(R.id.phoneInfoLabel);
        cassaLabel = view.findViewById(R.id.cassaLabel);
        cassaInfoLabel = view.findViewById(R.id.cassaInfoLabel);
    }

    private void initFontStyle() {

        // One size from settings applies to all six labels.
        float size = SettingsModel.shared().getFontSize();
        List<TextView> views = Arrays.asList(adressLabel, adressInfoLabel, phoneLabel, phoneInfoLabel, cassaLabel, cassaInfoLabel);

        for (TextView textView : views) {

            Utils.shared().initFont(textView, size);
        }
    }

    private void initStyle() {

        List<ImageView> views = Arrays.asList(adressImageView, phoneImageView, clockImageView);

        for (ImageView imageView : views) {

            imageView.setColorFilter( MyApplication.context.getResources().getColor(R.color.black) ); // tint icons black
        }
    }

    private void initMap() {

        // The callback runs only once the map is ready, which is after onCreateView has already
        // returned, so the camera cannot move any earlier.
        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                // init our map
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // Zoom 17 gives a close view; on the Google Maps scale, larger values zoom further
                // in.
                CameraPosition cameraPosition = CameraPosition.builder()
                        .target(new LatLng(50.4455898, 30.528186))
                        .zoom(17f)
                        .build();

                CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
                // Animates over 500 milliseconds; with a null callback, nothing runs when the
                // animation ends or is cancelled.
                googleMap.animateCamera(update, 500, null);
            }
        });
    }
}
