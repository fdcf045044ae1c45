/*
 * Shows the splash layout and schedules OpenVideoActivityRunnable, then, if the launching intent
 * carries data, turns that data into a filesystem path and queues it on the PlayRequest singleton.
 * File URIs go through java.net.URI and File, and content URIs are queried through the
 * ContentResolver for the DATA column. Any other scheme, or any failure, returns without queuing.
 * The handler post comes before the intent is read, so the splash runnable is scheduled even when
 * nothing is opened.
 */
package view;

import amiTechnologies.products.amiVideoPlayer.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import app.data.PlayRequest;

import java.io.File;
import java.net.URI;

public class AMIPlayer extends Activity {

    /**
     * Milliseconds passed to postDelayed, so 3000 keeps the splash up for three seconds before the
     * runnable runs.
     */
    private static int splashDelay = 3000;							//duration for the splash screen to show

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // Posted before any early return, so the runnable runs on every launch. A Handler built
        // without a looper uses the current thread's, here the main thread.
        new Handler().postDelayed(new OpenVideoActivityRunnable(this),splashDelay);

        Intent receivedIntent = this.getIntent();
        String intentType = receivedIntent.getType();
        Uri intentUri = receivedIntent.getData();
        String uriScheme = receivedIntent.getScheme();

        if(intentUri != null) {

            String filePath = null;
            // Only the schemes "file" and "content" lead to a path; "http", for example, reaches
            // the final else and opens nothing.
            if(uriScheme.equals("file")) {

                String playUri = intentUri.toString();
                try {
                    // The URI's percent-escapes, "%20" among them, are decoded once here.
                    filePath = new File(new URI(playUri)).getPath();
                }
                catch (Exception e) {
                    Log.v("Splashscreen activity", e.toString());
                    return;
                }
            }
            else if(uriScheme.equals("content")) {

                ContentResolver cr = this.getContentResolver();
                String[] mediaColumns = { MediaStore.Audio.Media.DATA };
                Cursor openCursor = null;
                // A null cursor, an empty result or a missing DATA column opens nothing, as an
                // unreadable file URI does.
                try {
                    openCursor = cr.query(intentUri, mediaColumns, null, null,
                            null);
                    openCursor.moveToFirst();
                    filePath = openCursor.getString(openCursor.getColumnIndexOrThrow(mediaColumns[0]));
                }
                catch (Exception e) {
                    Log.v("Splashscreen activity", e.toString());
                    return;
                }
                finally {
                    if (openCursor != null) {
                        // The finally block closes the cursor on success and also after the catch
                        // block's return.
                        openCursor.close();
                    }
                }
            }
            else {
                return;
            }

            // Defaults to audio. Only a MIME type starting with "video/" sets it to false, so a
            // null type or one like "application/ogg" stays true.
            boolean openAudio = true;
            if (intentType != null) {
                if (intentType.startsWith("audio/")) {
                    openAudio = true;
                } else if (intentType.startsWith("video/")) {
                    openAudio = false;
                }
            }

            // A row without a path opens nothing.
            if (filePath == null) {
                return;
            }

            // The display name is the text after the last slash: "/sdcard/Music/a b.mp3" gives "a
            // b.mp3".
            String[] str=filePath.split("/");
            String result=str[str.length-1];
            Log.i("Retreved file name", result);
            // The path, name and audio flag are stored on the shared PlayRequest instance rather
            // than put in an intent.
            PlayRequest.getInstance().openMedia(filePath, result, openAudio);
        }
    }
}
