/*
 * Decodes the audio track of the activity's media file on an AsyncTask worker thread and hands the
 * decoded PCM to the activity in fixed-size chunks. decodeAudio opens two extractors on mediaPath
 * and selects the first audio track in both. It configures a MediaCodec decoder for that track,
 * seeks both extractors to seekPosition and messages playbackTaskHandler. It then loops, feeding
 * samples into the codec and repacking its output into chunks of chunkSize << 2 bytes for
 * addAudioChunkFor. Nearly all state lives in fields of the activity, which the loop polls on
 * every pass, such as outputRunning, seekRequested, audioStartTime and playbackFinished. Published
 * progress values are handled on the UI thread, and the returned string decides what onPostExecute
 * does.
 */
package view;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Raw AsyncTask type, so the result and progress values are cast back to String and Integer[] in
 * the callbacks.
 */
final class AudioDecodeTask extends AsyncTask {
	AudioDecodeTask(AMIDesignerForVideoActivity amiDesignerForVideoActivity) {
		this.activity = amiDesignerForVideoActivity;
	}

	/**
	 * The byte argument is ignored; construction is the same as with the one-argument form.
	 */
	AudioDecodeTask(AMIDesignerForVideoActivity amiDesignerForVideoActivity, byte b) {
		this(amiDesignerForVideoActivity);
	}

	/**
	 * Every early return clears the activity's extractors and audioDecodeTask. The returned message
	 * decides what onPostExecute shows.
	 */
	private String decodeAudio() {
		// Both extractors are set up and seeked alike, but only audioExtractor feeds the decoder
		// in this method.
		this.activity.audioExtractor = new MediaExtractor();
		this.activity.spareExtractor = new MediaExtractor();
		// Output is treated as stereo until an output format change reports channel-count.
		int channels = 2;
		try {
			this.activity.audioExtractor.setDataSource(this.activity.mediaPath);
		} catch (Exception e) {
			this.activity.audioExtractor.release();
			this.activity.spareExtractor.release();
			this.activity.audioExtractor = null;
			this.activity.spareExtractor = null;
			this.activity.dismissLoading();
			this.activity.audioDecodeTask = null;
			return "Audio Data Extractor Failed!";
		}
		try {
			this.activity.spareExtractor.setDataSource(this.activity.mediaPath);
		} catch (Exception e) {
			this.activity.audioExtractor.release();
			this.activity.spareExtractor.release();
			this.activity.audioExtractor = null;
			this.activity.spareExtractor = null;
			this.activity.dismissLoading();
			this.activity.audioDecodeTask = null;
			return "Audio Data Extractor Failed!";
		}
		for (int i = 0; i < this.activity.audioExtractor.getTrackCount(); i++) {
			if (this.activity.audioExtractor.getTrackFormat(i).getString("mime").startsWith("audio/")) {
				this.activity.isOnlyAudio = true;
				break;
			}
		}
		// A video track clears isOnlyAudio even when an audio track exists. After this loop, isOnlyAudio
		// is true only for files that contain no video track.
		for (int i = 0; i < this.activity.audioExtractor.getTrackCount(); i++) {
			if (this.activity.audioExtractor.getTrackFormat(i).getString("mime").startsWith("video/")) {
				this.activity.isOnlyAudio = false;
				break;
			}
		}
		int i;
		for (i = 0; i < this.activity.audioExtractor.getTrackCount(); i++) {
			MediaFormat mediaFormat = this.activity.audioExtractor.getTrackFormat(i);
			String mime = mediaFormat.getString("mime");
			if (mime.startsWith("audio/")) {
				this.activity.audioExtractor.selectTrack(i);
				this.activity.spareExtractor.selectTrack(i);
				try {
					this.activity.audioCodec = MediaCodec.createDecoderByType(mime);
				} catch (Exception e) {
					this.activity.audioExtractor.release();
					this.activity.spareExtractor.release();
					this.activity.audioExtractor = null;
					this.activity.spareExtractor = null;
					// Besides releasing the extractors, this path sets audioDecoderIdle and
					// decoderStopped before returning.
					this.activity.audioDecoderIdle = true;
					this.activity.decoderStopped = true;
					this.activity.dismissLoading();
					this.activity.audioDecodeTask = null;
					return "invalid mime type";
				}
				if (this.activity.audioCodec != null) {
					try {
						this.activity.audioCodec.configure(mediaFormat, null, null, 0);
					} catch (Exception e) {
						this.activity.audioCodec.release();
						this.activity.audioCodec = null;
						this.activity.audioExtractor.release();
						this.activity.spareExtractor.release();
						this.activity.audioExtractor = null;
						this.activity.spareExtractor = null;
						this.activity.audioDecoderIdle = true;
						this.activity.decoderStopped = true;
						this.activity.dismissLoading();
						this.activity.audioDecodeTask = null;
						return "decoder config failed";
					}
				}
				break;
			}
		}
		// Reached when no track has an audio mime, or when createDecoderByType returned null.
		// Unlike the other failure paths, this one also sends message 0 to videoDecodeTaskHandler.
		if (this.activity.audioCodec == null) {
			this.activity.audioExtractor.release();
			this.activity.spareExtractor.release();
			this.activity.audioExtractor = null;
			this.activity.spareExtractor = null;
			this.activity.audioDecoderIdle = true;
			this.activity.decoderStopped = true;
			this.activity.audioDecodeTask = null;
			this.activity.videoDecodeTaskHandler.sendEmptyMessage(0);
			this.activity.dismissLoading();
			return "decoder is null";
		}
		this.activity.audioCodec.start();
		// Buffer arrays are indexed by the codec's buffer indices; outputBuffers is refreshed on
		// INFO_OUTPUT_BUFFERS_CHANGED.
		ByteBuffer[] inputBuffers = this.activity.audioCodec.getInputBuffers();
		ByteBuffer[] outputBuffers = this.activity.audioCodec.getOutputBuffers();
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		// Becomes 1 once end of stream is queued; no more input is dequeued until the flush in the
		// reposition path resets it.
		int inputEnded = 0;
		int outputBufferIndex;
		int lastProgressStatus = 0;
		// leftover decoded bytes that did not fill a whole frame yet
		byte[] sampleData = new byte[this.activity.bufferSize];
		int sampleBufferPosition = 0;
		// SEEK_TO_NEXT_SYNC lands on the first sync sample at or after seekPosition, while
		// playedTime records the requested position.
		this.activity.audioExtractor.seekTo(this.activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
		this.activity.spareExtractor.seekTo(this.activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
		this.activity.playedTime = this.activity.seekPosition;
		// For files with a video track, seekPosition and the loading indicator are left untouched
		// here.
		if (this.activity.isOnlyAudio) {
			this.activity.seekPosition = 0;
			this.activity.dismissLoading();
		}
		this.activity.fileEnded = false;
		this.activity.playbackTaskHandler.sendEmptyMessage(0);
		while (!isCancelled()) {
			// While output is paused or a seek is pending, the codec is left alone and the loop
			// sleeps 5 ms per pass, reporting itself idle.
			if (!this.activity.outputRunning || this.activity.seekRequested) {
				this.activity.audioDecoderIdle = true;
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
			} else {
				this.activity.audioDecoderIdle = false;
				if (inputEnded == 0) {
					int inputBufIndex = -1;
					try {
						// Waits up to 10000 µs for an input buffer. If this throws, the task is
						// cancelled, nothing is queued with the index of -1, and the loop exits at
						// its next isCancelled check.
						inputBufIndex = this.activity.audioCodec.dequeueInputBuffer(10000);
					} catch (Exception e) {
						cancel(true);
					}
					if (inputBufIndex >= 0) {
						ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
						int sampleSize = -1;
						try {
							sampleSize = this.activity.audioExtractor.readSampleData(inputBuffer, 0);
						} catch (Exception e) {
							cancel(true);
						}
						// A negative size means the extractor has no more samples, or that
						// readSampleData threw. Either way an empty buffer flagged END_OF_STREAM
						// is queued.
						if (sampleSize < 0) {
							this.activity.audioCodec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputEnded = 1;
						} else {
							try {
								this.activity.audioCodec.queueInputBuffer(inputBufIndex, 0, sampleSize, this.activity.audioExtractor.getSampleTime(), 0);
								this.activity.audioExtractor.advance();
							} catch (Exception e2) {
								cancel(true);
							}
						}
					}
				}
				try {
					// Polls output for only 500 µs, so each pass alternates quickly between
					// feeding and draining.
					outputBufferIndex = this.activity.audioCodec.dequeueOutputBuffer(bufferInfo, 500);
				} catch (Exception e) {
					cancel(true);
					outputBufferIndex = -1;
				}
				int progress;
				switch (outputBufferIndex) {
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
						outputBuffers = this.activity.audioCodec.getOutputBuffers();
						progress = lastProgressStatus;
						break;
					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
						MediaFormat newFormat = this.activity.audioCodec.getOutputFormat();
						// A new sample rate publishes -1, which makes the UI thread call
						// createAudioTrack. frameDuration is microseconds per sample frame, e.g.
						// about 22.68 at 44100 Hz.
						int sampleRate = newFormat.getInteger("sample-rate");
						channels = newFormat.getInteger("channel-count");
						this.activity.audioTrack.setPlaybackRate(sampleRate);
						if (this.activity.sampleRate != sampleRate) {
							this.activity.sampleRate = sampleRate;
							publishProgress(new Integer[]{Integer.valueOf(-1)});
						}
						this.activity.frameDuration = 1.0E6f / ((float) this.activity.sampleRate);
						progress = lastProgressStatus;
						break;
					}
					case MediaCodec.INFO_TRY_AGAIN_LATER:
						progress = lastProgressStatus;
						break;
					default: {
						// A non-negative index is a filled output buffer; bufferInfo.size gives
						// the valid byte count.
						ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
						int outputSize = bufferInfo.size;
						byte[] outputData = new byte[outputSize];
						outputBuffer.get(outputData);
						((Buffer) outputBuffer).clear();
						// A nonzero audioStartTime is a pending reposition. This decoded buffer is
						// dropped, leftover bytes are discarded and the codec is flushed. For
						// audio-only files, -2 is published and the switch is left without a
						// second release.
						if (this.activity.audioStartTime != 0) {
							this.activity.audioCodec.releaseOutputBuffer(outputBufferIndex, true);
							this.activity.audioExtractor.seekTo(this.activity.audioStartTime, MediaExtractor.SEEK_TO_NEXT_SYNC);
							this.activity.audioStartTime = 0;
							sampleBufferPosition = 0;
							this.activity.audioCodec.flush();
							// The flush drops an end-of-stream already queued, so input is read again.
							inputEnded = 0;
							if (this.activity.isOnlyAudio) {
								this.activity.rewindPending = true;
								publishProgress(new Integer[]{Integer.valueOf(-2)});
								progress = lastProgressStatus;
								break;
							}
						} else {
							if (this.activity.isOnlyAudio) {
								this.activity.decodedAudioTime = bufferInfo.presentationTimeUs;
							}
							if (outputData.length > 0) {
								int finalSize = outputData.length;
								// One chunk is chunkSize stereo frames of 4 bytes each, e.g.
								// chunkSize 1024 gives 4096 bytes.
								int finalSampleSize = this.activity.chunkSize << 2;
								byte[] finalData;
								// Mono bytes [a,b] become [a,b,a,b], so a 2048-byte mono buffer
								// becomes 4096 bytes.
								if (channels < 2) {
									// duplicate each 16-bit mono sample into both stereo channels
									finalSize = outputData.length << 1;
									finalData = new byte[finalSize];
									int index = 0;
									int sample = 0;
									while (index < outputData.length) {
										finalData[sample] = outputData[index];
										finalData[sample + 1] = outputData[index + 1];
										finalData[sample + 2] = outputData[index];
										finalData[sample + 3] = outputData[index + 1];
										index += 2;
										sample += 4;
									}
									outputData = finalData;
								}
								// An exact-size output completes the leftover into one chunk, and
								// its tail becomes the new leftover of the same length. For
								// example, with a 4096-byte chunk and 1000 leftover bytes, the
								// chunk takes 1000 + 3096 bytes, and the last 1000 output bytes
								// are saved.
								if (finalSize == finalSampleSize) {
									finalData = new byte[(this.activity.chunkSize << 2)];
									if (sampleBufferPosition > 0) {
										for (int index = 0; index < sampleBufferPosition; index++) {
											finalData[index] = sampleData[index];
										}
									}
									int target = sampleBufferPosition;
									for (int sample = 0; sample < finalSampleSize - sampleBufferPosition; sample++) {
										finalData[target] = outputData[sample];
										target++;
									}
									// On refusal, the rest of this output is dropped,
									// sampleBufferPosition is unchanged, and the break skips the
									// release at the end of the branch.
									if (!AMIDesignerForVideoActivity.addAudioChunkFor(this.activity, finalData)) {
										this.activity.audioCodec.releaseOutputBuffer(outputBufferIndex, true);
										progress = lastProgressStatus;
										break;
									}
									for (int sample = 0; sample < finalSize - (finalSampleSize - sampleBufferPosition); sample++) {
										sampleData[sample] = outputData[(finalSampleSize - sampleBufferPosition) + sample];
									}
									sampleBufferPosition = finalSize - (finalSampleSize - sampleBufferPosition);
								} else if (finalSize > finalSampleSize) {
									finalData = new byte[(this.activity.chunkSize << 2)];
									if (sampleBufferPosition > 0) {
										for (int index = 0; index < sampleBufferPosition; index++) {
											finalData[index] = sampleData[index];
										}
									}
									int consumed = finalSampleSize - sampleBufferPosition;
									for (int sample = 0; sample < consumed; sample++) {
										finalData[sample + sampleBufferPosition] = outputData[sample];
									}
									// Cleared before the add, so a refused chunk here discards the
									// old leftover, unlike the exact-size case.
									sampleBufferPosition = 0;
									if (!AMIDesignerForVideoActivity.addAudioChunkFor(this.activity, finalData)) {
										this.activity.audioCodec.releaseOutputBuffer(outputBufferIndex, true);
										progress = lastProgressStatus;
										break;
									}
									sampleBufferPosition = finalSize - consumed;
									int offset = consumed + 0;
									// play further whole frames straight from the decoded data
									while (sampleBufferPosition > finalSampleSize) {
										byte[] frameData = new byte[(this.activity.chunkSize << 2)];
										for (int sample = 0; sample < finalSampleSize; sample++) {
											frameData[sample] = outputData[sample + offset];
										}
										if (!AMIDesignerForVideoActivity.addAudioChunkFor(this.activity, frameData)) {
											break;
										}
										sampleBufferPosition -= finalSampleSize;
										offset += finalSampleSize;
									}
									for (int index = 0; index < sampleBufferPosition; index++) {
										sampleData[index] = outputData[index + offset];
									}
								} else {
									finalData = new byte[(this.activity.chunkSize << 2)];
									// Leftover plus output fills exactly one chunk; the leftover
									// is cleared before the add, so it stays empty even if the
									// chunk is refused.
									if (finalSize + sampleBufferPosition == finalSampleSize) {
										int sample;
										for (sample = 0; sample < sampleBufferPosition; sample++) {
											finalData[sample] = sampleData[sample];
										}
										sampleBufferPosition = 0;
										for (int index = 0; index < finalSize; index++) {
											finalData[sample] = outputData[index];
											sample++;
										}
										if (!AMIDesignerForVideoActivity.addAudioChunkFor(this.activity, finalData)) {
											this.activity.audioCodec.releaseOutputBuffer(outputBufferIndex, true);
											progress = lastProgressStatus;
											break;
										}
									} else if (finalSize + sampleBufferPosition > finalSampleSize) {
										int sample;
										for (sample = 0; sample < sampleBufferPosition; sample++) {
											finalData[sample] = sampleData[sample];
										}
										for (int index = 0; index < finalSampleSize - sampleBufferPosition; index++) {
											finalData[sample] = outputData[index];
											sample++;
										}
										if (!AMIDesignerForVideoActivity.addAudioChunkFor(this.activity, finalData)) {
											this.activity.audioCodec.releaseOutputBuffer(outputBufferIndex, true);
											progress = lastProgressStatus;
											break;
										}
										for (int index = 0; index < finalSize - (finalSampleSize - sampleBufferPosition); index++) {
											sampleData[index] = outputData[(finalSampleSize - sampleBufferPosition) + index];
										}
										sampleBufferPosition = finalSize - (finalSampleSize - sampleBufferPosition);
									} else {
										for (int sample = 0; sample < finalSize; sample++) {
											sampleData[sample + sampleBufferPosition] = outputData[sample];
										}
										sampleBufferPosition += finalSize;
									}
								}
							}
							// A failed release cancels the task; the loop then ends at its next
							// isCancelled check.
							try {
								this.activity.audioCodec.releaseOutputBuffer(outputBufferIndex, true);
							} catch (Exception e3) {
								cancel(true);
							}
							// Publishing 0 for a finished audio-only file lets onProgressUpdate
							// restore the controls and move the seek bar to 0.
							if (this.activity.playbackFinished && this.activity.isOnlyAudio) {
								this.activity.muteAndPause();
								publishProgress(new Integer[]{Integer.valueOf(0)});
							}
							if (this.activity.isOnlyAudio) {
								// Maps the presentation time from microseconds to milliseconds and
								// then onto the seek bar range. At 30 s into a 60 s file with
								// durationSeconds 1000, this gives 500. Breaking after the publish
								// keeps lastProgressStatus as it was, so the value is reported
								// again on the next output.
								progress = (int) ((((float) (bufferInfo.presentationTimeUs / 1000)) / ((float) this.activity.durationMs.longValue())) * ((float) this.activity.durationSeconds));
								if (lastProgressStatus != progress) {
									publishProgress(new Integer[]{Integer.valueOf(progress)});
									break;
								}
							}
						}
						progress = lastProgressStatus;
						break;
					}
				}
				// The loop ends when the decoder returns its end-of-stream output. Cancellation
				// also ends it, and both paths reach the lines below.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
				// Only the path that publishes a new progress value carries it here; every other
				// path reassigns the previous value.
				lastProgressStatus = progress;
			}
		}
		// On cancellation, AsyncTask calls onCancelled instead of onPostExecute, so this string
		// reaches onPostExecute only after end of stream.
		this.activity.fileEnded = true;
		this.activity.audioDecoderIdle = true;
		return "decoder is going to stop and release, extractor release";
	}

	@Override
	protected final Object doInBackground(Object[] arr) {
		return decodeAudio();
	}

	@Override
	protected final void onCancelled(Object obj) {
		super.onCancelled((String) obj);
		// Cancellation is passed on to the task stored in the activity, if there is one: a new
		// start clears it after an early return.
		if (this.activity.playbackTask != null) {
			this.activity.playbackTask.cancel(true);
		}
	}

	@Override
	protected final void onPostExecute(Object obj) {
		String str = (String) obj;
		super.onPostExecute(str);
		// Only normal completion and the two decoder failures act here; the extractor failure and
		// "decoder is null" results show nothing.
		if (str.compareTo("decoder is going to stop and release, extractor release") == 0) {
			this.activity.finished = true;
			this.activity.seekBar.setEnabled(false);
		} else if (str.compareTo("invalid mime type") == 0 || str.compareTo("decoder config failed") == 0) {
			this.activity.showAlert("Warning!", "Decoder is not supported for the selected file type");
		}
	}

	@Override
	protected final void onProgressUpdate(Object[] objArr) {
		Integer[] numArr = (Integer[]) objArr;
		super.onProgressUpdate(new Integer[]{numArr[0]});
		// -2 comes from the audio-only reposition path and re-enables the seek bar if the seek bar
		// is disabled.
		if (numArr[0].intValue() == -2) {
			if (!this.activity.seekBar.isEnabled()) {
				this.activity.seekBar.setEnabled(true);
			}
		} else if (numArr[0].intValue() == -1) {
			this.activity.createAudioTrack();
		} else {
			// Any other value is a seek bar position. For a finished audio-only file, play/pause
			// is toggled first, the saved effect is reapplied, and the navigation buttons are
			// enabled.
			if (this.activity.playbackFinished && this.activity.isOnlyAudio) {
				this.activity.playbackFinished = false;
				this.activity.togglePlayPause();
				AMIDesignerForVideoActivity.reapplySavedEffect(this.activity);
				this.activity.seekBar.setEnabled(false);
				this.activity.nextButton.setEnabled(true);
				this.activity.previousButton.setEnabled(true);
			}
			this.activity.seekBar.setProgress(numArr[0].intValue());
		}
	}

	/**
	 * All shared state is read and written through this reference, both from the worker loop and
	 * from the UI-thread callbacks.
	 */
	private AMIDesignerForVideoActivity activity;
}
