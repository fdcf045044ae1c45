/*
 * Filters FileAdapter's rows by a case-insensitive prefix of the file name. performFiltering scans
 * allFiles and builds the match list. publishResults installs that list as the adapter's files and
 * rebuilds the ArrayAdapter contents from it.
 */
package app.media;

import android.widget.Filter;

import java.io.File;
import java.util.ArrayList;

public final class FileNamePrefixFilter extends Filter {
	 private FileAdapter adapter;
	 
	 public FileNamePrefixFilter(FileAdapter adapter) {
		super();
		this.adapter = adapter;
	 }
	

     @SuppressWarnings("unchecked")
	@Override
     protected FilterResults performFiltering(CharSequence constraint) {
		// A null constraint, like an empty one, returns the full list below.
		if(constraint != null) constraint = constraint.toString().toLowerCase();

		FilterResults result = new FilterResults();
		// For example, "Mo" becomes "mo", which matches "Movie.mp4" but not "home.mp4".
		if(constraint != null && constraint.toString().length() >0) {
			ArrayList filt = new ArrayList();
			int l = adapter.allFiles.size();
			for (int i = 0 ; i < l ; i++) {
				File file = (File)adapter.allFiles.get(i);
			    if(file.getName().toLowerCase().startsWith(constraint.toString())) 
			    filt.add(file);           
			}
			result.count = filt.size();
			result.values = filt;
		}
		else {
			synchronized(this) {
				// This is the allFiles list object itself, not a copy, so after publishing, files
				// and allFiles are one list.
				result.values = adapter.allFiles; 
				result.count = adapter.allFiles.size();
			}
		} return result; 
	}

    @SuppressWarnings("unchecked")
	@Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    	 // files is swapped first, then the ArrayAdapter's own list is rebuilt item by item
    	 // through clear and add.
    	 adapter.files = (ArrayList)results.values;
    	 adapter.notifyDataSetChanged();
    	 adapter.clear();
    	 int l = adapter.files.size();
    	 for (int i = 0; i < l; i++) adapter.add(adapter.files.get(i));
    	 adapter.notifyDataSetInvalidated();
    }
}
