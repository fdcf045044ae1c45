/*
 * Keeps album rows in four parallel lists that callers fill with one add call per list for each
 * album, so that index i reads the same album through every getter. clear empties all four lists
 * but leaves selectedAlbum and color as they were.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums found in the media store, one entry per album in each list, in album-name order.
 */
public final class MediaItem {
    private static final MediaItem instance = new MediaItem();

    /**
     * The lists are never checked against each other: if a caller skips one add, every later index
     * pairs data from different albums.
     */
    private final List<String> albums = new ArrayList<String>();
    private final List<String> albumArts = new ArrayList<String>();
    private final List<String> artists = new ArrayList<String>();
    private final List<String> trackCounts = new ArrayList<String>();
    private int selectedAlbum = -1;
    public int color = 0;

    private MediaItem() {
    }

    public static MediaItem getInstance() {
        return instance;
    }

    public List<String> getAlbums() {
        return albums;
    }

    public void addAlbum(String album) {
        albums.add(album);
    }

    public void addAlbumArt(String albumArt) {
        albumArts.add(albumArt);
    }

    public void addArtist(String artist) {
        artists.add(artist);
    }

    public void addTrackCount(String count) {
        trackCounts.add(count);
    }

    /**
     * selectedAlbum is not reset here, so after a reload it can point past the end of the new
     * lists.
     */
    public void clear() {
        albums.clear();
        albumArts.clear();
        artists.clear();
        trackCounts.clear();
    }

    public void selectAlbum(int index) {
        selectedAlbum = index;
    }

    public String getAlbumName(int index) {
        return albums.get(index);
    }

    public String getArtistName(int index) {
        return artists.get(index);
    }

    public String getTrackCount(int index) {
        return trackCounts.get(index);
    }

    /**
     * Null when the media store has no art for the album.
     */
    public String getAlbumArtPath(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return albumArts.get(index);
    }
}
