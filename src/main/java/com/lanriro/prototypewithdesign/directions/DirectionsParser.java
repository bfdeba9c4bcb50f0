/*
 * Turns JSON answers into app data: nearby places into delimited strings, route steps into ordered
 * point lists, and weather into a chat message sent through MainActivity's static TextSpeaker.
 * Each method catches JSONException and only prints it. A malformed answer therefore yields the
 * places or routes completed before the failure, or no weather message at all.
 */
package com.lanriro.prototypewithdesign.directions;

import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.model.ItemModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses the server's nearby places, routes and weather answers.
 */
public class DirectionsParser {

    /** One "name$$address$$lat$$lng" a place. */
    public List<String> parsePlaces(String json) {
        // Fields are joined with "$$". For example, name "Cafe", vicinity "Main St", lat 23.0 and
        // lng 72.5 give "Cafe$$Main St$$23.0$$72.5".
        List<String> places = new ArrayList<>();
        try {
            JSONArray results = new JSONObject(json).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject place = results.getJSONObject(i);
                JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                places.add(place.getString("name") + "$$" + place.getString("vicinity") + "$$"
                        + location.getDouble("lat") + "$$" + location.getDouble("lng"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }

    /** Per route its points in order: the first step's start, then each step's end. */
    public List<List<HashMap<String, String>>> parseRoutes(String json) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jsonRoutes = new JSONObject(json).getJSONArray("routes");
            for (int i = 0; i < jsonRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray legs = jsonRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < legs.length(); j++) {
                    JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < steps.length(); k++) {
                        // Only the first step of a route adds its start point; each later step,
                        // even in a later leg, adds just its end. Two steps A→B and B→C therefore
                        // give A, B, C.
                        if (path.isEmpty())
                            path.add(toPoint(steps.getJSONObject(k).getJSONObject("start_location")));
                        path.add(toPoint(steps.getJSONObject(k).getJSONObject("end_location")));
                    }
                }
                // A route whose parsing throws partway through never reaches this add, so it is
                // left out entirely.
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    private HashMap<String, String> toPoint(JSONObject location) throws JSONException {
        HashMap<String, String> point = new HashMap<>();
        // Coordinates are stored as strings under "lat" and "lng", so a caller has to parse them
        // back to numbers.
        point.put("lat", Double.toString(location.getDouble("lat")));
        point.put("lng", Double.toString(location.getDouble("lng")));
        return point;
    }

    /** Shows the weather as a chat answer with a short spoken summary. */
    public void parseWeather(String json, String cityName) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject weather = object.getJSONArray("weather").getJSONObject(0);
            ItemModel item = new ItemModel();
            item.setVisible(true);
            item.setTitle(object.getString("name"));
            // Math.round gives a whole number, so a temp of 24.6 shows as "25 °C"; the value is
            // labelled Celsius exactly as returned.
            item.setTemperature(Math.round(object.getJSONObject("main").getDouble("temp")) + " °C");
            item.setCondition(weather.getString("description"));
            // The description field holds the icon image URL built from the answer's icon code
            // with the @2x size, not prose.
            item.setDescription("https://openweathermap.org/img/wn/" + weather.getString("icon") + "@2x.png");
            // The spoken text joins title, temperature and condition, for example "London 25 °C,
            // clear sky".
            MainActivity.textSpeaker.showMessage(item.getTitle() + " " + item.getTemperature() + ", " + item.getCondition(), item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
