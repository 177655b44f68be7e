/*
 * Builds ViewPager pages for an emoji keyboard from a JSON array of emoji strings read from the
 * "emoji.json" asset. Each page is a GridLayout with 3 rows and 7 columns. It holds up to 20 emoji
 * cells followed by one delete cell, so a full page fills all 21 slots. All pages are inflated
 * once in the constructor and kept in pages, and instantiateItem and destroyItem only attach and
 * detach those same views. One constructor edits an EmojiconEditText directly; the other forwards
 * emoji and delete taps to an OnEmojiClickListener supplied through setListener.
 */
package com.telvivia.eask.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.telvivia.eask.R;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.FileUtil;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EmojiPagerAdapter extends PagerAdapter {
    /**
     * Prebuilt page views, indexed by pager position; they are created only in the constructors
     * and never rebuilt afterwards.
     */
    List<GridLayout> pages;
    private JSONArray emojis;
    private int pageCount = 0;
    /**
     * Twenty emoji plus the delete cell make 21 cells, which matches the 3x7 grid set on every
     * page.
     */
    private int emojisPerPage = 20;
    private int emojiCount = 0;
    OnEmojiClickListener listener;
    EmojiconEditText editText;


    /**
     * Wires each cell straight to editText: emoji taps insert text at the cursor and the delete
     * cell sends a delete key press, so pages built here never consult listener.
     */
    public EmojiPagerAdapter(final Context context, final EmojiconEditText editText){
        try {
            this.editText = editText;
            String emojiJson = FileUtil.readAssetFile(context, "emoji.json");
            try {
                //得到JSON数组的信息
                emojis = new JSONArray(emojiJson);
            }catch (Exception e){
                e.printStackTrace();
            }

            pages = new ArrayList<>();
            // Ceiling division, so 45 emoji give (45 + 19) / 20 = 3 pages, with the last page
            // holding indices 40 to 44; an empty array gives 0 pages.
            pageCount = (emojis.length() + emojisPerPage - 1)/emojisPerPage;
            emojiCount = emojis.length();

            for(int i=0; i<pageCount; i++){
                // Inflated with no parent because the pager attaches the page later, in
                // instantiateItem.
                GridLayout gridLayout = (GridLayout)LayoutInflater.from(context).inflate(R.layout.gridlayout_emoji, null, false);
                gridLayout.setRowCount(3);
                gridLayout.setColumnCount(7);

                int startIndex = i * emojisPerPage;
                int endIndex = startIndex + emojisPerPage;
                // Clamps the last page, so with 45 emoji page 2 runs from 40 up to but excluding
                // 45 and gets only 5 emoji before its delete cell.
                if(endIndex > emojiCount){
                    endIndex = emojiCount;
                }

                // Splits the screen width, less 20dp, evenly across the 7 columns.
                int itemWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 20.0F)) / 7;
                for(int j=startIndex; j<endIndex; j++){
                    try {
                        // A JSONException here only skips this one cell; the rest of the page is
                        // still built.
                        final String emoji = emojis.getString(j);
                        EmojiconTextView tv = (EmojiconTextView)LayoutInflater.from(context).inflate(R.layout.emoji_text, gridLayout, false);
                        tv.setText(emoji);
                        tv.setWidth(itemWidth);
                        tv.setGravity(Gravity.CENTER);

                        gridLayout.addView(tv);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int start = editText.getSelectionStart();
                                // Inserts at a cursor that sits inside the text. A cursor at the
                                // end (start equals length) or no selection (-1) falls to append,
                                // which also places the emoji at the end.
                                if(start >= 0 && start < editText.getText().toString().length()){
                                    editText.getEditableText().insert(start, emoji);
                                }else{
                                    editText.append(emoji);
                                }
                            }
                        });
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                ImageView delImage = (ImageView)LayoutInflater.from(context).inflate(R.layout.emoji_imageview, gridLayout, false);
                delImage.setMaxWidth(itemWidth);
                delImage.setPadding(DensityUtil.dpToPx(12.0F), 0,0,0);
                delImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends a synthetic delete key-down event, so the edit text's own key
                        // handling performs the deletion instead of this adapter editing the text.
                        KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        editText.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKeyEvent);
                    }
                });
                // Added after the emoji, so the delete cell always takes the grid slot right after
                // the page's last emoji.
                gridLayout.addView(delImage);

                pages.add(gridLayout);
            }
        }catch (Exception e){
            // Errors are printed, not rethrown. If the asset could not be parsed, emojis stays
            // null, the length call throws after pages was created, and the adapter ends with zero
            // pages.
            e.printStackTrace();
        }
    }


    /**
     * Pages built here do nothing on tap until a listener is set. Each click reads listener at
     * that moment, so setListener may be called after construction.
     */
    public EmojiPagerAdapter(final Context context){
        try {
            String emojiJson = FileUtil.readAssetFile(context, "emoji.json");
            try {
                //得到JSON数组的信息
                emojis = new JSONArray(emojiJson);
            }catch (Exception e){
                e.printStackTrace();
            }

            pages = new ArrayList<>();
            pageCount = (emojis.length() + emojisPerPage - 1)/emojisPerPage;
            emojiCount = emojis.length();

            for(int i=0; i<pageCount; i++){
                GridLayout gridLayout = (GridLayout)LayoutInflater.from(context).inflate(R.layout.gridlayout_emoji, null, false);
                gridLayout.setRowCount(3);
                gridLayout.setColumnCount(7);

                int startIndex = i * emojisPerPage;
                int endIndex = startIndex + emojisPerPage;
                if(endIndex > emojiCount){
                    endIndex = emojiCount;
                }

                int itemWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 20.0F)) / 7;
                for(int j=startIndex; j<endIndex; j++){
                    try {
                        final String emoji = emojis.getString(j);
                        EmojiconTextView tv = (EmojiconTextView)LayoutInflater.from(context).inflate(R.layout.emoji_text, gridLayout, false);
                        tv.setText(emoji);
                        tv.setWidth(itemWidth);
                        tv.setGravity(Gravity.CENTER);

                        gridLayout.addView(tv);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(listener != null){
                                    listener.onEmojiClick(emoji);
                                }
                            }
                        });
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                ImageView delImage = (ImageView)LayoutInflater.from(context).inflate(R.layout.emoji_imageview, gridLayout, false);
                delImage.setMaxWidth(itemWidth);
                delImage.setPadding(DensityUtil.dpToPx(12.0F), 0,0,0);
                delImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            listener.onDeleteClick();
                        }
                    }
                });
                gridLayout.addView(delImage);

                pages.add(gridLayout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same value that getCount reports to the pager.
     */
    public int getPageCount(){
        return pageCount;
    }

    public void setListener(OnEmojiClickListener listener){
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The prebuilt page must leave its container here before instantiateItem can add it again,
        // because an Android View can have only one parent.
        container.removeView((View) pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the page view itself as the key object, which isViewFromObject then matches by
        // identity.
        View v = pages.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Implemented by users of the context-only constructor: onEmojiClick receives the tapped
     * cell's emoji string and onDeleteClick fires for the delete cell.
     */
    public interface OnEmojiClickListener{
        void onEmojiClick(String emoji);
        void onDeleteClick();
    }
}
