/*
 * Builds the phrase list for one category. It reads every row that DatabaseManager.getAllPhrases
 * returns for the "category" extra and turns each into a DetailUtils, passing the English text
 * through UtilEncrypt.decrypt. It then closes the database and hands the list to
 * CustomRecyclerAdapter in a vertical RecyclerView. All loading runs synchronously in onCreate
 * before the list is shown.
 */
package com.welnenia.korean.learnings;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnenia.korean.learnings.adapters.CustomRecyclerAdapter;
import com.welnenia.korean.learnings.database.DatabaseManager;
import com.welnenia.korean.learnings.util.DetailUtils;
import com.welnenia.korean.learnings.util.UtilEncrypt;

import java.util.ArrayList;

/**
 * The phrases of the category in extra "category", one card each.
 */
public class DetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        ArrayList<DetailUtils> detailUtilsArrayList = new ArrayList<>();
        DatabaseManager databaseManager = new DatabaseManager(this);
        // The extra is the category id string that MainActivity puts in, for example "2" for the
        // second grid tile.
        Cursor cursor = databaseManager.getAllPhrases(getIntent().getStringExtra("category"));
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so the column order of the query does not matter. The
            // argument order must still match the DetailUtils constructor: category id, phrase id,
            // English, pronunciation, Korean, voice, favourite.
            detailUtilsArrayList.add(new DetailUtils(cursor.getInt(cursor.getColumnIndex(DatabaseManager.PHRASE_CATEGORY_ID)),
                    cursor.getString(cursor.getColumnIndex(DatabaseManager.KEY_ID)),
                    UtilEncrypt.decrypt(cursor.getString(cursor.getColumnIndex(DatabaseManager.PHRASE_ENGLISH))),
                    cursor.getString(cursor.getColumnIndex(DatabaseManager.PHRASE_TRANS_P_FEMALE)),
                    cursor.getString(cursor.getColumnIndex(DatabaseManager.PHRASE_TRANS_N_FEMALE)),
                    cursor.getString(cursor.getColumnIndex(DatabaseManager.PHRASE_VOICE)),
                    cursor.getInt(cursor.getColumnIndex(DatabaseManager.PHRASE_FAVORITE))));
        }
        // The cursor is fully read by the loop above before the manager is closed.
        databaseManager.close();

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CustomRecyclerAdapter(this, detailUtilsArrayList));
    }
}
