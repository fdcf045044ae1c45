/*
 * Shows track titles as text rows, painting the row at selectedPosition magenta and every other
 * row black.
 */
package app.media;

import amiTechnologies.products.amiVideoPlayer.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class TrackAdapter extends ArrayAdapter {
    private int selectedPosition = -1;
    private Context context;
    private ArrayList items;

    /**
     * The selectedPosition argument is not used; the adapter starts with no row selected, at -1,
     * until setSelectedPosition is called.
     */
    public TrackAdapter(Context context, int textViewResourceId, int textViewId, ArrayList objects, int selectedPosition) {
        super(context, R.layout.row_audio_tracks_listview, R.id.txt_audio_tracks_row, objects);

        this.context = context;
        items = objects;

        this.selectedPosition = -1;
    }

    /**
     * The new value shows only when rows are next bound, since no change notification is sent
     * here.
     */
    public void setSelectedPosition(int selected) {
        this.selectedPosition = selected;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // No holder is used, so findViewById runs on every bind.
        if(view == null) {
            view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.row_audio_tracks_listview, null);
        }
        TextView textView = (TextView)view.findViewById(R.id.txt_audio_tracks_row);
        // Each entry must be a CharSequence, or the cast throws ClassCastException.
        textView.setText((CharSequence) items.get(i));
        // Reset to black first, because a recycled row may still be magenta from the previous
        // selection.
        textView.setTextColor(Color.BLACK);
        if(i == selectedPosition) {
            textView.setTextColor(Color.MAGENTA);
        }

        return view;
    }
}
