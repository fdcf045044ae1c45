package app.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

/**
 * Loads one video thumbnail off the UI thread and passes it to its handler.
 */
final class ThumbnailThread extends Thread {
        // Holder class for loading information of a video file.
        VideoViewHolder holder;

        private VideoAdapter owner;

        private Long videoId;
        /**
         * The handler is created on the thread that builds this object, here the UI thread in
         * getView, so handleMessage runs there.
         */
        private Handler handler = new ThumbnailHandler(this);

        ThumbnailThread(VideoAdapter owner, VideoViewHolder holder, Long longValue) {
            this.owner = owner;
            this.holder = holder;
            videoId = longValue;
        }

        @Override
        public void run() {
            super.run();

            // It get image information of a video file from MediaStore.
            Bitmap bitmap_thumb = MediaStore.Video.Thumbnails.getThumbnail(owner.context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);

            // Hand the thumbnail to the handler for display.
            Message message = new Message();
            message.obj = bitmap_thumb;
            handler.sendMessage(message);
        }
}
