/*
 * openMedia stores a file and raises pending. The reader checks isPending, takes the path, name
 * and kind, and then calls reset.
 */
package app.data;

/**
 * A file handed to the player from outside (open with), kept until the main activity plays it.
 */
public final class PlayRequest {
    private static final PlayRequest instance = new PlayRequest();

    private boolean pending = false;
    private boolean audio = true;
    private String path = null;
    private String name = null;

    private PlayRequest() {
    }

    public static PlayRequest getInstance() {
        return instance;
    }

    public void openMedia(String path, String name, boolean isAudio) {
        this.path = path;
        this.name = name;
        this.audio = isAudio;
        pending = true;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isAudio() {
        return audio;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the flag is cleared, so getPath and getName still return the last file after a reset.
     */
    public void reset() {
        pending = false;
    }
}
