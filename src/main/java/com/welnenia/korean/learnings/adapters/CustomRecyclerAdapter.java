/*
 * Shows phrases as cards with their text and two translation strings, and lets the user play each
 * phrase's audio from assets, open the recording or typing screen, and toggle a favorite flag in
 * the database. onBindViewHolder stores the row's DetailUtils as the item view's tag, and every
 * click handler reads that tag at click time, so a recycled holder acts on the row it currently
 * shows. indexList keeps a 0/1 mark per row for whether its function panel is open; a card tap
 * rewrites the marks and rebinds all rows. The MediaPlayer, DatabaseManager and InterstitialAd are
 * adapter fields shared by all holders and replaced as holders are created and as playback stops
 * or ends.
 */
package com.welnenia.korean.learnings.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.welnenia.korean.learnings.R;
import com.welnenia.korean.learnings.RecordActivity;
import com.welnenia.korean.learnings.TypingActivity;
import com.welnenia.korean.learnings.database.DatabaseManager;
import com.welnenia.korean.learnings.util.DetailUtils;
import com.welnenia.korean.learnings.util.UtilEncrypt;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists phrase rows; tapping a card expands that row's function panel (or collapses it when open)
 * and plays its audio, and every third tap may show an interstitial ad.
 */
public class CustomRecyclerAdapter extends RecyclerView.Adapter<CustomRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<DetailUtils> detailUtilsArrayList;
    private DatabaseManager databaseManager;
    private MediaPlayer mediaPlayer;
    /**
     * Marks by adapter position: 1 when that row's function panel is open, 0 otherwise.
     */
    private ArrayList<Integer> indexList;
    private String phraseId,voice;
    private int mLastClickedPosition;
    private InterstitialAd fbInterstitialAd;
    /**
     * Card taps since the adapter was created or since the last dismissed interstitial; an ad is
     * tried on each multiple of 3.
     */
    private int ad_count = 0;

    /**
     * The caller's list is kept by reference, not copied, and indexList starts empty and is filled
     * during binding.
     */
    public CustomRecyclerAdapter(Context mContext,ArrayList<DetailUtils> detailUtilsArrayList) {
        this.detailUtilsArrayList = detailUtilsArrayList;
        indexList = new ArrayList<>();
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detail_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A new card listener is set on every bind; it captures this holder so getAdapterPosition
        // gives the row shown when the tap happens.
        bind(holder);
        //Here we use the information in the list we created to define the views
        holder.itemView.setTag(detailUtilsArrayList.get(position));

        // Appends one 0 per row on every bind, so indexList has at least as many entries as the
        // list before get(position) reads it; the marks set by card taps stay at the front and are
        // not overwritten.
        for (int i = 0; i < detailUtilsArrayList.size(); i++) {
            indexList.add(0);
        }
        if (indexList.get(position) == 1) {
            holder.iv_arrow.setImageResource(R.drawable.arrow_down);
            holder.ll_functions.setVisibility(View.VISIBLE);
        } else {
            holder.iv_arrow.setImageResource(R.drawable.arrow);
            holder.ll_functions.setVisibility(View.GONE);
        }
        DetailUtils pu = detailUtilsArrayList.get(position);
        holder.tv_detail_text.setText(pu.getPhrase());
        holder.trans_p_female.setText(pu.getTransP());
        holder.trans_n_female.setText(pu.getTransN());
    }
    @Override
    public int getItemCount() {
        return detailUtilsArrayList.size();
    }
    /**
     * Looks up each child view once and wires the play, record, type and favorite listeners; as an
     * inner class it reads and writes the adapter's fields directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_detail_text,trans_p_female,trans_n_female;
        ImageView iv_arrow,iv_fav;
        LinearLayout ll_functions,ll_play,ll_record,ll_type;
        CardView cv_item;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
            tv_detail_text = itemView.findViewById(R.id.detail_text);
            trans_p_female = itemView.findViewById(R.id.trans_p_female);
            trans_n_female = itemView.findViewById(R.id.trans_n_female);
            cv_item = itemView.findViewById(R.id.cv_item);
            ll_functions = itemView.findViewById(R.id.ll_functions);
            ll_play = itemView.findViewById(R.id.ll_play);
            ll_record = itemView.findViewById(R.id.ll_record);
            ll_type = itemView.findViewById(R.id.ll_type);
            iv_fav = itemView.findViewById(R.id.iv_fav);

            // These are adapter fields: the first holder creates the shared player, and each
            // holder created replaces the database manager and ad with its own, so the last wins.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            databaseManager = new DatabaseManager(mContext);

            fbInterstitialAd = new InterstitialAd(mContext, mContext.getString(R.string.fb_interstitial_id_detail_item_view_click));
            initFbInterstitial();

            ll_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time, so the phrase is whichever one this holder
                    // was last bound to.
                    DetailUtils pu = (DetailUtils) itemView.getTag();
                    voice = pu.getVoice();
                    try {
                        // A playing player is stopped, released and replaced because it already
                        // holds a data source; a fresh one left by the completion listener is used
                        // as is.
                        if(mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                        }
                        // The asset path is built from the voice value, for example voice "abc"
                        // opens "audio_files/abc_f.m4a"; a missing file throws IOException.
                        AssetFileDescriptor afd = mContext.getAssets().openFd("audio_files/" + pu.getVoice() + "_f" + ".m4a");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mediaPlayer.prepare();
                        mediaPlayer.setVolume(1f, 1f);
                        mediaPlayer.setLooping(false);
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            try
                            {
                                // Releases the finished player and points the field at a fresh
                                // idle one, so the next click can set a new data source.
                                mp.release();
                                mediaPlayer = new MediaPlayer();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    mediaPlayer.start();
                }
            });

            ll_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailUtils pu = (DetailUtils) itemView.getTag();
                    phraseId = pu.getPhraseId();
                    // Passes the phrase id under the "phrase" extra; the phraseId field is also
                    // updated.
                    Intent intent = new Intent(mContext , RecordActivity.class);
                    intent.putExtra("phrase",pu.getPhraseId());
                    mContext.startActivity(intent);
                }
            });

            ll_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailUtils pu = (DetailUtils) itemView.getTag();
                    // Same "phrase" extra as the record button, carrying the phrase id to
                    // TypingActivity.
                    Intent intent = new Intent(mContext , TypingActivity.class);
                    intent.putExtra("phrase",pu.getPhraseId());
                    mContext.startActivity(intent);
                }
            });


            try{
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final DetailUtils pu = (DetailUtils) itemView.getTag();
                        phraseId = pu.getPhraseId();
                        if(v.getId() == R.id.iv_fav){
                            PopupMenu popupMenu = new PopupMenu(mContext,v);
                            popupMenu.getMenuInflater().inflate(R.menu.list_menu,popupMenu.getMenu());
                            popupMenu.show();

                            // The first menu item's title follows the stored flag, read from the
                            // database each time the menu opens: 1 gives "Un-Favorite", any other
                            // value "Favorite".
                            if(getFavoriteById(pu.getPhraseId())== 1) {
                                popupMenu.getMenu().getItem(0).setTitle("Un-Favorite");
                            } else {
                                popupMenu.getMenu().getItem(0).setTitle("Favorite");
                            }

                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {

                                    switch (item.getItemId()){
                                        case R.id.fav:
                                            // The flag is read again when the item is chosen; 0 is
                                            // written as 1 and any other value is written as 0.
                                            if(getFavoriteById(pu.getPhraseId()) == 0) {
                                                databaseManager.updateFavorite(pu.getPhraseId(),1);
                                                item.setTitle("Favorite");
                                            } else {
                                                databaseManager.updateFavorite(pu.getPhraseId(),0);
                                                item.setTitle("Un-Favorite");
                                            }
                                            break;
                                        default:
                                    }
                                    // Every item click is reported as handled.
                                    return true;
                                }
                            });
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }//----------- END VIEWHOLDER CLASS-------------------
    /**
     * Sets the card's tap handler: it counts taps toward the interstitial, flips this row's panel
     * mark in indexList, refreshes every row, then plays the row's audio by the same steps as the
     * play button.
     */
    private void bind(final CustomRecyclerAdapter.ViewHolder holder) {
        holder.cv_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, taps 1 and 2 do nothing, tap 3 shows the ad if it has loaded; if it
                // has not, the next try is at tap 6, and dismissing the ad resets the count to 0.
                ad_count++;
                if (ad_count % 3 == 0) {
                    if (fbInterstitialAd.isAdLoaded()) {
                        fbInterstitialAd.show();
                    }
                }
                int pos = holder.getAdapterPosition();

                // The clicked row's mark is read before every entry is reset to 0, so an open row
                // closes and a closed one becomes the only row marked 1; after the rebind below at
                // most one row shows its panel.
                int mark = indexList.get(pos);
                indexList.clear();
                for (int i = 0; i < detailUtilsArrayList.size(); i++) {
                    indexList.add(0);
                }
                if (mark == 1) {
                    indexList.set(pos, 0);
                    holder.iv_arrow.setImageResource(R.drawable.arrow_down);
                    holder.ll_functions.setVisibility(View.VISIBLE);
                } else {
                    indexList.set(pos, 1);
                    holder.iv_arrow.setImageResource(R.drawable.arrow);
                    holder.ll_functions.setVisibility(View.GONE);
                }
                Log.d("indxxxx", indexList.toString());
                // Rebinding redraws each row's arrow and panel from indexList, replacing the
                // visibility just set on this holder.
                notifyDataSetChanged();

                // The tag is the DetailUtils this holder was last bound to, so the audio matches
                // the tapped card.
                DetailUtils pu = (DetailUtils) holder.itemView.getTag();
                try {
                    // The running clip, from this card or any other row, is stopped so only one
                    // plays at a time.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                    }
                    AssetFileDescriptor afd = mContext.getAssets().openFd("audio_files/" + pu.getVoice() + "_f" + ".m4a");
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    mediaPlayer.prepare();
                    mediaPlayer.setVolume(1f, 1f);
                    mediaPlayer.setLooping(false);
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            mp.release();
                            mediaPlayer = new MediaPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mediaPlayer.start();
            }
        });
    }

    //get all phrases
    private void getAllPhrases(Integer category_id){
        // Rebuilds detailUtilsArrayList from the category's rows, decrypting the english column
        // with UtilEncrypt and reading the other columns as stored; a row whose read or decryption
        // throws is printed and left out.
        Cursor cursor = databaseManager.getAllPhrases(category_id.toString());
        detailUtilsArrayList = new ArrayList<>();
        detailUtilsArrayList.clear();
        // An empty cursor leaves the list empty and only logs.
        if (cursor.moveToFirst()) {
            do {
                try{
                    // Constructor arguments follow the column order category_id, _id, decrypted
                    // english, the two translations, voice and favorite.
                    DetailUtils pu = new DetailUtils(cursor.getInt(cursor.getColumnIndex("category_id")),
                            cursor.getString(cursor.getColumnIndex("_id")),
                            UtilEncrypt.decrypt(cursor.getString(cursor.getColumnIndex("english"))),
                            cursor.getString(cursor.getColumnIndex("trans_p_female")),
                            cursor.getString(cursor.getColumnIndex("trans_n_female")),
                            cursor.getString(cursor.getColumnIndex("voice")),
                            cursor.getInt(cursor.getColumnIndex("favorite")));
                    detailUtilsArrayList.add(pu);
                }catch(Exception e){
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            Log.d("No any data found","");
        }
    }
    //get the favorite flag of a phrase
    private int getFavoriteById(String id){
        // Default when no row matches the id.
        int favorite = 0;
        Cursor cursor = databaseManager.getPhraseById(id);
        if (cursor.moveToFirst()) {
            do {
                try{
                    // Each row overwrites the value, so with several rows for one id the last
                    // row's flag is returned; a failed read gives 0.
                    favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
                }catch(Exception e){
                    e.printStackTrace();
                    favorite = 0;
                }
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            Log.d("No any data found","");
        }
        return favorite;
    }
    /**
     * Starts loading the current fbInterstitialAd with every asset type cached; the listener's
     * only action is on dismissal, when it resets the tap count and loads a new ad.
     */
    public void initFbInterstitial() {
        fbInterstitialAd.loadAd(
                fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial ad displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                ad_count = 0;
                                // Loads a new ad into the field so isAdLoaded can be true again by
                                // the next multiple-of-3 tap; tap counting starts over from 0.
                                fbInterstitialAd.loadAd();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        })
                        .withCacheFlags(CacheFlag.ALL)
                        .build());
    }
}
