/*
 * Shows File objects as grid cells with an icon chosen by kind. Directories get a folder icon and
 * .mp4 files a video icon. Other files show their embedded picture with rounded corners, or
 * default art if none can be read. files holds the rows shown, while allFiles keeps the full set
 * that FileNamePrefixFilter searches; the filter writes its result back into files.
 */
package app.media;

import amiTechnologies.products.amiVideoPlayer.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.AppConfig;

import java.io.File;
import java.util.ArrayList;

public final class FileAdapter extends ArrayAdapter {
    /**
     * One Boolean per file, filled by resetChecked.
     */
    private ArrayList checked = new ArrayList();

    private Context context;
    // A list of File objects shown by this adapter.
    ArrayList files = new ArrayList();
    
    /**
     * The full, unfiltered list. Filtering replaces files but always reads from here, so an empty
     * constraint brings every file back.
     */
    ArrayList allFiles;

    private FileNamePrefixFilter filter;
	
	/**
	 * resource and textViewId are not used. paths becomes the shown list and is copied into
	 * allFiles. The AppConfig instance returned here is discarded.
	 */
	public FileAdapter(Context context, int resource, int textViewId, ArrayList paths) {
		super(context, R.layout.cell_file_view_grid, R.id.txt_libfileView);
		AppConfig.getInstance();
		 this.context = context;
	        files = paths;

	        allFiles = new ArrayList();
	        allFiles.addAll(files);

	        // we need to reset all checked flags.
	        resetChecked();
	}

	/**
	 * Clears and refills, so checked.size() equals files.size(); for example, 3 files give [false,
	 * false, false].
	 */
	private void resetChecked() {
		int size = files.size();
		if(checked.size() > 0) checked.clear();
		for(int i = 0; i < size; i++) {
			checked.add(false);
		}
	}
	
	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public File getFile(int i) {
		if(i >= 0 && i < files.size()) {
			return (File) files.get(i);
		} else {
			return null;
		}
	}
	
	 /**
	  * Replaces the shown list and rebuilds allFiles from it; checked is left as it was.
	  */
	 public void updateFiles(ArrayList newFiles) {
         files = newFiles;
         allFiles.clear();
         allFiles.addAll(files);
	 }
	    
	public int getCount() {
		return files.size();
	}

	 /**
	  * Created on first use and then reused for every later call.
	  */
	 public Filter getFilter() {
       if (filter == null)
               filter = new FileNamePrefixFilter(this);
       return filter;
	 }
	    
	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		FileViewHolder holder;
		
		View rowView = view;
		if(rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.cell_file_view_grid, null);

			holder = new FileViewHolder(this, (byte) 0);
			holder.titleView = (TextView)rowView.findViewById(R.id.txt_libfileView);
			holder.iconView = (ImageView)rowView.findViewById(R.id.default_folderImageView);
			rowView.setTag(holder);
		} else {
		   holder = (FileViewHolder)rowView.getTag();
		}

		File temp = (File) files.get(i);
		String folderName = ((File)files.get(i)).getName();
		holder.titleView.setText(folderName);

		if(temp.isFile()) {
			String path = temp.getAbsolutePath();
			// The suffix match is case-sensitive, so a path ending in ".MP4" takes the metadata
			// branch.
			if(path.endsWith(".mp4")) {
				holder.iconView.setImageResource(R.drawable.ic_videos);
			}else {
		     MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		     try {
		    	 mmr.setDataSource(path);
		    	 // getEmbeddedPicture gives null when the file has no picture; album_art.length
		    	 // then throws a NullPointerException, which the catch below turns into default
		    	 // art.
		    	 byte[] album_art = mmr.getEmbeddedPicture();
		    	 Bitmap bitmap = BitmapFactory.decodeByteArray(album_art, 0, album_art.length);

		    	// create a new bitmap and canvas and paint
		    	 Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		    	 Canvas canvas = new Canvas(output);
		    	 Paint paint = new Paint();

		    	 // background rect
		    	 Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		 
		    	 // rectFloat for paint drawRoundRect(...)
		    	 RectF rectFloat = new RectF(rect);

		    	 paint.setAntiAlias(true);
		    	 // Clears to transparent and draws an opaque rounded rectangle with a 40-pixel
		    	 // radius. SRC_IN then keeps picture pixels only inside that rectangle, which cuts
		    	 // the corners.
		    	 canvas.drawARGB(0, 0, 0, 0);
		    	 paint.setColor(0xff424242);
		    	 canvas.drawRoundRect(rectFloat, 40f, 40f, paint);

		    	 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		    	 // source bitmap
		    	 canvas.drawBitmap(bitmap, rect, rect, paint);
		 
		    	 holder.iconView.setImageBitmap(output);
		     }catch (Exception e) {
		    	 holder.iconView.setImageResource(R.drawable.albumart_new);
			   } finally {
		    	 // The retriever is released on every path, the failed ones too.
		    	 try {
		    		 mmr.release();
		    	 } catch (Exception e) {
		    	 }
			   }
			}
		 } else{
			   // Directories, and any path that is not a regular file, get the folder icon.
			   holder.iconView.setImageResource(R.drawable.foldercol);
		 }

		  return rowView;
	 }
}
