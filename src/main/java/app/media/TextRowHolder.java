/*
 * Caches the text and image views of one TextRowAdapter row, for reuse when the row is recycled.
 */
package app.media;

import android.widget.ImageView;
import android.widget.TextView;

final class TextRowHolder {
	TextView textView;
    ImageView imageView;
}
