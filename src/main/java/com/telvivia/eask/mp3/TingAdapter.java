/*
 * Backs a RecyclerView tab with rows built from the shared FloatPlayer.tabLists entry at one
 * category index, plus a trailing load-more row when FloatPlayer.tabFlags at that index is set.
 * getItemCount and getItemViewType choose the row kinds: the position equal to the list size is
 * the load-more row, tracks named "zj" use the story layout, and all other tracks use the single
 * layout. onBindViewHolder reads the same shared list on every bind, so that list and its flag
 * must stay in step with whatever notifies this adapter. Row clicks and load-more clicks go to an
 * optional TingListener along with the category index.
 */
package com.telvivia.eask.mp3;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.util.DensityUtil;

public class TingAdapter extends RecyclerView.Adapter<TingAdapter.BaseHolder> {

    private Context context;
    /**
     * Index into both FloatPlayer.tabLists and FloatPlayer.tabFlags; it is fixed for the adapter's
     * lifetime.
     */
    private int category = 0;
    TingListener listener;
    /**
     * Reassigned by every LoadMoreHolder constructor, so it refers to the animation of the most
     * recently created load-more row; this adapter never starts or stops it.
     */
    public AnimationDrawable loadAnimation;
    private final int TYPE_ONE = 0;
    private final int TYPE_STORY = 1;
    private final int TYPE_LOAD_MORE = 2;

    public TingAdapter(Context context, int category) {
        this.category = category;
        this.context = context;
    }

    public void setListener(TingListener listener) {
        this.listener = listener;
    }

    /**
     * Treats a missing list as empty, unlike getItemViewType and onBindViewHolder, which index the
     * list directly for any position below this count.
     */
    public int getDataCount() {
        return (FloatPlayer.tabLists.get(category) != null) ? FloatPlayer.tabLists.get(category).size()
                : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // The load-more row is the one position just past the data; with an empty or missing list
        // and the flag set, position 0 is that row.
        if (position == getDataCount()) {
            return TYPE_LOAD_MORE;
        } else {
            // Only the track's name picks the layout; a null name falls through to the single
            // layout.
            String category_type = FloatPlayer.tabLists.get(category).get(position).getName();
            if (category_type != null) {
                if (category_type.equals("zj")) {
                    return TYPE_STORY;
                }
            }
            return TYPE_ONE;
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreHolder(LayoutInflater.from(context).inflate(R.layout.item_result_load_more, parent, false));
        }
        if (viewType == TYPE_STORY) {
            return new StoryHolder(LayoutInflater.from(context).inflate(R.layout.item_ting_story, parent, false));
        } else {
            return new SingleHolder(LayoutInflater.from(context).inflate(R.layout.item_ting_one, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, final int position) {
        // Checking the holder's type as well keeps the cast below valid if the count has changed
        // since the holder was created.
        if (position == getDataCount() && holder.getItemViewType() == TYPE_LOAD_MORE) {
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // Position 0 as the load-more row means the list is empty, and the row is hidden
            // rather than offering a load on nothing.
            if (position != 0) {
                // getItemCount only adds this row when the flag is true, but the flag is read
                // again here because it may have changed before this bind.
                boolean flag = FloatPlayer.tabFlags[category];
                if (!flag) {
                    loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
                } else {
                    loadMoreHolder.loadMoreLayout.setVisibility(View.VISIBLE);
                    loadMoreHolder.loadMoreLayout.findViewById(R.id.result_load_iv).
                            setVisibility(View.VISIBLE);
                    // The listener is replaced on each bind, so it always reports this adapter's
                    // category.
                    loadMoreHolder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onLoadMore(category);
                            }
                        }
                    });
                }

            } else {
                loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
            }
        }else if (holder.getItemViewType() == TYPE_ONE){//歌曲条目
            Track track = FloatPlayer.tabLists.get(category).get(position);
            SingleHolder singleHolder = (SingleHolder) holder;
            singleHolder.nameView.setText(track.getAuthor());
            // Rank shown to the user is one-based: position 4 displays "5".
            singleHolder.numView.setText(position + 1 + "");
            singleHolder.descView.setText(track.getTitle()+"    播放:"+track.getImageUrl());
            // The first three ranks get their own colours and every later rank shares
            // tingNumOther; each branch sets a colour because recycled views keep the previous
            // one.
            if (position == 0) {
                singleHolder.numView.setTextColor(context.getResources().getColor(R.color.tingNum1));
            } else if (position == 1) {
                singleHolder.numView.setTextColor(context.getResources().getColor(R.color.tingNum2));
            } else if (position == 2) {
                singleHolder.numView.setTextColor(context.getResources().getColor(R.color.tingNum3));
            } else {
                singleHolder.numView.setTextColor(context.getResources().getColor(R.color.tingNumOther));
            }

            // Both branches set the gif image, size, background and name colour, so a recycled row
            // never keeps state from another track.
            if (track.isFavorite()) {
                singleHolder.picView.setGifImage(R.drawable.gif_list_playing);
                singleHolder.frameLayout.setBackground(context.getResources().getDrawable(R.drawable.ting_list_sel_background));
                singleHolder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                singleHolder.picView.setGifSize(DensityUtil.dpToPx(15f), DensityUtil.dpToPx(12f));
                // The playing gif is only animated when isDownloaded is true; otherwise it stays
                // frozen at its current frame.
                if (track.isDownloaded()) {
                    singleHolder.picView.play();
                } else {
                    singleHolder.picView.pause();
                }
            } else {
                singleHolder.picView.setGifSize(DensityUtil.dpToPx(15f), DensityUtil.dpToPx(15f));
                singleHolder.picView.setGifImage(R.drawable.list_play);
                singleHolder.frameLayout.setBackground(context.getResources().getDrawable(R.drawable.ting_list_background));
                singleHolder.nameView.setTextColor(context.getResources().getColor(R.color.tingName));
                // Shows a still bitmap of list_play instead of animating; the cast assumes that
                // drawable is a bitmap.
                singleHolder.picView.showCover(((BitmapDrawable) context.getResources().getDrawable(R.drawable.list_play)).getBitmap());
            }

        } else if (holder.getItemViewType() == TYPE_STORY){
            Track track = FloatPlayer.tabLists.get(category).get(position);
            StoryHolder storyHolder = (StoryHolder) holder;
            if (track.isFavorite()) {
                storyHolder.gifView.setGifImage(R.drawable.gif_list_playing);
                storyHolder.gifView.setGifSize(DensityUtil.dpToPx(15f), DensityUtil.dpToPx(12f));
                if (track.isDownloaded()) {
                    storyHolder.gifView.play();
                } else {
                    storyHolder.gifView.pause();
                }
            } else {
                storyHolder.gifView.setGifSize(DensityUtil.dpToPx(15f), DensityUtil.dpToPx(15f));
                storyHolder.gifView.setGifImage(R.drawable.list_play);
                storyHolder.gifView.showCover(((BitmapDrawable) context.getResources().getDrawable(R.drawable.list_play)).getBitmap());
            }
            // Glide cancels any earlier load into the same ImageView, so a recycled row does not
            // end up with the previous track's cover; default_img covers both loading and failure.
            Glide.with(context).load(track.getUrl())
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img)
                    .into(storyHolder.imageView);
            storyHolder.nameView.setText(track.getAuthor());
            // Programme count comes from getDuration and play count from getImageUrl.
            storyHolder.timesView.setText("节目数:"+track.getDuration()+"   播放数:"+track.getImageUrl());
            storyHolder.descView.setText(track.getTitle());
        }

    }

    @Override
    public int getItemCount() {
        int dataCount = 0;
        if (FloatPlayer.tabLists.get(category) != null) {
            dataCount = FloatPlayer.tabLists.get(category).size();
        }
        // Example: 20 tracks with the flag set gives 21 rows, position 20 being load-more; with
        // the flag cleared it gives 20.
        return FloatPlayer.tabFlags[category] ? dataCount + 1 : dataCount;
    }

    class SingleHolder extends BaseHolder {
        GifView picView;
        TextView nameView, numView, descView;
        FrameLayout frameLayout;

        public SingleHolder(View itemView) {
            super(itemView);
            picView = (GifView) itemView.findViewById(R.id.pic);
            // Starting size for a not-playing row; onBindViewHolder resizes it for each track
            // anyway.
            picView.setGifSize(DensityUtil.dpToPx(15f), DensityUtil.dpToPx(15f));
            nameView = (TextView) itemView.findViewById(R.id.name);
            descView = (TextView) itemView.findViewById(R.id.desc);
            numView = (TextView) itemView.findViewById(R.id.num);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.music_frame);
        }
    }

    class StoryHolder extends BaseHolder {
        ImageView imageView;
        GifView gifView;
        TextView nameView,descView, timesView;

        public StoryHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv);
            gifView = (GifView) view.findViewById(R.id.gif);
            gifView.setGifSize(DensityUtil.dpToPx(15f), DensityUtil.dpToPx(15f));
            nameView = (TextView) view.findViewById(R.id.name);
            descView = (TextView) view.findViewById(R.id.desc);
            timesView = (TextView) view.findViewById(R.id.times);
        }
    }

    class LoadMoreHolder extends BaseHolder {
        LinearLayout loadMoreLayout;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.result_load_more_main);
            ImageView loadIv = (ImageView) loadMoreLayout.findViewById(R.id.result_load_iv);
            loadIv.setBackgroundResource(R.drawable.load_cycler);
            // The background must be set first so that getBackground returns the animation
            // drawable this cast expects.
            loadAnimation = (AnimationDrawable) loadIv.getBackground();
        }
    }

    class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
            // Every holder type gets this listener, including the load-more row, where a click the
            // inner layout does not consume reports a position equal to the data count.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than bind time so inserts and removals are
                    // reflected; RecyclerView.NO_POSITION (-1) is passed through unchanged.
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(TingAdapter.this, category, position);
                    }
                }
            });
        }

    }

    public interface TingListener {
        /**
         * Receives the category index of the tab whose load-more row was clicked.
         */
        void onLoadMore(int index);

        /**
         * The last argument is the adapter position of the clicked row, not a track object.
         */
        void onItemClick(TingAdapter adapter, int tabIndex, int track);
    }

}
