/*
 * Caches the five views of an album card, so AlbumAdapter can rebind a recycled card without
 * calling findViewById again.
 */
package app.media;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {
    TextView titleView;
    TextView artistView;
    TextView tracksView;
    ImageView coverView;
    ImageView playView;

    private AlbumViewHolder(AlbumAdapter adapter) {}

    AlbumViewHolder(AlbumAdapter adapter, byte ignored) {
        this(adapter);
    }
}
