/*
 * A typing drill for one phrase. It shows the phrase's English text and pronunciation, and keeps
 * its Korean text as the expected answer. On Check it compares the trimmed input with that answer
 * exactly and shows "Correct" or "Try again".
 */
package com.welnenia.korean.learnings;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnenia.korean.learnings.database.DatabaseManager;
import com.welnenia.korean.learnings.util.UtilEncrypt;

/**
 * The user types the phrase in extra "phrase" in Korean; Check compares it with trans_n_female.
 */
public class TypingActivity extends Activity {
    /**
     * Stays null when no phrase row is found; equals then never matches, and every check shows
     * "Try again".
     */
    private String answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typing);

        DatabaseManager databaseManager = new DatabaseManager(this);
        Cursor cursor = databaseManager.getPhraseById(getIntent().getStringExtra("phrase"));
        if (cursor.moveToFirst()) {
            ((TextView) findViewById(R.id.tv_english)).setText(UtilEncrypt.decrypt(cursor.getString(DatabaseManager.INDEX_PHRASE_ENGLISH)));
            ((TextView) findViewById(R.id.tv_pronunciation)).setText(cursor.getString(DatabaseManager.INDEX_PHRASE_TRANS_P_FEMALE));
            answer = cursor.getString(DatabaseManager.INDEX_PHRASE_TRANS_N_FEMALE);
        }
        databaseManager.close();

        final EditText etAnswer = findViewById(R.id.et_answer);
        final TextView tvResult = findViewById(R.id.tv_result);
        findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only leading and trailing whitespace is forgiven. " 안녕하세요 " passes, while any
                // other difference, including inner spacing, fails.
                tvResult.setText(etAnswer.getText().toString().trim().equals(answer) ? "Correct" : "Try again");
            }
        });
    }
}
