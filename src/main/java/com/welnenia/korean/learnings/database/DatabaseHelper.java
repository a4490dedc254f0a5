/*
 * Opens a read-write SQLite database under the app's database path. If that file is not present
 * yet, it first copies the same-named asset there. Later calls open the existing file, so writes
 * such as favourite flags persist across launches.
 */
package com.welnenia.korean.learnings.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the database file of the given name, copied on first use from the asset of that name.
 */
public class DatabaseHelper {
    private Context mContext;
    private String mName;

    public DatabaseHelper(Context context, String name) {
        this.mContext = context;
        this.mName = name;
    }

    public SQLiteDatabase openDataBase() {
        File file = mContext.getDatabasePath(mName);
        // The copy happens once; the tests check that the file is absent before the first
        // DatabaseManager and present after it.
        if (!file.exists()) {
            // On a fresh install the database directory may not exist yet.
            file.getParentFile().mkdirs();
            try (InputStream in = mContext.getAssets().open(mName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                // Deletes a partial copy so the next call copies again instead of opening a broken
                // file.
                file.delete();
                throw new RuntimeException("Cannot copy database " + mName, e);
            }
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
