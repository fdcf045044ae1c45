/*
 * Turns seek bar movement into seek requests on the shared activity. onProgressChanged converts
 * the bar position to microseconds in prevSeekPos and updates a time label. onStartTrackingTouch
 * shows the seek time window and holds the hide timer. onStopTrackingTouch raises seekRequested,
 * waits briefly for the playback threads to go idle, clears queued audio and finds the sync sample
 * at or after the target. It then stores the new time bases, which the decoder loops pick up
 * through audioStartTime and videoStartTime; with neither extractor present, releasing the thumb
 * only hides the window.
 */
package view;

import android.media.MediaExtractor;
import android.view.View;
import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
	private AMIDesignerForVideoActivity activity;

	ProgressSeekListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progressMs, boolean fromUser)
	{
		if (!fromUser)
		{
			//Regular progress update...
			activity.prevSeekPos = (long) ((float) progressMs * activity.durationMs / activity.durationSeconds) * 1000L;
			activity.leftTimeText.setText(AMIDesignerForVideoActivity.formatTimeFor(activity, activity.prevSeekPos / 1000));
		}
		else
		{
			activity.prevSeekPos = (long) ((float) progressMs * activity.durationMs / activity.durationSeconds) * 1000L;
			// A target of 0 becomes 1 µs because it can end up in videoStartTime, where the
			// decoder reads 0 as no request.
			if (activity.prevSeekPos == 0)
				activity.prevSeekPos = 1L;
			activity.seekTimeText.setText(AMIDesignerForVideoActivity.formatTimeFor(activity, activity.prevSeekPos / 1000));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		//show seek timer window
		activity.seekTimeLayout.setVisibility(View.VISIBLE);

		//disable hide runnable
		AMIDesignerForVideoActivity.cancelHideFor(activity);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar sBar)
	{
		AMIDesignerForVideoActivity.scheduleHideFor(activity);

		// Stays disabled while the seek runs; it is re-enabled below when output is stopped, or by
		// progress code -2.
		sBar.setEnabled(false);

		if (activity.seekExtractor != null)
		{
			/*Wait for the playing threads to go idle,
			 * then reset the audio track and seek the extractor...
			 */
			activity.resolutionRejected = false;
			// seekRequested parks the decoder and playback loops, which then set their idle flags.
			activity.seekRequested = true;
			int loadingThrsCounter = 0;

			// Polls every 20 ms for all three idle flags, giving up after 30 polls (about 600 ms),
			// or after the first poll when output is not running.
			while (!activity.audioDecoderIdle || !activity.outputIdle || !activity.videoDecoderIdle)
			{
				try
				{
					Thread.sleep(20L);
				}
				catch (InterruptedException e)
				{
					//Do nothing.
				}

				loadingThrsCounter++;

				if (loadingThrsCounter < 30 && activity.outputRunning)
					continue;

				break;
			}

			// Audio is paused, its queued chunks cleared and the track flushed, with waitForFlush
			// between steps, so no pre-seek audio plays after the jump.
			activity.audioTrack.pause();

			activity.waitForFlush();

			activity.clearQueuedChunks();

			activity.audioTrack.flush();

			activity.waitForFlush();

			// SEEK_TO_NEXT_SYNC lands on the first key frame at or after the target, and tmp is
			// how far past it that is, or 0 when getSampleTime reports no sample: a target of
			// 30000000 and a sample at 31200000 give 1200000.
			activity.seekExtractor.seekTo(activity.prevSeekPos, MediaExtractor.SEEK_TO_NEXT_SYNC);

			long tmp2 = activity.seekExtractor.getSampleTime();

			long tmpVal2 = activity.pauseOffset;

			//process presentation time and extractor time...
			long tmp = tmp2 > 0 ? (tmp2 - activity.prevSeekPos) : 0L;

			// The old base is kept so the decoder can move its running time base by the
			// difference.
			activity.lastPauseOffset = tmpVal2;

			// While stopped the shift goes to pausedSeekShift; while playing pauseOffset moves
			// directly, which the clock-synced wait adds to elapsed time.
			if (!activity.outputRunning)
			{
				activity.pausedSeekShift = ((activity.prevSeekPos - activity.renderedVideoTime) + tmp);
			}
			else
			{
				activity.pauseOffset += ((activity.prevSeekPos - activity.renderedVideoTime) + tmp);
			}

			activity.audioStartTime = activity.prevSeekPos + tmp;

			// videoStartTime hands the new position to the decoder loop, which seeks
			// videoExtractor and flushes the codec.
			activity.videoStartTime = activity.audioStartTime;

			activity.playedTime = activity.audioStartTime;

			activity.bytesWritten = 0L;

			activity.firstFrame = true;

			activity.headPosition = 0L;
			activity.lastHeadPosition = 0L;

			// Clearing seekRequested lets the parked loops resume.
			activity.seekRequested = false;
		}
		else if (activity.spareExtractor != null)
		{
			//No seek extractor, seek the alternate extractor...
			activity.resolutionRejected = false;

			activity.seekRequested = true;

			int loadingThrsCounter = 0;

			while (!activity.audioDecoderIdle || !activity.outputIdle)
			{
				try
				{
					Thread.sleep(20L);
				}
				catch (InterruptedException e)
				{
					// Do nothing.
				}

				loadingThrsCounter++;

				if (loadingThrsCounter < 30 && activity.outputRunning)
					continue;

				break;
			}

			activity.audioTrack.pause();

			activity.waitForFlush();

			activity.clearQueuedChunks();

			activity.audioTrack.flush();

			activity.waitForFlush();

			activity.spareExtractor.seekTo(activity.prevSeekPos,
					MediaExtractor.SEEK_TO_NEXT_SYNC);

			long tmp2 = activity.spareExtractor.getSampleTime();

			//process presentation time and extractor time...
			long tmp = tmp2 > 0 ? (tmp2 - activity.prevSeekPos) : 0;

			activity.audioStartTime = activity.prevSeekPos + tmp;

			activity.videoStartTime = activity.audioStartTime;

			activity.bytesWritten = 0L;

			activity.firstFrame = true;

			activity.headPosition = 0L;
			activity.lastHeadPosition = 0L;

			activity.seekRequested = false;
		}

		activity.seekTimeLayout.setVisibility(View.GONE);

		//only enable seek bar if output is not running...
		if (!activity.outputRunning)
			sBar.setEnabled(true);
	}
}
