/*
 * Shows the track list of one story album and drives the shared floating player from it. The list
 * itself is FloatPlayer.storyList, a static list. loadSongs refills it from the server, or, when
 * the screen opens with isCurPlay, displays it as it already is. Tapping a row calls playSong,
 * which updates FloatPlayer's static play state (currentTab, tabPositions, listPos, isPlaying) and
 * broadcasts the change. StoryReceiver repaints rows when other screens pause, resume, stop or
 * change the track. On each Track, the favorite flag marks the current row and the downloaded flag
 * marks it as paused.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.mp3.FloatPlayer;
import com.telvivia.eask.mp3.Track;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.NetworkUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryDetailActivity extends BaseActivity{
    RecyclerView recyclerView;
    StoryDetailActivity.StoryAdapter adapter;
    private LinearLayout loadingView;
    AnimationDrawable loadingAnimation;
    /**
     * Base address taken from the "a" field of the song list reply and put in front of each
     * track's "u" path.
     */
    private String urlPrefix;
    /**
     * Album passed in the "story" extra. Its source id selects the list that loadSongs requests.
     */
    private Track story;
    /**
     * Created on the main thread, so its posts run on the UI thread. The network callback uses it
     * for adapter and view updates.
     */
    Handler mainHandler = new Handler();
    private StoryDetailActivity.StoryReceiver receiver;
    /**
     * Read by bindHolder to show or hide the load-more row.
     */
    private boolean hasMore = true;
    /**
     * True when FloatPlayer.storyList already holds this album and the player is on it. playSong
     * then toggles or switches within the list instead of starting the album.
     */
    private boolean curPlay = false;
    /**
     * This album's index in the player's story tab list, from the ablumPos extra. playSong stores
     * it in tabPositions.
     */
    private int albumPos = -1;

    /**
     * Action names: this screen sends actionPlay and actionPauseResume, and its receiver listens
     * for actionChangeSong.
     */
    public static String actionPlay = "STORY_PLAY";
    public static String actionPauseResume = "STORY_PAUSE_RESUME";
    public static String actionChangeSong = "STORY_CHANGE_SONG";

    /**
     * Unregisters the receiver registered in onCreate. Without this, Android reports the receiver
     * as leaked when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Listens for this screen's change-song action and for TingV2Activity's resume, pause and
        // stop actions, so rows stay in step with playback controlled elsewhere.
        receiver = new StoryDetailActivity.StoryReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionChangeSong);
        filter.addAction(TingV2Activity.ACTION_RESUME_SONG);
        filter.addAction(TingV2Activity.ACTION_PAUSE_SONG);
        filter.addAction(TingV2Activity.ACTION_STOP_SONG);
        registerReceiver(receiver, filter);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_story_detail);
        setupTranslucentStatusBar();
        loadingView = (LinearLayout) findViewById(R.id.story_detail_loading);
        ImageView loadingImageView = (ImageView) loadingView.findViewById(R.id.story_load_iv);
        loadingImageView.setBackgroundResource(R.drawable.load_cycler);
        // The spinner is a frame animation set as the view's background, so it has to be read back
        // as an AnimationDrawable before it can be started.
        loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
        loadingAnimation.start();
//        topBar
        ImageView back = (ImageView) findViewById(R.id.back);
        // The back arrow leaves with the same slide-out animation that onBackPressed uses.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            StoryDetailActivity.this.finish();
            StoryDetailActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
//        init the story in ting page
        Intent intent = getIntent();
        // The header is filled from the passed Track. The counts line shows its getDuration and
        // getImageUrl values.
        if (intent.hasExtra("story")) {
            story = (Track) intent.getSerializableExtra("story");
            Glide.with(this)
                    .load(story.getUrl())
                    .into((ImageView) findViewById(R.id.iv));
            ((TextView) findViewById(R.id.name)).setText(story.getAuthor());
            ((TextView) findViewById(R.id.desc)).setText(story.getTitle());
            ((TextView) findViewById(R.id.times)).setText("节目数:"+story.getDuration()+" 播放数:"+story.getImageUrl());
        }
//        init the list of songs
        curPlay = intent.getBooleanExtra("isCurPlay", false);
        // A launch without the ablumPos extra uses album index 0.
        albumPos = intent.getIntExtra("ablumPos", 0);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        //绑定布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //绑定Adapter
        adapter = new StoryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // loadSongs must run after the adapter is attached, because its curPlay path notifies the
        // adapter straight away.
        loadSongs();
    }

    /**
     * Handles a tap on row position. Each path first changes the Track flags and FloatPlayer's
     * statics, then notifies the adapter and sends broadcasts so the player and other screens
     * follow.
     */
    public void playSong(int position) {
        // Previous tab and track, sent as extras in the actionPlay broadcast. Both stay -1 when
        // nothing was playing.
        int preTab = -1;
        int preSong = -1;
        if (curPlay) {
            Track newSong = FloatPlayer.storyList.get(position);
            // Tapping the current row flips between playing and paused. The paused state goes into
            // the row's downloaded flag before isPlaying is flipped.
            if (FloatPlayer.listPos == position) {
                if (FloatPlayer.isPlaying) {
                    newSong.setDownloaded(true);
                    StoryDetailActivity.this.sendBroadcast(new Intent(FloatPlayer.pauseSongAction));
                    FloatPlayer.getInstance().showPausedState();
                } else {
                    newSong.setDownloaded(false);
                    StoryDetailActivity.this.sendBroadcast(new Intent(FloatPlayer.resumeSongAction));
                    FloatPlayer.getInstance().showPlayingState();
                }
                FloatPlayer.getInstance().storyList.set(FloatPlayer.listPos, newSong);
                adapter.notifyItemChanged(FloatPlayer.listPos);
                // After the flip, the album's entry in tabLists gets downloaded = !isPlaying.
                // Pausing a playing track makes isPlaying false, which marks the entry paused.
                FloatPlayer.isPlaying = !FloatPlayer.isPlaying;
                FloatPlayer.tabLists.get(FloatPlayer.currentTab).get(FloatPlayer.tabPositions[FloatPlayer.currentTab]).setDownloaded(!FloatPlayer.isPlaying);
            } else {
                // Tapping another row clears the old current row first; listPos -1 means there is
                // none. The tapped row then becomes current and unpaused.
                if (FloatPlayer.listPos!= -1) {
                    Track oldSong = FloatPlayer.storyList.get(FloatPlayer.listPos);
                    oldSong.setFavorite(false);
                    oldSong.setDownloaded(false);
                    FloatPlayer.storyList.set(FloatPlayer.listPos, oldSong);
                    adapter.notifyItemChanged(FloatPlayer.listPos);
                }
                // sendBroadcast returns before any receiver runs, so receivers on the main thread
                // already see listPos set to the new row.
                StoryDetailActivity.this.sendBroadcast(new Intent(FloatPlayer.changeSongAction));
                FloatPlayer.listPos = position;
                newSong.setFavorite(true);
                newSong.setDownloaded(false);
                FloatPlayer.storyList.set(FloatPlayer.listPos, newSong);
                adapter.notifyItemChanged(FloatPlayer.listPos);
                FloatPlayer.tabLists.get(FloatPlayer.currentTab).get(FloatPlayer.tabPositions[FloatPlayer.currentTab]).setDownloaded(false);
                FloatPlayer.tabLists.get(FloatPlayer.currentTab).get(FloatPlayer.tabPositions[FloatPlayer.currentTab]).setFavorite(true);
                FloatPlayer.isPlaying = true;
                FloatPlayer.getInstance().show();
            }
            // Sent on both curPlay paths, once the FloatPlayer state is final.
            StoryDetailActivity.this.sendBroadcast(new Intent(actionPauseResume));
        } else {
            // Starting this album fresh: the entry playing in the previous tab, if any, loses its
            // current and paused marks. For example, tab 1 at track 7 sends preTabPos 1 and prePos
            // 7.
            preTab = FloatPlayer.currentTab;
            if (FloatPlayer.currentTab!= -1) {
                preSong = FloatPlayer.tabPositions[FloatPlayer.currentTab];
                FloatPlayer.tabLists.get(preTab).get(preSong).setFavorite(false);
                FloatPlayer.tabLists.get(preTab).get(preSong).setDownloaded(false);
            }
            curPlay = true;
            // Tab 4 is the index StoryReceiver checks to know this story list is playing.
            // tabPositions[4] records which album is playing.
            FloatPlayer.currentTab = 4;
            FloatPlayer.tabPositions[FloatPlayer.currentTab] = albumPos;
            FloatPlayer.listPos = position;
            FloatPlayer.storyList.get(FloatPlayer.listPos).setFavorite(true);
            adapter.notifyItemChanged(FloatPlayer.listPos);
            FloatPlayer.tabLists.get(FloatPlayer.currentTab).get(FloatPlayer.tabPositions[FloatPlayer.currentTab]).setDownloaded(false);
            FloatPlayer.tabLists.get(FloatPlayer.currentTab).get(FloatPlayer.tabPositions[FloatPlayer.currentTab]).setFavorite(true);
            StoryDetailActivity.this.sendBroadcast(new Intent(FloatPlayer.changeSongAction));
            Intent changeSongIntent = new Intent(actionPlay);
            changeSongIntent.putExtra("preTabPos",preTab);
            changeSongIntent.putExtra("prePos",preSong);
            StoryDetailActivity.this.sendBroadcast(changeSongIntent);
            FloatPlayer.isPlaying = true;
            FloatPlayer.getInstance().show();
        }
    }

    /**
     * With curPlay, the shared list already holds this album, so it is shown at once and scrolled
     * to the current track. Without a network, only a toast shows and the spinner is hidden.
     * Otherwise the shared list is cleared and refilled from the server.
     */
    public void loadSongs() {
        if (curPlay) {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(FloatPlayer.listPos);
        }else if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToastWithGravity("没有可用的网络",Gravity.CENTER);
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        } else {
            // Clearing happens before the request, so the old tracks are gone even if the request
            // fails.
            FloatPlayer.storyList.clear();
            OkHttpUtils.post().url("http://api.example/Ting?fn=getSL&s=" + story.getSourceId()).build().execute(new JsonCallback() {
                @Override
                public void onResponse(Object response, int id) {
                    parseSongList((JSONObject) response, id);
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request goes through the null branch, which still hides the spinner
                    // and shows the now empty list.
                    parseSongList(null, id);
                    ToastUtil.showToastWithGravity("加载失败", Gravity.CENTER);
                }
                // Each entry of "l" becomes a Track: "id" sets the source id, "n" the author shown
                // as the row title, "s" the name, "u" the URL after urlPrefix, and "p" the
                // imageUrl. A missing key leaves that field unset. The finally block hides the
                // spinner even if parsing throws part way, and the tracks added so far stay in the
                // list.
                public void parseSongList(JSONObject response, int id) {
                    if (response != null) {
                        try {
                            // urlPrefix is read before the loop because every "u" path is joined
                            // to it.
                            if (response.has("a")) {
                                urlPrefix = response.getString("a");
                            }
                            if (response.has("l")) {
                                JSONArray jsonArray = response.getJSONArray("l");
                                if (jsonArray != null) {
                                    int count = jsonArray.length();
                                    for (int i = 0; i < count; i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Track s = new Track();
                                        if (jsonObject.has("id")) {
                                            s.setSourceId(jsonObject.getInt("id"));
                                        }
                                        if (jsonObject.has("n")) {
                                            s.setAuthor(jsonObject.getString("n"));
                                        }
                                        if (jsonObject.has("p")) {
                                            s.setImageUrl(jsonObject.getString("p"));//using imaegUrl as playCount
                                        }
                                        if (jsonObject.has("s")) {
                                            s.setName(jsonObject.getString("s"));
                                        }
                                        if (jsonObject.has("u")) {
                                            s.setUrl(urlPrefix + jsonObject.getString("u"));
                                        }
                                        FloatPlayer.storyList.add(s);
                                    }
                                    // The adapter is refreshed once, after all entries are added.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingAnimation.stop();
                                    loadingView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingAnimation.stop();
                                loadingView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Reads FloatPlayer.storyList directly rather than a copy, so changes made by playSong and
     * StoryReceiver appear after a notify call. Every row is a song row except the one at index
     * songCount(), which is the load-more row and exists only when loadMoreEnabled is true.
     */
    class StoryAdapter extends RecyclerView.Adapter {
        private int firstIndex = 0;
        private final int viewTypeSong = 0;
        private final int viewTypeOther = 1;
        private final int viewTypeLoadMore = 2;
        public boolean loadMoreEnabled = false;
        AnimationDrawable loadMoreAnimation;

        StoryAdapter() {
        }

        /**
         * A null storyList counts as zero rows. With loadMoreEnabled, one row is added at the end,
         * so 12 tracks give 13 rows.
         */
        @Override
        public int getItemCount() {
            int size = 0;
            if(FloatPlayer.storyList!= null){
                size = FloatPlayer.storyList.size();
            }
            return isLoadMoreEnabled() ? size + 1 : size;
        }

        /**
         * Only the position just past the last track gets the load-more type; with 12 tracks that
         * is position 12.
         */
        @Override
        public int getItemViewType(int position) {
            return position == songCount() ? viewTypeLoadMore : viewTypeSong;
        }

        /**
         * Returns the size of storyList when its entry at firstIndex is non-null, and 0 otherwise.
         */
        public int songCount() {
            return FloatPlayer.storyList.get(firstIndex)!= null ? FloatPlayer.storyList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindHolder((StoryDetailActivity.StoryAdapter.BaseHolder) holder, i);
        }

        /**
         * Any view type other than the song type gets a LoadMoreHolder. Both layouts inflate
         * against the parent without attaching, as RecyclerView requires, because RecyclerView
         * adds the view itself.
         */
        public BaseHolder createHolder(ViewGroup viewGroup, int i) {
            return i == viewTypeSong ? new SongHolder(LayoutInflater.from(getBaseContext()).inflate(R.layout.item_ting_story_list_one, viewGroup, false)) : new LoadMoreHolder(LayoutInflater.from(getBaseContext()).inflate(R.layout.item_result_load_more, viewGroup, false));
        }

        /**
         * The load-more row is hidden when it sits at position 0 (no tracks) or when hasMore is
         * false. A song row shows its rank as position + 1, with its own colour for ranks 1 to 3,
         * and its play count.
         */
        public void bindHolder(BaseHolder holder, int i) {
            if (i == songCount() && holder.getItemViewType() == viewTypeLoadMore) {
                LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
                if (i != 0) {
                    if (!hasMore) {
                        loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
                    } else {
                        loadMoreHolder.loadMoreLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadMoreHolder.loadMoreLayout.setVisibility(View.GONE);
                }
            } else {
                if (holder.getItemViewType() == viewTypeSong) {
                    Track entryItem = FloatPlayer.storyList.get(i);
                    SongHolder songHolder = (SongHolder) holder;
                    songHolder.nameText.setText(entryItem.getAuthor());
                    songHolder.rankText.setText((i + 1) + "");
                    if(i==0) {
                        songHolder.rankText.setTextColor(getResources().getColor(R.color.tingNum1));
                    }else if(i==1){
                        songHolder.rankText.setTextColor(getResources().getColor(R.color.tingNum2));
                    }else if(i==2) {
                        songHolder.rankText.setTextColor(getResources().getColor(R.color.tingNum3));
                    }else {
                        songHolder.rankText.setTextColor(getResources().getColor(R.color.tingNumOther));
                    }
                    songHolder.playCountText.setText("播放:" + entryItem.getImageUrl());
                    // The current row shows the animated playing icon and highlighted colours. Its
                    // downloaded flag, used here to mean paused, freezes the animation.
                    if (entryItem.isFavorite()) {
                        songHolder.playingGif.setGifImage(R.drawable.gif_list_playing);
                        songHolder.itemFrame.setBackground(getResources().getDrawable(R.drawable.ting_list_sel_background));
                        songHolder.nameText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        if (entryItem.isDownloaded()) {
                            songHolder.playingGif.pause();
                        } else {
                            songHolder.playingGif.play();
                        }
                    } else {
                        // Other rows reset every highlight, because a recycled holder may still
                        // carry the current row's look.
                        songHolder.playingGif.setGifImage(R.drawable.list_play);
                        songHolder.itemFrame.setBackground(getResources().getDrawable(R.drawable.ting_list_background));
                        songHolder.nameText.setTextColor(getResources().getColor(R.color.tingName));
                        songHolder.playingGif.setStaticBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.list_play)).getBitmap());
                    }
                }
            }
        }

        public boolean isLoadMoreEnabled() {
            return loadMoreEnabled;
        }

        /**
         * Each row plays the track at its adapter position when tapped. getAdapterPosition is read
         * at click time, so the index reflects the current list.
         */
        class BaseHolder extends RecyclerView.ViewHolder {
            public BaseHolder(View view) {
                super(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        playSong(position);
                    }
                });
            }
        }

        /**
         * Stores its frame animation in the adapter's loadMoreAnimation field, which therefore
         * holds the animation of the most recently created load-more holder.
         */
        class LoadMoreHolder extends BaseHolder {
            LinearLayout loadMoreLayout;
            public LoadMoreHolder(View view) {
                super(view);
                loadMoreLayout = (LinearLayout) view.findViewById(R.id.result_load_more_main);
                ImageView loadMoreImageView = (ImageView) loadMoreLayout.findViewById(R.id.result_load_iv);
                loadMoreImageView.setBackgroundResource(R.drawable.load_cycler);
                loadMoreAnimation = (AnimationDrawable) loadMoreImageView.getBackground();
            }
        }

        class SongHolder extends BaseHolder {
            TextView nameText;
            GifView playingGif;
            TextView playCountText;
            TextView rankText;
            FrameLayout itemFrame;
            public SongHolder(View view) {
                super(view);
                playingGif = (GifView)view.findViewById(R.id.pic);
                // The playing icon is drawn 15 dp square, converted to pixels for the screen
                // density.
                playingGif.setShowDimension(DensityUtil.dpToPx(15.0F),DensityUtil.dpToPx(15.0F));
                nameText = (TextView) view.findViewById(R.id.name);
                playCountText = (TextView) view.findViewById(R.id.desc);
                rankText = (TextView) view.findViewById(R.id.num);
                itemFrame = (FrameLayout) view.findViewById(R.id.music_frame);
            }
        }
    }
    /**
     * Keeps the rows in step with playback changes made elsewhere. Pause and resume touch a row
     * only when FloatPlayer.currentTab is 4, meaning this story list is playing, and set that
     * row's paused flag. Stop checks the tabPos extra instead and also clears curPlay, so the next
     * tap starts the album afresh through playSong.
     */
    public class StoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(StoryDetailActivity.actionChangeSong.equals(action)){
                // prePos names the row to un-highlight, and -1 means there is none. Likewise,
                // listPos -1 means there is no current row to repaint.
                int preSong = intent.getIntExtra("prePos",-1);
                if(preSong!= -1) {
                    adapter.notifyItemChanged(preSong);
                }
                if(FloatPlayer.listPos!= -1) {
                    adapter.notifyItemChanged(FloatPlayer.listPos);
                    recyclerView.scrollToPosition(FloatPlayer.listPos);
                }
            }else if(TingV2Activity.ACTION_PAUSE_SONG == action){
                if(FloatPlayer.currentTab == 4){
                    FloatPlayer.storyList.get(FloatPlayer.listPos).setDownloaded(true);
                    adapter.notifyItemChanged(FloatPlayer.listPos);
                }
            }else if(TingV2Activity.ACTION_RESUME_SONG == action){
                if(FloatPlayer.currentTab == 4){
                    FloatPlayer.storyList.get(FloatPlayer.listPos).setDownloaded(false);
                    adapter.notifyItemChanged(FloatPlayer.listPos);
                }
            }else if(TingV2Activity.ACTION_STOP_SONG == action){
                int prevTab = intent.getIntExtra("tabPos",-1);
                if(prevTab == 4) {
                    FloatPlayer.storyList.get(FloatPlayer.listPos).setDownloaded(false);
                    FloatPlayer.storyList.get(FloatPlayer.listPos).setFavorite(false);
                    adapter.notifyItemChanged(FloatPlayer.listPos);
                    curPlay = false;
                }
            }
        }
    }

    /**
     * Leaves with the same slide-out animation as the back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StoryDetailActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
