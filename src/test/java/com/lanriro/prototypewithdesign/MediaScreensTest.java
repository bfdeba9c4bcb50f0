/*
 * Exercises the photo, video and music screens under Robolectric, with a content provider
 * registered under MediaStore's authority that answers queries from a static map of rows. Before
 * each test, fillMediaStore creates five empty .jpg files dated 0, 1, 3, 7 and 10 days back, lists
 * the same rows for both images and videos, and adds two audio rows. start opens a screen with a
 * listImageByCommand extra, and shown checks the activity's item list against its RecyclerView's
 * adapter count before returning the names. The slideshow tests click a grid child, take the
 * recorded intent and build the slideshow activity from it, so both screens work from the same
 * listed items.
 */
package com.lanriro.prototypewithdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.MediaColumns;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanriro.prototypewithdesign.activity.ImagesActivity;
import com.lanriro.prototypewithdesign.activity.MusicScreen;
import com.lanriro.prototypewithdesign.activity.SlideshowImageActivity;
import com.lanriro.prototypewithdesign.activity.SlideshowVideoActivity;
import com.lanriro.prototypewithdesign.activity.VideoActivity;
import com.lanriro.prototypewithdesign.model.Contact;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Photos and videos by date, their slideshows, and the music list, over a stand-in MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Keyed by content uri and filled in fillMediaStore; static because Robolectric creates the
     * Media provider itself, so the provider can reach test data only through static state.
     */
    private static final Map<Uri, List<Map<String, Object>>> rows = new HashMap<>();
    /**
     * The media files are created here, so deleting a photo can be checked on disk and video uris
     * compared against these paths.
     */
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    /** MediaStore's provider: answers each content uri from rows, with the projected columns. */
    private static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come back in the caller's projection order; a projected column absent from a
            // row's map yields null through row::get, and a uri with no rows gives an empty
            // cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, arguments and sort order are ignored, so rows return in insertion order
            // (today first) and any date filtering the tests observe happens in the app.
            for (Map<String, Object> row : rows.getOrDefault(uri, List.of())) {
                cursor.addRow(Arrays.stream(projection).map(row::get).toArray());
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing here: insert returns null and delete and update report zero rows,
         * so the delete test can only observe the file and the activity's list.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void fillMediaStore() throws Exception {
        // Registering under MediaStore.AUTHORITY makes resolver queries on the Images, Video and
        // Audio uris reach Media.query.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        List<Map<String, Object>> media = new ArrayList<>();
        String[] names = {"today", "yesterday", "3 days", "week", "10 days"};
        // Paired by index with names, so "week" is exactly seven days back and falls on today's
        // weekday, which the weekday command and menu tests rely on.
        int[] daysBack = {0, 1, 3, 7, 10};
        for (int i = 0; i < names.length; i++) {
            // getInstance takes the current moment, so each DATE_TAKEN keeps today's time of day;
            // for example "3 days" is now minus 3 days.
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -daysBack[i]);
            File file = new File(dir, names[i] + ".jpg");
            // createNewFile returns false when the file already exists, which fails the setup.
            assertTrue(file.createNewFile());
            // Map.of keeps only these three columns; DATA is the path the video slideshow later
            // hands to its VideoView.
            media.add(Map.of(MediaColumns.DATA, file.getPath(), MediaColumns.DATE_TAKEN,
                    day.getTimeInMillis(), MediaColumns.DISPLAY_NAME, names[i]));
        }
        rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        // Videos reuse the .jpg rows, which is why assertPlaying expects a .jpg path as the video
        // uri.
        rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media);
        // Only _ID, TITLE and ARTIST are given; the _ID values 7 and 9 are the ones the song test
        // appends to the audio uri.
        rows.put(Audio.Media.EXTERNAL_CONTENT_URI, List.of(
                Map.of(Audio.Media._ID, 7L, Audio.Media.TITLE, "Garba", Audio.Media.ARTIST, "Falguni"),
                Map.of(Audio.Media._ID, 9L, Audio.Media.TITLE, "Raas", Audio.Media.ARTIST, "Kirtidan")));
    }

    /**
     * setup() runs create, start and resume, so the screen has already read the command extra and
     * filled its list when this returns.
     */
    private static Activity start(Class<? extends Activity> screen, String command) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("listImageByCommand", command);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The names of the listed photos or videos; the grid shows as many. */
    private static List<String> shown(Activity screen) {
        // Any screen that is not an ImagesActivity is cast to VideoActivity.
        boolean photos = screen instanceof ImagesActivity;
        List<Contact> items = photos ? ((ImagesActivity) screen).getImages() : ((VideoActivity) screen).getVideos();
        RecyclerView grid = screen.findViewById(photos ? R.id.recycler_view_image : R.id.recycler_view_video);
        // A grid with no adapter counts as zero items, so an empty result passes whether or not an
        // adapter was set.
        assertEquals(items.size(), grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount());
        return items.stream().map(Contact::getName).collect(Collectors.toList());
    }

    private static String title(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void photoAndVideoCommandsPickTheirDays() {
        // The English weekday in lower case, for example "monday", used as the command for that
        // day.
        String weekday = new SimpleDateFormat("EEEE", Locale.US).format(new Date()).toLowerCase();
        for (Class<? extends Activity> screen : List.of(ImagesActivity.class, VideoActivity.class)) {
            String name = screen.getSimpleName();
            // The screen's class name is the assertion message, so a failure shows whether photos
            // or videos broke.
            assertEquals(name, List.of("today"), shown(start(screen, "today")));
            assertEquals(name, List.of("yesterday"), shown(start(screen, "yesterday")));
            // today's weekday means a week back
            assertEquals(name, List.of("week"), shown(start(screen, weekday)));
            // Only membership is checked, because which of the 0- and 1-day rows fall in this week
            // depends on today's weekday.
            List<String> thisWeek = shown(start(screen, "this week")), lastWeek = shown(start(screen, "last week"));
            assertTrue(name, thisWeek.contains("3 days") && !thisWeek.contains("10 days"));
            assertTrue(name, lastWeek.contains("10 days") && !lastWeek.contains("3 days"));
            assertEquals(name, List.of(), shown(start(screen, "last month")));
            // "all" returns every one of the five rows.
            assertEquals(name, 5, shown(start(screen, "all")).size());
        }
    }

    @Test
    public void dayMenuFiltersThePhotosAgain() {
        Activity photos = start(ImagesActivity.class, "today");
        // Ordered so index DAY_OF_WEEK - 1 finds today's entry: Calendar.SUNDAY is 1 and maps to
        // index 0.
        int[] weekdays = {R.id.action_ravivar, R.id.action_somvar, R.id.action_mangalvar, R.id.action_budhvar,
                R.id.action_guruvar, R.id.action_sukrvar, R.id.action_shanivar};
        // Each menu click refilters the same activity instance, so shown reflects only the last
        // click.
        shadowOf(photos).clickMenuItem(R.id.action_badha);
        assertEquals(5, shown(photos).size());
        shadowOf(photos).clickMenuItem(R.id.action_gaikal);
        assertEquals(List.of("yesterday"), shown(photos));
        shadowOf(photos).clickMenuItem(R.id.action_aaj);
        assertEquals(List.of("today"), shown(photos));
        // Choosing today's weekday picks the row seven days back, the same one the weekday command
        // picks.
        shadowOf(photos).clickMenuItem(weekdays[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
        assertEquals(List.of("week"), shown(photos));
    }

    @Test
    public void tappedPhotoShowsFullScreenAndDeleteRemovesIt() {
        // Under "all" the grid children follow insertion order, so child 1 is "yesterday".
        Activity photos = start(ImagesActivity.class, "all");
        ((RecyclerView) photos.findViewById(R.id.recycler_view_image)).getChildAt(1).performClick();
        // The click only records the intent; getNextStartedActivity takes it so the slideshow can
        // be built from it.
        Intent intent = shadowOf(photos).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", -1));
        SlideshowImageActivity slideshow = Robolectric.buildActivity(SlideshowImageActivity.class, intent).setup().get();
        assertEquals("yesterday", title(slideshow));

        // The delete removes the file and the photos list entry, and the slideshow moves to the
        // item now at position 1, "3 days".
        shadowOf(slideshow).clickMenuItem(R.id.action_delete);
        assertFalse(new File(dir, "yesterday.jpg").exists());
        assertEquals(List.of("today", "3 days", "week", "10 days"), shown(photos));
        assertEquals("3 days", title(slideshow));
        // Four items remain; the slideshow stays open before each delete and finishes only once
        // the last one is gone.
        for (int i = 0; i < 4; i++) {
            assertFalse(slideshow.isFinishing());
            shadowOf(slideshow).clickMenuItem(R.id.action_delete);
        }
        assertTrue(slideshow.isFinishing());
        assertEquals(List.of(), shown(photos));
    }

    /**
     * Opens every video and starts the slideshow at the clicked grid position.
     */
    private static SlideshowVideoActivity playFrom(int position) {
        Activity videos = start(VideoActivity.class, "all");
        ((RecyclerView) videos.findViewById(R.id.recycler_view_video)).getChildAt(position).performClick();
        return Robolectric.buildActivity(SlideshowVideoActivity.class, shadowOf(videos).getNextStartedActivity()).setup().get();
    }

    private void assertPlaying(SlideshowVideoActivity slideshow, String name) {
        VideoView video = slideshow.findViewById(R.id.video_preview);
        assertEquals(name, title(slideshow));
        assertEquals(new File(dir, name + ".jpg").getPath(), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    private static int icon(ImageView button) {
        // The resource id the button's drawable was created from, which tells the play icon from
        // the pause icon.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void videoSlideshowStepsPausesAndPlays() {
        SlideshowVideoActivity slideshow = playFrom(0);
        assertEquals("today", title(slideshow));
        ImageView pause = slideshow.findViewById(R.id.img_pause);
        View next = slideshow.findViewById(R.id.img_next);
        View previous = slideshow.findViewById(R.id.img_previous);
        // ShadowVideoView counts the resumed video (onResume) as not playing: next takes the paused path
        next.performClick();
        assertPlaying(slideshow, "yesterday");
        next.performClick();
        assertPlaying(slideshow, "3 days");
        // Pausing stops playback and switches the button to the play icon.
        pause.performClick();
        assertFalse(((VideoView) slideshow.findViewById(R.id.video_preview)).isPlaying());
        assertEquals(R.drawable.ic_action_btn_play, icon(pause));
        // Stepping back from a paused video starts the previous one playing and restores the pause
        // icon.
        previous.performClick();
        assertPlaying(slideshow, "yesterday");
        assertEquals(R.drawable.ic_action_btn_pause, icon(pause));
        // Two clicks pause and then resume, leaving the same video playing with the pause icon.
        pause.performClick();
        pause.performClick();
        assertPlaying(slideshow, "yesterday");
        assertEquals(R.drawable.ic_action_btn_pause, icon(pause));
        previous.performClick();
        assertPlaying(slideshow, "today");
        // Stepping back from the first video closes the slideshow instead of wrapping around.
        previous.performClick();
        assertTrue(slideshow.isFinishing());
    }

    @Test
    public void endOfAVideoPlaysTheNextAndTheLastCloses() {
        SlideshowVideoActivity slideshow = playFrom(3);
        // The completion listener the slideshow set on its VideoView; calling it stands for a
        // video reaching its end.
        MediaPlayer.OnCompletionListener ended = shadowOf((VideoView) slideshow.findViewById(R.id.video_preview)).getOnCompletionListener();
        // Starting at index 3, "week", one completion moves to "10 days", and the next completion
        // on the last item finishes.
        ended.onCompletion(null);
        assertPlaying(slideshow, "10 days");
        ended.onCompletion(null);
        assertTrue(slideshow.isFinishing());

        slideshow = playFrom(4);
        // Pressing next on the last video also finishes the slideshow.
        slideshow.findViewById(R.id.img_next).performClick();
        assertTrue(slideshow.isFinishing());
    }

    @Test
    public void tappedSongPlaysAndItsRowIsMarked() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the music screen creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (long id : new long[] {7, 9}) {
            Uri uri = ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, id);
            // ShadowMediaPlayer needs media info registered for a data source before it can play
            // it; each song gets 60000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ActivityController<MusicScreen> controller = Robolectric.buildActivity(MusicScreen.class).setup();
        ListView list = controller.get().findViewById(R.id.song_list);
        // Tapping row 0 and then row 1 should leave one player per tap.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Runs the callbacks posted to the main looper so the second player gets to start.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, players.size());
        // The first player ended when the second song was tapped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, 9), shadowOf(players.get(1)).getSourceUri());
        assertTrue(players.get(1).isPlaying());
        TextView marked = list.getChildAt(1).findViewById(R.id.song_title);
        assertEquals("Raas", marked.getText().toString());
        // Only the playing row's title is shown in white.
        assertEquals(Color.WHITE, marked.getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) list.getChildAt(0).findViewById(R.id.song_title)).getCurrentTextColor());

        // Pausing and stopping the screen ends the remaining player too.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
