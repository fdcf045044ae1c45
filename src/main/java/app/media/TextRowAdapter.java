/*
 * Shows an array of strings as text rows. The row at selectedPosition is painted magenta, and
 * every row from index proStart onward shows an extra image. selectedView holds the last text view
 * painted magenta, so that setSelectedPosition can turn it back to black before rows are bound
 * again.
 */
package app.media;

import amiTechnologies.products.amiVideoPlayer.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class TextRowAdapter extends ArrayAdapter {
        private TextView selectedView;

        /**
         * -1 means no row is selected.
         */
        private int selectedPosition = -1;
        /**
         * Rows with an index at or above this show the image; for example, 3 marks rows 3 and
         * later. The default -1 marks every row.
         */
        private int proStart = -1;

        private Context context;
        private String[] items;

        /**
         * textViewResourceId and textViewId are not used; the layout and text view ids are fixed.
         */
        public TextRowAdapter(Context context, int textViewResourceId, int textViewId, String[] objects, int selectedPosition, int proStart) {
        	super(context, R.layout.row_listview, R.id.txt_row, objects);
        	
            this.context = context;
            items = objects;

            this.selectedPosition = selectedPosition;
            this.proStart = proStart;
        }

    public void setSelectedPosition(int selected) {
            // Only the last view bound at the selected position is reset to black; other rows are
            // recolored when they are bound again.
            if(selectedView != null) { // the previously selected item's text color is reset.
                    selectedView.setTextColor(Color.BLACK);
            }
            this.selectedPosition = selected;
    }

    public View getView(int i, View convertView, ViewGroup parent) {
        TextRowHolder holder;
        
        View view = convertView;
        if(view == null) {
            view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.row_listview, null);
            
            holder = new TextRowHolder();
            holder.textView = (TextView)view.findViewById(R.id.txt_row);
            holder.imageView = (ImageView)view.findViewById(R.id.proImage_row);
            view.setTag(holder);
        }else {
        	holder = (TextRowHolder)view.getTag();
		}
        
        holder.textView.setText(items[i]);
        // Color and visibility are reset on every bind because a recycled row keeps whatever the
        // previous row set.
        holder.textView.setTextColor(Color.BLACK);
        holder.imageView.setVisibility(View.GONE);

        if(i == selectedPosition) {
        	holder.textView.setTextColor(Color.MAGENTA);
            selectedView = holder.textView;
        }
        if(i >= proStart) {
        	holder.imageView.setVisibility(View.VISIBLE);
        }

        return view;
    }



}
