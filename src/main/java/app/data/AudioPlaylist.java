package app.data;

/**
 * Titles and paths of the album whose tracks were loaded last; select marks the track playing.
 */
public final class AudioPlaylist extends AppConfig {
    private static final AudioPlaylist instance = new AudioPlaylist();

    public static AudioPlaylist getInstance() {
        return instance;
    }

    public void select(int index) {
        currentIndex = index;
    }
}
