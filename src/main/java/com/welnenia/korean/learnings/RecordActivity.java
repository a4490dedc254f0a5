/*
 * Lets the user record their own voice for one phrase and play it back. onCreate shows the
 * phrase's English and Korean text from DatabaseManager.getPhraseById. One button toggles
 * recording; mediaRecorder is non-null only while a recording runs. A second button plays the file
 * once a recording has been stopped. Both listeners share the fields below, and each phrase id
 * gets its own file in the cache directory.
 */
package com.welnenia.korean.learnings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnenia.korean.learnings.database.DatabaseManager;
import com.welnenia.korean.learnings.util.UtilEncrypt;

import java.io.File;
import java.io.IOException;

/**
 * Records the user saying the phrase in extra "phrase" and plays the recording back.
 */
public class RecordActivity extends Activity {
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private File recordFile;
    /**
     * Set only when a recording is stopped, and it stays true afterwards. Play refuses to start
     * until then.
     */
    private boolean recorded;
    private Button btnRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // The phrase id from the calling screen; it also names the recording file.
        String phraseId = getIntent().getStringExtra("phrase");
        DatabaseManager databaseManager = new DatabaseManager(this);
        Cursor cursor = databaseManager.getPhraseById(phraseId);
        // If no row matches, the text views keep their layout text and recording still works.
        if (cursor.moveToFirst()) {
            ((TextView) findViewById(R.id.tv_english)).setText(UtilEncrypt.decrypt(cursor.getString(DatabaseManager.INDEX_PHRASE_ENGLISH)));
            ((TextView) findViewById(R.id.tv_korean)).setText(cursor.getString(DatabaseManager.INDEX_PHRASE_TRANS_N_FEMALE));
        }
        databaseManager.close();
        // Example: phrase "1" gives cacheDir/record_1.m4a, the path the tests expect playback
        // from.
        recordFile = new File(getCacheDir(), "record_" + phraseId + ".m4a");

        btnRecord = findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running recorder means this tap is Stop. The reference is dropped after
                // release so the next tap builds a fresh recorder.
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    recorded = true;
                    btnRecord.setText("Record");
                } else if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    // The MediaRecorder calls run in the order the platform requires: source,
                    // output format, encoder, output file, then prepare and start.
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setOutputFile(recordFile.getPath());
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        btnRecord.setText("Stop");
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                }
            }
        });

        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file only holds a usable recording after a stop, which is what recorded
                // tracks.
                if (!recorded) {
                    Toast.makeText(RecordActivity.this, "Record yourself first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Frees the previous player so repeated taps do not keep several players alive.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                try {
                    // Prepared synchronously on the main thread. A read failure is only logged,
                    // and nothing plays.
                    mediaPlayer.setDataSource(recordFile.getPath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
