/*
 * Runs offline voice commands on a PocketSphinx decoder. startSetup syncs the model assets on a
 * background task and builds the decoder with a keyphrase search and a menu grammar search. Until
 * that task succeeds, decoder stays null and startListening only starts setup. The shared listener
 * moves from the keyphrase search to the menu search, swaps the microphone images, and matches
 * each final result against fixed Gujarati phrases to launch an app, the dialer, the media screens
 * or a share chooser. release cancels and shuts the decoder down but leaves the field set.
 */
package com.lanriro.prototypewithdesign.recognition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.activity.ImagesActivity;
import com.lanriro.prototypewithdesign.activity.MainActivity;
import com.lanriro.prototypewithdesign.activity.MusicScreen;
import com.lanriro.prototypewithdesign.activity.VideoActivity;
import com.lanriro.prototypewithdesign.imageloader.ImageLoader;
import com.lanriro.prototypewithdesign.model.ItemModel;
import com.lanriro.prototypewithdesign.utils.AppUtils;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OfflineRecognizer {

    private SpeechRecognizer decoder;
    private Context context;
    private String logTag = "OfflineRecognition";
    /**
     * Holds the trimmed text of the latest final hypothesis; each result overwrites it.
     */
    private String spokenText = "";
    /**
     * Kept so startSetup can tell whether a setup task is still pending or running.
     */
    private AsyncSetup setupTask;

    public OfflineRecognizer(Context context) {
        this.context = context;
    }

    private void initDecoder(File assetsDirectory) throws IOException {

        // The acoustic model and dictionary are resolved inside the synced asset directory, and
        // raw audio logs are written there too.
        SpeechRecognizerSetup setup = SpeechRecognizerSetup.defaultSetup().setAcousticModel(new File(assetsDirectory, "en-us-ptm")).setDictionary(new File(assetsDirectory, "cmudict-en-us.dict")).setRawLogDir(assetsDirectory);

        decoder = setup.getRecognizer();

        // The listener field is set by its initializer before the constructor body runs, so it is
        // never null when setup reaches this line.
        decoder.addListener(listener);

        // The search is registered under the string from KWS_SEARCH, and switchSearch and
        // onEndOfSpeech compare against that same resource, so the names must stay identical.
        decoder.addKeyphraseSearch(context.getString(R.string.KWS_SEARCH), context.getString(R.string.KEYPHRASE));

        // Create grammar-based search for command control
        File menuGrammar = new File(assetsDirectory, "menu.gram");
        // Registered under MENU_SEARCH; switchSearch starts this search with a 2000 ms timeout,
        // unlike the keyphrase search.
        decoder.addGrammarSearch(context.getString(R.string.MENU_SEARCH), menuGrammar);

    }


    /**
     * A setup that failed has FINISHED and left decoder null, so a later call starts a fresh
     * attempt; a pending or running task, or an existing decoder, makes this a no-op.
     */
    public void startSetup() {
        // A setup still running is not started twice.
        if (decoder != null || (setupTask != null && setupTask.getStatus() != AsyncTask.Status.FINISHED))
            return;
        setupTask = new AsyncSetup();
        // doInBackground runs off the main thread, and onPostExecute then delivers its result on
        // the main thread.
        setupTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class AsyncSetup extends AsyncTask<Void, Void, Exception> {
        @Override
        protected Exception doInBackground(Void... params) {
            try {
                Assets assets = new Assets(context);
                // Returns the directory that initDecoder reads the model and grammar files from.
                File assetsDir = assets.syncAssets();
                initDecoder(assetsDir);
            } catch (IOException e) {
                // Only an IOException is handed back to reportSetup; any other exception escapes
                // the task.
                return e;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Exception result) {
            reportSetup(result);
        }
    }

    /**
     * Only logs the outcome; after a failure decoder is still null, so the next startListening
     * call retries setup.
     */
    private void reportSetup(Exception result) {
        if (result != null) {
            Log.d("###OFF", "Failed to init recognizer " + result);
        } else {
            Log.d("###OFF", "Successfully Build");
        }
    }


    /**
     * Precondition: decoder must be non-null, because it is used without a check. The current
     * search is stopped first so only one runs. The keyphrase search listens with no timeout until
     * it hears the phrase, while any other search gets 2000 ms.
     */
    public void switchSearch(int searchName) {
        stop();


        if (searchName == R.string.KWS_SEARCH)
            decoder.startListening(context.getString(searchName));
        else
            decoder.startListening(context.getString(searchName), 2000);
    }


    /**
     * Because listener is never null, startSetup is called every time but returns at once once
     * setup exists or is running. The first call only starts the background setup and does not
     * listen, because decoder is still null. Later calls go straight to the menu search.
     */
    public void startListening() {
        try {
            if (decoder == null || listener != null) {
                startSetup();
            }
            if (decoder != null && listener != null)
                switchSearch(R.string.MENU_SEARCH);
        } catch (Exception ex) {
            // Failures here are only printed; nothing is shown to the user.
            ex.printStackTrace();
        }

    }

    public void stop() {
        // stop returns a boolean; when it reports false, stop is called a second time.
        if (decoder != null && !decoder.stop())
            decoder.stop();
    }


    public void cancel() {
        if (decoder != null)
            decoder.cancel();
    }


    /**
     * cancel discards the active search without a result before shutdown; decoder keeps its
     * reference, so startSetup will not rebuild it.
     */
    public void release() {
        if (decoder != null) {
            decoder.cancel();
            decoder.shutdown();
        }
    }

    /**
     * Decoder callbacks for both searches arrive here and drive the switch from keyphrase to menu
     * search and the command handling.
     */
    private RecognitionListener listener = new RecognitionListener() {

        @Override
        public void onBeginningOfSpeech() {
            Log.d(logTag, "begining");
        }

        @Override
        public void onEndOfSpeech() {
            try {
                AppUtils.clearKeepScreenOn(context);
                // When speech ends in keyphrase mode, the menu search starts. Otherwise stop ends
                // the menu search, and its final hypothesis arrives through onResult.
                if (decoder.getSearchName().equals(context.getString(R.string.KWS_SEARCH)))
                    switchSearch(R.string.MENU_SEARCH);
                else
                    stop();
                // Shows the end-of-speech image, then after 1150 ms puts back the idle microphone
                // image; the Handler posts to the looper of the thread making this call.
                ImageLoader.loadImage(context, R.drawable.end_make_mic);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ImageLoader.loadImage(context, R.drawable.gif_mic_stady);
                    }
                }, 1150);

            } catch (Exception ex) {
                Log.d(logTag, "End" + ex.toString());
            }
        }

        @Override
        public void onPartialResult(Hypothesis hypothesis) {
            if (hypothesis == null)
                return;

            String text = hypothesis.getHypstr();
            // An exact match with the keyphrase switches to the menu search at once, without
            // waiting for end of speech.
            if (text.equals(context.getString(R.string.KEYPHRASE)))
                switchSearch(R.string.MENU_SEARCH);
            else {
                Log.d(logTag, "partial\t" + text);
            }
        }

        @Override
        public void onError(Exception e) {
            Log.d(logTag, "Error " + e.toString());
            AppUtils.clearKeepScreenOn(context);
            ImageLoader.loadImage(context, R.drawable.end_make_mic);
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    ImageLoader.loadImage(context, R.drawable.gif_mic_stady);
                }
            }, 1150);
        }

        @Override
        public void onTimeout() {

        }


        @Override
        public void onResult(Hypothesis hypothesis) {
            AppUtils.clearKeepScreenOn(context);
            // The right-slide animation is used for the echoed speech, and the left-slide one for
            // every reply message below.
            Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
            Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
            if (hypothesis != null) {
                String text = hypothesis.getHypstr().trim();
                spokenText = text;
                ItemModel spokenModel = new ItemModel();
                // The recognized text is passed as a hidden model with an empty spoken string, so
                // it is displayed without being read aloud.
                spokenModel.setVisible(false);
                spokenModel.setCondition(spokenText);
                spokenModel.setAnimation(in);
                MainActivity.textSpeaker.showMessage("", spokenModel);
                try {
                    // An utterance with this ending launches an app. Only the first word is
                    // compared, case-insensitively, with each launcher label. For example,
                    // "Camera" followed by the ending matches a label "camera", but a label of two
                    // words can never match.
                    if (text.endsWith("ચાલુ કરો")) {

                        // Launch the installed app whose label matches the first spoken word
                        String preString = text.split(" ")[0];
                        try {
                            Intent intentPackage = new Intent(Intent.ACTION_MAIN, null);
                            intentPackage.addCategory(Intent.CATEGORY_LAUNCHER);
                            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intentPackage, 0);
                            boolean isAppAvail = false;
                            for (ResolveInfo info : resolveInfoList) {
                                if (info.activityInfo.loadLabel(context.getPackageManager()).toString().toLowerCase().equals(preString.toLowerCase())) {
                                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName));
                                    isAppAvail = true;
                                    break;
                                }
                            }
                            // Shown when no label matched; the catch below shows the same message
                            // when the lookup or launch throws.
                            if (!isAppAvail) {
                                ItemModel commandModel = new ItemModel();
                                commandModel.setVisible(true);
                                commandModel.setCondition("આ એપ્લિકેશન તમારા મોબાઇલમાં ઉપલબ્ધ નથી");
                                commandModel.setAnimation(out);
                                MainActivity.textSpeaker.showMessage(commandModel.getCondition(), commandModel);

                            }
                        } catch (Exception ex) {
                            ItemModel commandModel = new ItemModel();
                            commandModel.setVisible(true);
                            commandModel.setCondition("આ એપ્લિકેશન તમારા મોબાઇલમાં ઉપલબ્ધ નથી");
                            commandModel.setAnimation(out);
                            MainActivity.textSpeaker.showMessage(commandModel.getCondition(), commandModel);
                        }
                        // Returning here keeps the exact-match commands below from being tested
                        // for app launches.
                        return;
                    }

                    // The remaining commands need the whole trimmed text to match exactly; text
                    // that matches none of them gets no reply at all.
                    if (text.equals("ફોન કરો") || text.equals("કૉલ કરો")) {
                        context.startActivity(new Intent(Intent.ACTION_DIAL));
                        return;
                    }

                    if (text.equals("ગીત વગાડો")) {
                        context.startActivity(new Intent(context, MusicScreen.class));
                        return;
                    }
                    if (text.equals("ફોટા દેખાડો")) {
                        Intent intentImages = new Intent(context, ImagesActivity.class);
                        // The video screen below receives the same extra key and value.
                        intentImages.putExtra("listImageByCommand", "all");
                        context.startActivity(intentImages);
                        return;
                    }
                    if (text.equals("વીડીયો દેખાડો")) {
                        Intent intentVideos = new Intent(context, VideoActivity.class);
                        intentVideos.putExtra("listImageByCommand", "all");
                        context.startActivity(intentVideos);
                        return;
                    }
                    if (text.equals("સંદેશ કરો") || text.equals("મેસેજ કરો")) {
                        // The prompt is spoken with a null model before the chooser with the same
                        // title opens over an empty plain-text share.
                        MainActivity.textSpeaker.showMessage("આમાંથી પસંદ કરો", null);
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                        context.startActivity(Intent.createChooser(sharingIntent, "આમાંથી પસંદ કરો"));
                        return;
                    }
                } catch (Exception ex) {
                    // Any exception while running a command shows a message asking the user to
                    // speak again.
                    ItemModel commandModel = new ItemModel();
                    commandModel.setVisible(true);
                    commandModel.setCondition("મને સમજાયું નહિ શું તમે ફ રી બોલશો");
                    commandModel.setAnimation(out);
                    MainActivity.textSpeaker.showMessage(commandModel.getCondition(), commandModel);
                }
            }


        }
    };

}
