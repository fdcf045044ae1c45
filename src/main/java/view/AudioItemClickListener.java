/*
 * Responds to a tap on an album cell in the music grid by loading that album's tracks into the
 * activity, swapping the grid for the track list, and filling the track header with the album's
 * name, artist, song count and cover art. Every value is read from the activity's media item by
 * the tapped position.
 */
package view;

import amiTechnologies.products.amiVideoPlayer.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class AudioItemClickListener implements AdapterView.OnItemClickListener {
    private AMIDesignerForVideoActivity activity;

    AudioItemClickListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Tracks are loaded before the adapter notification below, so the redraw sees the chosen
        // album.
        AMIDesignerForVideoActivity.loadAlbumTracksFor(activity, activity.mediaItem.getAlbumName(position));
        activity.effectState.setBrowsedAlbum(position);
        activity.trackAdapter.notifyDataSetChanged();
        activity.musicGridView.setVisibility(View.GONE);
        activity.audioTracksListView.setVisibility(View.VISIBLE);
        activity.innerLayout.setVisibility(View.VISIBLE);
        AMIDesignerForVideoActivity.highlightPlayingTrack(activity, position);
        activity.screenMode = ScreenMode.AUDIO_EXPLORER_VIEW;
        activity.tracksAlbumNameText.setText(activity.mediaItem.getAlbumName(position));
        activity.tracksArtistText.setText(activity.mediaItem.getArtistName(position));
        // For example, a track count of 12 shows as "12 songs".
        activity.tracksCountText.setText(activity.mediaItem.getTrackCount(position)+" songs");
        // A null art path falls back to the bundled placeholder drawable without touching the file
        // system.
        if (activity.mediaItem.getAlbumArtPath(position)==null){
            activity.tracksAlbumArt.setImageResource(R.drawable.albumart_new);
        }
        else{
            File imgFile = new File(activity.mediaItem.getAlbumArtPath(position));
            // If the file is absent, the placeholder is shown too.
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                activity.tracksAlbumArt.setImageBitmap(myBitmap);
            } else {
                activity.tracksAlbumArt.setImageResource(R.drawable.albumart_new);
            }
        }
    }
}
