/*
 * Shows the video thumbnail that a ThumbnailThread loaded, or default art when the thumbnail is
 * null. The handler is created while ThumbnailThread is being constructed, so it uses that
 * thread's looper. Its messages therefore run there, not on the loading thread.
 */
package app.media;

import amiTechnologies.products.amiVideoPlayer.R;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ThumbnailHandler extends Handler {
        private ThumbnailThread worker;

        ThumbnailHandler(ThumbnailThread thread) {
            worker = thread;
        }

        @Override
        public void handleMessage(Message message) {
            Bitmap bitmap;

            // The thread's run method puts the thumbnail, which may be null, in message.obj.
            bitmap = (Bitmap) message.obj;
            // A thread whose row has since been bound to another video shows nothing.
            if (worker.holder.thumbThread != worker) {
                return;
            }
            if (bitmap != null) {
                worker.holder.thumbView.setImageBitmap(bitmap);
            } else {
                worker.holder.thumbView.setImageResource(R.drawable.albumart_new);
            }
        }
}
