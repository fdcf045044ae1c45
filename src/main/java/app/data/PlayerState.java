/*
 * Shared playback status. setPlaylist replaces the track list and the album name together, and
 * getPlaylist returns the stored list itself, so changes a caller makes to it are seen by every
 * other reader.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether something plays, the playlist it plays from and the name of its album (or video).
 */
public final class PlayerState {
    private static final PlayerState instance = new PlayerState();

    private boolean playing = false;
    private List<String> playlist = new ArrayList<String>();
    private String currentAlbum = "";

    private PlayerState() {
    }

    public static PlayerState getInstance() {
        return instance;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPlaylist(List<String> names, String current) {
        // Copying here means a later clear or reload of the caller's list leaves this playlist as
        // it was.
        playlist = new ArrayList<String>(names);
        currentAlbum = current;
    }

    public List<String> getPlaylist() {
        return playlist;
    }

    public String getCurrentAlbum() {
        return currentAlbum;
    }
}
