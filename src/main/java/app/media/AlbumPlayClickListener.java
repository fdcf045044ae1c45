/*
 * Handles a tap on an album card's play button. It flips the icon at once between pause and gray
 * play, then asks the adapter's PlaybackController to act on the album's position.
 */
package app.media;

import amiTechnologies.products.amiVideoPlayer.R;

import android.view.View;

final class AlbumPlayClickListener implements View.OnClickListener {
    private AlbumViewHolder holder;

    private AlbumAdapter owner;

    private String title;
    private int position;

    AlbumPlayClickListener(AlbumAdapter owner, String title,
        AlbumViewHolder holder, int i) {
        this.owner = owner;
        this.title = title;
        this.holder = holder;
        position = i;
    }

    @Override
    public void onClick(View view) {
        String currentArtist = "";
        // currentArtist is set only when the playlist is non-empty and this album is the current
        // one, so the checks below are true only for the album already loaded.
        if (owner.playerState.getPlaylist().size() > 0 && title.equals(owner.playerState.getCurrentAlbum())) {
            currentArtist = owner.playerState.getCurrentAlbum();
        }
        if (owner.playerState.isPlaying() && currentArtist.equals(title)) {
            holder.playView.setImageResource(R.drawable.playgray);
        } else {
            holder.playView.setImageResource(R.drawable.pause);
        }

        // Passes 0 when the tapped album is not the current one and -1 when it is.
        if (!currentArtist.equals(title)) {
            owner.controller.onAlbumAction(position, 0);
        } else {
            owner.controller.onAlbumAction(position, -1);
        }
    }
}
