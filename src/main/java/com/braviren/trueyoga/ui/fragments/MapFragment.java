/*
 * Shows a facility's location on a map, with its banner, logo and buttons for calling, the gallery
 * and the info page. The facility and its numeric club id are read in onCreate, before any view
 * exists. The location request starts only from the map-ready callback, so gMap is set by the time
 * the response arrives. onLoadComplete parses the coordinates, clears the map, drops one marker
 * and animates the camera to it. The MapView must be told of the fragment's lifecycle;
 * onCreateView, onResume, onDestroy and onLowMemory pass it on.
 */
package com.braviren.trueyoga.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment {


    /**
     * Loader id for the map request; it shares the value 1 with the other fragments' loaders, but
     * each fragment uses its own LoaderManager.
     */
    public static int LOADER_GET_MAP = 1;
    private Button btnCall, btnInfo, btnGallery;
    private int clubId;
    private Facilities f;
    private ImageView imgBanner, imgLogo;
    /**
     * mapView receives the forwarded lifecycle calls, while gMap is filled in asynchronously by
     * onMapReady and read by the response handler.
     */
    MapView mapView;
    View view;
    GoogleMap gMap;

    public static MapFragment newInstance(Facilities f) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putParcelable(Facilities.class.getSimpleName(), f);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Maps library before map classes such as CameraUpdateFactory are used
        // later in this fragment.
        MapsInitializer.initialize(this.getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            f = bundle.getParcelable(Facilities.class.getSimpleName());
        }

        // clubId stays 0 when no facility is passed. It feeds both the banner switch and the
        // request's id parameter, and a non-numeric id throws NumberFormatException.
        if(f!=null)
            clubId = Integer.parseInt(f.getClubId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map, container, false);

        ((MainPanelActivity) getActivity()).sendTracker("Map Screen");

        mapView = (MapView) view.findViewById(R.id.mapview);
        // The MapView must get its own onCreate, with the saved state, before the map can be
        // requested.
        mapView.onCreate(savedInstanceState);

        mapView = (MapView) view.findViewById(R.id.mapview);
        // Starting the request from this callback, rather than directly in onCreateView, means a
        // map exists to place the marker on when the coordinates come back.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gMap = googleMap;

                getLoaderManager().restartLoader(LOADER_GET_MAP, null,
                        reqApis());
            }
        });


        imgBanner = (ImageView) view.findViewById(R.id.mapImgBanner);
        imgLogo = (ImageView) view.findViewById(R.id.mapImgLogo);

        btnCall = (Button) view.findViewById(R.id.fragmentBtnCall);
        btnInfo = (Button) view.findViewById(R.id.fragmentBtnInfo);
        btnGallery = (Button) view.findViewById(R.id.fragmentBtnGallery);

        btnCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_DIAL);
                // Opens the dialer prefilled with the number, spaces percent-encoded; placing the
                // call is left to the user.
                i.setData(Uri.parse("tel:" + f.getContactNo().replaceAll(" ", "%20")));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);
            }
        });

        btnGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPanelActivity) getActivity()).replaceContentFragment(GalleryFragment.newInstance(f));
            }
        });

        btnInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPanelActivity) getActivity()).replaceContentFragment(InfoFragment.newInstance(f));
            }
        });

        // Club ids 21 to 31 each have a bundled banner drawable. Any other id, including the 0
        // left when no facility was passed, sets no banner background.
        switch (clubId) {
            case 21:
                imgBanner.setBackgroundResource(R.drawable.pacific_plaza);
                break;
            case 22:
                imgBanner.setBackgroundResource(R.drawable.ocean);
                break;
            case 23:
                imgBanner.setBackgroundResource(R.drawable.bikram);
                break;
            case 24:
                imgBanner.setBackgroundResource(R.drawable.chevron);
                break;
            case 25:
                imgBanner.setBackgroundResource(R.drawable.china_square);
                break;
            case 26:
                imgBanner.setBackgroundResource(R.drawable.great_world);
                break;
            case 27:
                imgBanner.setBackgroundResource(R.drawable.parkway);
                break;
            case 28:
                imgBanner.setBackgroundResource(R.drawable.suntec);
                break;
            case 29:
                imgBanner.setBackgroundResource(R.drawable.harbour);
                break;
            case 30:
                imgBanner.setBackgroundResource(R.drawable.tampines);
                break;
            case 31:
                imgBanner.setBackgroundResource(R.drawable.djitsun);
                break;

        }

        // Club types "1" to "4" select the logo drawable; other values set nothing.
        if (f.getClubType().equals("1")) {
            imgLogo.setBackgroundResource(R.drawable.img_bikram_logo);
        } else if (f.getClubType().equals("2")) {
            imgLogo.setBackgroundResource(R.drawable.img_true_yoga_logo);
        } else if (f.getClubType().equals("3")) {
            imgLogo.setBackgroundResource(R.drawable.img_true_fitness_logo);
        } else if (f.getClubType().equals("4")) {
            imgLogo.setBackgroundResource(R.drawable.img_true_dance_logo);
        }

        return view;
    }


    /**
     * Builds the callbacks for the map request, sending clubId as the id. It also opens the
     * progress dialog that onLoadFinished closes.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqApis() {
        Map<String, Object> mapParams = new HashMap<String, Object>();
        mapParams.put("LastModifiedDate", "2013-09-16 16:59:41");
        mapParams.put("id", clubId);

        DialogUtils.showProgressDialog(getActivity());

        return new ApiLoader.Request(getActivity(), Config.GET_CLUB_MAP, mapParams) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader,
                                       JSONObject data) {
                super.onLoadFinished(loader, data);

                // Destroying the loader once its result is delivered keeps the same result from
                // being delivered again when the fragment is re-attached.
                getLoaderManager().destroyLoader(
                        loader.getId());

                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject data) {

                JSONObject mapJson;
                int stateCode;
                // Both coordinates arrive as strings and are parsed to floats, e.g. "1.2834"
                // becomes 1.2834f.
                float lat = 0;
                float lng = 0;

                try {
                    mapJson = data.getJSONObject("json_response");

                    stateCode = Integer.parseInt(mapJson
                            .getString(Config.WS.Response.Parameters.CODE));

                    // Coordinates are parsed before the status check, so an error reply without
                    // them, or with a non-numeric value, goes to the catch block.
                    lat = Float.parseFloat(mapJson.getString("resp_latitude"));

                    lng = Float
                            .parseFloat(mapJson.getString("resp_longitude"));

                    if (stateCode == Config.WS.Response.Codes.SUCCESS) {

                        // The check keeps a response from touching a map that never became ready.
                        if (gMap != null) {
                            // Clearing first means a repeated response replaces the marker instead
                            // of adding a second one.
                            gMap.clear();
                            MarkerOptions markerOptions = new MarkerOptions().position(
                                    new LatLng(lat, lng)).title("AMK branch")
                                    .snippet("amk street avenue 1");

                            LatLngBounds.Builder b = new LatLngBounds.Builder();
                            Marker locationMarker = gMap.addMarker(markerOptions);
                            b.include(locationMarker.getPosition());

                            // Zoom level 15 centres the camera on the point at roughly street
                            // scale.
                            CameraUpdate zoom = CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(lat, lng), 15);


                            gMap.animateCamera(zoom);
                        }

                    } else {
                        // A non-success code shows the generic connection error; the coordinates
                        // have already been parsed but are not shown.
                        DialogUtils
                                .showGeneralErrorAlert(
                                        getActivity(),
                                        getString(R.string.err_connection),
                                        "Warning");
                    }

                } catch (JSONException | NumberFormatException e) {
                    // Missing fields, or a code or coordinate that isn't a number, end here and
                    // show the same connection error.
                    DialogUtils.showGeneralErrorAlert(getActivity(),
                            getString(R.string.err_connection), "Warning");
                }

            }
        };
    }

    @Override
    public void onResume() {
        // MapView requires its host to forward these lifecycle calls so it can resume and release
        // its map.
        mapView.onResume();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the map's resources after the fragment itself has been destroyed.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
