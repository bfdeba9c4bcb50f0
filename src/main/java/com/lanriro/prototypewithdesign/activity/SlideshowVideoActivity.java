/*
 * Plays a list of videos one after another in a full-screen player, starting at the index passed
 * in the "position" extra. The list is not loaded here: onCreate borrows it from the VideoActivity
 * instance stored in that activity's onStart, so that activity must have started first.
 * currentIndex is the shared cursor into the list. The next and previous buttons and the
 * completion listener all move it, and each finishes the activity once the index leaves the list.
 * The seek bar and the video stay in step both ways: a self-reposting Runnable copies the playback
 * position into the bar, and the bar's listener seeks the video when the user drags.
 */
package com.lanriro.prototypewithdesign.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.model.Contact;
import com.lanriro.prototypewithdesign.utils.AppUtils;

import java.util.ArrayList;

public class SlideshowVideoActivity extends AppCompatActivity {

    private Uri videoUri;

    private VideoView videoView;
    private SeekBar seekBar;

    private Toolbar toolbar;
    private RelativeLayout bottomLayout;
    private ImageView pauseButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView rotateButton;
    private RelativeLayout videoLayout;
    /**
     * This is the same list object that VideoActivity holds, because getVideos returns its own
     * field.
     */
    private ArrayList<Contact> videos;
    int initialCount = 0;
    int initialIndex = 0;
    private String tag = SlideshowVideoActivity.class.getSimpleName();
    private int currentIndex = 0;
    /**
     * Tracks the orientation that the rotate button last requested. It starts false and is never
     * read from the actual screen orientation.
     */
    private boolean isLandscape = false;

    // Keeps the seek bar in step with playback while the video is playing
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            // The bar's range is the duration in milliseconds, so progress values and seekTo
            // positions share one unit. The max is refreshed on each pass so it follows whichever
            // video is currently loaded.
            seekBar.setMax(videoView.getDuration());
            seekBar.setProgress(videoView.getCurrentPosition());
            // Reposts itself with no delay while playing. Once playback stops the loop ends and
            // has to be restarted, which the pause button and onPrepared do.
            if (videoView.isPlaying())
                seekBar.postDelayed(progressUpdater, 0);
        }
    };

    /**
     * Seeks the video to the bar position when a drag starts, when it ends, and on each user
     * change. The setProgress calls in progressUpdater arrive with fromUser false, so they never
     * trigger a seek.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
            videoView.seekTo(seekBar.getProgress());
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            videoView.seekTo(seekBar.getProgress());
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                videoView.seekTo(seekBar.getProgress());
            }
        }
    };

    private View.OnClickListener controlClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_next:
                    currentIndex++;
                    // Past the last video the activity closes instead of wrapping around.
                    if (currentIndex >= videos.size()) {
                        finish();
                        return;
                    }
                    videoUri = Uri.parse(videos.get(currentIndex).getAddress());
                    // While playing, swapping the URI is enough. A paused player breaks to the
                    // tail below, which also starts playback and resets the pause icon.
                    if (videoView.isPlaying()) {
                        videoView.setVideoURI(videoUri);
                        setToolbarTitle(videos.get(currentIndex).getName());
                        return;
                    }
                    break;
                case R.id.img_pause:
                    int resId = R.drawable.ic_action_btn_pause;
                    // resId defaults to the pause icon, which is shown while playing. It becomes
                    // the play icon only when pausing.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        resId = R.drawable.ic_action_btn_play;
                        pauseButton.setImageResource(resId);

                    } else {
                        // Resumes from wherever the bar was left and restarts the progress loop,
                        // which ended when playback paused.
                        videoView.seekTo(seekBar.getProgress());
                        seekBar.postDelayed(progressUpdater, 0);
                        videoView.start();
                        pauseButton.setImageResource(resId);

                    }
                    return;
                case R.id.img_previous:
                    currentIndex--;
                    // Before the first video the activity closes, mirroring the next button.
                    if (currentIndex < 0){
                        finish();
                        return;
                    }
                    videoUri = Uri.parse(videos.get(currentIndex).getAddress());
                    if (videoView.isPlaying()) {
                        videoView.setVideoURI(videoUri);
                        setToolbarTitle(videos.get(currentIndex).getName());
                        return;
                    }
                    break;
                case R.id.rotate:
                    // Toggles between forced landscape and forced portrait, so the first press
                    // goes to landscape.
                    if (!isLandscape){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        isLandscape = true;
                    }else {
                        isLandscape = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    return;
                default:
                    return;
            }
            // Next/previous while paused: load the new video and start playing it
            videoView.setVideoURI(videoUri);
            setToolbarTitle(videos.get(currentIndex).getName());
            pauseButton.setImageResource(R.drawable.ic_action_btn_pause);
            videoView.start();
        }
    };

    private void setToolbarTitle(String videoName) {
        toolbar.setTitle(videoName);
    }

    private void bindViews() {
        videoView = findViewById(R.id.video_preview);
        seekBar = findViewById(R.id.seekbar);
        pauseButton = findViewById(R.id.img_pause);
        previousButton = findViewById(R.id.img_previous);
        nextButton = findViewById(R.id.img_next);
        rotateButton = findViewById(R.id.rotate);
        bottomLayout = findViewById(R.id.rl_bottom);
        videoLayout = findViewById(R.id.rlvideo);
    }

    private void bindListeners() {
        seekBar.setOnSeekBarChangeListener(seekListener);
        pauseButton.setOnClickListener(controlClickListener);
        previousButton.setOnClickListener(controlClickListener);
        nextButton.setOnClickListener(controlClickListener);
        rotateButton.setOnClickListener(controlClickListener);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_slider);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        // Needs VideoActivity to have reached onStart, since that is where the shared instance is
        // stored.
        videos = VideoActivity.getInstance().getVideos();
        // Index of the first video to play within the shared list.
        currentIndex = bundle.getInt("position");
        setToolbarTitle(videos.get(currentIndex).getName());

        videoUri = Uri.parse(videos.get(currentIndex).getAddress());

        bindViews();
        bindListeners();

        videoView.setVideoURI(videoUri);

        videoView.requestFocus();

        // The integer division runs first. A 1920 px screen gives 1920 / 100 = 19, then 19 * 80 =
        // 1520 px, slightly under 80%.
        videoView.getLayoutParams().height = AppUtils.getScreenHeight() / 100 * 80;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                // Starts the seek-bar loop once the video is ready. Later setVideoURI calls
                // prepare again, so each new video restarts the loop.
                seekBar.postDelayed(progressUpdater, 0);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Auto-advance follows the same rules as the next button and closes after the last
                // video.
                currentIndex++;
                if (currentIndex >= videos.size()) {
                    finish();
                    return;
                }
                videoUri = Uri.parse(videos.get(currentIndex).getAddress());
                videoView.setVideoURI(videoUri);
                videoView.start();
                setToolbarTitle(videos.get(currentIndex).getName());
            }
        });
        videoView.start();
        videoLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each tap flips the bottom controls and the toolbar separately between visible
                // and invisible. INVISIBLE keeps their space in the layout, so the video does not
                // move.
                if (bottomLayout.getVisibility() != View.VISIBLE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }else {
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
                if (toolbar.getVisibility() != View.VISIBLE) {
                    toolbar.setVisibility(View.VISIBLE);
                }else {
                    toolbar.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the VideoView to resume playback when the activity returns to the foreground.
        videoView.resume();
    }
}
