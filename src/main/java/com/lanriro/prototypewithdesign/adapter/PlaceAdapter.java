/*
 * Lists places in a ListView and plots each one on a GoogleMap as its row is drawn. Each entry is
 * one string of the form name$$address$$latitude$$longitude. getView splits it, fills the two text
 * fields, adds a red marker the first time that exact string is seen, and then moves and zooms the
 * camera to it. The markedPlaces set persists across all getView calls. Because every call moves
 * the camera, it ends on whichever row was bound last.
 */
package com.lanriro.prototypewithdesign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanriro.prototypewithdesign.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlaceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> places;
    private GoogleMap map;
    private Context context;
    /**
     * The set holds whole entry strings, so two entries at the same coordinates but with different
     * text each get their own marker.
     */
    private Set<String> markedPlaces = new HashSet<>();


    public PlaceAdapter(Context context, ArrayList<String> places, GoogleMap map) {
        this.context = context;
        this.places = places;
        this.map = map;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return places.size();
    }


    @Override
    public Object getItem(int position) {
        return places.get(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

         /*Inflating the views*/

        View vi = inflater.inflate(R.layout.list_place_details, null);
        /*Creating the views and creating an object to hold them*/

        TextView name = vi.findViewById(R.id.data_name);
        TextView address = vi.findViewById(R.id.data_address);

            /*splitting the String to separate , name , address , latitude or longitude*/

        String[] arr = places.get(position).split("\\$\\$");


        // For "Cafe$$North Road$$12.5$$-3.25", the split regex matches a literal "$$", so arr
        // becomes Cafe, North Road, 12.5, -3.25. An entry with fewer than four parts throws
        // ArrayIndexOutOfBoundsException here or below.
        name.setText(arr[0]);


        address.setText(arr[1]);



         /*Creating a marker position in map*/

        MarkerOptions markerOptions = new MarkerOptions();

        // Coordinates that are not numeric make parseDouble throw NumberFormatException.
        markerOptions.position(new LatLng(Double.parseDouble(arr[2]), Double.parseDouble(arr[3])));

        markerOptions.title(arr[0]);

        // Hue 0 gives the red default marker.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));

        // Each place is marked once, however often its row is bound.
        if (markedPlaces.add(places.get(position)))
            map.addMarker(markerOptions);

           /*Moving camera to the place and along with zooming */

        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(arr[2]), Double.parseDouble(arr[3]))));


        // The zoom to level 18 is animated after the instant move to the place above.
        map.animateCamera(CameraUpdateFactory.zoomTo(18.0f));

        return vi;


    }

}
