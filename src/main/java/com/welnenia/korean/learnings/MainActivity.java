/*
 * Launcher screen. It loads every category row into three parallel lists (id, English label,
 * thumbnail) and shows the labels and images in a grid through MainGridViewAdapter. A tap starts
 * DetailActivity with the tapped category's id in the "category" extra. The lists share indexes,
 * so grid position i maps to catIdsList.get(i).
 */
package com.welnenia.korean.learnings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welnenia.korean.learnings.adapters.MainGridViewAdapter;
import com.welnenia.korean.learnings.database.DatabaseManager;

import java.util.ArrayList;

/**
 * Launcher: the grid of phrase categories. Tapping a tile opens DetailActivity for that category.
 */
public class MainActivity extends Activity {
    /**
     * Kept as a field because the click listener reads it long after onCreate returns. Its index
     * matches the grid position.
     */
    private ArrayList<String> catIdsList = new ArrayList<>();
    private ArrayList<String> mainMenuText = new ArrayList<>();
    private ArrayList<String> mainMenuImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DatabaseManager databaseManager = new DatabaseManager(this);
        Cursor cursor = databaseManager.getAllCategories();
        while (cursor.moveToNext()) {
            // The id is read by column name, but the label and thumbnail use fixed column indexes,
            // so those indexes must match the column order of getAllCategories.
            catIdsList.add(cursor.getString(cursor.getColumnIndex(DatabaseManager.KEY_ID)));
            mainMenuText.add(cursor.getString(DatabaseManager.INDEX_CATEGORY_ENGLISH));
            mainMenuImages.add(cursor.getString(DatabaseManager.INDEX_CATEGORY_THUMBNAIL));
        }
        databaseManager.close();

        GridView gridView = findViewById(R.id.grid);
        gridView.setAdapter(new MainGridViewAdapter(this, mainMenuText, mainMenuImages));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                // Example from the tests: tapping position 1 sends "2".
                intent.putExtra("category", catIdsList.get(position));
                startActivity(intent);
            }
        });
    }
}
