/*
 * Feeds a grid of main-menu tiles from two parallel lists that hold a drawable resource name and a
 * caption for each position. getView recycles tiles through a ViewHolder, resolves each name to a
 * drawable id and loads that image with Picasso.
 */
package com.welnenia.korean.learnings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnenia.korean.learnings.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainGridViewAdapter extends BaseAdapter {
    private ArrayList<String> mainMenuImages;
    private ArrayList<String> mainMenuText;
    private Context mContext;

    public MainGridViewAdapter(Context context, ArrayList<String> mainMenuText, ArrayList<String> mainMenuImages) {
        this.mainMenuImages = mainMenuImages;
        this.mainMenuText = mainMenuText;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count comes from the image list, so the caption list must be at least as long.
        return mainMenuImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mainMenuImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // Inflates and caches child views only when there is no view to recycle; a recycled tile
        // gets a new image and caption below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.main_menu_item, null);
            holder = new ViewHolder();

            holder.iv_menu_image = view.findViewById(R.id.menu_image);
            holder.tv_menu_text = view.findViewById(R.id.menu_text);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // getIdentifier turns a name such as "menu_a" into that drawable's id in this app's
        // package, and it returns 0 when there is no such name.
        Picasso.get().load(mContext.getResources().getIdentifier(mainMenuImages.get(position), "drawable", mContext.getPackageName())).into(holder.iv_menu_image);
        holder.tv_menu_text.setText(mainMenuText.get(position));
        return view;
    }

    private static class ViewHolder {
        private ImageView iv_menu_image;
        private TextView tv_menu_text;
    }
}
