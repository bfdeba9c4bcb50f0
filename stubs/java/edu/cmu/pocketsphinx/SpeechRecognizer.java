// Stand-in for pocketsphinx's SpeechRecognizer (the library isn't served by any registry): hears nothing, keeps listeners and searches so a run can drive it.
package edu.cmu.pocketsphinx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    public final List<RecognitionListener> listeners = new ArrayList<>();
    /** Search name to its keyphrase (String) or grammar file (File). */
    public final Map<String, Object> searches = new HashMap<>();
    public boolean listening;
    private String searchName;

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void addKeyphraseSearch(String name, String phrase) {
        searches.put(name, phrase);
    }

    public void addGrammarSearch(String name, File file) {
        searches.put(name, file);
    }

    public void startListening(String searchName) {
        this.searchName = searchName;
        listening = true;
    }

    /** The timeout (ms) would end a real search that hears nothing; this one hears nothing anyway. */
    public void startListening(String searchName, int timeout) {
        startListening(searchName);
    }

    public boolean stop() {
        boolean was = listening;
        listening = false;
        return was;
    }

    public boolean cancel() {
        boolean was = listening;
        listening = false;
        return was;
    }

    public void shutdown() {
        stop();
        listeners.clear();
    }

    public String getSearchName() {
        return searchName;
    }
}
