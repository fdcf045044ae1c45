package view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import amiTechnologies.products.amiVideoPlayer.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;

import app.data.AppConfig;
import app.data.AudioPlaylist;
import app.data.EffectState;
import app.data.ListMode;
import app.data.MediaItem;
import app.data.PlayRequest;
import app.data.PlayerState;
import app.gesture.MediaEventListener;
import app.gesture.MediaHelper;
import app.media.AlbumAdapter;
import app.media.FileAdapter;
import app.media.TextRowAdapter;
import app.media.TrackAdapter;
import app.media.VideoAdapter;
import app.playback.PlaybackController;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * Implements the surface, click, playback-controller and media-event interfaces itself, so view
 * callbacks and the gesture helper call straight back into this instance; the three surface
 * callbacks at the end have empty bodies.
 */
public class AMIDesignerForVideoActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener,
		PlaybackController, MediaEventListener {

	/**
	 * Built in onCreate with this activity passed as both the context and the listener argument.
	 */
	MediaHelper mediaHelper;
	/**
	 * Folder whose entries loadFileBrowser lists; the browse menu item sets it to the filesystem
	 * root.
	 */
	protected File rootFolder;
	/**
	 * Created only by the browse menu item, after the first loadFileBrowser call, so that first
	 * call skips the adapter refresh while this is still null.
	 */
	protected FileAdapter fileAdapter;
	private Button convolutionButton; // Convolution effects button
	TextView fileViewText; // File view indicator
	TextView leftTimeText;
	TextView rightTimeText;
	TextView seekTimeText;
	private TextView effectNameText;
	TextView timeStampText; // Time indicator on time bar
	private TextView fileNameText; // File name in title
	private TextView brightnessText; // Brightness percentage indicator
	TextView tracksAlbumNameText; // Audio track name
	TextView tracksArtistText; // Artist name
	private TextView dockedSongText; // Song name in docked album
	private TextView dockedAlbumText; // Album name in docked album
	TextView tracksCountText; // Number of tracks in album
	ImageView musicLayerIcon;
	ImageView volumeBoosterIcon;
	private ImageView dummyIcon;
	ImageView tracksAlbumArt;
	private ImageView backIcon;
	ImageView dockedImage;
	ImageView dockedPlayIcon;
	ImageView showHidePortraitIcon;
	private Button convolutionLeftButton;
	private Button comboButton; // Combo effects button
	private Button comboLeftButton;
	private Button mixerButton; // Mixer effects button
	private Button mixerLeftButton;
	Button playPauseButton; // Play - Pause button
	Button nextButton; // Next button
	Button previousButton; // Previous button
	private LinearLayout iconsLayout;
	RelativeLayout landScapeLayout;
	private RelativeLayout portraitLayout;
	RelativeLayout seekTimeLayout;
	RelativeLayout gridViewLayout;
	private RelativeLayout fileEndPlayLayout;
	RelativeLayout musicLayerLayout;
	private RelativeLayout blankScreenLayout;
	RelativeLayout brightnessTextLayout;
	RelativeLayout innerLayout;
	private RelativeLayout innerDockLayout;
	private ListView effectsListView;
	ListView audioTracksListView;
	private ListView fileViewGridView;
	private SeekBar volumeBar;
	/**
	 * Set to "convolution", "smartdevices" or "mixer" by whichever show*Effects method opened the
	 * effect list.
	 */
	String effectCategory;
	/**
	 * Either "videoPlayer" or "audioPlayer"; onClick picks the playlist for next and previous from
	 * it, and it is saved and restored across recreation.
	 */
	String playerType;
	/**
	 * stopPlayback and onSongChanged check these task handles in a fixed order: audioDecodeTask
	 * first, then playbackTask, then videoDecodeTask.
	 */
	AudioDecodeTask audioDecodeTask;
	PlaybackTask playbackTask;
	/**
	 * Every assignment in this class stores a SeekBarUpdater here; seekBarThread runs it, and
	 * hideControls and toggleControls interrupt that thread to stop the updates.
	 */
	Runnable seekBarUpdater;
	/**
	 * A fresh ReverbPresetRunnable is created for each convolution choice and run on
	 * convolutionThread.
	 */
	private Runnable convolutionRunnable;
	SurfaceView surfaceView;
	private AdView adview;
	private InterstitialAd interstitial;
	MediaExtractor audioExtractor;
	MediaCodec audioCodec;
	private AlertDialog.Builder alertBuilder;
	private AlertDialog.Builder warningBuilder;
	GridView videosGridView;
	GridView musicGridView;
	private ImageView backImage; // Back image in file view
	ImageView shareIcon;
	/**
	 * Both cursors are reopened by queryMediaCursors, which closes the previous cursor first, and
	 * closed again in releaseResources.
	 */
	Cursor videoCursor;
	Cursor albumCursor;
	ProgressDialog scanDialog;
	private TextRowAdapter textRowAdapter;
	TrackAdapter trackAdapter;
	MediaCodec videoCodec;
	private MediaScanReceiver mediaScanReceiver; // Media Scan Receiver
	private ProgressDialog loadingDialog;
	/**
	 * The screen currently showing; handleBack switches on it to decide where Back leads, and its
	 * ordinal is saved as viewMode.
	 */
	ScreenMode screenMode;
	/**
	 * Entries of rootFolder shown in the file browser; loadFileBrowser clears and refills it on
	 * each call.
	 */
	private ArrayList fileList;
	/**
	 * When non-null, playAudio shows this name instead of the playlist entry and reads the artwork
	 * itself; playAlbumTrack clears it.
	 */
	String pendingName;
	/**
	 * Adds, takes and clears happen under queueLock; the queue is emptied before a fresh start and
	 * on stop, and releaseResources sets it to null, which clearQueuedChunks tolerates.
	 */
	public ArrayList audioChunks; // Queues
	SeekBar seekBar = null;
	private TextView selectedSpecText = null;
	private TextView selectedConsText = null;
	private TextView selectedConvText = null;
	/**
	 * -1 means no preset of that category is active; applying a preset in one category resets the
	 * other two to -1, and the value is handed to the list adapter to mark the row.
	 */
	private int specEffectIndex = -1;
	private int consEffectIndex = -1;
	private int convEffectIndex = -1;
	/**
	 * Category of the last preset applied (0 convolution, 1 combo, 2 mixer), with
	 * selectedEffectIndex the preset inside it; onPause saves both and onCreate replays them, -1
	 * meaning nothing to replay.
	 */
	int effectIconIndex = -1;
	int selectedEffectIndex = -1;

	/**
	 * Row order matches the index passed to applyConvEffect; with freeVersion set, only indexes 0
	 * to 2 apply.
	 */
	String[] convEffectNames = { "SmallHall", "MusicRoom", "No effect", "LargeHall",
			"CarParking", "CinemaRoom","ConcertHall",
			"EchoPlates", "GatedChamber", "HilSide",
			"LargeWoodenRoom", "MyDream", "NorthChurch", "ShortHall" };
	/**
	 * Index i selects the i-th case of the switch in applyConsEffect, so this order and that
	 * switch must change together; "No effect" at 7 maps to the bypass call, and the free limit is
	 * indexes 0 to 7.
	 */
	String[] consEffectNames = { "BassBoost","Studio", "StereoWiden", "Acoustic", "Attack",
			"FullTreble", "FullBass", "No effect",
			"Jazz", "Swing", "Techno", "Blues",
			"HyperBuzz", "JukeBox","MetalPlate", "HeartBeat", "HeadPhone",
			"Whistles","Dance" };
	/**
	 * Same rule for applySpecEffect: "No effect" at 3 maps to the bypass call, and the free limit
	 * is indexes 0 to 3.
	 */
	String[] specEffectNames = { "Echo", "Feedback", "VoiceChangerUp", "No effect", "VoiceChangerDown",
			"VocalSpread", "Doubler", "Gargle",
			"Vibrato", "Gentle" };
	/**
	 * Rows of the list adapter installed in onCreate before any effect list has been opened.
	 */
	private String[] placeholderNames = { "Unknown", "Unknown 2" };

	/**
	 * Fair semaphore with one permit, used as a mutex around adds to audioChunks.
	 */
	final Semaphore queueLock = new Semaphore(1,true);
	/**
	 * Titles of the album loaded last by loadAlbumTracks; trackAdapter displays this same list
	 * object.
	 */
	ArrayList trackNames = new ArrayList();
	/**
	 * One entry per distinct album found by fillAudioMetaData; handed to the album grid adapter.
	 */
	ArrayList albumNames = new ArrayList();

	/**
	 * These holders are shared: AppConfig keeps video paths and names, MediaItem album data,
	 * AudioPlaylist the current album's tracks.
	 */
	AppConfig appConfig = AppConfig.getInstance();
	MediaItem mediaItem = MediaItem.getInstance();
	private AudioPlaylist audioPlaylist = AudioPlaylist.getInstance();
	PlayRequest playRequest = PlayRequest.getInstance();
	EffectState effectState = EffectState.getInstance();
	PlayerState playerState = PlayerState.getInstance();
	/**
	 * mediaPath is the file to play; lastMediaPath is compared with it so that choosing the same
	 * file again restores prevSeekPos or just reshows the player.
	 */
	String mediaPath = null, lastMediaPath = null;
	AudioTrack audioTrack = null; // Variables for Audio Playback
	Thread seekBarThread = null;
	private Thread convolutionThread = null;
	VideoDecodeTask videoDecodeTask = null;
	private MediaMetadataRetriever metadataRetriever = null;
	boolean isPaused = false;
	boolean isPlaying = false;
	private boolean timeBarVisible = true;
	boolean songChanging = false;
	/**
	 * Cleared by muteAndPause, onPause and releaseResources and set again by resumeOutput;
	 * addAudioChunk sets audioDecoderIdle when it finds it cleared.
	 */
	volatile boolean outputRunning = true;
	boolean trackLoaded = false, surfaceReady = false; // Flags
	/**
	 * seekExtractor is used in onPause to move seekPosition onto a sync sample.
	 */
	MediaExtractor videoExtractor = null, seekExtractor = null, spareExtractor = null;
	volatile boolean playbackFinished = false;
	MediaLoadTask mediaLoadTask = null;
	/**
	 * loading is set while a MediaLoadTask runs; loadRequested marks the start-up loads, whose end
	 * plays a pending request or the last session and scans the storage folder.
	 */
	volatile boolean loading = false;
	boolean loadRequested = false, forceReload = false;
	/**
	 * Set to sampleRate in onCreate.
	 */
	int playbackRate = 0;
	/**
	 * Rate passed both to nativeAudioInit and to the stereo 16-bit AudioTrack built by
	 * createAudioTrack.
	 */
	int sampleRate = 44100;
	int chunkSize = 1024;
	/**
	 * 1024 << 3 = 8192.
	 */
	int bufferSize = chunkSize << 3;
	/**
	 * durationMs comes from the file metadata in togglePlayPause; durationSeconds is that value
	 * divided by 1000, truncated, and is the seek bar maximum.
	 */
	Long durationMs = 0L;
	int durationSeconds = 0;
	/**
	 * togglePlayPause zeroes these clock fields before every fresh start; on resume pauseOffset
	 * absorbs pausedSeekShift and lastPauseOffset keeps the previous offset.
	 */
	volatile long decodedAudioTime = 0;
	long renderedVideoTime = 0;
	volatile long audioStartTime = 0;
	volatile long videoStartTime = 0;
	volatile long pauseOffset = 0;
	volatile long pausedSeekShift = 0;
	volatile long lastPauseOffset = 0;
	volatile boolean stoppedFlag = false;
	private volatile long syncTime = 0;
	/**
	 * Start position in microseconds, the unit onPause computes and passes to
	 * MediaExtractor.seekTo.
	 */
	volatile long seekPosition = 0;
	/**
	 * Position restored into seekPosition when the same file is chosen again; saved in onDestroy
	 * for restoreLastSession.
	 */
	long prevSeekPos = 0;
	/**
	 * Set by onPause and consumed by resumeAfterPause, so each pause triggers at most one
	 * automatic restart.
	 */
	boolean resumePending = false;
	boolean backState = false;
	/**
	 * Whether the action bar was showing at the last pause; resumeAfterPause does not restart
	 * playback when it was.
	 */
	private boolean gridViewState = false;
	volatile boolean audioReady = false;
	volatile boolean convolutionLoading = false;
	volatile boolean videoReady = false;
	volatile boolean syncStarted = false;
	volatile boolean isOnlyAudio = false;
	/**
	 * updatePlayedTime advances playedTime from AudioTrack head movement, using lastHeadPosition
	 * as the previous reading.
	 */
	volatile long playedTime = 0;
	volatile long videoTime = 0;
	volatile boolean firstFrame = true;
	volatile long lastHeadPosition = 0;
	volatile long headPosition = 0;
	/**
	 * Both derive from AudioTrack.getMinBufferSize in onCreate: six times the minimum and half of
	 * it.
	 */
	private int bufferBytes = 0;
	int halfBufferSize = 0;
	/**
	 * Percentage stepped by adjustBrightness; onCreate overwrites the initial 40 with the system
	 * brightness setting when that setting exists.
	 */
	private int brightness = 40;
	volatile boolean filePlayLimit = false;
	volatile boolean fileEnded = false;
	/**
	 * Set by the seek listener while it repositions the extractors; the decode and playback loops
	 * idle meanwhile.
	 */
	volatile boolean seekRequested = false;
	/**
	 * Set by ReverbPresetRunnable while it switches the convolution preset; PlaybackTask then
	 * writes unprocessed audio.
	 */
	volatile boolean effectBusy = false;
	/**
	 * Bytes PlaybackTask has written since the start or the last seek, until output starts.
	 */
	long bytesWritten = 0;
	boolean volumeBoostOn = false;
	boolean decoderStopped = false, finished = false, rewindPending = false, resolutionRejected = false;
	/**
	 * While true, effect indexes past the free limit open the upgrade dialog instead of applying,
	 * and the effect lists are built with the same limit.
	 */
	private volatile boolean freeVersion = true;
	/**
	 * onSongChanged polls audioDecoderIdle, outputIdle and, unless isOnlyAudio, videoDecoderIdle
	 * to wait for the playback work to report that it stopped.
	 */
	volatile boolean audioDecoderIdle = false;
	volatile boolean outputIdle = false;
	volatile boolean videoDecoderIdle = false;
	volatile boolean renderDone = false;
	String fileName = "";
	private Display display = null;
	Point screenSize = null;
	private float defaultDpi = 161.0f;
	VideoAdapter videoAdapter = null;
	AlbumAdapter albumAdapter = null;
	/**
	 * Lets togglePlayPause skip the unsupported-format warning once; togglePlayPause clears it
	 * again right after using it.
	 */
	public boolean warningAccepted = false;

	/**
	 * Passed to MediaFileFilter in loadFileBrowser.
	 */
	private String[] extensions = new String[] { ".mp3", ".mp4" };

	boolean folderSelected = false;
	/**
	 * Filter applied by scanFolder to each directory listing.
	 */
	private FileFilter fileFilter = new ScanFileFilter(this);
	Handler taskHandler = new Handler();
	Runnable taskRunnable = new DateTimeUpdater(this);
	Handler delayHandler = new Handler();
	/**
	 * Posted 2 seconds after onResume when resumeReady is false, instead of calling
	 * resumeAfterPause directly.
	 */
	Runnable delayedHideRunnable = new ResumeRunnable(this);
	int selectedConvolution = -1;
	/**
	 * These handlers are created while the activity is constructed, so they post to the main
	 * thread's looper.
	 */
	Handler videoDecodeTaskHandler = new Handler(new VideoDecodeTaskStartCallback(this));
	Handler playbackTaskHandler = new Handler(new PlaybackTaskStartCallback(this));
	/**
	 * Per-frame time that updatePlayedTime multiplies by the number of frames the head moved.
	 */
	float frameDuration = 0.0f;
	private IsoFile isoFile = null;
	AdapterView.OnItemClickListener videoItemClickListener = new FileSelectClickListener(this);
	Handler hideHandler = new Handler();
	/**
	 * Posted 6 seconds after the last interaction by resetHideTimer and scheduleHideFor.
	 */
	Runnable orientationChecker = new OrientationChecker(this);
	private Handler upgradeHandler = new Handler();
	private Runnable upgradeRunnable = new UpgradePromptRunnable(this);
	private String currentName = "";
	/**
	 * At most one starter exists at a time; startPlaybackThread waits for the old one to end
	 * before replacing it.
	 */
	private PlaybackThread playbackStarter = null;


	static{
		// Loads the native effects library when the class initialises, before any native method
		// below can be called; if the library is missing, the class fails to initialise.
		System.loadLibrary("AMIDPostProcess");
	}

	final void showFileEndPlay() {
		fileEndPlayLayout.setVisibility(View.VISIBLE);
	}

	private void hideFileEndPlay() {
		fileEndPlayLayout.setVisibility(View.GONE);
	}


	/**
	 * Shown when a free-version user picks a locked preset in any category; the buttons' actions
	 * live in ProUpgradeListener and DismissDialogListener.
	 */
	private void showUpgradeDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Upgrade to Pro version!");
		dialogBuilder.setMessage("Upgrade to Pro version to listen to this audio effect!");

		dialogBuilder.setPositiveButton("Upgrade now",
				new ProUpgradeListener(this));
		dialogBuilder.setNegativeButton("Not now", new DismissDialogListener(this));

		dialogBuilder.create().show();
	}

	// Waits for a previous start thread to finish before starting a new one
	private void startPlaybackThread() {
		// Polls every 50 ms on the calling thread, so the caller blocks for as long as the
		// previous starter keeps running.
		if (playbackStarter != null) {
			while (playbackStarter.isAlive()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			playbackStarter = null;
		}
		// The new starter runs at maximum thread priority.
		playbackStarter = new PlaybackThread(this);
		playbackStarter.setPriority(Thread.MAX_PRIORITY);
		playbackStarter.start();
	}

	/**
	 * Replays the remembered combo (1) or mixer (2) preset without a row view to colour;
	 * convolution presets are not replayed here, and nothing happens while selectedEffectIndex is
	 * -1.
	 */
	static void reapplySavedEffect(AMIDesignerForVideoActivity activity) {
		if (activity.selectedEffectIndex >= 0) {
			switch (activity.effectIconIndex) {
			case 1:
				activity.applyConsEffect(activity.selectedEffectIndex, null);
				break;
			case 2:
				activity.applySpecEffect(activity.selectedEffectIndex, null);
				break;
			default:
				break;
			}
		}
	}

	// Advances the played time by the frames the AudioTrack head moved since the last call
	static void updatePlayedTime(AMIDesignerForVideoActivity activity) {
		activity.headPosition = activity.audioTrack.getPlaybackHeadPosition();
		if (activity.headPosition != activity.lastHeadPosition) {
			int frames = activity.headPosition > activity.lastHeadPosition
					? (int) (activity.headPosition - activity.lastHeadPosition)
					: (int) activity.headPosition;
			activity.lastHeadPosition = activity.headPosition;
			long played = activity.playedTime;
			// Example: a head move of 441 frames with frameDuration 0.5 adds 220 to playedTime,
			// because the float product is truncated by the cast.
			activity.playedTime = (long) (frames * activity.frameDuration) + played;
		}
	}

	/**
	 * Walks every album row, skips names already stored in mediaItem, and for each new album
	 * appends the name, art path, artist and track count to mediaItem's lists. loadAlbumTracks
	 * runs for each new album to count its tracks, so trackNames and audioPlaylist end up holding
	 * the last new album's tracks. A row that throws is logged and skipped.
	 */
	static void fillAudioMetaData(AMIDesignerForVideoActivity activity) {
		int count = activity.albumCursor.getCount();
		activity.albumNames.clear();
		if (count > 0) {
			int albumColumn = activity.albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
			int albumArtColumn = activity.albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
			int artistColumn = activity.albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
			for (int position = 0; position < count; position++) {
				try {
					activity.albumCursor.moveToPosition(position);
					String album = activity.albumCursor.getString(albumColumn);
					if (!activity.mediaItem.getAlbums().contains(album)) {
						activity.mediaItem.addAlbum(album);
						String albumArt = activity.albumCursor.getString(albumArtColumn);
						activity.mediaItem.addAlbumArt(albumArt);
						String artist = activity.albumCursor.getString(artistColumn);
						activity.mediaItem.addArtist(artist);
						activity.loadAlbumTracks(album);
						String trackCount = String.valueOf(activity.trackNames.size());
						activity.mediaItem.addTrackCount(trackCount);
						// The same mediaItem reference is added each time, so every entry is one
						// shared object and only the list size tracks the album count.
						activity.albumNames.add(activity.mediaItem);
					}
				} catch (Exception e) {
					Log.d("Exception", " In fillAudioMetaData || AMIDesignerForVideoActivity " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Copies each video's file path and display name into appConfig in cursor order, which
	 * queryMediaCursors sorted by display name; a row that throws is logged and skipped.
	 */
	static void fillVideoMetaData(AMIDesignerForVideoActivity activity) {
		int count = activity.videoCursor.getCount();
		int dataColumn = activity.videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		int nameColumn = activity.videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
		if (count > 0) {
			for (int position = 0; position < count; position++) {
				try {
					activity.videoCursor.moveToPosition(position);
					String path = activity.videoCursor.getString(dataColumn);
					activity.appConfig.addPath(path);
					String name = activity.videoCursor.getString(nameColumn);
					activity.appConfig.addName(name);
				} catch (Exception e) {
					Log.d("Exception", " In fillVideoMetaData || AMIDesignerForVideoActivity " + e.getMessage());
				}
			}
		}
	}

	/**
	 * System.gc is only a hint to collect before the album adapter is created.
	 */
	static void setupAlbumGrid(AMIDesignerForVideoActivity activity) {
		System.gc();
		activity.albumAdapter = new AlbumAdapter(activity.getApplicationContext(), activity,
				R.layout.row_audio, activity.albumNames);
		activity.musicGridView.setAdapter(activity.albumAdapter);
		activity.musicGridView.setOnItemClickListener(new AudioItemClickListener(activity));
	}

	static void setupVideoGrid(AMIDesignerForVideoActivity activity) {
		System.gc();
		// The video adapter reads straight from videoCursor, so replacing or closing that cursor
		// affects this grid.
		activity.videoAdapter = new VideoAdapter(activity.getApplicationContext(),
				R.layout.card_video, activity.videoCursor);
		activity.videosGridView.setAdapter(activity.videoAdapter);
		activity.videosGridView.setOnItemClickListener(activity.videoItemClickListener);
	}

	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	static void showToastFor(AMIDesignerForVideoActivity activity, String message) {
		activity.showToast(message);
	}

	private void setBlankScreen(boolean show) {
		if (show) 
		{
			blankScreenLayout.setVisibility(View.VISIBLE);
		} 
		else 
		{
			blankScreenLayout.setVisibility(View.GONE);	}
	}

	static void hideBlankScreenFor(AMIDesignerForVideoActivity activity, boolean show) {
		activity.setBlankScreen(false);
	}

	static void setMusicLayerVisible(AMIDesignerForVideoActivity activity, boolean show) {
		if (show) {
			activity.musicLayerLayout.setVisibility(View.VISIBLE);
		} else {
			activity.musicLayerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 0 convolution, 1 combo, 2 mixer; any other value shows the generic current-effect icon.
	 */
	private void setEffectIcon(int index) {
		switch (index) {
		case 0:
			dummyIcon.setImageResource(R.drawable.convolution_orange);
			break;

		case 1:
			dummyIcon.setImageResource(R.drawable.combo_orange);
			break;

		case 2:
			dummyIcon.setImageResource(R.drawable.mixer_orange);
			break;

		default:
			dummyIcon.setImageResource(R.drawable.current_effect);
			break;
		}

	}

	// Highlights the button of the given effect category (0 convolution, 1 combo, 2 mixer)
	private void highlightEffectButton(int category) {
		// All six buttons are reset first so that only the chosen category stays pressed; any
		// other value, such as -1, leaves them all unpressed.
		convolutionButton.setBackgroundResource(R.drawable.img_convolution);
		convolutionLeftButton.setBackgroundResource(R.drawable.img_convolution);
		comboButton.setBackgroundResource(R.drawable.img_combo);
		comboLeftButton.setBackgroundResource(R.drawable.img_combo);
		mixerButton.setBackgroundResource(R.drawable.img_mixer);
		mixerLeftButton.setBackgroundResource(R.drawable.img_mixer);
		switch (category) {
		case 0:
			convolutionButton.setBackgroundResource(R.drawable.img_convolution_pressed);
			convolutionLeftButton.setBackgroundResource(R.drawable.img_convolution_pressed);
			break;
		case 1:
			comboButton.setBackgroundResource(R.drawable.img_combo_pressed);
			comboLeftButton.setBackgroundResource(R.drawable.img_combo_pressed);
			break;
		case 2:
			mixerButton.setBackgroundResource(R.drawable.img_mixer_pressed);
			mixerLeftButton.setBackgroundResource(R.drawable.img_mixer_pressed);
			break;
		default:
			break;
		}
	}

	/**
	 * Shown when either MediaStore query in queryMediaCursors returns null.
	 */
	void showMassStorageWarning() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Warning!");
		dialogBuilder
		.setMessage("Is the device connected to PC? If the device is connected to PC, please verify the connection is not in USB Mass "
				+ "Storage mode. If yes change the connection type to other than Mass Storage and re-launch the AMI Player");
		dialogBuilder
		.setPositiveButton("OK", new DismissDialogClickListener(this));

		dialogBuilder.create().show();

	}


	private void setEffectName(String effectname) {
		effectNameText.setText(effectname);
	}

	/**
	 * With freeVersion set, index 4 and above only shows the upgrade dialog and changes nothing.
	 * Otherwise it bypasses the other categories natively, marks the row, restores white on the
	 * previously coloured row, records the mixer index while clearing the combo and convolution
	 * ones, shows the name and calls the matching native preset. view may be null when a preset is
	 * replayed without a list; then only stored state and the native effect change.
	 */
	private void applySpecEffect(int index, TextView view) {
		if (freeVersion && index >= 4) {
			showUpgradeDialog();
		} else {
			setEffectIcon(2);
			nativeSpecBypassOthers();
			textRowAdapter.setSelectedPosition(index);
			textRowAdapter.notifyDataSetChanged();
			if (selectedSpecText != null) {
				selectedSpecText.setTextColor(Color.WHITE);
			}
			selectedSpecText = view;
			specEffectIndex = index;
			consEffectIndex = -1;
			convEffectIndex = -1;
			// index must lie within specEffectNames, 0 to 9, or this lookup throws.
			setEffectName(specEffectNames[index]);
			selectedEffectIndex = index;
			effectIconIndex = 2;
			switch (index) {
			case 0:
				nativeSpecEcho();
				break;
			case 1:
				nativeSpecFeedback();
				break;
			case 2:
				nativeSpecVoiceChangerUp();
				break;
			case 3:
				nativeBypassEffects();
				break;
			case 4:
				nativeSpecVoiceChangerDown();
				break;
			case 5:
				nativeSpecChorusVocalSpread();
				break;
			case 6:
				nativeSpecDoubler();
				break;
			case 7:
				nativeSpecChorusGargle();
				break;
			case 8:
				nativeSpecChorusVibrato();
				break;
			case 9:
				nativeSpecFlangerGentle();
				break;
			default:
				break;
			}
			if (view != null) {
				view.setTextColor(Color.MAGENTA);
			}
			highlightEffectButton(2);
		}
	}

	static void applySpecEffectFor(AMIDesignerForVideoActivity activity, int index, TextView view) {
		activity.applySpecEffect(index, view);
	}

	/**
	 * Same flow as applySpecEffect for combo presets: the free limit is index 8, the bypass preset
	 * is 7, and the index must lie within consEffectNames, 0 to 18.
	 */
	final void applyConsEffect(int index, TextView view) {
		if (freeVersion && index >= 8) {
			showUpgradeDialog();
		} else {
			setEffectIcon(1);
			nativeConsBypassOthers();
			textRowAdapter.setSelectedPosition(index);
			textRowAdapter.notifyDataSetChanged();
			if (selectedConsText != null) {
				selectedConsText.setTextColor(Color.WHITE);
			}
			selectedConsText = view;
			consEffectIndex = index;
			convEffectIndex = -1;
			specEffectIndex = -1;
			setEffectName(consEffectNames[index]);
			selectedEffectIndex = index;
			effectIconIndex = 1;
			switch (index) {
			case 0:
				nativeConsBassBoost();
				break;
			case 1:
				nativeAutoPEQStudio();
				break;
			case 2:
				nativeConsStereoWiden();
				break;
			case 3:
				nativeConsAcoustic();
				break;
			case 4:
				nativeAutoPEQAttack();
				break;
			case 5:
				nativeConsFullTreble();
				break;
			case 6:
				nativeConsFullBass();
				break;
			case 7:
				nativeBypassEffects();
				break;
			case 8:
				nativeConsJazz();
				break;
			case 9:
				nativeConsSwing();
				break;
			case 10:
				nativeConsTechno();
				break;
			case 11:
				nativeConsBlues();
				break;
			case 12:
				nativeAutoPEQHyperBuzz();
				break;
			case 13:
				nativeAutoPEQJukeBox();
				break;
			case 14:
				nativeAutoPEQMetalPlate();
				break;
			case 15:
				nativeAutoPEQHeartBeat();
				break;
			case 16:
				nativeConsHeadPhone();
				break;
			case 17:
				nativeConsWhisles();
				break;
			case 18:
				nativeConsDance();
				break;
			default:
				break;
			}
			if (view != null) {
				view.setTextColor(Color.MAGENTA);
			}
			highlightEffectButton(1);
		}
	}

	// Convolution effects are loaded on a separate thread
	final void applyConvEffect(int index, TextView view) {
		// The free limit for convolution is index 3.
		if (freeVersion && index >= 3) {
			showUpgradeDialog();
		} else {
			setEffectIcon(0);
			nativeConvBypassOthers();
			textRowAdapter.setSelectedPosition(index);
			textRowAdapter.notifyDataSetChanged();
			if (selectedConvText != null) {
				selectedConvText.setTextColor(Color.WHITE);
			}
			selectedConvText = view;
			consEffectIndex = -1;
			convEffectIndex = index;
			specEffectIndex = -1;
			setEffectName(convEffectNames[index]);
			selectedEffectIndex = index;
			effectIconIndex = 0;
			selectedConvolution = index;
			// The selection fields are set before the new loader thread starts; any previous
			// loader still running is interrupted and dropped, so only the latest choice keeps
			// loading.
			convolutionLoading = true;
			if (convolutionRunnable != null) {
				convolutionRunnable = null;
			}
			convolutionRunnable = new ReverbPresetRunnable(this);
			if (convolutionThread != null) {
				if (convolutionThread.isAlive()) {
					convolutionThread.interrupt();
				}
				convolutionThread = null;
			}
			convolutionThread = new Thread(convolutionRunnable);
			convolutionThread.start();
			if (view != null) {
				view.setTextColor(Color.MAGENTA);
			}
			highlightEffectButton(0);
		}
	}

	// Asks the media scanner to index every matching file below the folder
	private void scanFolder(File folder) {
		// listFiles returns null for an unreadable folder, which ends this branch; subfolders
		// recurse, and each matching file is queued to the media scanner with no completion
		// callback.
		File[] files = folder.listFiles(fileFilter);
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, null, null);
			} else if (file.isDirectory()) {
				scanFolder(file);
			}
		}
	}

	static void scanFolderFor(AMIDesignerForVideoActivity activity, File folder) {
		activity.scanFolder(folder);
	}

	/**
	 * Queries MediaStore for the album's tracks sorted by title, binding the album name as a
	 * selection argument, and rebuilds trackNames and audioPlaylist from scratch. Rows that throw
	 * are skipped silently, and an album with no tracks leaves both lists empty.
	 */
	private void loadAlbumTracks(String album) {
		String[] projection = { MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE };
		String where = MediaStore.Audio.Media.ALBUM + "=?";

		Cursor albumTracks = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where,
				new String[] { album }, MediaStore.Audio.Media.TITLE);

		if (trackNames.size() > 0) {
			trackNames.clear();
		}
		audioPlaylist.clear();
		if (albumTracks.moveToFirst()) {
			do {
				try {
					String title = albumTracks.getString(albumTracks
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String path = albumTracks.getString(albumTracks
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					trackNames.add(title);
					audioPlaylist.addName(title);
					audioPlaylist.addPath(path);
				} catch (Exception e) {

				}
			} while (albumTracks.moveToNext());
		}
		albumTracks.close();

	}

	static void loadAlbumTracksFor(AMIDesignerForVideoActivity activity, String album) {
		activity.loadAlbumTracks(album);
	}

	/**
	 * commit writes both values synchronously on the calling thread.
	 */
	final void saveIntPreferences(String firstKey, int firstValue, String secondKey, int secondValue) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(firstKey, firstValue);
		editor.putInt(secondKey, secondValue);
		editor.commit();
	}

	/**
	 * Returns -1 when either query returns null, and callers then show the mass-storage warning
	 * instead of loading media; 0 means both cursors are open. Videos are sorted by display name
	 * and albums by album name.
	 */
	final int queryMediaCursors() {
		String videoProjection[] = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.ALBUM };

		if (videoCursor != null) {
			videoCursor.close();
			videoCursor = null;
		}
		videoCursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection,
				null, null, MediaStore.Video.Media.DISPLAY_NAME + " ASC");
		if (videoCursor == null)
			return -1;
		String audioProjection[] = { MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM_ART,
				MediaStore.Audio.Albums.NUMBER_OF_SONGS };

		if (albumCursor != null) {
			albumCursor.close();
			albumCursor = null;
		}
		albumCursor = getContentResolver().query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, audioProjection,
				null, null, MediaStore.Audio.Albums.ALBUM + " ASC");
		if (albumCursor == null)
			return -1;
		return 0;
	}

	/**
	 * Hides the portrait controls and shows the landscape bar only while the device is in
	 * portrait; the icons row is always shown and timeBarVisible is set false.
	 */
	private void showPortraitLayout() {
		portraitLayout.setVisibility(View.GONE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			landScapeLayout.setVisibility(View.GONE);

		} 
		else 
		{
			landScapeLayout.setVisibility(View.VISIBLE);
		}
		iconsLayout.setVisibility(View.VISIBLE);
		timeBarVisible = false;
	}

	private void showIconsLayout(boolean show) {
		iconsLayout.setVisibility(View.VISIBLE);
	}

	static boolean markFolderSelected(AMIDesignerForVideoActivity activity, boolean selected) {
		activity.folderSelected = true;
		return true;
	}

	// Queues a decoded chunk and blocks while the queue holds more than 150 chunks
	private boolean addAudioChunk(byte[] chunk) {
		try {
			queueLock.acquire();
			try {
				audioChunks.add(chunk);
			} finally {
				queueLock.release();
			}
		} catch (InterruptedException e) {
		}
		// Back-pressure: the decoding side sleeps in 25 ms steps while more than 150 chunks wait,
		// until playback drains them or a stop or cancellation is requested. An interrupt cancels
		// audioDecodeTask, which ends the wait at the next check.
		while (audioChunks.size() > 150) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Log.e("audioDecoderThread", e.toString());
				audioDecodeTask.cancel(true);
			}
			if (stoppedFlag || audioDecodeTask.isCancelled()) {
				break;
			}
			if (!outputRunning) {
				audioDecoderIdle = true;
			}
		}
		// Always returns true.
		return true;
	}

	static boolean addAudioChunkFor(AMIDesignerForVideoActivity activity, byte[] chunk) {
		return activity.addAudioChunk(chunk);
	}

	/**
	 * Plays the file held in playRequest. Audio requests first check the file is readable and load
	 * embedded artwork or the default image. Both kinds then restore prevSeekPos when the path
	 * equals the last one, restart playback through onSongChanged and start a new seek-bar updater
	 * thread. Next and previous stay hidden while the request plays; handleBack shows them again.
	 */
	static void playPendingRequest(AMIDesignerForVideoActivity activity) {
		activity.nextButton.setVisibility(View.INVISIBLE);
		activity.previousButton.setVisibility(View.INVISIBLE);
		activity.resetHideTimer();
		if (activity.playRequest.isAudio()) {
			activity.mediaPath = activity.playRequest.getPath();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				// An unreadable audio file shows a toast and leaves the current playback
				// untouched.
				retriever.setDataSource(activity.mediaPath);
			} catch (Exception e) {
				activity.showToast("Can't play this type of media file");
				return;
			}
			try {
				byte[] embeddedPicture = retriever.getEmbeddedPicture();
				retriever.release();
				// For a file without embedded art, getEmbeddedPicture returns null, and the
				// exception from reading its length falls through to the default artwork.
				Bitmap bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
				activity.musicLayerIcon.setImageBitmap(bitmap);
				activity.dockedImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				activity.musicLayerIcon.setImageResource(R.drawable.albumart_new);
				activity.dockedImage.setImageResource(R.drawable.albumart_new);
			}
			// Choosing the file played last resumes at prevSeekPos; prevSeekPos is reset to 0 in
			// every case.
			if (activity.lastMediaPath != null && activity.mediaPath.compareTo(activity.lastMediaPath) == 0) {
				activity.seekPosition = activity.prevSeekPos;
			}
			activity.prevSeekPos = 0;
			activity.lastMediaPath = activity.mediaPath;
			activity.gridViewLayout.setVisibility(View.GONE);
			activity.setFileName(activity.playRequest.getName());
			activity.onSongChanged();
			// durationMs still holds whatever the last started playback stored when this runs.
			activity.rightTimeText.setText(formatTime(activity.durationMs.longValue()));
			if (activity.seekBarUpdater != null) {
				activity.seekBarUpdater = null;
			}
			activity.seekBarUpdater = new SeekBarUpdater(activity);
			if (activity.seekBarThread != null) {
				activity.seekBarThread = null;
			}
			activity.seekBarThread = new Thread(activity.seekBarUpdater);
			activity.seekBarThread.start();
			activity.screenMode = ScreenMode.AUDIO_PLAYER;
			activity.getActionBar().hide();
		} else {
			activity.mediaPath = activity.playRequest.getPath();
			if (activity.lastMediaPath != null && activity.mediaPath.compareTo(activity.lastMediaPath) == 0) {
				activity.seekPosition = activity.prevSeekPos;
			}
			activity.prevSeekPos = 0;
			activity.lastMediaPath = activity.mediaPath;
			activity.gridViewLayout.setVisibility(View.GONE);
			activity.setFileName(activity.playRequest.getName());
			activity.onSongChanged();
			activity.rightTimeText.setText(formatTime(activity.durationMs.longValue()));
			if (activity.seekBarUpdater != null) {
				activity.seekBarUpdater = null;
			}
			activity.seekBarUpdater = new SeekBarUpdater(activity);
			if (activity.seekBarThread != null) {
				activity.seekBarThread = null;
			}
			activity.seekBarThread = new Thread(activity.seekBarUpdater);
			activity.seekBarThread.start();
			activity.screenMode = ScreenMode.VIDEO_PLAYER;
			activity.getActionBar().hide();
		}
	}

	static void hideActionBarFor(AMIDesignerForVideoActivity activity) {
		activity.getActionBar().hide();
	}

	// Resumes the media played last, unless the screen is locked or the grid was showing
	static void restoreLastSession(AMIDesignerForVideoActivity activity) {
		// inKeyguardRestrictedInputMode is true while the lock screen is showing, and then nothing
		// is resumed.
		if (!((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			// GridViewState is the action-bar state saved by onDestroy; true means the user was
			// browsing, so nothing is restarted.
			if (!preferences.getBoolean("GridViewState", false)) {
				activity.mediaPath = preferences.getString("mediaPath", null);
				activity.seekPosition = preferences.getLong("seekPosition", 0);
				activity.prevSeekPos = preferences.getLong("prevSeekPos", 0);
				activity.togglePlayPause();
				// A resumed file shows in the video player, so Back and next/previous treat it as
				// playVideo's.
				if (activity.isPlaying) {
					activity.playerType = "videoPlayer";
					activity.screenMode = ScreenMode.VIDEO_PLAYER;
					hideActionBarFor(activity);
				}
			}
		}
	}

	static void showActionBarFor(AMIDesignerForVideoActivity activity) {
		activity.getActionBar().show();
	}

	static void clearMediaLists(AMIDesignerForVideoActivity activity) {
		activity.appConfig.clear();
		activity.mediaItem.clear();
	}

	static long getFrameRateFor(AMIDesignerForVideoActivity activity, String path) {
		return activity.getFrameRate();
	}

	/**
	 * Selects position in the album playlist and makes the browsed album the playing one, updating
	 * the dock text, player state and artwork. It then just returns to the player screen when that
	 * file is already playing, or starts it through playAudio.
	 */
	private void playAlbumTrack(int position) {
		pendingName = null;
		folderSelected = false;
		audioPlaylist.select(position);
		effectState.setTrackIndex(position);
		effectState.setPlayingAlbum(effectState.getBrowsedAlbum());
		dockedAlbumText.setText(mediaItem.getAlbumName(effectState.getPlayingAlbum()));
		playerState.setPlaylist(audioPlaylist.getNames(), mediaItem.getAlbumName(effectState.getPlayingAlbum()));
		mediaPath = audioPlaylist.getPath(position);
		mediaItem.selectAlbum(effectState.getPlayingAlbum());
		setFileName(audioPlaylist.getName(position));
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(mediaPath);
			byte[] embeddedPicture = retriever.getEmbeddedPicture();
			retriever.release();
			Bitmap bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
			musicLayerIcon.setImageBitmap(bitmap);
			dockedImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			musicLayerIcon.setImageResource(R.drawable.albumart_new);
			dockedImage.setImageResource(R.drawable.albumart_new);
		}
		if (lastMediaPath != null && mediaPath.compareTo(lastMediaPath) == 0 && isPlaying) {
			gridViewLayout.setVisibility(View.GONE);
			getActionBar().hide();
			playerType = "audioPlayer";
			screenMode = ScreenMode.AUDIO_PLAYER;
		} else {
			playAudio(mediaPath, position);
		}
	}

	static void playAlbumTrackFor(AMIDesignerForVideoActivity activity, int position) {
		activity.playAlbumTrack(position);
	}

	/**
	 * Highlights the playing track only when the album shown is the one playing; -1 clears the
	 * highlight.
	 */
	static void highlightPlayingTrack(AMIDesignerForVideoActivity activity, int albumPosition) {
		if (activity.effectState.getPlayingAlbum() == albumPosition) {
			activity.trackAdapter.setSelectedPosition(activity.effectState.getTrackIndex());
		} else {
			activity.trackAdapter.setSelectedPosition(-1);
		}
	}

	static boolean echoFlag(AMIDesignerForVideoActivity activity, boolean flag) {
		return flag;
	}

	static boolean clearPausedFlag(AMIDesignerForVideoActivity activity, boolean flag) {
		activity.isPaused = false;
		return false;
	}

	static boolean clearSongChangingFlag(AMIDesignerForVideoActivity activity, boolean flag) {
		activity.songChanging = false;
		return false;
	}

	/**
	 * For the video already playing, only the player screen is shown again. Otherwise it records
	 * the path, restarts playback through onSongChanged, sets appConfig's current index to
	 * position so next and previous count from it, and starts a new seek-bar updater thread.
	 */
	static void playVideo(AMIDesignerForVideoActivity activity, String path, int position) {
		activity.mediaPath = path;
		activity.playerState.setPlaylist(activity.appConfig.getNames(), activity.appConfig.getName(position));
		activity.landScapeLayout.setVisibility(View.VISIBLE);
		if (activity.lastMediaPath != null && activity.mediaPath.compareTo(activity.lastMediaPath) == 0 && activity.isPlaying) {
			activity.gridViewLayout.setVisibility(View.GONE);
			activity.getActionBar().hide();
			activity.playerType = "videoPlayer";
			activity.screenMode = ScreenMode.VIDEO_PLAYER;
		} else {
			activity.prevSeekPos = 0;
			activity.lastMediaPath = activity.mediaPath;
			activity.gridViewLayout.setVisibility(View.GONE);
			activity.setFileName(activity.appConfig.getName(position));
			activity.onSongChanged();
			activity.rightTimeText.setText(formatTime(activity.durationMs.longValue()));
			activity.appConfig.currentIndex = position;
			activity.videoAdapter.notifyDataSetChanged();
			activity.resetHideTimer();
			if (activity.seekBarUpdater != null) {
				activity.seekBarUpdater = null;
			}
			activity.seekBarUpdater = new SeekBarUpdater(activity);
			if (activity.seekBarThread != null) {
				activity.seekBarThread = null;
			}
			activity.seekBarThread = new Thread(activity.seekBarUpdater);
			activity.seekBarThread.start();
			activity.getActionBar().hide();
			activity.playerType = "videoPlayer";
			activity.screenMode = ScreenMode.VIDEO_PLAYER;
			activity.showHidePortraitIcon.setVisibility(View.VISIBLE);
			activity.shareIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds fileList from rootFolder's directories and media files, sorts it and pushes it into
	 * fileAdapter when one exists; the back image shows unless rootFolder is the filesystem root.
	 */
	final void loadFileBrowser() {
		fileList.clear();
		backImage.setVisibility(View.VISIBLE);
		fileViewText.setVisibility(View.INVISIBLE);
		FilenameFilter filter = new MediaFileFilter(this, extensions);
		// Entries must pass MediaFileFilter and, for files, the case-sensitive suffix test below,
		// so "CLIP.MP4" is not listed.
		File[] files = rootFolder.listFiles(filter);

		if (files != null && files.length > 0)
		{
			for (File file : files)
			{
				if (file.isDirectory()) 
				{
					fileList.add(file);
				}
				else
				{
					if (file.getName().endsWith(".mp4") ||
							file.getName().endsWith(".3gp") ||
							file.getName().endsWith(".mp3")||file.getName().endsWith(".wav"))
					{
						fileList.add(file);
					}
				}
			}
			int listsize = fileList.size();
			// Sorted with FileOrderComparator before the adapter is refreshed.
			Collections.sort(fileList, new FileOrderComparator(this));
		}

		if (fileAdapter != null) {
			// Refresh the adapter with the latest list of files
			fileAdapter.updateFiles(fileList);
			fileAdapter.notifyDataSetChanged();
		}
		// The filesystem root has no parent to return to, so the back image is hidden and the root
		// label shown.
		if (rootFolder.getParentFile() == null) {
			backImage.setVisibility(View.INVISIBLE);
			fileViewText.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Names longer than 25 characters keep their first 20 characters plus the last dot segment:
	 * "a_very_long_holiday_video_clip.mp4" (34 characters) becomes "a_very_long_holiday_.mp4". A
	 * null name shows as "Unknown name". The full name is kept in currentName for the share text.
	 */
	private void setFileName(String name) 
	{
		if(name == null)
		{
			name = "Unknown name";

		}
		this.currentName  = name;
		if(name.length() > 25)
		{
			String[] parts = name.split("\\.");
			fileNameText.setText(name.substring(0, 20) + "."+parts[parts.length -1]);
		}
		else
			fileNameText.setText(name);
		// The docked bar copies whatever the title shows, truncated or not.
		dockedSongText.setText(fileNameText.getText());
	}

	static void setFileNameFor(AMIDesignerForVideoActivity activity, String name) {
		activity.setFileName(name);
	}

	/**
	 * Builds the convolution adapter, limited to 3 rows' worth of free presets when freeVersion is
	 * set, and shows it both in effectsListView and in a floating dialog whose ListView shares
	 * that adapter; a click in the dialog goes to ConvolutionListClickListener.
	 */
	private void showConvolutionEffects() {
		if(textRowAdapter!=null) {
			textRowAdapter = null;
		}
		if (freeVersion) {
			textRowAdapter = new TextRowAdapter(getApplicationContext(),
					R.layout.row_listview, R.id.txt_row, convEffectNames,
					convEffectIndex, 3);
		}

		else {


			textRowAdapter = new TextRowAdapter(getApplicationContext(),
					R.layout.row_listview, R.id.txt_row, convEffectNames,
					convEffectIndex, ListMode.DEFAULT);
		}
		effectsListView.setAdapter(textRowAdapter);
		TextView myTextView = new TextView(this);
		effectCategory = "convolution";
		ListView list = new ListView(this);
		list.setAdapter(textRowAdapter);
		list.setOnItemClickListener(new ConvolutionListClickListener(this, myTextView));
		Dialog dialog = new Dialog(AMIDesignerForVideoActivity.this);
		TextView title = (TextView) dialog.findViewById(android.R.id.title);
		title.setText("Select Effects to apply");
		title.setTextSize(16);
		ColorDrawable cd = new ColorDrawable(Color.WHITE);
		cd.setAlpha(175);
		dialog.getWindow().setBackgroundDrawable((cd));
		dialog.setContentView(list);
		dialog.show();
		// Size comes from the system display: in landscape a third of the width wide and half the
		// width tall, so a 1920 px width gives 640 × 960; portrait uses the same fractions of the
		// height.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			dialog.getWindow().setLayout(Resources.getSystem().getDisplayMetrics().widthPixels/3, Resources.getSystem().getDisplayMetrics().widthPixels/2);
		}
		else
		{
			dialog.getWindow().setLayout(Resources.getSystem().getDisplayMetrics().heightPixels/3, Resources.getSystem().getDisplayMetrics().heightPixels/2);
		}
	}

	/**
	 * Same dialog as showConvolutionEffects for combo presets, with a free limit of 8 and clicks
	 * handled by ComboListClickListener.
	 */
	private void showComboEffects() {
		if(textRowAdapter!=null) {
			textRowAdapter = null;
		}

		if (freeVersion) {
			textRowAdapter = new TextRowAdapter(getApplicationContext(),
					R.layout.row_listview, R.id.txt_row, consEffectNames,
					consEffectIndex, 8);
		}

		else {


			textRowAdapter = new TextRowAdapter(getApplicationContext(),
					R.layout.row_listview, R.id.txt_row, consEffectNames,
					consEffectIndex, ListMode.DEFAULT);
		}
		effectsListView.setAdapter(textRowAdapter);
		TextView myTextView = new TextView(this);
		effectCategory = "smartdevices";

		ListView list = new ListView(this);

		list.setAdapter(textRowAdapter);
		list.setOnItemClickListener(new ComboListClickListener(this,myTextView));

		Dialog dialog = new Dialog(AMIDesignerForVideoActivity.this);
		TextView title = (TextView) dialog.findViewById(android.R.id.title);
		title.setText("Select Effects to apply");
		title.setTextSize(16);
		ColorDrawable cd = new ColorDrawable(Color.WHITE);
		cd.setAlpha(175);
		dialog.getWindow().setBackgroundDrawable((cd));
		dialog.setContentView(list);
		dialog.show();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			dialog.getWindow().setLayout(Resources.getSystem().getDisplayMetrics().widthPixels/3, Resources.getSystem().getDisplayMetrics().widthPixels/2);
		}
		else
		{
			dialog.getWindow().setLayout(Resources.getSystem().getDisplayMetrics().heightPixels/3, Resources.getSystem().getDisplayMetrics().heightPixels/2);
		}
	}

	/**
	 * Same dialog for mixer presets, with a free limit of 4 and clicks handled by
	 * MixerListClickListener.
	 */
	private void showMixerEffects() {
		if(textRowAdapter!=null) {
			textRowAdapter = null;
		}



		if (freeVersion) {
			textRowAdapter = new TextRowAdapter(getApplicationContext(),
					R.layout.row_listview, R.id.txt_row, specEffectNames,
					specEffectIndex, 4);
		}

		else {


			textRowAdapter = new TextRowAdapter(getApplicationContext(),
					R.layout.row_listview, R.id.txt_row, specEffectNames,
					specEffectIndex, ListMode.DEFAULT);
		}
		effectsListView.setAdapter(textRowAdapter);
		TextView myTextView = new TextView(this);

		ListView list = new ListView(this);
		list.setAdapter(textRowAdapter);
		list.setOnItemClickListener(new MixerListClickListener(this, myTextView));
		Dialog dialog = new Dialog(this);
		TextView title = (TextView) dialog.findViewById(android.R.id.title);
		title.setText("Select Effects to apply");
		title.setTextSize(16);
		ColorDrawable cd = new ColorDrawable(Color.WHITE);
		cd.setAlpha(175);
		dialog.getWindow().setBackgroundDrawable((cd));
		dialog.setContentView(list);
		effectCategory = "mixer";
		dialog.show();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			dialog.getWindow().setLayout(Resources.getSystem().getDisplayMetrics().widthPixels/3, Resources.getSystem().getDisplayMetrics().widthPixels/2);
		}
		else
		{
			dialog.getWindow().setLayout(Resources.getSystem().getDisplayMetrics().heightPixels/3 , Resources.getSystem().getDisplayMetrics().heightPixels/2);
		}

	}

	@Override
	public final void adjustBrightness(int function) {
		WindowManager.LayoutParams layout = getWindow().getAttributes();

		switch (function) {

		// Code 4 raises the level by 5 up to 100, e.g. 40 becomes 45 and window brightness 0.45.
		case 4:
			if (brightness < 100) {
				brightness = brightness + 5;
				if (brightness > 100) {
					brightness = 100;
				}
				/* to set the brightness */
				layout.screenBrightness = brightness / 100.0f;
				getWindow().setAttributes(layout);
			}
			brightnessText.setText(String.valueOf(brightness) + "%");
			break;
		// Code 3 lowers the level by 5 only from 15 upward, so 10 is the lowest reached this way;
		// the current value is displayed either way.
		case 3:
			if (brightness >= 15) {
				brightness = brightness - 5;

				/* to set the brightness */
				layout.screenBrightness = brightness / 100.0f;
				getWindow().setAttributes(layout);
			}
			brightnessText.setText(String.valueOf(brightness) + "%");
			break;
		default:
			break;
		}

	}

	/**
	 * Example: 3725000 ms gives 1 h, 2 min, 5 s, formatted as "01 : 02 : 05"; each part below 10
	 * gets a leading zero.
	 */
	private static String formatTime(long duration) 
	{
		long second = (duration / 1000) % 60;
		long minute = (duration / (1000 * 60)) % 60;
		long hour = (duration / (1000 * 60 * 60)) % 60;

		String strSecond = Long.toString(second);
		String strMinute = Long.toString(minute);
		String strHour = Long.toString(hour);

		if (second < 10) {
			strSecond = "0" + second;
		}
		if (minute < 10) {
			strMinute = "0" + minute;
		}
		if (hour < 10) {
			strHour = "0" + hour;
		}
		return strHour + " : " + strMinute + " : " + strSecond;
	}

	static String formatTimeFor(AMIDesignerForVideoActivity activity, long duration) {
		return formatTime(duration);
	}

	/**
	 * Restarts native output before marking it running for the worker code.
	 */
	private void resumeOutput() {
		nativeResumeOutput();
		outputRunning = true;
	}

	/**
	 * Handles three states. Playing pauses, paused resumes, and otherwise a fresh start of
	 * mediaPath begins: format check, AudioTrack drain, clock reset, duration read, then
	 * startPlaybackThread. Next and previous are re-enabled only if they were enabled on entry, so
	 * buttons disabled elsewhere stay disabled.
	 */
	final void togglePlayPause() {
		playPauseButton.setEnabled(false);
		boolean nextWasEnabled;
		if (nextButton.isEnabled()) {
			nextButton.setEnabled(false);
			nextWasEnabled = true;
		} else {
			nextWasEnabled = false;
		}
		boolean previousWasEnabled;
		if (previousButton.isEnabled()) {
			previousButton.setEnabled(false);
			previousWasEnabled = true;
		} else {
			previousWasEnabled = false;
		}
		// Pausing mutes native output, which includes a 150 ms wait, before pausing the track, and
		// shows the replay overlay.
		if (isPlaying) {
			playPauseButton.setBackgroundResource(R.drawable.btn_play_state);
			dockedPlayIcon.setImageResource(R.drawable.playgray);
			playerState.setPlaying(false);
			albumAdapter.notifyDataSetChanged();
			showFileEndPlay();
			muteAndPause();
			audioTrack.pause();
			isPlaying = false;
			isPaused = true;
			if (nextWasEnabled) {
				nextButton.setEnabled(true);
			}
			if (previousWasEnabled) {
				previousButton.setEnabled(true);
			}
			playPauseButton.setEnabled(true);
		} else if (isPaused) {
			seekBar.setEnabled(true);
			playPauseButton.setBackgroundResource(R.drawable.btn_pause_state);
			dockedPlayIcon.setImageResource(R.drawable.pausegray);
			playerState.setPlaying(true);
			albumAdapter.notifyDataSetChanged();
			hideFileEndPlay();
			// Resume folds the shift of a seek made while paused into pauseOffset: an offset of
			// 2000 plus a shift of 500 gives 2500, with lastPauseOffset keeping 2000.
			lastPauseOffset = pauseOffset;
			pauseOffset += pausedSeekShift;
			pausedSeekShift = 0;
			audioTrack.play();
			resumeOutput();
			isPlaying = true;
			isPaused = false;
			if (nextWasEnabled) {
				nextButton.setEnabled(true);
			}
			if (previousWasEnabled) {
				previousButton.setEnabled(true);
			}
			playPauseButton.setEnabled(true);
		} else if (mediaPath == null) {
			showToast("Please select a video to play");
			playPauseButton.setEnabled(true);
		} else {
			String lowerPath = mediaPath.toLowerCase(Locale.getDefault());
			// Files outside .mp4, .3gp, .mp3, .aac and .wav, compared in lower case, need the
			// warning dialog accepted before they start.
			if (!lowerPath.endsWith(".mp4") && !lowerPath.endsWith(".3gp") && !lowerPath.endsWith(".mp3")
					&& !lowerPath.endsWith(".aac") && !lowerPath.endsWith(".wav")) {
				if (!warningAccepted) {
					if (warningBuilder != null) {
						warningBuilder = null;
					}
					warningBuilder = new AlertDialog.Builder(this);
					warningBuilder.setTitle("Warning!");
					warningBuilder.setMessage("App may close if selected video decoder is not supported by the Device Hardware. Click on OK to continue or click on Cancel to go back to previous view");
					warningBuilder.setPositiveButton("OK", new FormatWarningOkListener(this));
					warningBuilder.setNegativeButton("Cancel", new FormatWarningCancelListener(this));
					warningBuilder.create().show();
					if (nextWasEnabled) {
						nextButton.setEnabled(true);
					}
					if (previousWasEnabled) {
						previousButton.setEnabled(true);
					}
					playPauseButton.setEnabled(true);
					setBlankScreen(true);
					return;
				}
				// An accepted warning covers only this one start.
				warningAccepted = false;
			}
			seekBar.setEnabled(true);
			// pause throws IllegalStateException on an AudioTrack that is not properly
			// initialised; the user is then offered only an Exit button.
			try {
				audioTrack.pause();
			} catch (IllegalStateException e) {
				Log.e("AudioTrack Pause:", e.toString());
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("AudioTrack!");
				builder.setMessage("AudioTrack instances exceeded its limit. Please close apps which uses AudioTrack and try again");
				builder.setPositiveButton("Exit", new SaveAndExitClickListener(this));
				builder.create().show();
				return;
			}
			// The track is paused, drained, flushed and drained again and the chunk queue emptied,
			// so no audio from the previous file reaches the new playback; all clock fields are
			// then zeroed.
			waitForFlush();
			loadingDialog = ProgressDialog.show(this, "", "Loading...");
			loadingDialog.setContentView(R.layout.progress_dialog);
			audioTrack.flush();
			waitForFlush();
			clearQueuedChunks();
			decodedAudioTime = 0;
			renderedVideoTime = 0;
			audioStartTime = 0;
			videoStartTime = 0;
			pauseOffset = 0;
			pausedSeekShift = 0;
			lastPauseOffset = 0;
			syncTime = 0;
			syncStarted = false;
			playedTime = 0;
			nativeMuteOutput();
			setBlankScreen(true);
			metadataRetriever = new MediaMetadataRetriever();
			try {
				metadataRetriever.setDataSource(mediaPath);
			} catch (Exception e) {
				showAlert("Invalid File", "Invalid file name/path. Please make sure file doesn't contain special characters");
				gridViewLayout.setVisibility(View.VISIBLE);
				getActionBar().show();
				dismissLoading();
				if (nextWasEnabled) {
					nextButton.setEnabled(true);
				}
				if (previousWasEnabled) {
					previousButton.setEnabled(true);
				}
				playPauseButton.setEnabled(true);
				return;
			}
			String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				metadataRetriever.release();
			} catch (IOException e) {
			}
			// extractMetadata returns null when no duration can be read, which is treated the same
			// as an unreadable file.
			if (duration == null) {
				showAlert("Invalid File", "Invalid file name/path. Please make sure file doesn't contain special characters");
				gridViewLayout.setVisibility(View.VISIBLE);
				getActionBar().show();
				dismissLoading();
				if (nextWasEnabled) {
					nextButton.setEnabled(true);
				}
				if (previousWasEnabled) {
					previousButton.setEnabled(true);
				}
				playPauseButton.setEnabled(true);
			} else {
				metadataRetriever = null;
				if (!seekBar.isEnabled()) {
					seekBar.setEnabled(true);
				}
				// Example: a duration of 215400 ms gives durationSeconds 215 and a seek bar
				// running from 0 to 215.
				durationMs = Long.valueOf(duration);
				durationSeconds = (int) (durationMs / 1000);
				seekBar.setMax(durationSeconds);
				rightTimeText.setText(formatTime(durationMs.longValue()));
				seekBar.setProgress(0);
				// May block here until a previous starter thread has ended.
				startPlaybackThread();
				playPauseButton.setBackgroundResource(R.drawable.btn_pause_state);
				dockedPlayIcon.setImageResource(R.drawable.pausegray);
				playerState.setPlaying(true);
				albumAdapter.notifyDataSetChanged();
				isPlaying = true;
				isPaused = false;
				hideFileEndPlay();
				resumeOutput();
				if (nextWasEnabled) {
					nextButton.setEnabled(true);
				}
				if (previousWasEnabled) {
					previousButton.setEnabled(true);
				}
				playPauseButton.setEnabled(true);
			}
		}
	}

	/**
	 * Showing the controls starts a new seek-bar updater thread; hiding them interrupts the
	 * current one.
	 */
	final void toggleControls() {
		if (timeBarVisible) {
			landScapeLayout.setVisibility(View.GONE);
			timeBarVisible = false;
			if (seekBarUpdater != null) {
				seekBarThread.interrupt();
			}
		} else {
			landScapeLayout.setVisibility(View.VISIBLE);
			timeBarVisible = true;
			if (seekBarUpdater != null) {
				seekBarUpdater = null;
			}
			seekBarUpdater = new SeekBarUpdater(this);
			if (seekBarThread != null) {
				seekBarThread = null;
			}
			seekBarThread = new Thread(seekBarUpdater);
			seekBarThread.start();
		}
	}

	// Waits up to about 350 ms for the AudioTrack head position to return to zero
	final void waitForFlush() {
		int attempts = 0;
		while (audioTrack.getPlaybackHeadPosition() > 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Log.v("AudioTrack:", "Flush sleep failed...");
			}
			if (++attempts > 6) {
				break;
			}
		}
	}

	// Frame rate of the video track: sample count divided by the movie length in seconds, 25 when unknown
	final long getFrameRate() {
		isoFile = null;
		long frameRate = 0;
		try {
			isoFile = new IsoFile(mediaPath);
		} catch (IOException e) {
			// An unreadable file returns 0, not the 25 default.
			return frameRate;
		}
		if (isoFile != null) {
			// Integer division: a 90.7 s movie counts as 90 s, so 2700 samples give 30; a movie
			// shorter than 1 s leaves movieSeconds 0 and keeps the 25 default.
			long movieSeconds = isoFile.getMovieBox().getMovieHeaderBox().getDuration()
					/ isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
			frameRate = 25;
			Iterator iterator = isoFile.getMovieBox().getBoxes().iterator();
			while (iterator.hasNext()) {
				Box box = (Box) iterator.next();
				// Only the first trak whose handler name is exactly "Video Track" is used; later
				// tracks are not examined.
				if (box.getType().equals("trak")) {
					TrackBox track = (TrackBox) box;
					HandlerBox handler = null;
					Iterator handlerIterator = track.getMediaBox().getBoxes().iterator();
					while (handlerIterator.hasNext()) {
						Box child = (Box) handlerIterator.next();
						if (child instanceof HandlerBox) {
							handler = (HandlerBox) child;
							break;
						}
					}
					if (handler.getName().equals("Video Track")) {
						SampleSizeBox sampleBox = null;
						Iterator sampleIterator = track.getSampleTableBox().getBoxes().iterator();
						while (sampleIterator.hasNext()) {
							Box child = (Box) sampleIterator.next();
							if (child instanceof SampleSizeBox) {
								sampleBox = (SampleSizeBox) child;
								break;
							}
						}
						long sampleCount = sampleBox.getSampleCount();
						if (movieSeconds > 0) {
							frameRate = sampleCount / movieSeconds;
						}
						break;
					}
				}
			}
			try {
				isoFile.close();
			} catch (IOException e) {
				Log.v("isoFile.close() ", e.toString());
			}
			isoFile = null;
			return frameRate;
		}
		return 0;
	}

	static void scheduleHideFor(AMIDesignerForVideoActivity activity) {
		activity.hideHandler.postDelayed(activity.orientationChecker, 6000);
	}

	static void cancelHideFor(AMIDesignerForVideoActivity activity) {
		activity.hideHandler.removeCallbacks(activity.orientationChecker);
	}

	final void clearQueuedChunks() {
		if (audioChunks != null) {
			queueLock.acquireUninterruptibly();
			audioChunks.clear();
			queueLock.release();
		}
	}

	/**
	 * Does nothing unless playing or paused. It clears the queue, cancels the stage that is still
	 * running, and resets the play button, dock icon and player state.
	 */
	private void stopPlayback() {
		if (isPlaying || isPaused) {
			isPlaying = false;
			isPaused = false;
			clearQueuedChunks();
			if (audioDecodeTask != null) {
				// Cascade: a running audio decoder is cancelled; once it has finished, a running
				// playbackTask is cancelled, and once that has finished or when it is absent,
				// videoDecodeTask is cancelled.
				if (audioDecodeTask.getStatus() == AsyncTask.Status.RUNNING) {
					audioDecodeTask.cancel(true);
				} else if (audioDecodeTask.getStatus() == AsyncTask.Status.FINISHED) {
					if (playbackTask != null) {
						if (playbackTask.getStatus() == AsyncTask.Status.RUNNING) {
							playbackTask.cancel(true);
						} else if (playbackTask.getStatus() == AsyncTask.Status.FINISHED) {
							videoDecodeTask.cancel(true);
						}
					} else {
						videoDecodeTask.cancel(true);
					}
				}
			} else if (videoDecodeTask != null && videoDecodeTask.getStatus() == AsyncTask.Status.RUNNING) {
				videoDecodeTask.cancel(true);
			}
			playPauseButton.setBackgroundResource(R.drawable.btn_play_state);
			dockedPlayIcon.setImageResource(R.drawable.playgray);
			playerState.setPlaying(false);
			albumAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * When false, onResume posts delayedHideRunnable after 2 s instead of calling
	 * resumeAfterPause.
	 */
	volatile boolean resumeReady = true;

	/**
	 * With something playing or paused, it mutes, waits for the playback work to report done and
	 * cancels the tasks in the same cascade as stopPlayback. With nothing active it calls
	 * togglePlayPause, which starts mediaPath from scratch.
	 */
	final void onSongChanged() 
	{
		if(isPlaying || isPaused) 
		{
			songChanging = true;
			isPlaying = false;
			isPaused = false;
			muteAndPause();
			if(isOnlyAudio) 
			{
				// Waits at most 30 × 20 ms = 600 ms on the calling thread; audio-only files skip
				// the sync flag.
				int  iteration = 0;
				while (true) {
					if (audioDecoderIdle && outputIdle) {
						break;
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						Log.e("Sleep in onSongChanged:", e.toString());
					}
					iteration++;
					if (iteration >= 30) {
						break;
					}
				}			
			}
			else 
			{
				int iteration = 0;
				while (true) {
					if (audioDecoderIdle && outputIdle && videoDecoderIdle) {
						break;
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						Log.e("Sleep in onSongChanged:", e.toString());
					}
					iteration++;
					if (iteration >= 30) {
						break;
					}
				}
			}
			if (audioDecodeTask!= null) {

				if (audioDecodeTask.getStatus() == AsyncTask.Status.RUNNING) {
					audioDecodeTask.cancel(true);
				} else if (audioDecodeTask.getStatus() == AsyncTask.Status.FINISHED) {
					if (playbackTask != null) {
						if (playbackTask.getStatus() == AsyncTask.Status.RUNNING) {
							playbackTask.cancel(true);
						} else if (playbackTask.getStatus() == AsyncTask.Status.FINISHED) {
							videoDecodeTask.cancel(true);
						}
					} else {
						videoDecodeTask.cancel(true);
					}
				}
			}
			playPauseButton.setBackgroundResource(R.drawable.btn_play_state);
			dockedPlayIcon.setImageResource(R.drawable.playgray);
			playerState.setPlaying(false);
			albumAdapter.notifyDataSetChanged();
		}
		else 
		{
			togglePlayPause();
		}
	}
	private void showAudioTab() {
		musicGridView.setVisibility(View.VISIBLE);
		videosGridView.setVisibility(View.GONE);
		audioTracksListView.setVisibility(View.GONE);
		innerLayout.setVisibility(View.GONE);
		fileViewGridView.setVisibility(View.GONE);
		backImage.setVisibility(View.INVISIBLE);
		fileViewText.setVisibility(View.INVISIBLE);
		gridViewLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Teardown order matters: flags are cleared and workers given time to see them before the
	 * decode task is cancelled, and only then are the queue, AudioTrack, receiver, track list and
	 * cursors released.
	 */
	final void releaseResources() 
	{
		outputRunning = false;
		stoppedFlag  = true;
		try
		{
			// Each 200 ms sleep gives worker threads time to observe the cleared flags before what
			// they use goes away.
			Thread.sleep(200);
		}
		catch(InterruptedException e)
		{

		}

		if (upgradeHandler != null)
		{
			upgradeHandler.removeCallbacks(upgradeRunnable);
		}

		if (audioDecodeTask != null) {
			audioDecodeTask.cancel(true);
		}
		try
		{
			Thread.sleep(200);
		}
		catch(InterruptedException e)
		{

		}
		clearQueuedChunks();
		audioChunks = null;
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}

		if(mediaScanReceiver != null)
		{
			unregisterReceiver(mediaScanReceiver);
			mediaScanReceiver = null;
		}

		if(trackNames.size() > 0)
		{
			trackNames.clear();
			trackNames = null;

		}
		if (albumCursor != null)
		{
			albumCursor.close();
			albumCursor = null;
		}

		if (videoCursor != null)
		{
			videoCursor.close();
			videoCursor = null;
		}

	}

	/**
	 * Does nothing when no loading dialog is showing.
	 */
	final void dismissLoading()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}


	/**
	 * Returns false when the back press was handled inside the app (moving from player to grid, or
	 * from track list to album grid), and true to let the system handle it. A pending play request
	 * is cancelled first and the next and previous buttons shown again.
	 */
	final boolean handleBack() {
		boolean finish = true;
		hideFileEndPlay();
		if (playRequest.isPending()) {
			nextButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
			playRequest.reset();
			screenMode = ScreenMode.VIDEO_PLAYER;		}
		// Landscape is forced back to portrait and treated as the video player before switching on
		// the mode.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenMode = ScreenMode.VIDEO_PLAYER;
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		switch (screenMode)
		{
		case AUDIO_PLAYER:
			// Audio started from the folder browser returns to the folder tab.
			if (folderSelected) {
				screenMode = ScreenMode.FOLDER_TAB;

			} else 
			{
				if (gridViewLayout.getVisibility() == View.GONE)
				{

					if (audioTracksListView.getVisibility() != View.VISIBLE) {
						screenMode = ScreenMode.AUDIO_TAB;
					}

					else
					{
						screenMode = ScreenMode.AUDIO_EXPLORER_VIEW;

					}
				}

				else 
				{
					// With the grid already visible, Back shows the current album's track list
					// with the playing track highlighted.
					refreshAudioTracks();
					musicGridView.setVisibility(View.GONE);
					videosGridView.setVisibility(View.GONE);
					audioTracksListView.setVisibility(View.VISIBLE);
					fileViewGridView.setVisibility(View.GONE);
					backImage.setVisibility(View.INVISIBLE);
					fileViewText.setVisibility(View.INVISIBLE);
					gridViewLayout.setVisibility(View.VISIBLE);
					screenMode = ScreenMode.AUDIO_EXPLORER_VIEW;
				}
			}
			getActionBar().show();
			gridViewLayout.setVisibility(View.VISIBLE);
			innerDockLayout.setVisibility(View.VISIBLE);
			adview.setVisibility(View.VISIBLE);
			finish = false;
			break;

		case AUDIO_EXPLORER_VIEW:
			showAudioTab();
			screenMode = ScreenMode.AUDIO_TAB;
			finish = false;
			break;
		// Leaving the video player stops playback and the seek-bar updater and returns to the
		// video grid.
		case VIDEO_PLAYER:

			hideFileEndPlay();
			gridViewLayout.setVisibility(View.VISIBLE);
			if (seekBarThread != null && seekBarThread.isAlive()) {
				seekBarThread.interrupt();
			}
			screenMode = ScreenMode.VIDEO_TAB;
			getActionBar().show();
			stopPlayback();
			innerDockLayout.setVisibility(View.GONE);
			adview.setVisibility(View.VISIBLE);
			playerState.setPlaying(false);
			hideControls();
			finish = false;
			break;
		default:
			break;

		}
		return finish;
	}
	final void refreshAudioTracks() {
		trackAdapter.setSelectedPosition(effectState.getTrackIndex());
		trackAdapter.notifyDataSetChanged();
	}

	@Override
	public final void showBrightnessLayout() {
		if (brightnessTextLayout.getVisibility() == View.GONE) {
			brightnessTextLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Action 0 loads the tapped album and plays its first track, because the action value 0 is
	 * also passed as the track position; any other action toggles play and pause.
	 */
	@Override
	public final void onAlbumAction(int position, int action) {
		if (action == 0) {
			loadAlbumTracks(mediaItem.getAlbumName(position));
			effectState.setBrowsedAlbum(position);
			playAlbumTrack(action);
		} else {
			togglePlayPause();
		}
		screenMode = ScreenMode.AUDIO_TAB;
	}

	/**
	 * Starts the audio file at path from the beginning, since prevSeekPos is reset and
	 * lastMediaPath updated first, then restarts playback through onSongChanged, starts a seek-bar
	 * updater and switches to the docked audio player layout.
	 */
	public final void playAudio(String path, int position) {
		mediaPath = path;
		prevSeekPos = 0;
		lastMediaPath = mediaPath;
		if (pendingName == null) {
			setFileName(audioPlaylist.getName(position));
		} else {
			setFileName(pendingName);
			try {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(mediaPath);
				byte[] embeddedPicture = retriever.getEmbeddedPicture();
				retriever.release();
				Bitmap bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
				musicLayerIcon.setImageBitmap(bitmap);
				dockedImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				musicLayerIcon.setImageResource(R.drawable.albumart_new);
				dockedImage.setImageResource(R.drawable.albumart_new);
			}
		}
		onSongChanged();
		rightTimeText.setText(formatTime(durationMs.longValue()));
		if (seekBarUpdater != null) {
			seekBarUpdater = null;
		}
		seekBarUpdater = new SeekBarUpdater(this);
		if (seekBarThread != null) {
			seekBarThread = null;
		}
		seekBarThread = new Thread(seekBarUpdater);
		seekBarThread.start();
		playerType = "audioPlayer";
		screenMode = ScreenMode.AUDIO_PLAYER;
		gridViewLayout.setVisibility(View.VISIBLE);
		showPortraitLayout();
		innerDockLayout.setVisibility(View.VISIBLE);
		adview.setVisibility(View.VISIBLE);
		playerState.setPlaying(true);
		showHidePortraitIcon.setVisibility(View.GONE);
	}

	public final void showAlert(String title, String message) {
		if (alertBuilder != null) {
			alertBuilder = null;
		}
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.setPositiveButton("Ok", new DismissDialogClickListener(this));
		alertBuilder.create().show();
	}

	/**
	 * Taps toggle the controls only in landscape or while the portrait controls are showing; each
	 * tap also restarts the 6 s hide timer.
	 */
	@Override
	public final void onSurfaceTapped() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				|| portraitLayout.getVisibility() == View.VISIBLE) {
			resetHideTimer();
			toggleControls();
		}
	}

	/**
	 * The 150 ms sleep on the calling thread sits between the native mute and clearing
	 * outputRunning.
	 */
	public final void muteAndPause() {
		nativeMuteOutput();
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
		}
		outputRunning = false;
	}

	/**
	 * Restarts playback once after a pause, and only when the grid was not showing and a file is
	 * set.
	 */
	public final void resumeAfterPause() {
		if (!gridViewState && resumePending) {
			resumePending = false;
			if (mediaPath != null) {
				togglePlayPause();
			}
		}
	}

	/**
	 * Every back press that reaches here asks for confirmation before leaving;
	 * ExitDialogClickListener handles Yes.
	 */
	@Override
	public void onBackPressed() 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				AMIDesignerForVideoActivity.this);
		alertDialog.setTitle("Exit!");
		alertDialog.setMessage("Are you sure?");
		alertDialog.setPositiveButton("Yes", new ExitDialogClickListener(this));
		alertDialog.setNegativeButton("Cancel", new NoOpDialogClickListener(this));
		alertDialog.create().show(); 
	}    

	@Override
	public void onClick(View view) {
		int id = view.getId();

		// Any click restarts the 6 s hide timer.
		resetHideTimer();
		switch (id)
		{
		case R.id.combo:
			showComboEffects();
			break;

		case R.id.mixer:
			showMixerEffects();
			break;

		// Side-panel buttons first switch to the landscape controls, then show a loaded
		// interstitial ad or request one while playing, and then open the same list as their main
		// counterparts.
		case R.id.mixer_l:
		case R.id.combo_l:
		case R.id.convolution_l:
			landScapeLayout.setVisibility(View.VISIBLE);
			portraitLayout.setVisibility(View.GONE);
			if (interstitial.isLoaded()) {
				interstitial.show();
			} 
			else 
			{
				if(isPlaying)
				{
					interstitial.loadAd(new AdRequest.Builder().build());
				}
			}
			switch (id)
			{
			case R.id.mixer_l:
				showMixerEffects();
				break;

			case R.id.combo_l:
				showComboEffects();
				break;

			case R.id.convolution_l:
				showConvolutionEffects();
				break;		
			}
			break;

		case R.id.convolution:
			showConvolutionEffects();
			break;

		// playerType picks the playlist; the name is read at currentIndex + 1 before moveNext is
		// called, so these two calls must stay in this order. A null path leaves everything
		// unchanged.
		case R.id.next:
			if(playerType.equals("videoPlayer")) {
				mediaPath = appConfig.nextPath();
			}
			else if(playerType.equals("audioPlayer")){
				mediaPath = audioPlaylist.nextPath();
			}

			if(mediaPath != null)
			{
				lastMediaPath = mediaPath;
				nextButton.setEnabled(false);
				this.showIconsLayout(false);
				onSongChanged();
				if(playerType.equals("videoPlayer")) {
					setFileName(appConfig.getName(appConfig.getCurrentIndex()+1));
					appConfig.moveNext();
				}
				else if(playerType.equals("audioPlayer")){

					setFileName(audioPlaylist.getName(audioPlaylist.getCurrentIndex()+1));
					audioPlaylist.moveNext();

				}
			}
			else
			{
				mediaPath = lastMediaPath;
			}
			break;

		// Mirror of next: the name is read at currentIndex - 1 before movePrevious is called.
		case R.id.previous:
			if(playerType.equals("videoPlayer")) {
				mediaPath = appConfig.previousPath();
			}
			else if(playerType.equals("audioPlayer")){
				mediaPath = audioPlaylist.previousPath();
			}
			if(mediaPath != null)
			{
				lastMediaPath = mediaPath;
				previousButton.setEnabled(false);
				this.showIconsLayout(false);
				onSongChanged();
				if(playerType.equals("videoPlayer")) {
					setFileName(appConfig.getName(appConfig.getCurrentIndex()-1));
					appConfig.movePrevious();
				}
				else if(playerType.equals("audioPlayer")){
					setFileName(audioPlaylist.getName(audioPlaylist.getCurrentIndex()-1));
					audioPlaylist.movePrevious();
				}
			}
			else
			{
				mediaPath = lastMediaPath;
			}
			break;

		case R.id.playPause:
			togglePlayPause();
			break;

		case R.id.fileEndPlay:
			hideFileEndPlay();
			togglePlayPause();
			break;

		case R.id.portraitLayout:
			showPortraitLayout();
			break;
		// The text says "Listening to" in the audio player and "Watching" elsewhere, and names the
		// effect unless the effect label reads "No effect" or "no audio effect".
		case R.id.share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String shareText = "";
			if( effectNameText.getText().equals("no audio effect") || effectNameText.getText().equals("No effect"))
			{
				if(this.screenMode.equals(ScreenMode.AUDIO_PLAYER))
				{
					shareText =  "Listening to \" " + currentName  + " \"" +"\n AMI Video Player: A Media Player with excellent audio effects\n " 
							+ "Click here to get more details:  \n" + "http://player.example/products.html";
				}
				else
				{
					shareText =  "Watching \" " + currentName  + " \"" +"\n AMI Video Player: A Media Player with excellent audio effects\n " 
							+ "Click here to get more details:  \n" + "http://player.example/products.html";
				}

			}
			else
			{
				if(this.screenMode.equals(ScreenMode.AUDIO_PLAYER))
				{
					shareText =  "Listening to \" " + currentName  + " \" with \" " + effectNameText.getText() + " \" audio effect. " + "\n AMI Video Player: A Media Player with excellent audio effects\n " 
							+ "Click here to get more details:  \n" + "http://player.example/products.html";
				}
				else
				{
					shareText =  "Watching \" " + currentName  + " \" with \" " + effectNameText.getText() + " \" audio effect. " + "\n AMI Video Player: A Media Player with excellent audio effects\n " 
							+ "Click here to get more details:  \n" + "http://player.example/products.html";
				}
			}
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"AMI Video Player");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
			startActivity(Intent.createChooser(shareIntent, "Share via"));
			break;
		default:
			break;
		}
	}


	/**
	 * Landscape gives the video surface full height; portrait limits it to a third of the screen
	 * height, e.g. 640 px on a 1920 px tall display.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
			surfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			showHidePortraitIcon.setImageResource(R.drawable.exit);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
			ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
			showHidePortraitIcon.setImageResource(R.drawable.show);
			params.height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels/3);
			surfaceView.setLayoutParams(params);
		}

	}


	/**
	 * Hides both control sets and interrupts the seek-bar updater thread when one has been set up.
	 */
	final void hideControls() {
		landScapeLayout.setVisibility(View.GONE);
		portraitLayout.setVisibility(View.GONE);
		timeBarVisible = false;
		if (seekBarUpdater != null) {
			seekBarThread.interrupt();
		}

	}


	/**
	 * Removing first keeps only one pending hide, so the controls hide 6 s after the latest
	 * interaction.
	 */
	final void resetHideTimer() {
		hideHandler.removeCallbacks(orientationChecker);
		hideHandler.postDelayed(orientationChecker, 6000);

	}

	/**
	 * Wires views, listeners and ads, sets up native audio and the AudioTrack, and starts media
	 * loading when storage permission is already granted. It also replays the saved effect,
	 * registers the scan receiver and syncs the brightness and volume bar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amidesigner_for_video);

		adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		adview.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adIRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adIRequest);
		mediaHelper= new MediaHelper(this,this);
		screenMode = ScreenMode.VIDEO_TAB;

		// Restores the values written by onSaveInstanceState; viewMode is read but screenMode
		// stays VIDEO_TAB.
		if (savedInstanceState != null) {
			gridViewState = savedInstanceState.getBoolean("gridViewStatus",
					false);
			backState = savedInstanceState.getBoolean("backState", false);
			isOnlyAudio = savedInstanceState.getBoolean("isOnlyAudio", false);
			fileName = savedInstanceState.getString("fileName","");
			int index = savedInstanceState.getInt("viewMode", 0);
			playerType = savedInstanceState.getString("playerType");
			filePlayLimit = savedInstanceState.getBoolean("filePlayLimit", false);
		}

		convolutionButton = (Button) findViewById(R.id.convolution);
		nextButton = (Button) findViewById(R.id.next);
		mixerButton = (Button) findViewById(R.id.mixer);
		convolutionLeftButton = (Button) findViewById(R.id.convolution_l);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		mixerLeftButton = (Button) findViewById(R.id.mixer_l);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		volumeBar = (SeekBar) findViewById(R.id.volumeBar);
		previousButton = (Button) findViewById(R.id.previous);
		leftTimeText = (TextView) findViewById(R.id.leftTime);
		rightTimeText = (TextView) findViewById(R.id.rightTime);
		seekTimeText = (TextView) findViewById(R.id.seekTime);
		brightnessText = (TextView) findViewById(R.id.brightnessText);
		Button fileEndPlayButton = (Button) findViewById(R.id.fileEndPlay);
		musicLayerIcon = (ImageView) findViewById(R.id.musicLayerIcon);
		volumeBoosterIcon = (ImageView) findViewById(R.id.volumeBooster);
		dummyIcon = (ImageView) findViewById(R.id.dummy);
		shareIcon = (ImageView)findViewById(R.id.share);
		playPauseButton = (Button) findViewById(R.id.playPause);
		comboButton = (Button) findViewById(R.id.combo);
		comboLeftButton = (Button) findViewById(R.id.combo_l);
		timeStampText = (TextView) findViewById(R.id.timeStamp);
		effectNameText = (TextView) findViewById(R.id.effect_name);
		iconsLayout = (LinearLayout) findViewById(R.id.iconsLayout);
		gridViewLayout = (RelativeLayout) findViewById(R.id.gridViewLayout);
		landScapeLayout = (RelativeLayout) findViewById(R.id.landScapeLayout);
		portraitLayout = (RelativeLayout) findViewById(R.id.portraitLayout);
		seekTimeLayout = (RelativeLayout) findViewById(R.id.seekTimeLayout);
		brightnessTextLayout = (RelativeLayout) findViewById(R.id.brightnessTextLayout);
		fileEndPlayLayout = (RelativeLayout) findViewById(R.id.fileEndPlayLayout);
		musicLayerLayout = (RelativeLayout) findViewById(R.id.musicLayerLayout);
		blankScreenLayout = (RelativeLayout) findViewById(R.id.blankScreenLayout);
		innerDockLayout = (RelativeLayout) findViewById(R.id.innerDock);
		effectsListView = (ListView) findViewById(R.id.effectsListView);
		audioTracksListView = (ListView) findViewById(R.id.audioTracksListView);
		fileNameText = (TextView) findViewById(R.id.file_name);
		videosGridView = (GridView) findViewById(R.id.videosGridView);
		musicGridView = (GridView) findViewById(R.id.musicGridView);
		fileViewGridView = (ListView) findViewById(R.id.fileViewGridView);
		backImage = (ImageView) findViewById(R.id.backImage);
		fileViewText = (TextView) findViewById(R.id.file_view_text);
		innerLayout = (RelativeLayout) findViewById(R.id.innerLayout);
		tracksAlbumNameText = (TextView) findViewById(R.id.tracksAlbumName);
		tracksArtistText = (TextView) findViewById(R.id.tracksArtist);
		tracksCountText = (TextView) findViewById(R.id.tracksCount);
		tracksAlbumArt = (ImageView) findViewById(R.id.tracksAlbumArt);
		backIcon = (ImageView) findViewById(R.id.back);
		dockedImage = (ImageView) findViewById(R.id.dockedImage);
		dockedPlayIcon = (ImageView) findViewById(R.id.dockedPlay);
		showHidePortraitIcon= (ImageView) findViewById(R.id.showHidePortrait);
		dockedSongText = (TextView) findViewById(R.id.dockedSong);
		dockedAlbumText = (TextView) findViewById(R.id.dockedAlbum);

		convolutionButton.setOnClickListener(this);
		convolutionLeftButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		mixerButton.setOnClickListener(this);
		mixerLeftButton.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		surfaceView.getHolder().addCallback(this);
		previousButton.setOnClickListener(this);
		portraitLayout.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		fileEndPlayButton.setOnClickListener(this);
		comboButton.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		comboLeftButton.setOnClickListener(this);
		surfaceView.setOnTouchListener(new ActivityTouchListener(this));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

			legacyMode = false;
		} else {
			legacyMode = true;

		}

		int sdkVer = Build.VERSION.SDK_INT;

		audioChunks = new ArrayList();

		playbackRate = sampleRate;

		display = getWindowManager().getDefaultDisplay();


		screenSize = new Point();
		display.getSize(screenSize);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float xDpi = metrics.xdpi;
		float yDpi = metrics.ydpi;

		createAudioTrack();

		textRowAdapter = new TextRowAdapter(
				getApplicationContext(), R.layout.row_listview, R.id.txt_row, placeholderNames, -1,-1);
		effectsListView.setAdapter(textRowAdapter);
		trackAdapter = new TrackAdapter(getApplicationContext(),
				R.layout.row_audio_tracks_listview, R.id.txt_audio_tracks_row,
				trackNames, -1);
		audioTracksListView.setAdapter(trackAdapter);

		// On Android 6 and later, a missing storage permission postpones media loading until
		// onRequestPermissionsResult receives code 123.
		boolean permission = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if(ContextCompat.checkSelfPermission(this, 
					Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
			{
				permission = false;
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(true);
					builder.setTitle("Permission necessary");
					builder.setMessage("Media permission is necessary to read device files!!!");
					builder.setPositiveButton(android.R.string.yes, new StoragePermissionListener(this));
					builder.create().show();
				}
				else
				{
					ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},123);
				}
			}
		}
		if(permission)
		{
			// Media loading runs in MediaLoadTask behind a progress dialog; if a query fails, the
			// warning is shown and the rest of onCreate is skipped.
			if (queryMediaCursors() < 0) {
				showMassStorageWarning();
				return;
			}
			mediaLoadTask = new MediaLoadTask(this);
			loadRequested = true;
			rootFolder = Environment.getExternalStorageDirectory();
			scanDialog = ProgressDialog.show(this, "", "Loading...");
			scanDialog.setContentView(R.layout.progress_dialog);
			mediaLoadTask.execute("start");
		}

		ArrayAdapter<String> playlistAdapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.row_listview, R.id.txt_row,
				appConfig.getNames()); 
		effectsListView.setOnItemClickListener(new ModeRowClickListener(this));

		audioTracksListView.setOnItemClickListener(new AudioExplorerClickListener(this));
		effectsListView.setOnScrollListener(new ScrollStateListener(this));
		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
		volumeBoosterIcon.setOnClickListener(new VolumeBoostClickListener(this));

		// Restores the preset saved by onPause, applying it through the same method as a list
		// choice, so free-version limits still apply.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int effectIndex = prefs.getInt("effectIconIndex", -1);
		int presetIndex = prefs.getInt("selectedEffectIndex", -1);
		effectIconIndex = effectIndex;
		selectedEffectIndex = presetIndex;
		if(selectedEffectIndex >= 0) {
			switch(effectIconIndex) {
			case 0: {
				applyConvEffect(selectedEffectIndex,null);
				break;
			}
			case 1: {
				applyConsEffect(selectedEffectIndex,null);
				break;
			}
			case 2: {
				applySpecEffect(selectedEffectIndex,null);
				break;
			}
			default:
				break;
			}
		}

		// The receiver listens for the media scanner finishing on file URIs and is unregistered in
		// releaseResources.
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		mediaScanReceiver = new MediaScanReceiver(this);
		registerReceiver(mediaScanReceiver, intentFilter);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		try {
			// Throws SettingNotFoundException when the setting is absent, leaving the default of
			// 40.
			brightness= Settings.System.getInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("To work this app perfectly please give all permissions.");
				builder.setTitle("Permissions");
				builder.setPositiveButton("Okay", new ArrayPermissionListener(this,PERMISSIONS));
				builder.show();
			} else {
				ActivityCompat.requestPermissions(this,PERMISSIONS,0);
			}

		}
		// The volume bar covers the music stream's full range and starts at its current level.
		final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		volumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this,audioManager));
		backIcon.setOnClickListener(new BackClickListener(this));
		innerDockLayout.setOnClickListener(new AudioPlayerClickListener(this));
		dockedPlayIcon.setOnClickListener(new DockPlayPauseClickListener(this));
		showHidePortraitIcon.setVisibility(View.GONE);
		showHidePortraitIcon.setOnClickListener(new OrientationToggleListener(this));
	}

	/**
	 * Builds the stereo 16-bit AudioTrack for sampleRate, replacing the old one; onCreate calls it
	 * and so does AudioDecodeTask when the decoded rate differs.
	 */
	final void createAudioTrack() {
		if (audioTrack != null) {
			audioTrack.release();
		}
		// The native processor is initialised for the same rate the AudioTrack uses.
		nativeAudioInit(sampleRate);
		int minBufferSize;

		minBufferSize = AudioTrack
				.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT);

		// Example: a minimum buffer of 4096 bytes gives a 24576-byte track buffer and
		// halfBufferSize 2048.
		bufferBytes = minBufferSize*6;
		halfBufferSize = minBufferSize / 2;

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				bufferBytes, AudioTrack.MODE_STREAM);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.amidesigner_for_video, menu);
		return true;
	}

	/**
	 * Saves the current path, positions and action-bar state after releaseResources, for
	 * restoreLastSession to read later.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
		if (mediaPath != null) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor preferenceEditor = preferences.edit();
			preferenceEditor.putString("mediaPath", mediaPath);
			preferenceEditor.putLong("seekPosition", seekPosition);
			preferenceEditor.putBoolean("GridViewState", getActionBar().isShowing());
			preferenceEditor.putLong("prevSeekPos", prevSeekPos);
			preferenceEditor.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handleBack decides whether the default back handling runs at all.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (handleBack()) {
				return super.onKeyDown(keyCode, event);
			}
			return false;
		} 

		// The volume bar is synced to the stream level before default handling of volume keys;
		// every other key is consumed and returns false.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
				keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Browsing always starts at the filesystem root with a new list; the adapter is created
		// after loadFileBrowser has filled that list.
		case R.id.action_browse:
			rootFolder = new File("/");
			fileList = new ArrayList();
			loadFileBrowser();
			fileAdapter = new FileAdapter(this,
					R.layout.cell_file_view_grid, R.id.txt_libfileView, fileList);
			fileViewGridView.setAdapter(fileAdapter);
			musicGridView.setVisibility(View.GONE);
			videosGridView.setVisibility(View.GONE);
			audioTracksListView.setVisibility(View.GONE);
			innerLayout.setVisibility(View.GONE);
			fileViewGridView.setVisibility(View.VISIBLE);
			backImage.setVisibility(View.INVISIBLE);
			fileViewText.setVisibility(View.VISIBLE);	
			gridViewLayout.setVisibility(View.VISIBLE);
			fileViewGridView.setOnItemClickListener(new FileBrowserClickListener(this));
			backImage.setOnClickListener(new ParentFolderClickListener(this));
			screenMode = ScreenMode.FOLDER_TAB;
			break;
		case R.id.action_videos:
			musicGridView.setVisibility(View.GONE);
			videosGridView.setVisibility(View.VISIBLE);
			audioTracksListView.setVisibility(View.GONE);
			innerLayout.setVisibility(View.GONE);
			fileViewGridView.setVisibility(View.GONE);
			backImage.setVisibility(View.INVISIBLE);
			fileViewText.setVisibility(View.INVISIBLE);
			gridViewLayout.setVisibility(View.VISIBLE);
			screenMode = ScreenMode.VIDEO_TAB;
			break;
		case R.id.action_headPhones:
			showAudioTab();
			screenMode = ScreenMode.AUDIO_TAB;
			break;
		case R.id.action_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"AMI Video Player");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"I'm listening to my music and watching my videos with AMI Video Player.\n A Media Player with excellent audio effects. \n "
					+ "Click here to get more details:  \n" + "http://player.example/products.html");
			startActivity(Intent.createChooser(shareIntent, "Share via"));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Records where playback was, stops it and saves the effect selection, so onResume and
	 * onCreate can pick up from there.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		upgradeHandler.removeCallbacks(upgradeRunnable);

		// progress < durationSeconds also guarantees durationSeconds is nonzero for the division,
		// since progress is never negative.
		if (seekBar.getProgress() < durationSeconds) {
			// Converts seek-bar seconds to microseconds: progress 30 with durationMs 215400 and
			// durationSeconds 215 gives 30055.8, truncated to 30055 and then multiplied to
			// 30055000.
			seekPosition = (long) ((float) seekBar.getProgress() * durationMs.longValue() / durationSeconds) * 1000;

			if (seekExtractor != null && seekPosition != 0) {
				// Moves the position forward to the next sync sample and adds the difference, so
				// playback restarts on a sync frame; getSampleTime returns -1 when no sample
				// follows, and the position is then kept.
				seekExtractor.seekTo(seekPosition,
						MediaExtractor.SEEK_TO_NEXT_SYNC);

				long afterSeek = seekExtractor.getSampleTime();
				long seekDelta = 0;
				if (afterSeek != -1) {
					seekDelta = afterSeek - seekPosition;
				}

				seekPosition = seekPosition + seekDelta;
			}
		}
		// resumePending lets resumeAfterPause restart playback once when the activity returns.
		resumePending = true;
		backState = true;
		outputRunning = false;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		stopPlayback();
		gridViewState = getActionBar().isShowing();

		saveIntPreferences("effectIconIndex", effectIconIndex, "selectedEffectIndex", selectedEffectIndex);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permission[], int[] grantResults) {
		switch (requestCode) {
		// Code 123 matches the request made in onCreate; on a grant, media loading starts as
		// onCreate would have started it.
		case 123: {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) 
			{
				if (queryMediaCursors() < 0) {
					showMassStorageWarning();
					return;
				}
				mediaLoadTask = new MediaLoadTask(this);
				loadRequested = true;
				rootFolder = Environment.getExternalStorageDirectory();
				scanDialog = ProgressDialog.show(this, "", "Loading...");
				scanDialog.setContentView(R.layout.progress_dialog);
				mediaLoadTask.execute("start");
			}
		}
		return;
		default:
			break;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {

		super.onResume();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// resumeReady false delays the resume path through delayedHideRunnable; otherwise
		// resumeAfterPause runs at once.
		if (!resumeReady) {
			delayHandler.postDelayed(delayedHideRunnable, 2000);
		}

		else {
			resumeAfterPause();
		}
	}

	/**
	 * These keys are read back at the start of onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean("gridViewStatus", gridViewState);
		savedInstanceState.putBoolean("backState", backState);
		savedInstanceState.putBoolean("isOnlyAudio", isOnlyAudio);
		savedInstanceState.putString("fileName", fileNameText.getText().toString());
		savedInstanceState.putInt("viewMode", screenMode.ordinal());
		savedInstanceState.putString("playerType",playerType);
		savedInstanceState.putBoolean("filePlayLimit",filePlayLimit);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * onCreate sets this false on API 16 and later, true below that.
	 */
	boolean legacyMode = false;

	/**
	 * Called from createAudioTrack with the AudioTrack's sample rate.
	 */
	public native void nativeAudioInit(int sampleRate);

	public native int nativeAudioProcessor(byte[] pcmSamples,
			byte[] samplesOut, int len);

	public native void nativeSpecEcho();             // Mixer effects

	public native void nativeSpecFeedback();

	public native void nativeSpecVoiceChangerUp();

	/**
	 * Each apply method calls its category's bypass function before selecting a preset in that
	 * category.
	 */
	public native void nativeSpecBypassOthers();

	public native void nativeSpecVoiceChangerDown();

	public native void nativeSpecChorusVocalSpread();

	public native void nativeSpecDoubler();

	public native void nativeSpecChorusGargle();

	public native void nativeSpecChorusVibrato();

	public native void nativeSpecFlangerGentle();

	public native void nativeConsBassBoost();  // Combo effects

	public native void nativeConsStereoWiden();

	public native void nativeConsAcoustic();

	public native void nativeConsFullTreble();

	public native void nativeConsFullBass();

	public native void nativeBypassEffects();

	public native void nativeConsJazz();

	public native void nativeConsSwing();

	public native void nativeConsTechno();

	public native void nativeConsBlues();

	public native void nativeConsHeadPhone();

	public native void nativeConsWhisles();

	public native void nativeConsDance();

	public native void nativeConsBypassOthers();

	public native void nativeAutoPEQStudio();
	public native void nativeAutoPEQAttack();
	public native void nativeAutoPEQHyperBuzz();
	public native void nativeAutoPEQJukeBox();
	public native void nativeAutoPEQMetalPlate();
	public native void nativeAutoPEQHeartBeat();

	public native void nativeConvLargeHall();                   // Convolution effects

	public native void nativeConvMusicRoom();

	public native void nativeConvCarParking();

	public native void nativeConvCinemaRoom();

	public native void nativeConvConcertHall();

	public native void nativeConvEchoPlates();

	public native void nativeConvGatedChamber();

	public native void nativeConvHillSide();

	public native void nativeConvLargeWoodenRoom();

	public native void nativeConvSmallHall();

	public native void nativeConvShortHall();

	public native void nativeConvNorthChurch();

	public native void nativeConvMyDream();

	public native void nativeConvBypassOthers();

	/**
	 * muteAndPause and togglePlayPause mute through this; resumeOutput unmutes.
	 */
	public native void nativeMuteOutput();

	public native void nativeResumeOutput();

	public native void nativeEnableVolumeBooster();

	public native void nativeDisableVolumeBooster();
}
