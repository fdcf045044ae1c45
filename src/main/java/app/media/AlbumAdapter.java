/*
 * Binds a list of album entries to grid cards, filling each card's title, artist, track count and
 * cover, and wiring its play button. getView reuses a recycled card through an AlbumViewHolder
 * kept in the view's tag and reads each field from the MediaItem at that position. It hands play
 * taps to an AlbumPlayClickListener, which reaches the activity cast as PlaybackController. The
 * play icon follows the shared PlayerState: a pause icon when this album is the current one and is
 * playing, and a gray play icon otherwise.
 */
package app.media;

import amiTechnologies.products.amiVideoPlayer.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.playback.PlaybackController;
import app.data.MediaItem;
import app.data.PlayerState;

import java.util.ArrayList;

public final class AlbumAdapter extends ArrayAdapter {
    PlaybackController controller;
    private MediaItem repository = MediaItem.getInstance();

    PlayerState playerState = PlayerState.getInstance();
    private Context context;
    /**
     * The activity context; getView casts it to PlaybackController, so the activity passed in must
     * implement that interface or the cast throws ClassCastException.
     */
    private Context callback;
    // The album entries shown by this adapter.
    private ArrayList items = new ArrayList();

    /**
     * The int argument is not stored. list replaces the empty default list, and getCount reads its
     * size. The super call gets row_audio, but getView inflates card_album.
     */
    public AlbumAdapter(Context context, Context activity, int i, ArrayList list) {
        super(context, R.layout.row_audio);

        this.context = context;
        callback = activity;
        items = list;
    }

    public final int getCount() {
        return items.size();
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        System.gc();

        AlbumViewHolder holder;
        if(view == null) {
            view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.card_album, null);

            holder = new AlbumViewHolder(this, (byte) 0);
            holder.titleView = (TextView)view.findViewById(R.id.txt_grid);
            holder.coverView = (ImageView)view.findViewById(R.id.imageView_grid);
            holder.artistView = (TextView)view.findViewById(R.id.txt_artist);
            holder.tracksView = (TextView)view.findViewById(R.id.txt_tracks);
            holder.playView = (ImageView)view.findViewById(R.id.playAlbum);
            view.setTag(holder);
        } else {
            holder = (AlbumViewHolder)view.getTag();
       }

       // Reassigned on every bind because the click listener reads it later through
       // owner.controller.
       controller = (PlaybackController)callback;
       // Each getter is called on the item at i and is also passed i.
       String album_name = ((MediaItem) items.get(i)).getAlbumName(i);
       String artist_name = ((MediaItem) items.get(i)).getArtistName(i);
       // For example, a track count of 12 gives the text "12 songs".
       String album_tracks = ((MediaItem) items.get(i)).getTrackCount(i) + " songs";

       holder.titleView.setText(album_name);
       holder.artistView.setText(artist_name);
       holder.tracksView.setText(album_tracks);

       int j = repository.color;
       holder.titleView.setTextColor(Color.BLACK);

       // createFromPath gives null when the file at that path can't be decoded, and the default
       // album art is used instead.
       Drawable drawable = Drawable.createFromPath(((MediaItem) items.get(i)).getAlbumArtPath(i));
       if(drawable!=null) {
           holder.coverView.setImageDrawable(drawable);
       }else {
           holder.coverView.setImageResource(R.drawable.albumart_new);
        }

       // A new listener is set on each bind, capturing this row's album name, holder and position,
       // so a recycled card never keeps the previous row's click target.
       holder.playView.setOnClickListener(new AlbumPlayClickListener(this, album_name, holder, i));

       String currentArtist = "";
       // The current album is read only when the playlist is non-empty; otherwise the empty string
       // is compared against the album name.
       if(playerState.getPlaylist().size()>0){
           currentArtist = playerState.getCurrentAlbum();
       }
       if(album_name.equals(currentArtist) && playerState.isPlaying()) {
           holder.playView.setImageResource(R.drawable.pause);
       }else {
           holder.playView.setImageResource(R.drawable.playgray);
       }

   		return view;
	}
}
