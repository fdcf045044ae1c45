/*
 * Caches the title and icon views of one FileAdapter cell, for reuse when the cell is recycled.
 */
package app.media;

import android.widget.ImageView;
import android.widget.TextView;

final class FileViewHolder {
    TextView titleView;
    ImageView iconView;

    private FileViewHolder(FileAdapter adapter) {}

    FileViewHolder(FileAdapter adapter, byte ignored) {
        this(adapter);
    }
}
