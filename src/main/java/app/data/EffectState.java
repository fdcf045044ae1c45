/*
 * Holds three indices for the player screens in one shared instance. Each getter returns what its
 * setter last stored, with no range check, so callers must test for -1 before using a value as a
 * list index.
 */
package app.data;

/**
 * Which track of which album plays, and which album the track list shows; -1 is none.
 */
public final class EffectState {
    private static final EffectState instance = new EffectState();

    private int trackIndex = -1;
    /**
     * Kept apart from browsedAlbum so that showing another album's tracks leaves the playing
     * album's index unchanged.
     */
    private int playingAlbum = -1;
    private int browsedAlbum = -1;

    private EffectState() {
    }

    public static EffectState getInstance() {
        return instance;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getPlayingAlbum() {
        return playingAlbum;
    }

    public void setPlayingAlbum(int playingAlbum) {
        this.playingAlbum = playingAlbum;
    }

    public int getBrowsedAlbum() {
        return browsedAlbum;
    }

    public void setBrowsedAlbum(int browsedAlbum) {
        this.browsedAlbum = browsedAlbum;
    }
}
