package com.lanriro.prototypewithdesign.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.j;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.a.a.a.i;
import com.a.a.l;
import com.a.a.m;
import com.a.a.r;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.f;
import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.adapter.PlaceAdapter;
import com.lanriro.prototypewithdesign.callback.ListCallback;
import com.lanriro.prototypewithdesign.directions.DirectionsParser;
import com.lanriro.prototypewithdesign.service.AssistiveService;
import com.lanriro.prototypewithdesign.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows places found near the latitude and longitude from the extras, one search per
 * comma-separated term. Tapping a place marks it and draws the route to it.
 */
public class ListOfSearch extends j implements e {

    private double longitude, latitude;
    private ListView listView = null;
    private String logTag = "ListOfSearch";
    public static boolean isActive = false;
    private String searchText = "";
    public static PlaceAdapter placeAdapter;
    private SupportMapFragment mapFragment = null;
    private Location lastLocation = null;
    private c googleMap;
    private ArrayList<String> addresses = new ArrayList<>();
    /**
     * Counts place responses received across all terms. The callback sees the value from before
     * this response's increment.
     */
    private int responseCount = 0;
    private l requestQueue;
    private DirectionsParser parser;
    private List<List<HashMap<String, String>>> routes = new ArrayList();

    private void requestDirections(String url) {
        if (routes.size() > 0)
            routes.clear();

        i stringRequest = new i(0, url, new m.b<String>() {
            @Override
            public void a(String response) {
                routes = parser.parseRoutes(response);
                // points is shared across routes, so after the last route the polyline holds every
                // point of every route in order.
                ArrayList<LatLng> points = new ArrayList<>();
                com.google.android.gms.maps.model.i polyLineOptions = new com.google.android.gms.maps.model.i();

                // Traversing through all the routes
                for (int i = 0; i < routes.size(); i++) {
                    // Fetching i'th route
                    List<HashMap<String, String>> path = routes.get(i);

                    int size = path.size();

                    // Fetching all the points in i-th route
                    for (int j = 0; j < size; j++) {
                        HashMap<String, String> point = path.get(j);
                        // Each path point is a map holding "lat" and "lng" as decimal strings.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }

                    // Adding all the points collected so far to the polyline
                    polyLineOptions.a(points);
                    polyLineOptions.a(10.0f);
                    polyLineOptions.a(Color.RED);

                }

                // Drawing the polyline on the Google Map
                if (polyLineOptions != null) {
                    googleMap.a(polyLineOptions);

                } else
                    Log.d("onPostExecute", "without Polylines drawn");
            }
        }, new m.a() {
            @Override
            public void a(r error) {
                Log.d("Error.Response", error.toString());
            }
        }
        );
        requestQueue.a(stringRequest);
    }

    /**
     * Sends one request per term. Responses may arrive in any order. A failed request is only
     * logged and never reaches the callback, so responseCount then never hits the final index.
     */
    private void searchAddresses(String[] locations, ListCallback callback) {
        for (String location : locations) {

            String url = AppUtils.buildNearbySearchUrl(location, longitude, latitude);
            i stringRequest = new i(0, url, new m.b<String>() {
                @Override
                public void a(String response) {
                    addresses.addAll(parser.parsePlaces(response));
                    // Receives the shared addresses list, which already includes this response's
                    // places.
                    callback.onListReady(addresses, responseCount);
                    responseCount++;
                }
            }, new m.a() {
                @Override
                public void a(r error) {
                    Log.d("Error.Response", error.toString());
                }
            }
            ) {
                @Override
                public Map<String, String> h() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };

            requestQueue.a(stringRequest);
        }
    }

    private double parseLongitude(String stringCoordinates) {
        String[] parsedStrings = stringCoordinates.split("\\$\\$");
        // Address entries are "$$"-separated: index 2 is latitude and index 3 is longitude. For
        // example, "a$$b$$23.0$$72.5" gives latitude 23.0 and longitude 72.5.
        return Double.parseDouble(parsedStrings[3].toString());
    }

    private double parseLatitude(String stringCoordinates) {
        String[] parsedStrings = stringCoordinates.split("\\$\\$");
        return Double.parseDouble(parsedStrings[2].toString());
    }

    private void checkPlayServices() {
        int resultCode = com.google.android.gms.common.j.a(this);
        if (resultCode != 0) {
            com.google.android.gms.common.j.a(resultCode, ListOfSearch.this,
                    -1).show();
            finish();
            return;
        }
        // From onCreate this always returns here, because googleMap is assigned only later in the
        // map-ready callback.
        if (googleMap == null)
            return;

        // Either fine or coarse location permission is enough to continue.
        if (android.support.v4.app.a.a(ListOfSearch.this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.a.a(ListOfSearch.this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.a(true);
        googleMap.a().a(true);
        googleMap.a().b(true);
    }

    @Override
    public void a(c googleMap) {
        this.googleMap = googleMap;
        try {
            LatLng latLng = new LatLng(latitude, longitude);
            f options = new f().a(latLng).a("તમે અહિંયા છો");
            this.googleMap.a(options);
            // Centers on the user's position at zoom 16.
            this.googleMap.a(com.google.android.gms.maps.b.a(latLng, 16.0f));

        } catch (Exception exception) {
            Log.d(logTag, "onMapReady\t" + exception.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_search);
        requestQueue = com.a.a.a.j.a(this);
        listView = findViewById(R.id.list_item_of_search);
        mapFragment = (SupportMapFragment) f().a(R.id.fgmt_Google_Map_list);
        parser = new DirectionsParser();

        checkPlayServices();

        // getExtras() must not be null. The map-ready callback uses these coordinates.
        longitude = getIntent().getExtras().getDouble("my_longitude");
        latitude = getIntent().getExtras().getDouble("my_latitude");
        searchText = getIntent().getExtras().getString("strResult_text");

        mapFragment.a((e) this);

        if (addresses.size() > 0)
            addresses.clear();

        // Terms are not trimmed. An empty searchText still yields one empty term.
        final String[] locations = searchText.split(",");
        searchAddresses(locations, new ListCallback() {
            @Override
            public void onListReady(ArrayList<String> list, int count) {

                // count is the number of earlier responses, so this runs on the last response to
                // arrive. The HashSet removes duplicates and does not keep order.
                if (count == locations.length - 1) {
                    Set<String> duplicateSet = new HashSet<>();
                    duplicateSet.addAll(addresses);
                    addresses.clear();
                    addresses.addAll(duplicateSet);
                    if (addresses.size() > 0) {
                        placeAdapter = new PlaceAdapter(ListOfSearch.this, addresses, googleMap);
                        listView.setAdapter(placeAdapter);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                double longitude = parseLongitude(addresses.get(position)),
                        latitude = parseLatitude(addresses.get(position));
                f markerOptions = new f();
                markerOptions.a(new LatLng(latitude, longitude));
                markerOptions.a("Your Destination");
                markerOptions.a(com.google.android.gms.maps.model.b.a(0.0f));
                googleMap.a(markerOptions);
                googleMap.a(com.google.android.gms.maps.b.a(new LatLng(latitude, longitude)));
                // Centers on the destination, then animates to zoom 19.
                googleMap.b(com.google.android.gms.maps.b.a(19.0f));

                // ListOfSearch.this is needed because the locals above shadow the fields. The
                // origin is the user's position and the destination is the tapped place.
                String url = AppUtils.buildDirectionsUrl(new LatLng(ListOfSearch.this.latitude,
                        ListOfSearch.this.longitude), new LatLng(latitude, longitude));

                requestDirections(url);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isActive is true only between onStart and onStop.
        isActive = true;
        AssistiveService.floatingView.setAlpha(0f);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        AssistiveService.floatingView.setAlpha(0.85f);
    }
}
