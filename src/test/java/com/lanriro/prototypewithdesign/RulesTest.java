/*
 * Checks AppUtils' Gujarati number conversion, RequestBuilder's callback order over a real Volley
 * queue, and DirectionsParser's JSON readers. The request test chains requests from inside its
 * callbacks: each response sets the next URL on the same builder and queues a new build, so the
 * exact sequence of recorded entries proves the step numbers and the error path.
 */
package com.lanriro.prototypewithdesign;

import static org.junit.Assert.assertEquals;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lanriro.prototypewithdesign.callback.ActionCallback;
import com.lanriro.prototypewithdesign.callback.StatusCallback;
import com.lanriro.prototypewithdesign.directions.DirectionsParser;
import com.lanriro.prototypewithdesign.network.RequestBuilder;
import com.lanriro.prototypewithdesign.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AssistantTestBase {

    @Test
    public void gujaratiNumbersBecomeDigits() {
        // Gujarati digits become ASCII ones, and other text, including an ASCII digit already
        // present, stays as it is.
        assertEquals("12:30 વાગ્યે 5", AppUtils.toEnglishDigits("૧૨:૩૦ વાગ્યે 5"));
        // Number words are replaced only as whole words: the final નવ becomes 9 while નવું is
        // kept.
        assertEquals("6 કે 10 મિનિટ, કેમ છે? નવું એકદમ સમાચાર 9",
                AppUtils.convertNumberWordsToDigits("છ કે દસ મિનિટ, કેમ છે? નવું એકદમ સમાચાર નવ"));
    }

    @Test
    public void requestStepsAreNumberedAndErrorsReported() {
        RequestQueue queue = Volley.newRequestQueue(mainActivity);
        RequestBuilder request = new RequestBuilder();
        List<String> seen = new ArrayList<>();
        class Callbacks implements StatusCallback, ActionCallback {
            public void onResponse(String result, int step) {
                seen.add(step + " " + result);
                // Step 0 queues a second translation and step 1 queues a missing server path, so
                // the run records "0 Gandhi", "1 Gir", then "error".
                request.setUrl(step == 0 ? AppUtils.buildTranslateUrl("gu", "en", "ગીર") : AppUtils.serverUrl + "missing");
                queue.add(request.build());
            }

            public void onError(VolleyError error) {
                seen.add("error");
            }

            public void onStart() {
                seen.add("start");
            }

            public void onResponse(String response) {
                seen.add("response " + response);
            }
        }
        Callbacks callbacks = new Callbacks();
        request.setUrl(AppUtils.buildTranslateUrl("gu", "en", "ગાંધી"));
        // The casts select build's StatusCallback or ActionCallback overload, since Callbacks
        // implements both.
        queue.add(request.build((StatusCallback) callbacks));
        waitUntil(() -> seen.size() == 3);
        queue.add(request.build((ActionCallback) callbacks));
        // onStart is recorded before any network answer, so "start" is already the fourth entry
        // right after the request is queued.
        assertEquals("start", seen.get(3));
        // The builder's URL still points at the missing path, so this request ends with a second
        // "error".
        waitUntil(() -> seen.size() == 5);
        assertEquals(Arrays.asList("0 Gandhi", "1 Gir", "error", "start", "error"), seen);
    }

    @Test
    public void directionsParserReadsPlacesRoutesAndWeather() {
        DirectionsParser parser = new DirectionsParser();
        // A place becomes one string of name, vicinity, latitude and longitude joined by "$$".
        assertEquals(Arrays.asList("બેંક$$સ્ટેશન રોડ$$23.5$$72.25"), parser.parsePlaces("{\"results\":[{\"name\":\"બેંક\","
                + "\"vicinity\":\"સ્ટેશન રોડ\",\"geometry\":{\"location\":{\"lat\":23.5,\"lng\":72.25}}}]}"));

        List<String> points = new ArrayList<>();
        // Steps from both legs are read in order into the first route.
        for (Map<String, String> point : parser.parseRoutes("{\"routes\":[{\"legs\":[{\"steps\":["
                + step(1, 2) + "," + step(2, 3) + "]},{\"steps\":[" + step(3, 4) + "]}]}]}").get(0))
            points.add(point.get("lat") + "," + point.get("lng"));
        // Three steps give four points, 1 to 4, so a point that ends one step and starts the next
        // appears once; numbers come back as doubles such as "1.0".
        assertEquals(Arrays.asList("1.0,70.0", "2.0,70.0", "3.0,70.0", "4.0,70.0"), points);

        int shown = messages().size();
        // Valid weather JSON adds one message: temp 33.5 shows as 34, and the title comes from the
        // JSON name, not the Gujarati argument.
        parser.parseWeather("{\"name\":\"Vadodara\",\"main\":{\"temp\":33.5},"
                + "\"weather\":[{\"description\":\"scattered clouds\",\"icon\":\"03d\"}]}", "વડોદરા");
        // Empty JSON adds no message.
        parser.parseWeather("{}", "વડોદરા");
        assertEquals(shown + 1, messages().size());
        assertEquals("Vadodara 34 °C scattered clouds", lastMessage().getTitle() + " " + lastMessage().getTemperature() + " " + lastMessage().getCondition());
    }

    /**
     * One route step from latitude from to latitude to, both at longitude 70.
     */
    private static String step(int from, int to) {
        return "{\"start_location\":{\"lat\":" + from + ",\"lng\":70},\"end_location\":{\"lat\":" + to + ",\"lng\":70}}";
    }
}
