/*
 * Shows a map and a list of places found near the user for each comma-separated term from the
 * intent, and draws a route to a place the user taps. onCreate reads the user's coordinates and
 * the search text, starts loading the map and sends one nearby-search request per term through a
 * shared Volley queue. Each response adds to addresses and reports a running count to a callback.
 * When the count reaches the last term, the callback removes duplicates and shows the list.
 * Tapping an entry marks its coordinates, zooms in and requests directions, whose points are drawn
 * as a red polyline. While visible, it sets isActive and hides the service's floating view.
 */
package com.lanriro.prototypewithdesign.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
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

public class ListOfSearch extends FragmentActivity implements OnMapReadyCallback {

    /**
     * The user's position, read from the intent in onCreate before any search or map callback uses
     * it.
     */
    private double longitude, latitude;
    private ListView listView = null;
    private String logTag = "ListOfSearch";
    /**
     * True between onStart and onStop.
     */
    public static boolean isActive = false;
    private String searchText = "";
    public static PlaceAdapter placeAdapter;
    private SupportMapFragment mapFragment = null;
    private Location lastLocation = null;
    private GoogleMap googleMap;
    /**
     * Collects place strings from every search response; entries hold "$$"-separated fields, with
     * latitude at index 2 and longitude at index 3.
     */
    private ArrayList<String> addresses = new ArrayList<>();
    /**
     * Counts answered search requests; the value passed before each increment runs from 0 to terms
     * - 1.
     */
    private int responseCount = 0;
    private RequestQueue requestQueue;
    private DirectionsParser parser;
    private List<List<HashMap<String, String>>> routes = new ArrayList<>();

    private void requestDirections(String url) {
        if (routes.size() > 0)
            routes.clear();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each route is a list of points, each a map holding "lat" and "lng" as text.
                routes = parser.parseRoutes(response);
                // Each route's points are added once, so after the last route the polyline holds
                // every point of every route in order.
                PolylineOptions polyLineOptions = new PolylineOptions();

                // Traversing through all the routes
                for (int i = 0; i < routes.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList<>();
                    // Fetching i'th route
                    List<HashMap<String, String>> path = routes.get(i);

                    int size = path.size();

                    // Fetching all the points in i-th route
                    for (int j = 0; j < size; j++) {
                        HashMap<String, String> point = path.get(j);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }

                    // Adding this route's points to the polyline
                    polyLineOptions.addAll(points);
                    // Sets the same width and colour on each pass, so the polyline is 10 px wide
                    // and red.
                    polyLineOptions.width(10.0f);
                    polyLineOptions.color(Color.RED);

                }

                // Drawing the polyline on the Google Map
                if (polyLineOptions != null) {
                    // Each call adds a new polyline, and earlier ones stay on the map.
                    googleMap.addPolyline(polyLineOptions);

                } else
                    Log.d("onPostExecute", "without Polylines drawn");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        }
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Sends one request per term. Responses may arrive in any order. A failed request is logged
     * and counted like a response, so the list still shows once every term has answered.
     */
    private void searchAddresses(String[] locations, ListCallback callback) {
        for (String location : locations) {

            // Uses the user's coordinates, so onCreate reads them from the intent before calling
            // this method.
            String url = AppUtils.buildNearbySearchUrl(location, longitude, latitude);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    addresses.addAll(parser.parsePlaces(response));
                    // The count is passed before it is incremented. With "a,b,c" the callbacks
                    // receive 0, 1 and 2, and only the one with 2 shows the list.
                    callback.onListReady(addresses, responseCount);
                    responseCount++;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                    callback.onListReady(addresses, responseCount);
                    responseCount++;
                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Every search request sends this JSON content-type header.
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };

            requestQueue.add(stringRequest);
        }
    }

    private double parseLongitude(String stringCoordinates) {
        // split takes a regex, so "\\$\\$" matches a literal "$$"; for "a$$b$$23.0$$72.5" index 3
        // gives 72.5. A string with fewer than four fields throws ArrayIndexOutOfBoundsException.
        String[] parsedStrings = stringCoordinates.split("\\$\\$");
        return Double.parseDouble(parsedStrings[3]);
    }

    private double parseLatitude(String stringCoordinates) {
        String[] parsedStrings = stringCoordinates.split("\\$\\$");
        // Index 2 of the same split; 23.0 in that example.
        return Double.parseDouble(parsedStrings[2]);
    }

    private void checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 0 means Play Services are available; otherwise an error dialog is shown and the screen
        // closes.
        if (resultCode != 0) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, ListOfSearch.this,
                    -1).show();
            finish();
            return;
        }
        // From onCreate this returns here, because googleMap is assigned only later in the
        // map-ready callback, which runs this check again.
        if (googleMap == null)
            return;

        // Returns only when both fine and coarse location are denied; either one enables the
        // my-location layer.
        if (ActivityCompat.checkSelfPermission(ListOfSearch.this, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(ListOfSearch.this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Assigned before checkPlayServices so that its null check passes and the map controls get
        // enabled.
        this.googleMap = googleMap;
        checkPlayServices();
        try {
            // Marks and centres the user's position at zoom 16.
            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions options = new MarkerOptions().position(latLng).title("તમે અહિંયા છો");
            this.googleMap.addMarker(options);
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));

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
        requestQueue = Volley.newRequestQueue(this);
        listView = findViewById(R.id.list_item_of_search);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_Google_Map_list);
        parser = new DirectionsParser();

        checkPlayServices();

        // getExtras() must be non-null, and these keys are expected.
        longitude = getIntent().getExtras().getDouble("my_longitude");
        latitude = getIntent().getExtras().getDouble("my_latitude");
        searchText = getIntent().getExtras().getString("strResult_text");

        // Called after the coordinates are read, because onMapReady places the marker from them.
        mapFragment.getMapAsync(this);

        if (addresses.size() > 0)
            addresses.clear();

        // Splits on commas only, so any spaces around a term stay in the query.
        final String[] locations = searchText.split(",");
        searchAddresses(locations, new ListCallback() {
            @Override
            public void onListReady(ArrayList<String> list, int count) {

                // Acts only on the callback for the last term, when every request has answered or
                // failed.
                if (count == locations.length - 1) {
                    // The HashSet drops duplicates returned by overlapping searches but does not
                    // keep their order.
                    Set<String> duplicateSet = new HashSet<>();
                    duplicateSet.addAll(addresses);
                    addresses.clear();
                    addresses.addAll(duplicateSet);
                    if (addresses.size() > 0) {
                        // placeAdapter is public and static; it receives the map as it is at this
                        // moment.
                        placeAdapter = new PlaceAdapter(ListOfSearch.this, addresses, googleMap);
                        listView.setAdapter(placeAdapter);
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // These locals shadow the fields, so the directions URL below reaches the user's
                // position through ListOfSearch.this.
                double longitude = parseLongitude(addresses.get(position)),
                        latitude = parseLatitude(addresses.get(position));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(latitude, longitude));
                markerOptions.title("Your Destination");
                // Hue 0.0 gives a red marker.
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
                googleMap.addMarker(markerOptions);
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                // Centres on the place first, then animates the zoom to 19.
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(19.0f));

                String url = AppUtils.buildDirectionsUrl(new LatLng(ListOfSearch.this.latitude,
                        ListOfSearch.this.longitude), new LatLng(latitude, longitude));

                requestDirections(url);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        if (AssistiveService.floatingView != null) {
            // Sets the floating view fully transparent while this screen is shown, if the view
            // exists.
            AssistiveService.floatingView.setAlpha(0f);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        if (AssistiveService.floatingView != null) {
            AssistiveService.floatingView.setAlpha(0.85f);
        }
    }
}
