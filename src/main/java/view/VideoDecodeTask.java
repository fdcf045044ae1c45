/*
 * Runs the video half of playback on a background thread. doInBackground opens two MediaExtractors
 * on the activity's mediaPath, picks the first video track and configures a MediaCodec onto the
 * given Surface. It then feeds samples in and renders frames out until end of stream, cancellation
 * or a stopped audio track. All decoder, extractor and timing state lives in fields of the shared
 * activity, so UI listeners change seeks, pauses and targets while this loop reads them. Progress
 * codes go through publishProgress to the UI thread, and the returned status string selects the
 * cleanup and alert path in onPostExecute.
 */
package view;

import amiTechnologies.products.amiVideoPlayer.R;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.view.Surface;

import java.nio.ByteBuffer;

final class VideoDecodeTask extends AsyncTask<Object, Integer, String>
{
	private AMIDesignerForVideoActivity activity;
	private Surface surface;
	/**
	 * Cleared by the first progress update of any kind, which re-enables the next and previous
	 * buttons once.
	 */
	private boolean firstProgress = true;
	/**
	 * True when the activity has no audioCodec; frames are then paced by the wall clock
	 * instead of by playedTime.
	 */
	private boolean syncToClock = false;
	/**
	 * Spacing in microseconds added to the running time base for frames whose presentationTimeUs
	 * is 0; 40000 µs is 25 frames per second.
	 */
	private long frameDurationUs = 40000L;

	/*
	 * Decodes the video of the activity's media file to the given surface...
	 */
	public VideoDecodeTask(AMIDesignerForVideoActivity activity, Surface surface)
	{
		super();
		this.activity = activity;
		this.surface = surface;
	}

	@Override
	protected final String doInBackground(Object[] arg0)
	{
		// The returned status string is matched literally in onPostExecute, so changing any return
		// text in decodeVideo changes which branch runs there.
		return decodeVideo();
	}

	/*
	 * Called when the current VideoDecodeTask has been cancelled...
	 */
	@Override
	protected final void onCancelled()
	{
		super.onCancelled();

		/*Also resets and releases resources etc...*/
		if (activity.videoCodec != null)
		{
			activity.videoCodec.stop();
			activity.videoCodec.release();
			activity.videoExtractor.release();
			activity.seekExtractor.release();
			activity.seekExtractor = null;
			activity.videoExtractor = null;
			activity.videoCodec = null;
		}

		// Moves the bar to its end position, durationSeconds.
		activity.seekBar.setProgress(activity.durationSeconds);

		activity.isPlaying = false;
		AMIDesignerForVideoActivity.clearPausedFlag(activity, false);

		// During a song change the change state is cleared and play/pause is toggled; otherwise a
		// UI reset is left pending.
		if (!activity.songChanging)
			activity.resumePending = true;
		else
		{
			//Changing songs...
			AMIDesignerForVideoActivity.clearSongChangingFlag(activity, false);
			activity.togglePlayPause();
		}
	}

	@Override
	protected final void onPostExecute(String result)
	{
		String results = result;
		super.onPostExecute(results);

		// The alert for a file with no usable video track is shown only when no audioCodec
		// exists.
		if (results.compareTo("Can't find video info!") == 0 && activity.audioCodec == null)
		{
			activity.isPlaying = false;
			AMIDesignerForVideoActivity.clearPausedFlag(activity, false);

			activity.showAlert("Warning!", "This video can't be played...");
		}

		// Runs only while a decoder is still held, which the normal end of decoding leaves in
		// place.
		if (activity.videoCodec != null)
		{
			activity.videoCodec.stop();
			activity.videoCodec.release();
			activity.videoExtractor.release();
			activity.seekExtractor.release();
			activity.seekExtractor = null;
			activity.videoExtractor = null;
			activity.videoCodec = null;
			activity.seekBar.setProgress(activity.durationSeconds);
		}

		// On a rejected resolution only the audio plays, so the music artwork icon is set.
		if (results.compareTo("The selected video resolution is not supported on this device!") == 0)
		{
			AMIDesignerForVideoActivity.showToastFor(activity, "Selected video file resolution is not supported by the device!\n" + "Playing only audio track");
			activity.musicLayerIcon.setImageResource(R.drawable.albumart_new);
		}

		boolean tmp = activity.renderDone;

		// The natural end marks playback finished and toggles play/pause; every result other than
		// an unsupported mime type falls into the last branch, which marks decoding finished and
		// switches the play layers.
		if (results.compareTo("Video decoder stopped") == 0)
		{
			activity.isPlaying = false;
			AMIDesignerForVideoActivity.clearPausedFlag(activity, false);

			activity.playbackFinished = true;
			activity.togglePlayPause();
		}
		else if (results.compareTo("invalid mime type") == 0)
		{
			activity.showAlert("Warning!", "Decoder is not supported for the selected file type");
		}
		else
		{
			if (!activity.renderDone)
				activity.renderDone = true;

			AMIDesignerForVideoActivity.hideBlankScreenFor(activity, false);

			AMIDesignerForVideoActivity.setMusicLayerVisible(activity, true);
		}

		// Navigation buttons are re-enabled whatever the result.
		activity.nextButton.setEnabled(true);
		activity.previousButton.setEnabled(true);
	}

	@Override
	protected final void onProgressUpdate(Integer... values)
	{
		Integer[] intVal = values;
		super.onProgressUpdate(intVal);

		// Values are codes: -2 means a flush-based seek completed, -1 means the first frame was
		// drawn, and any other value is a seek bar position from 0 to durationSeconds.
		if (intVal[0] == -2)
		{
			//pending seek finished, enable seek bar...
			if (!activity.seekBar.isEnabled())
				activity.seekBar.setEnabled(true);
		}
		else if (intVal[0] == -1)
		{
			//first frame rendered...
			AMIDesignerForVideoActivity.hideBlankScreenFor(activity, false);
			AMIDesignerForVideoActivity.setMusicLayerVisible(activity, false);
		}
		else
		{
			activity.seekBar.setProgress(intVal[0]);

			// decodeVideo publishes 0 after seeing playbackFinished, so this branch resets the
			// bar, pauses, reports the end and disables the bar.
			if (activity.playbackFinished)
			{
				//playback finished pause...
				activity.playbackFinished = false;
				activity.togglePlayPause();
				AMIDesignerForVideoActivity.reapplySavedEffect(activity);

				activity.seekBar.setEnabled(false);
			}
		}

		if (firstProgress)
		{
			firstProgress = false;
			activity.nextButton.setEnabled(true);
			activity.previousButton.setEnabled(true);
		}
	}

	/*
	 * Decodes the video and controls the corresponding device states...
	 */
	private String decodeVideo()
	{
		// An invalid surface ends the task before any extractor is created, so nothing needs
		// releasing.
		if (!surface.isValid())
		{
			/*Video surface is invalid, set resolutionRejected and stop...*/
			activity.resolutionRejected = true;
			activity.seekExtractor = null;
			activity.videoCodec = null;

			activity.dismissLoading();

			return "Invalid surface...";
		}

		// Two extractors read the same file: videoExtractor feeds the codec, while seekExtractor
		// is moved by the seek listener to find a sync sample without disturbing the decode read
		// position.
		activity.videoExtractor = new MediaExtractor();

		activity.seekExtractor = new MediaExtractor();

		try
		{
			activity.videoExtractor.setDataSource(activity.mediaPath);
		}
		catch (Exception e)
		{
			activity.videoExtractor.release();
			activity.seekExtractor.release();
			activity.videoExtractor = null;
			activity.seekExtractor = null;

			activity.dismissLoading();

			return "Unable to set Data Source in VideoExtractor!";
		}

		try
		{
			activity.seekExtractor.setDataSource(activity.mediaPath);
		}
		catch (Exception e)
		{
			activity.videoExtractor.release();
			activity.seekExtractor.release();
			activity.videoExtractor = null;
			activity.seekExtractor = null;

			activity.dismissLoading();

			return "Unable to set Data Source in VideoExtractor!";
		}

		activity.videoCodec = null;

		// Only the first track whose mime starts with video/ is used; the break after configuring
		// stops the scan, and a file with no such track leaves videoCodec null.
		for (int i = 0; i < activity.videoExtractor.getTrackCount(); i++)
		{
			/*search video info among available tracks in given media file...*/
			MediaFormat format = activity.videoExtractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);

			if (!mime.startsWith("video/"))
				continue;

			activity.videoExtractor.selectTrack(i);

			// Selecting the same index keeps the seek extractor's sample times aligned with the
			// decoded stream.
			activity.seekExtractor.selectTrack(i);

			int imageWidth = format.getInteger(MediaFormat.KEY_WIDTH);
			int imageHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

			// When legacyMode is set, a frame larger than the screen in either dimension is
			// rejected: 1920x1080 on a 1280x720 screen fails on both.
			if ((imageWidth > activity.screenSize.x || imageHeight > activity.screenSize.y) && activity.legacyMode)
			{
				/*unsupported resolution with respect to device's screen size, cancel...*/
				activity.resolutionRejected = true;
				activity.videoExtractor.release();
				activity.seekExtractor.release();
				activity.seekExtractor = null;
				activity.videoExtractor = null;

				activity.dismissLoading();

				return "The selected video resolution is not supported on this device!";
			}
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

			try
			{
				// createDecoderByType throws for a mime type with no available decoder, which is
				// reported as an invalid mime type.
				activity.videoCodec = MediaCodec.createDecoderByType(mime);
			}
			catch (Exception e)
			{
				activity.resolutionRejected = true;
				activity.videoExtractor.release();
				activity.seekExtractor.release();
				activity.seekExtractor = null;
				activity.videoExtractor = null;

				activity.dismissLoading();

				return "invalid mime type";
			}

			if (activity.videoCodec != null)
			{
				try
				{
					// Passing the surface makes releaseOutputBuffer(index, true) draw frames
					// straight to it; null crypto and flag 0 select plain decoding.
					activity.videoCodec.configure(format, surface, null, 0);
				}
				catch (Exception e)
				{
					activity.resolutionRejected = true;
					activity.videoExtractor.release();
					activity.seekExtractor.release();
					activity.seekExtractor = null;
					activity.videoExtractor = null;
					activity.videoCodec.release();
					activity.videoCodec = null;

					activity.dismissLoading();

					return "Can't configure video decoder!";
				}
			}

			break;
		}

		if (activity.videoCodec == null)
		{
			/*no video info available, unsupported input file...*/
			activity.resolutionRejected = true;
			activity.videoExtractor.release();
			activity.seekExtractor.release();
			activity.seekExtractor = null;
			activity.videoExtractor = null;

			activity.dismissLoading();

			return "Can't find video info!";
		}

		// A nonzero seekPosition resumes at a stored position, so position 0 cannot be requested
		// this way; SEEK_TO_NEXT_SYNC lands on the first key frame at or after it, and pauseOffset
		// records the offset the clock sync adds.
		if (activity.seekPosition != 0L)
		{
			/*set video/seek extractor position to current seek position*/
			activity.videoExtractor.seekTo(activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
			activity.seekExtractor.seekTo(activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
			activity.pauseOffset = activity.seekPosition;
		}

		// Cleared so a later run starts from the beginning unless a new position is stored.
		activity.seekPosition = 0L;
		// Wall-clock origin for the clock-synced pacing below.
		long startTimeMs = System.currentTimeMillis();

		if (activity.audioCodec == null)
		{
			syncToClock = true;
		}

		activity.videoCodec.start();

		// Fetched once after start and indexed by the ids that dequeueInputBuffer returns.
		ByteBuffer[] inputBuffers = activity.videoCodec.getInputBuffers();
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		int outputIndex = -1;
		boolean sawInputEOS = false;
		int firstRun = 1;
		long presentTimeUs = 0L;
		long sleepTimeMs = 0L;
		long sleepStartMs = 0L;
		int dtsc = 0;
		long scrubUpdateMs = 0L;
		int currentProgress = 0;

		activity.renderDone = false;

		activity.dismissLoading();

		// Each pass queues at most one input sample and handles at most one output event;
		// cancel(true) from any failure ends the loop at this check.
		while (!isCancelled())
		{
			// While output is paused or a seek runs, videoDecoderIdle tells the seek listener the loop
			// is parked, and the loop polls every 5 ms.
			if (!activity.outputRunning || activity.seekRequested)
			{
				//Output stopped or a seek in progress, wait here...
				activity.videoDecoderIdle = true;
				if (syncToClock)
				{
					//Account the paused time so the clock sync skips it...
					long pausedMs = System.currentTimeMillis() - scrubUpdateMs;
					sleepTimeMs += pausedMs - sleepStartMs;
					sleepStartMs = pausedMs;
				}
				try
				{
					Thread.sleep(5L);
				}
				catch (InterruptedException e)
				{
					this.cancel(true);
				}
				continue;
			}
			activity.videoDecoderIdle = false;
			// A new pause counts its time from zero.
			sleepStartMs = 0L;

			if (!sawInputEOS)
			{
				int inputBufferId = -1;

				try
				{
					// Waits up to 10 ms (10000 µs) for a free input buffer; a negative id skips
					// feeding on this pass.
					inputBufferId = activity.videoCodec.dequeueInputBuffer(10000L);
				}
				catch (Exception e)
				{
					this.cancel(true);
				}

				if (inputBufferId >= 0)
				{
					ByteBuffer inputBuffer = inputBuffers[inputBufferId];

					int sampleSize = -1;

					try
					{
						sampleSize = activity.videoExtractor.readSampleData(inputBuffer, 0);
					}
					catch (Exception e)
					{
						this.cancel(true);
					}

					// With no samples left, an empty buffer flagged END_OF_STREAM is queued once,
					// and sawInputEOS stops further feeding while output drains.
					if (sampleSize < 0)
					{
						activity.videoCodec.queueInputBuffer(inputBufferId, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						sawInputEOS = true;
					}
					else
					{
						try
						{
							// The extractor's sample time becomes the frame's presentation time;
							// advance runs only after the queue call succeeds.
							activity.videoCodec.queueInputBuffer(inputBufferId, 0, sampleSize, activity.videoExtractor.getSampleTime(), 0);
							activity.videoExtractor.advance();
						}
						catch (Exception e)
						{
							this.cancel(true);
						}
					}
				}
			}

			// A 500 µs output timeout keeps the loop responsive; the three info codes carry no
			// frame and fall through to the end-of-stream checks.
			switch (outputIndex = activity.videoCodec.dequeueOutputBuffer(bufferInfo, 500L))
			{
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					break;

				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					break;

				case MediaCodec.INFO_TRY_AGAIN_LATER:
					break;

				default:
					// A pending flush means the seek listener stored a new start time: the current
					// frame is drawn, the extractor jumps to the sync sample at or after
					// videoStartTime, and flush drops every buffer already queued so no pre-seek
					// frame shows.
					if (activity.videoStartTime != 0)
					{
						//Process pending flush (seek) request...
						activity.videoCodec.releaseOutputBuffer(outputIndex, true);
						activity.videoExtractor.seekTo(activity.videoStartTime, MediaExtractor.SEEK_TO_NEXT_SYNC);
						activity.videoStartTime = 0;
						activity.videoCodec.flush();
						// The flush drops an end-of-stream already queued, so input is read again.
						sawInputEOS = false;

						// Without clock sync, the running time base moves by the shift the
						// listener applied to pauseOffset: lastPauseOffset 0 and pauseOffset 5000000
						// add 5 s. Publishing -2 re-enables the seek bar.
						if (!syncToClock)
						{
							presentTimeUs -= activity.lastPauseOffset;
							presentTimeUs += activity.pauseOffset;
							publishProgress(-2);
						}

						break;
					}

					if (!activity.resolutionRejected)
					{
						activity.resolutionRejected = true;
					}

					// A frame with a zero timestamp takes the running presentTimeUs as its time,
					// and the base then advances by frameDurationUs, so at 40000 µs the next
					// untimed frame is 40 ms later.
					if (bufferInfo.presentationTimeUs == 0L)
					{
						/*There is no time stamp here, derive it from the running time base...*/
						dtsc++;
						if (dtsc == 2)
						{
							//Derive frame duration from the frame rate...
							frameDurationUs = (long) (1f / AMIDesignerForVideoActivity.getFrameRateFor(activity, activity.mediaPath) * 1000000f);
							presentTimeUs += frameDurationUs;
						}
						else
						{
							dtsc = 3;
							//use the running time base...
							activity.renderedVideoTime = presentTimeUs;
							presentTimeUs += frameDurationUs;
						}
					}
					else
					{
						activity.renderedVideoTime = bufferInfo.presentationTimeUs;
					}

					//Wait until the frame is due...
					if (syncToClock)
					{
						scrubUpdateMs = System.currentTimeMillis();
						long playbackPtsUs = activity.pauseOffset / 1000L;
						while ((activity.renderedVideoTime / 1000L) > (System.currentTimeMillis() - startTimeMs - sleepTimeMs + playbackPtsUs))
						{
							try
							{
								Thread.sleep(10L);
							}
							catch (InterruptedException e)
							{
								break;
							}
							if (activity.videoStartTime != 0 || activity.seekRequested)
								break;
							if (!activity.outputRunning)
								activity.videoDecoderIdle = true;
							if (isCancelled())
								break;
						}
					}
					else
					{
						if (!activity.firstFrame)
							AMIDesignerForVideoActivity.updatePlayedTime(activity);

						//Wait for the target time while player is in play mode...
						while (activity.renderedVideoTime >  activity.playedTime)
						{
							try
							{
								Thread.sleep(10L);
							}
							catch (InterruptedException e)
							{
								this.cancel(true);
								break;
							}
							if (activity.videoStartTime != 0 || activity.seekRequested)
								break;
							if (!activity.outputRunning)
								activity.videoDecoderIdle = true;

							if (isCancelled())
								break;

							if (activity.audioCodec == null)
								break;

							if (!activity.firstFrame)
								AMIDesignerForVideoActivity.updatePlayedTime(activity);
						}
					}

					try
					{
						// Rendering to the surface also hands the buffer back to the codec, which
						// must happen for every dequeued index.
						activity.videoCodec.releaseOutputBuffer(outputIndex, true);
					}
					catch (Exception e)
					{
						this.cancel(true);
					}

					if (firstRun != 0)
					{
						firstRun = 0;
						// Only the first rendered frame publishes -1, which swaps the loading and
						// play layers in onProgressUpdate.
						publishProgress(-1);
					}

					if (activity.playbackFinished)
					{
						activity.muteAndPause();
						publishProgress(0);
					}

					// Maps the frame time onto the bar range: 30000 ms of a 120000 ms file with
					// durationSeconds 1000 gives 250; only changed values are published.
					float playedMs = (float) (activity.renderedVideoTime / 1000L);
					int progress = (int) ((playedMs / activity.durationMs) * activity.durationSeconds);
					if (currentProgress != progress)
					{
						publishProgress(progress);
						currentProgress = progress;
					}

					break;
			}

			// All decoded frames have been rendered, we can stop playing now
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
			{
				// At end of stream the loop waits while an audioCodec exists, checking
				// every 100 ms, then stops; a cancel ends the wait.
				while (activity.audioCodec != null && !isCancelled())
				{
					try
					{
						Thread.sleep(100L);
					}
					catch (InterruptedException e)
					{
						this.cancel(true);
					}
				}
				break;
			}

			// Without an audioCodec the audio track sets the lifetime: decoding ends once it
			// reports PLAYSTATE_STOPPED.
			if (activity.audioCodec == null)
			{
				if (activity.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
					break;
			}
		}

		// Marks the loop parked so a seek listener polling videoDecoderIdle sees it at once.
		activity.videoDecoderIdle = true;

		return "Video decoder stopped";
	}
}
