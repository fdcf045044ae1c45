package view;

import android.os.AsyncTask;

/** class handles and runs decode task video task and audio task in different threads when the user interacts with playback control */
final class PlaybackThread extends Thread {
    private AMIDesignerForVideoActivity activity;

    /**
     * Creates the Playback thread
     * @param activity the Activity this belongs to
     */
    PlaybackThread(final AMIDesignerForVideoActivity activity) {
        super();
        this.activity = activity;
    }

    /***
     * Waits for the running tasks to finish, then starts new decode, playback and video tasks
     */
    @Override
    public final void run() {
        super.run();
        // An early return of AudioDecodeTask nulls it before playbackTask is started (and, but for
        // "decoder is null", before videoDecodeTask is): a task that never started is not waited for.
        if (activity.audioDecodeTask == null) {
            activity.playbackTask = null;
            if (activity.videoDecodeTask != null && activity.videoDecodeTask.getStatus() == AsyncTask.Status.PENDING) {
                activity.videoDecodeTask = null;
            }
        }
        // The visible and hidden branches both wait for the old tasks to stop before starting new
        // ones, because the tasks share the activity's fields.
        if (activity.isOnlyAudio) {
            if (activity.playbackTask != null) {
                // Polls every 100ms; if decode and playback were cancelled before starting, video
                // is cancelled so the tasks do not hang.
                while (activity.playbackTask.getStatus() == AsyncTask.Status.PENDING) {
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                        interrupt();
                    }
                    if ((activity.audioDecodeTask.isCancelled() && activity.playbackTask.isCancelled())) {
                        activity.videoDecodeTask.cancel(true);
                        // A task cancelled before it ran stays pending until the main thread
                        // finishes it, and that thread may be waiting for this one.
                        break;
                    }
                }
                while (activity.playbackTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // Keeps cancelling decode while playback drains, so the playback loop can see
                    // input finish.
                    if (activity.audioDecodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                        activity.audioDecodeTask.cancel(true);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                        interrupt();
                    }
                }
                activity.audioDecodeTask = null;
                activity.playbackTask = null;
                activity.videoDecodeTask = null;
            }
        } else {
            if (activity.videoDecodeTask != null) {
                // The hidden case keys on videoTask, since video may be the last task still alive.
                while (activity.videoDecodeTask.getStatus() == AsyncTask.Status.PENDING) {
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                        interrupt();
                    }
                    if (activity.audioDecodeTask.isCancelled()) {
                        if (activity.playbackTask != null) {
                            if (activity.playbackTask.isCancelled()) {
                                activity.videoDecodeTask.cancel(true);
                            }
                        } else {
                            activity.videoDecodeTask.cancel(true);
                        }
                    }
                    // As above: a cancelled task that never ran may stay pending.
                    if (activity.videoDecodeTask.isCancelled()) {
                        break;
                    }

                }
                // Tasks are torn down in order: decode first, then playback once decode has
                // finished, then video.
                while (activity.videoDecodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    if (activity.audioDecodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                        activity.audioDecodeTask.cancel(true);
                    } else if (activity.audioDecodeTask.getStatus() == AsyncTask.Status.FINISHED) {
                        if (activity.playbackTask != null) {
                            if (activity.playbackTask.getStatus() == AsyncTask.Status.RUNNING) {
                                activity.playbackTask.cancel(true);
                            } else if (activity.playbackTask.getStatus() == AsyncTask.Status.FINISHED) {
                                activity.videoDecodeTask.cancel(true);
                            }
                        } else {
                            activity.videoDecodeTask.cancel(true);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                        interrupt();
                    }
                }
                activity.audioDecodeTask = null;
                activity.playbackTask = null;
                activity.videoDecodeTask = null;

            }
        }
        // The seek is done once the old tasks are gone, so the new tasks start without pausing.
        activity.seekRequested = false;

        activity.audioDecodeTask = new AudioDecodeTask(activity);
        activity.playbackTask = new PlaybackTask(activity);
        activity.videoDecodeTask = new VideoDecodeTask(activity, activity.surfaceView.getHolder().getSurface());

        // Only decoding starts here; playback and video are created for the decoder to start
        // later.
        activity.audioDecodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{activity.mediaPath});

        activity.isPlaying = true;
        // Passes false even though isPlaying is true, so the controls stay in a non-playing state
        // until output starts.
        AMIDesignerForVideoActivity.clearPausedFlag(activity, false);
        activity.outputRunning = true;
    }
}
