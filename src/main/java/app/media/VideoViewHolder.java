package app.media;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * For ViewHolder pattern. It is done to improve performance.
 * 
 */
final class VideoViewHolder {
    /**
     * Cached title view.
     */
    TextView titleView;
    ImageView thumbView;
    /**
     * The thread loading the thumbnail of the row last bound to this holder.
     */
    ThumbnailThread thumbThread;

    private VideoViewHolder(VideoAdapter adapter) {}

    /**
     * The byte argument is ignored.
     */
    VideoViewHolder(VideoAdapter adapter, byte ignored) {
        this(adapter);
    }
}
