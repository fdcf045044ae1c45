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
        // Two shifts give chunkSize * 4 bytes, the size of one queued chunk: a chunkSize of 1024
        // gives 4096 bytes per write.
        int byteLength = activity.chunkSize << 1;
        byteLength <<= 1;
        activity.bytesWritten = 0;
        // Here firstFrame acts as "not yet started": the track only plays after
        // halfBufferSize bytes have been written.
        activity.firstFrame = true;
        activity.headPosition = 0;
        activity.lastHeadPosition = 0;
        activity.videoDecodeTaskHandler.sendEmptyMessage(0);

        /**playback loop*/
        while (!isCancelled() && (!activity.fileEnded || activity.audioChunks.size() > 0)) {
            if (activity.isPlaying) {
                // During a seek the output idles without taking buffers from the queue.
                if (!activity.outputRunning || activity.seekRequested) {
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
                    if (activity.audioChunks.size() > 0) {
                        final byte[] buffer;

                        try {
                            activity.queueLock.acquire();
                        } catch (final InterruptedException e) {
                            // acquire failed, so there is no lock to release.
                            continue;
                        }
                        try {
                            // Items are taken and removed under the lock so the decoder can keep
                            // appending at the same time; a stop may have emptied the queue since
                            // the check above.
                            buffer = activity.audioChunks.isEmpty() ? null : (byte[]) activity.audioChunks.remove(0);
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
                                if (activity.firstFrame) {
                                    activity.bytesWritten += byteLength;
                                    /**start playback once enough data has been queued*/
                                    if (activity.bytesWritten >= activity.halfBufferSize) {
                                        activity.audioTrack.play();
                                        activity.firstFrame = false;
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
        if (activity.audioCodec != null) {
            activity.audioCodec.stop();
            activity.audioCodec.release();
            activity.audioExtractor.release();
            activity.spareExtractor.release();
            activity.audioCodec = null;
            activity.audioExtractor = null;
            activity.spareExtractor = null;
        }
        // With a video codec, cancelling also stops video rendering; without one, only the seek
        // flag is cleared.
        if (activity.videoCodec != null) {
            if (!activity.videoDecodeTask.isCancelled()) {
                activity.videoDecodeTask.cancel(true);
            }
        } else {
            activity.seekRequested = false;
        }

        // When the song is changing, controls are reset and playback restarts; otherwise a resume
        // is left pending while the activity is visible.
        if (activity.songChanging && activity.isOnlyAudio) {
            activity.isPlaying = false;
            AMIDesignerForVideoActivity.clearPausedFlag(activity, activity.isPlaying);
            AMIDesignerForVideoActivity.clearSongChangingFlag(activity, activity.isPlaying);
            activity.togglePlayPause();
        } else if(activity.isOnlyAudio) {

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
        // A stop (stopPlayback, onSongChanged) clears both flags and cancels the decoder, whose
        // fileEnded can end this loop before the cancel reaches it: that is the cancel, not the
        // end of the track.
        if (!activity.isPlaying && !activity.isPaused) {
            onCancelled();
            return;
        }
        if (activity.audioTrack != null) {
            activity.audioTrack.stop();
        }

        if (activity.audioCodec != null) {
            activity.audioCodec.stop();
            activity.audioCodec.release();
            activity.audioExtractor.release();
            activity.spareExtractor.release();
            activity.audioCodec = null;
            activity.audioExtractor = null;
            activity.spareExtractor = null;
        }

        // Runs on the UI thread after the loop finishes normally, so views can be touched here.
        activity.playPauseButton.setBackgroundResource(R.drawable.btn_play_state);

        activity.dockedPlayIcon.setImageResource(R.drawable.playgray);

        activity.playerState.setPlaying(false);
        activity.trackAdapter.notifyDataSetChanged();
        if(activity.isOnlyAudio) {
            activity.isPlaying = false;
            AMIDesignerForVideoActivity.clearPausedFlag(activity, activity.isPlaying);
            activity.seekBar.setProgress(activity.durationSeconds);
        }
        // Cleared so the next loop does not exit at once.
        activity.fileEnded = false;

        if(activity.isOnlyAudio) {
            // Marks a natural end so togglePlayPause treats this as a finished track.
            activity.playbackFinished = true;
            activity.togglePlayPause();
            activity.nextButton.setEnabled(true);
            activity.previousButton.setEnabled(true);
            activity.seekRequested = false;
        }
    }
}
