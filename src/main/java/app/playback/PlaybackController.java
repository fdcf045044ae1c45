package app.playback;

/**
 * Receives the album cards' play button: action 0 plays the album from its first track, any other
 * value toggles play and pause.
 */
public interface PlaybackController {
    void onAlbumAction(int position, int action);
}
