/*
 * Holds the controls' hide timer while the list scrolls or flings and re-enables it once scrolling
 * is idle; onScroll does nothing.
 */
package view;

import android.widget.AbsListView;

final class ScrollStateListener implements AbsListView.OnScrollListener
{
	private AMIDesignerForVideoActivity activity;

	ScrollStateListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount)
	{
		//Do nothing here...
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int state)
	{
		// Any state other than idle, touch scrolling or fling, disables the timer.
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			//Staying at a position, enable hiding timer...
			AMIDesignerForVideoActivity.scheduleHideFor(activity);
		}
		else
		{
			AMIDesignerForVideoActivity.cancelHideFor(activity);
		}
	}
}
