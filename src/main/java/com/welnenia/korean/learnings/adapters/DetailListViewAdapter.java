/*
 * Shows one row per phrase from parallel lists passed to the constructor, where the same position
 * indexes the phrase id, English text, two translations, voice asset name, favorite flag, category
 * id and expand flag. getView recycles row views through a ViewHolder, shows or hides each row's
 * function bar from its expand flag, and wires click handlers. Those handlers play a bundled audio
 * asset through one shared MediaPlayer, open the recording or typing screen with the phrase id, or
 * toggle the favorite flag from a popup menu. After a favorite change, getAllPhrases rereads the
 * category from the database and replaces six of the phrase lists the adapter holds.
 */
package com.welnenia.korean.learnings.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.welnenia.korean.learnings.R;
import com.welnenia.korean.learnings.RecordActivity;
import com.welnenia.korean.learnings.TypingActivity;
import com.welnenia.korean.learnings.database.DatabaseManager;
import com.welnenia.korean.learnings.util.UtilEncrypt;

import java.io.IOException;
import java.util.ArrayList;

public class DetailListViewAdapter extends BaseAdapter {
    private MediaPlayer mediaPlayer;
    private Context mContext;
    private DatabaseManager databaseManager;
    /**
     * Expand flag per row: exactly 1 shows the function bar with a down arrow, and any other value
     * collapses it.
     */
    private ArrayList<Integer> indexList;
    private ArrayList<Integer> catIdsList;
    private ArrayList<String> voiceList;
    private ArrayList<String> phraseIdsList;
    private ArrayList<String> phraseList;
    private ArrayList<String> transPList;
    private ArrayList<String> transNList;
    /**
     * Favorite flag per row, 1 or 0, read both to title the popup item and to choose the value to
     * store.
     */
    private ArrayList<Integer> favList;
    private int list_position;
    private int mLastClickedPosition;
    private int ad_flag = 0;

    /**
     * The lists are stored as given; each must hold at least getCount() entries, because getView
     * indexes all of them by the same position.
     */
    public DetailListViewAdapter(Context context, ArrayList<Integer> catIdsList, ArrayList<Integer> indexList, ArrayList<String> phraseIdsList, ArrayList<String> phraseList,
                                 ArrayList<String> transPList, ArrayList<String> transNList, ArrayList<String> voiceList, ArrayList<Integer> favList) {
        this.catIdsList = catIdsList;
        this.indexList = indexList;
        this.phraseIdsList = phraseIdsList;
        this.phraseList = phraseList;
        this.transPList = transPList;
        this.transNList = transNList;
        this.voiceList = voiceList;
        this.favList = favList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count comes from phraseList alone, so every other list must be at least this long.
        return phraseList.size();
    }

    @Override
    public Object getItem(int position) {
        return phraseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A null view means there is no row to recycle, so the layout is inflated once and its
        // children cached in a ViewHolder tag. A recycled view keeps the old row's state, so every
        // bind below resets text, arrow and visibility.
        if (view == null) {
            view = View.inflate(mContext, R.layout.detail_list_item, null);
            holder = new ViewHolder();
            holder.iv_arrow = view.findViewById(R.id.iv_arrow);
            holder.tv_detail_text = view.findViewById(R.id.detail_text);
            holder.trans_p_female = view.findViewById(R.id.trans_p_female);
            holder.trans_n_female = view.findViewById(R.id.trans_n_female);
            holder.cv_item = view.findViewById(R.id.cv_item);
            holder.ll_functions = view.findViewById(R.id.ll_functions);

            holder.ll_play = view.findViewById(R.id.ll_play);
            holder.ll_record = view.findViewById(R.id.ll_record);
            holder.ll_type = view.findViewById(R.id.ll_type);
            holder.iv_fav = view.findViewById(R.id.iv_fav);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The first bind creates the player, and a new database manager replaces the field on every
        // bind, so it belongs to the row bound last. Click listeners read the fields when clicked,
        // not the instances from their own bind.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        databaseManager = new DatabaseManager(mContext);

        holder.tv_detail_text.setText(phraseList.get(position));
        holder.trans_p_female.setText(transPList.get(position));
        holder.trans_n_female.setText(transNList.get(position));
        Log.d("indxxxxxx", indexList.toString());
        // For example, expand flags [0, 1, 0] open only the second row. Both branches set the
        // arrow and the visibility because a recycled view may carry the opposite state.
        if (indexList.get(position) == 1) {
            holder.iv_arrow.setImageResource(R.drawable.arrow_down);
            holder.ll_functions.setVisibility(View.VISIBLE);
        } else {
            holder.iv_arrow.setImageResource(R.drawable.arrow);
            holder.ll_functions.setVisibility(View.GONE);
        }

        // Each listener captures its own position, but reads the list fields as they are at click
        // time, so it sees lists replaced by getAllPhrases.
        holder.ll_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A player that is still playing is stopped, released and replaced, since
                    // setDataSource needs a player in its idle state; a player whose playback has
                    // finished has already been swapped by the completion listener.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                    }
                    // The path is built from the voice name, so voice "abc" opens
                    // audio_files/abc_f.m4a; a missing asset throws IOException, which is only
                    // logged.
                    AssetFileDescriptor descriptor = mContext.getAssets().openFd("audio_files/" + voiceList.get(position) + "_f.m4a");
                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    // prepare() is synchronous, so the click handler waits until the player is
                    // ready before starting playback.
                    mediaPlayer.prepare();
                    mediaPlayer.setVolume(1f, 1f);
                    mediaPlayer.setLooping(false);
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // When playback ends, the finished player is released and the field is replaced
                // with an unprepared player, so the next click works on a fresh instance.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        try {
                            player.release();
                            mediaPlayer = new MediaPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                mediaPlayer.start();
            }
        });

        // Opens the recording screen with this row's phrase id under the "phrase" extra; the
        // typing button below sends the same extra.
        holder.ll_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecordActivity.class);
                intent.putExtra("phrase", phraseIdsList.get(position));
                mContext.startActivity(intent);
            }
        });

        try {
            holder.iv_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Only a click whose view id is the favorite icon builds the menu.
                    if (v.getId() == R.id.iv_fav) {
                        final PopupMenu popup = new PopupMenu(mContext, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.list_menu, popup.getMenu());
                        popup.show();

                        // The first menu item's title follows the stored flag: 1 shows
                        // "Un-Favorite", and any other value shows "Favorite".
                        if (favList.get(position) == 1) {
                            popup.getMenu().getItem(0).setTitle("Un-Favorite");
                        } else {
                            popup.getMenu().getItem(0).setTitle("Favorite");
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // Flips the stored flag for this row's phrase id: 0 becomes 1, and
                                // any other value becomes 0.
                                if (item.getItemId() == R.id.fav) {
                                    if (favList.get(position) == 0) {
                                        databaseManager.updateFavorite(phraseIdsList.get(position), 1);
                                        item.setTitle("Favorite");
                                    } else {
                                        databaseManager.updateFavorite(phraseIdsList.get(position), 0);
                                        item.setTitle("Un-Favorite");
                                    }
                                    // Rereads this row's category so that favList and the other
                                    // phrase lists carry the newly stored flag for the next popup.
                                    getAllPhrases(catIdsList.get(position));
                                }
                                return true;
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.ll_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TypingActivity.class);
                intent.putExtra("phrase", phraseIdsList.get(position));
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Builds new lists instead of clearing the old ones, so the lists passed to the constructor
     * stop being the adapter's; indexList and catIdsList are kept. The English text is decrypted
     * through UtilEncrypt before it is stored, while the other columns are kept as read. A row
     * that throws while being read is logged, and the loop moves on.
     */
    private void getAllPhrases(Integer cat_id) {
        Cursor cursor = databaseManager.getAllPhrases(cat_id.toString());
        phraseIdsList = new ArrayList<>();
        phraseList = new ArrayList<>();
        transPList = new ArrayList<>();
        transNList = new ArrayList<>();
        voiceList = new ArrayList<>();
        favList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                try {
                    phraseIdsList.add(cursor.getString(cursor.getColumnIndex(DatabaseManager.KEY_ID)));
                    phraseList.add(UtilEncrypt.decrypt(cursor.getString(cursor.getColumnIndex(DatabaseManager.PHRASE_ENGLISH))));
                    transPList.add(cursor.getString(cursor.getColumnIndex(DatabaseManager.PHRASE_TRANS_P_FEMALE)));
                    transNList.add(cursor.getString(cursor.getColumnIndex(DatabaseManager.PHRASE_TRANS_N_FEMALE)));
                    voiceList.add(cursor.getString(cursor.getColumnIndex(DatabaseManager.PHRASE_VOICE)));
                    favList.add(cursor.getInt(cursor.getColumnIndex(DatabaseManager.PHRASE_FAVORITE)));
                } catch (Exception e){
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            // The cursor is closed only after every row has been read.
            cursor.close();
        } else {
            Log.d("No any data found", "");
        }

        Log.d("favListttt", favList.toString());
    }

    /**
     * Holds the child views looked up once per inflated row, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        private ImageView iv_arrow;
        private ImageView iv_fav;
        private TextView tv_detail_text;
        private TextView trans_p_female;
        private TextView trans_n_female;
        private CardView cv_item;
        private LinearLayout ll_functions;
        private LinearLayout ll_play;
        private LinearLayout ll_record;
        private LinearLayout ll_type;
    }
}
