package app.media;

import amiTechnologies.products.amiVideoPlayer.R;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.AppConfig;

/**
 * 
 * Maps the rows of a video cursor to views in ArrayAdapter.<br>
 * It use ViewHolder pattern and use thread for loading thumbnails process.
 * 
 */
public final class VideoAdapter extends ArrayAdapter {
    private Cursor cursor;

    // The column indexes of id and displayName in the cursor object.
    private int idColumn;
    private int nameColumn;

    Context context;

    // Shared configuration instance.
    private AppConfig config = AppConfig.getInstance();
	
	/**
	 * The cursor needs DISPLAY_NAME and _ID columns, or getColumnIndexOrThrow throws here.
	 */
	public VideoAdapter(Context context, int textViewResourceId, Cursor cursor2) {
        super(context, R.layout.card_video);

        this.context = context;
        cursor = cursor2;

        // The column indexes of id and display name in the cursor object.
        nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
    }
	
	/**
	 * The row count follows the cursor, not the adapter's own store.
	 */
	public int getCount() {
		return cursor.getCount();
	}
	
	public long getItemId(int i) {
		return i;
	}
	
	public View getView(int i, View view, ViewGroup viewgroup) {
		System.gc();
		
		VideoViewHolder holder;

		View rowView = view;
		if(rowView == null) {
			rowView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.card_video, null);

			holder = new VideoViewHolder(this, (byte) 0);
			holder.titleView = (TextView)rowView.findViewById(R.id.txt_grid);
			holder.thumbView = (ImageView) rowView.findViewById(R.id.imageView_grid);
			rowView.setTag(holder);
		} else {
		   holder = (VideoViewHolder)rowView.getTag();
		}

		// The cursor is shared, so it is moved to the row before each read.
		cursor.moveToPosition(i);
        String videoTitle = cursor.getString(nameColumn);
        holder.titleView.setText(videoTitle);
        int color = config.color;
        holder.titleView.setTextColor(Color.BLACK);

        // It use thread for loading the thumbnails process. A recycled row shows no picture until its
        // own thumbnail arrives; the holder keeps only its latest thread.
        holder.thumbView.setImageDrawable(null);
        ThumbnailThread thumb = new ThumbnailThread(this, holder, cursor.getLong(idColumn));
        holder.thumbThread = thumb;
        thumb.start();

        return rowView;
    }    
}
