package com.lanriro.prototypewithdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanriro.prototypewithdesign.activity.ListOfSearch;
import com.lanriro.prototypewithdesign.service.AssistiveService;
import com.lanriro.prototypewithdesign.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListOfSearchTest extends AssistantTestBase {

    private ActivityController<ListOfSearch> searchNearby() {
        // Two terms at 23.03,72.58; each term is searched on its own, which the failed-search test
        // relies on.
        Intent intent = new Intent(mainActivity, ListOfSearch.class).putExtra("my_latitude", 23.03)
                .putExtra("my_longitude", 72.58).putExtra("strResult_text", "hospital,clinic");
        return Robolectric.buildActivity(ListOfSearch.class, intent).setup();
    }

    private static GoogleMap map(ListOfSearch screen) {
        // The one-element array lets the lambda store the map. The result is null unless the
        // callback runs before getMapAsync returns.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fgmt_Google_Map_list)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static String point(LatLng at) {
        return at.latitude + "," + at.longitude;
    }

    @Test
    public void nearbyPlacesAreListedMarkedAndTheTappedOneRouted() {
        // floatingView is static and may be left set by another test, so it is cleared first.
        AssistiveService.floatingView = null;
        shadowOf(mainActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ListOfSearch> controller = searchNearby();
        GoogleMap map = map(controller.get());
        // The first marker is the user's own position.
        assertEquals("તમે અહિંયા છો", map.markers.get(0).getTitle());
        assertTrue(map.myLocationEnabled && map.getUiSettings().zoomControlsEnabled && map.getUiSettings().compassEnabled);

        ListView list = controller.get().findViewById(R.id.list_item_of_search);
        // Places arrive from the server asynchronously, so the looper is polled until three rows
        // are shown.
        waitUntil(() -> list.getChildCount() == 3);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.data_name)).getText().toString());
        }
        Set<String> places = Set.of("Civil Hospital", "V S Hospital", "Navrangpura Clinic");
        assertEquals(places, shown);
        assertTrue(map.markers.stream().map(MarkerOptions::getTitle).collect(Collectors.toSet()).containsAll(places));

        // Adapter items are fields joined by $$, where fields 2 and 3 are the place's latitude and
        // longitude, as the route check below uses them.
        String[] tapped = ((String) list.getAdapter().getItem(1)).split("\\$\\$");
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitUntil(() -> map.polylines.size() == 1);
        String destination = tapped[2] + "," + tapped[3];
        assertEquals(destination, point(map.cameraTarget));
        List<String> route = map.polylines.get(0).getPoints().stream().map(ListOfSearchTest::point).collect(Collectors.toList());
        // The route has three points: start, a corner at the destination's latitude and the
        // start's longitude, then the destination. From 23.03,72.58 the corner is tapped[2],72.58.
        assertEquals(List.of("23.03,72.58", tapped[2] + ",72.58", destination), route);

        controller.pause().stop();
        // Stopping the screen must clear the static isActive flag.
        assertFalse(ListOfSearch.isActive);
    }

    @Test
    public void aFailedSearchStillListsThePlacesOfTheOtherTerm() throws Exception {
        String served = AppUtils.serverUrl;
        HttpServer failing = HttpServer.create(new InetSocketAddress(0), 0);
        failing.createContext("/", exchange -> {
            // the clinic search fails, the hospital search is sent on to the stand-in server
            exchange.getResponseHeaders().set("Location", served + exchange.getRequestURI().toString().substring(1));
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery().contains("clinic") ? 500 : 302, -1);
            exchange.close();
        });
        failing.start();
        AppUtils.serverUrl = "http://localhost:" + failing.getAddress().getPort() + "/";
        ListView list = searchNearby().get().findViewById(R.id.list_item_of_search);
        // Only the two hospital places remain, so one term failing still lists the other term's
        // places.
        waitUntil(() -> list.getChildCount() == 2);
        failing.stop(0);
    }

    @Test
    public void withoutLocationPermissionTheMapHasNoMyLocationLayer() {
        GoogleMap map = map(searchNearby().get());
        assertEquals("તમે અહિંયા છો", map.markers.get(0).getTitle());
        // Without the fine location permission, the my-location layer and the zoom controls stay
        // off.
        assertFalse(map.myLocationEnabled || map.getUiSettings().zoomControlsEnabled);
    }
}
