package view;

import amiTechnologies.products.amiVideoPlayer.R;

import android.media.AudioTrack;
import android.os.AsyncTask;

/**
 * Background task that processes queued audio buffers and writes them to the audio track
 */
public final class PlaybackTask extends AsyncTask {
    private AMIDesignerForVideoActivity activity;

    public PlaybackTask(final AMIDesignerForVideoActivity activity) {
        super();
        this.activity = activity;
    }

    /***
     * Playback loop run asynchronously in background
     * @return
     */

    private Integer runPlaybackLoop() {
        // Two shifts give bufferSize * 4 bytes, e.g. a bufferSize of 1024 gives 4096 bytes per
        // write.
        int byteLength = activity.bufferSize << 1;
        byteLength <<= 1;
        activity.bytesWritten = 0;
        // Here fileEndPlayShown acts as "not yet started": the track only plays after
        // startThreshold bytes have been written.
        activity.fileEndPlayShown = true;
        activity.playedCount = 0;
        activity.queuedCount = 0;
        activity.progressHandler.sendEmptyMessage(0);

        /**playback loop*/
        while (!isCancelled() && (!activity.inputFinished || activity.audioQueue.size() > 0)) {
            if (activity.playbackRunning) {
                // During a seek the output idles without taking buffers from the queue.
                if (!activity.outputRunning || activity.seekPending) {
                    /**output paused*/
                    activity.outputIdle = true;
                    try {
                        Thread.sleep(5);
                    } catch (final InterruptedException e) {
                        cancel(true);
                    }
                } else {
                    /**output running for playback*/
                    activity.outputIdle = false;
                    if (activity.audioQueue.size() > 0) {
                        final byte[] buffer;

                        try {
                            // Items are taken and removed under the lock so the decoder can keep
                            // appending at the same time.
                            activity.queueLock.acquire();
                            buffer = activity.audioQueue.get(0);
                            activity.audioQueue.remove(0);
                        } catch (final InterruptedException e) {
                            // The finally block still releases the lock on this path even though
                            // acquire failed.
                            continue;
                        } finally {
                            activity.queueLock.release();
                        }
                        if (buffer != null) {
                            if (!activity.effectBusy) {
                                /**process the audio data*/
                                activity.nativeAudioProcessor(buffer, buffer, byteLength);
                            }

                            /**playback*/
                            final int bytesWritten = activity.audioTrack.write(buffer, 0, byteLength);
                            // Failed writes do not count toward the start threshold.
                            if (bytesWritten != AudioTrack.ERROR_INVALID_OPERATION && bytesWritten != AudioTrack.ERROR_BAD_VALUE) {
                                if (activity.fileEndPlayShown) {
                                    activity.bytesWritten += byteLength;
                                    /**start playback once enough data has been queued*/
                                    if (activity.bytesWritten >= activity.startThreshold) {
                                        activity.audioTrack.play();
                                        activity.fileEndPlayShown = false;
                                    }
                                }
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(2);
                        } catch (final InterruptedException e) {

                        }
                    }
                }
            } else {
                activity.outputIdle = true;
                try {
                    Thread.sleep(5);
                } catch (final InterruptedException e) {
                    cancel(true);
                }
            }
        }

        activity.outputIdle = true;

        return null;
    }


    /**
     * do in Background method to do the operations to run asynchronously in background
     * @return
     */
    @Override
    protected final Object doInBackground(final Object[] aObject) {
        return runPlaybackLoop();
    }

    /***
     * Releases the playback resources when the task is cancelled
     */
    @Override
    protected final void onCancelled() {
        super.onCancelled();
        if (activity.audioTrack != null) {
            // Shuts down the same way as onPostExecute; stop is called without release, so the
            // track can be used again.
            activity.audioTrack.stop();
        }
        if (activity.encoder != null) {
            activity.encoder.stop();
            activity.encoder.release();
            activity.encoderInput.release();
            activity.encoderOutput.release();
            activity.encoder = null;
            activity.encoderInput = null;
            activity.encoderOutput = null;
        }
        // With a surface, cancelling also stops video rendering; without one, only the seek flag
        // is cleared.
        if (activity.surfaceReady != null) {
            if (!activity.videoTask.isCancelled()) {
                activity.videoTask.cancel(true);
            }
        } else {
            activity.seekPending = false;
        }

        // When the song is changing, controls are reset and playback restarts; otherwise a resume
        // is left pending while the activity is visible.
        if (activity.songChanging && activity.activityVisible) {
            activity.isPlaying = false;
            activity.updatePlaybackControlsState(activity.isPlaying);
            activity.updateNotification(activity.isPlaying);
            activity.togglePlayPause();
        } else if(activity.activityVisible) {

            activity.resumePending = true;
        }
    }

    /***
     * Stops playback and resets the controls when the task is over
     * @param result
     */
    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute((Integer) result);
        if (activity.audioTrack != null) {
            activity.audioTrack.stop();
        }

        if (activity.encoder != null) {
            activity.encoder.stop();
            activity.encoder.release();
            activity.encoderInput.release();
            activity.encoderOutput.release();
            activity.encoder = null;
            activity.encoderInput = null;
            activity.encoderOutput = null;
        }

        // Runs on the UI thread after the loop finishes normally, so views can be touched here.
        activity.playPauseButton.setBackgroundResource(R.drawable.btn_play_state);

        activity.dockedPlayIcon.setImageResource(R.drawable.playgray);

        activity.controlsHelper.setPlaying(false);
        activity.trackAdapter.notifyDataSetChanged();
        if(activity.activityVisible) {
            activity.isPlaying = false;
            activity.updatePlaybackControlsState(activity.isPlaying);
            activity.seekBar.setProgress(activity.savedProgress);
        }
        // Cleared so the next loop does not exit at once.
        activity.inputFinished = false;

        if(activity.activityVisible) {
            // Marks a natural end so togglePlayPause treats this as a finished track.
            activity.playbackEnded = true;
            activity.togglePlayPause();
            activity.nextButton.setEnabled(true);
            activity.previousButton.setEnabled(true);
            activity.seekPending = false;
        }
    }
}
