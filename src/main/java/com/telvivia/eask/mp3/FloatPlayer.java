/*
 * Runs a floating mini player and a full-screen play-list overlay as WindowManager windows,
 * keeping playback position in static fields shared with other screens. currentTab picks the
 * source: 0 to 3 select a list in tabLists indexed by tabPositions, and any other value falls
 * through to storyList indexed by listPos. next, previous and row taps move that index with
 * wrap-around, flip flags on the old and new Track, broadcast the change and rebind the two
 * affected rows. No audio is handled here; play, pause, stop and mode changes leave this class
 * only as broadcasts.
 */
package com.telvivia.eask.mp3;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.StoryDetailActivity;
import com.telvivia.eask.activity.TingV2Activity;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.config.GlobalFlags;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放器
 */
public class FloatPlayer {
	
	/**
	 * Broadcast action strings sent through the application context; intent actions match exactly,
	 * so changing a value detaches any receiver registered with the old string.
	 */
	public static String changeSongAction="MP_CHANGE_SONG";
	public static String changePlayModeAction="MP_CHAGE_PLAYMODE";
	public static String stopSongAction="MP_STOP_SONG";
	public static String pauseSongAction="MP_PAUSE_SONG";
	public static String resumeSongAction="MP_RESUME_SONG";
	public static String closePlayerListAction="TF_CLOSE_PLAYERLIST";
	public static String openFloatAction="FOREGROUND_OPEN_FLOAT";	
	public static String playerPauseResumeAction="PLAYER_PAUSE_RESUME";
	public static String playerStopAction="PLAYER_STOP";
	public static String playerChangeSongAction="PLAYER_CHANGESONG";
	public static String playerNoNetworkAction="PLAYER_NO_NETWORK";	
	public static String pauseTimeoutRestartAction="PAUSE_TIMEOUT_RESTART";
	
	
	/**
	 * Labels for the five sources: indexes 0 to 3 name the tab lists, and 4 is the currentTab
	 * value that routes to storyList. getCurrentTitle and the showList title read them by
	 * currentTab.
	 */
	public static final String[] tabNames={"胎教", "睡眠", "儿歌", "童谣", "专辑"};
	public static int unusedIndex=0;
	/**
	 * Source selector: 0 to 3 pick a list in tabLists, 4 routes to storyList, and -1 is the value
	 * close resets it to.
	 */
	public static int currentTab=-1;
	
	WindowManager windowManager;		
	/**
	 * Shared by both windows: showList overwrites it with the list's params, which is why
	 * maximize, minimize and show read floatView.getLayoutParams() instead of this field.
	 */
	WindowManager.LayoutParams layoutParams;
	/**
	 * Index into storyList, used whenever currentTab is not 0 to 3; -1 makes getCurrentSong return
	 * null.
	 */
	public static int listPos=-1;
	public static int pageSize=10;
	public static int[] tabOffsets=new int[5];
	public static int[] tabSizes=new int[5];
	public static int[] tabScrolls=new int[5];
	/**
	 * Per-tab playing index for tabs 0 to 3, also read at index 4 by getCurrentSongId,
	 * getCurrentTitle and the showList title; close sets the active tab's entry to -1.
	 */
	public static int[] tabPositions=new int[5];
	public static boolean[] tabFlags=new boolean[5];
	public static String currentTitle = "";
	public static boolean tempFlag=false;
	/**
	 * Toggled by togglePlayPause and cleared by close; show and the row binder read it to choose
	 * the play or pause icon and whether the gifs animate.
	 */
	public static boolean isPlaying = false;
	public static int playMode = 0; // 0 顺序、1 单曲
	/**
	 * True until show runs, and true again after close.
	 */
	public static boolean closed=true;
	
	/**
	 * Mini player window view, built lazily by show; it is null again if addView failed.
	 */
	View floatView = null;
	/**
	 * List overlay, inflated and added once by showList, afterwards only hidden and shown.
	 */
	View listView = null;
	/**
	 * Indexed by tab: 0 to 3 are the lists getCurrentList returns, and index 4 is read by
	 * getCurrentSongId, getCurrentTitle and the showList title.
	 */
	public static ArrayList<ArrayList<Track>> tabLists=new ArrayList<>();
	public static ArrayList<Track> storyList=new ArrayList<>();
	
	
	static FloatPlayer instance;
	
	/**
	 * Returns storyList for any currentTab outside 0 to 3, including -1, so this never returns
	 * null.
	 */
	public static List<Track> getCurrentList(){
		return (currentTab>=0&&currentTab<4)?tabLists.get(currentTab):storyList;
	}
	
	/**
	 * Returns null only in the storyList case with listPos at -1; for tabs 0 to 3 the lookup uses
	 * tabPositions directly.
	 */
	public static Track getCurrentSong(){
		return (currentTab>=0&&currentTab<4)?tabLists.get(currentTab).get(tabPositions[currentTab]):(listPos!=-1?storyList.get(listPos):null);
	}
	
	/**
	 * Created on first call and kept for the life of the process; next and previous reach listView
	 * through it.
	 */
	public static FloatPlayer getInstance(){
			if (instance==null){
				instance=new FloatPlayer();				
			}
			return instance;
	}
	
	
	 /**
	  * Advances the current source by one with wrap-around and returns the new Track. In a tab
	  * list of size 3 at position 2, the index becomes 3, which is not below 3, so it wraps to 0;
	  * the old track gets both flags cleared, the new one setFavorite(true) and
	  * setDownloaded(false). Receivers learn the previous tab and position, and when the list
	  * overlay exists both rows are rebound. An empty list throws, since index 0 is then fetched.
	  */
	 public static	Track next() {
		if (currentTab>=0&&currentTab<4){
			int size=tabLists.get(currentTab).size();
			int oldPos=tabPositions[currentTab];
			// Skips clearing flags when the stored position is at or past the end of the list.
			if (oldPos<size)	{
				tabLists.get(currentTab).get(oldPos).setFavorite(false);
				tabLists.get(currentTab).get(oldPos).setDownloaded(false);
			}
			
			tabPositions[currentTab]++;
			if (tabPositions[currentTab]>=size){
				tabPositions[currentTab]=0;
			}

			tabLists.get(currentTab).get(tabPositions[currentTab]).setFavorite(true);
			tabLists.get(currentTab).get(tabPositions[currentTab]).setDownloaded(false);

			
			// The extras carry the old tab and position so the receiver can reset that entry.
			Intent intent=new Intent(TingV2Activity.ACTION_CHANGE_SONG);
			intent.putExtra("preTabPos", currentTab);
			intent.putExtra("prePos", oldPos);
			BLYApplication.getInstance().sendBroadcast(intent);

			// listAdapter is created together with listView in showList, so this check keeps the
			// adapter calls from running before the overlay exists.
			if (getInstance().listView!=null){
				listAdapter.notifyItemChanged(oldPos);
				listAdapter.notifyItemChanged(tabPositions[currentTab]);
			}
			return  tabLists.get(currentTab).get(tabPositions[currentTab]);
		}else{
			int size=storyList.size();
			int oldPos=listPos;
			// Incremented before the bounds check: with 4 stories and listPos 3 it becomes 4 and
			// wraps to 0; from -1 it moves to 0.
			listPos++;
			if (listPos>=size) listPos=0;
			if (oldPos<size){
				storyList.get(oldPos).setFavorite(false);
				storyList.get(oldPos).setDownloaded(false);
			}
				
			storyList.get(listPos).setFavorite(true);
			storyList.get(listPos).setDownloaded(false);

			Intent intent=new Intent(StoryDetailActivity.actionChangeSong);
			intent.putExtra("prePos", oldPos);
			BLYApplication.getInstance().sendBroadcast(intent);

			if (getInstance().listView!=null){
				listAdapter.notifyItemChanged(oldPos);
				listAdapter.notifyItemChanged(listPos);
			}
			return storyList.get(listPos);
		}
		
	 }
	 
	/**
	 * Mirror of next stepping backwards: at position 0 in a list of 5 the index becomes -1 and
	 * wraps to 4. Unlike next, the old track's flags are cleared without a bounds check, so the
	 * current position must be a valid index.
	 */
	public static Track previous() {
		if (currentTab>=0&&currentTab<4){
			int size=tabLists.get(currentTab).size();
			int oldPos=tabPositions[currentTab];
			tabLists.get(currentTab).get(oldPos).setFavorite(false);
			tabLists.get(currentTab).get(oldPos).setDownloaded(false);
			
			tabPositions[currentTab]--;
			if (tabPositions[currentTab]<0){
				tabPositions[currentTab]=size-1;
			}
						
			tabLists.get(currentTab).get(tabPositions[currentTab]).setFavorite(true);
			tabLists.get(currentTab).get(tabPositions[currentTab]).setDownloaded(false);
	
			
			Intent intent=new Intent(TingV2Activity.ACTION_CHANGE_SONG);
			intent.putExtra("preTabPos", currentTab);
			intent.putExtra("prePos", oldPos);
			BLYApplication.getInstance().sendBroadcast(intent);

			if (getInstance().listView!=null){
				listAdapter.notifyItemChanged(oldPos);
				listAdapter.notifyItemChanged(tabPositions[currentTab]);
			}
			return  tabLists.get(currentTab).get(tabPositions[currentTab]);
		}else{
			int size=storyList.size();
			int oldPos=listPos;
			listPos--;
			// storyList wraps the same way: listPos 0 in a list of 3 becomes 2.
			if (listPos<0) listPos=size-1;
			
			storyList.get(oldPos).setFavorite(false);
			storyList.get(oldPos).setDownloaded(false);
			storyList.get(listPos).setFavorite(true);
			storyList.get(listPos).setDownloaded(false);
			
			Intent intent=new Intent(StoryDetailActivity.actionChangeSong);
			intent.putExtra("prePos", oldPos);
			BLYApplication.getInstance().sendBroadcast(intent);

			if (getInstance().listView!=null){
				listAdapter.notifyItemChanged(oldPos);
				listAdapter.notifyItemChanged(listPos);
			}
			return storyList.get(listPos);
		}
	}
	

	/**
	 * On first call builds the mini player and adds it as a window; later calls only restore a
	 * hidden view, forcing the minimized 88 dp layout and matching the play/pause icon to
	 * isPlaying. closed is set to false on every path.
	 */
	public void show(){
		windowManager=(WindowManager)BLYApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);		
		if (floatView==null){
			layoutParams = new WindowManager.LayoutParams();
			// An overlay window type added through the application context, so the player is not
			// tied to any one activity's window.
			layoutParams.type=WindowManager.LayoutParams.TYPE_TOAST;
			layoutParams.windowAnimations=R.style.AnimationPlayerBottomIn;
			
			floatView= LayoutInflater.from(BLYApplication.getInstance()).inflate(R.layout.player_max, null, true);
	
			// Animated wave shown in the player; togglePlayPause, showPausedState and
			// showPlayingState pause and resume it.
			GifView gifView=(GifView) floatView.findViewById(R.id.wave);
			gifView.setGifImage(R.drawable.gif_player_playing);
			gifView.playGif();
			gifView.setGifSize(DensityUtil.dpToPx(15), DensityUtil.dpToPx(12));
	
			floatView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					close();
				}
			});
			floatView.findViewById(R.id.btnPlayMode).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					togglePlayMode();
					
				}
			});
			floatView.findViewById(R.id.btnPlayPause).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					togglePlayPause();
					
				}
			});
			floatView.findViewById(R.id.btnList).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showList();
					
				}
			});
			floatView.findViewById(R.id.btnToMin).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					minimize();
				}
			});
			floatView.findViewById(R.id.btnToMax).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					maximize();
				}
			});
	
			layoutParams.format=PixelFormat.RGBA_8888;
			layoutParams.alpha=0.9f;
			// Not focusable, so key input stays with the app below, and not touch-modal, so
			// touches outside the small window pass through to it.
			layoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL ;
			// Collapsed size 88 x 60 dp, anchored bottom-left and offset 15 dp from the left and
			// 50 dp from the bottom; minimize and show return to the same 88 dp width.
			layoutParams.width=DensityUtil.dpToPx(88);
			layoutParams.gravity=Gravity.LEFT|Gravity.BOTTOM;
			layoutParams.height=DensityUtil.dpToPx(60);
			layoutParams.y=DensityUtil.dpToPx(50);
			layoutParams.x=DensityUtil.dpToPx(15);
			
			// If addView fails, floatView is cleared, so the next call builds and adds it again.
			try {
				windowManager.addView(floatView, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
				floatView = null;
			}
		}else{
			// Only a view hidden by close, hideViews or showList is restored; a visible player is
			// left as it is, including a maximized width.
			if (floatView.getVisibility()!=View.VISIBLE){
				WindowManager.LayoutParams lp=(WindowManager.LayoutParams)floatView.getLayoutParams();
				lp.width=DensityUtil.dpToPx(88);
				windowManager.updateViewLayout(floatView, lp);
				floatView.findViewById(R.id.player_max_area).setVisibility(View.GONE);
				floatView.findViewById(R.id.player_min_area).setVisibility(View.VISIBLE);
	     		floatView.setVisibility(View.VISIBLE);
				if (FloatPlayer.isPlaying){
					showPlayingState();
				}else{
					showPausedState();
				}
			}
		
		}
		closed=false;
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that initializes this class, so the
	 * delayed dismiss and dim steps run there.
	 */
	static Handler mainHandler=new Handler();

	/**
	 * Expands the window to nearly full display width over 200 ms. The update listener applies
	 * each animated value to the window layout, and only on the frame whose value equals the
	 * target does it swap the minimized area for the maximized one. If dpToPx(99) gives 297 on a
	 * 1080 px wide display, the target is 783 px; below 320 dpi the right margin shrinks to 30 dp.
	 */
	private void maximize(){
		if (floatView!=null){
			WindowManager.LayoutParams lp=(WindowManager.LayoutParams)floatView.getLayoutParams();
			int w = windowManager.getDefaultDisplay().getWidth()-DensityUtil.dpToPx(99);
			
			DisplayMetrics dm = BLYApplication.getInstance().getResources().getDisplayMetrics();
			if(dm.densityDpi<320){
				// 低于320dpi时右侧只留较小的边距
				w = windowManager.getDefaultDisplay().getWidth()-DensityUtil.dpToPx(30);
			}
			
			ObjectAnimator moveAnimator=ObjectAnimator.ofInt(floatView, "width", w).setDuration(200);
			// The area swap depends on the last animated value equalling this exactly, which holds
			// because an ObjectAnimator ends on its end value.
			final int finalWidth = w;
			moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int w1=(Integer)animation.getAnimatedValue();
					WindowManager.LayoutParams lp1=(WindowManager.LayoutParams)floatView.getLayoutParams();
					lp1.width=w1;
					windowManager.updateViewLayout(floatView, lp1);
					if (w1==finalWidth){
						floatView.findViewById(R.id.player_max_area).setVisibility(View.VISIBLE);
						floatView.findViewById(R.id.player_min_area).setVisibility(View.GONE);
					}
				}
				
			});
			moveAnimator.start();
			
		}
	}

	/**
	 * Shrinks back to 88 dp over 200 ms the same way, swapping to the minimized area only once the
	 * last animated value reaches the target.
	 */
	private void minimize(){
		if (floatView!=null){
			WindowManager.LayoutParams lp=(WindowManager.LayoutParams)floatView.getLayoutParams();
			final int w=DensityUtil.dpToPx(88);
			ObjectAnimator moveAnimator=ObjectAnimator.ofInt(floatView, "width", w).setDuration(200);
			moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int w1=(Integer)animation.getAnimatedValue();
					WindowManager.LayoutParams lp1=(WindowManager.LayoutParams)floatView.getLayoutParams();
					lp1.width=w1;
					windowManager.updateViewLayout(floatView, lp1);
					if (w==w1){
						floatView.findViewById(R.id.player_max_area).setVisibility(View.GONE);
						floatView.findViewById(R.id.player_min_area).setVisibility(View.VISIBLE);
					}
				}
			});
			moveAnimator.start();
		}
	}

	/**
	 * Shows the play list over the whole screen. The overlay is inflated and added once; later
	 * calls just clear its background and make it visible. Each call then rebinds every row for
	 * the current source, sets GlobalFlags.active, builds the title, hides the mini player and
	 * dims the background after 700 ms.
	 */
	private void showList(){
		if (listView==null){
	     	listView=LayoutInflater.from(BLYApplication.getInstance()).inflate(R.layout.player_music_list, null, false);
	     	listView.findViewById(R.id.play_list_btnClose).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismissal order: clear the dim at once, hide the list after 100 ms, and
					// bring the mini player back after 500 ms; the null check covers a player
					// whose addView failed.
					GlobalFlags.active=false;
					listView.setBackgroundColor(Color.parseColor("#00000000"));

					listView.invalidate();
					mainHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listView.setVisibility(View.GONE);								
						}
					}, 100);
					mainHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (floatView!=null) floatView.setVisibility(View.VISIBLE);								
						}
					}, 500);
				}
			});
	     	listRecycler=(RecyclerView)listView.findViewById(R.id.play_list_recyclerView);
	     	listAdapter=new PlayListAdapter();
	     	listRecycler.setAdapter(listAdapter);
	     	listRecycler.setItemAnimator(new DefaultItemAnimator());

	     	LinearLayoutManager linearLayoutManager=new LinearLayoutManager(BLYApplication.getInstance());
	     	linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	     	listRecycler.setLayoutManager(linearLayoutManager);
	     	listRecycler.setItemAnimator(new DefaultItemAnimator());
	     	
			// getX and getY are relative to listView, which fills the screen, and are tested
			// against the popup's on-screen rectangle, so a touch outside the popup dismisses the
			// list. Returning false leaves the event unconsumed.
			final View popupView = (View) listView.findViewById(R.id.popup_window);	     	
	     	listView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					int x=(int)event.getX();
					int y=(int)event.getY();
					Rect rect=new Rect();
					popupView.getGlobalVisibleRect(rect);
					if (!rect.contains(x,y)){
						GlobalFlags.active=false;
						listView.setBackgroundColor(Color.parseColor("#00000000"));
						listView.invalidate();
						mainHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								listView.setVisibility(View.GONE);								
							}
						}, 100);
						mainHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if (floatView!=null) floatView.setVisibility(View.VISIBLE);								
							}
						}, 500);
					}
					return false;
				}
			});

	     	if (windowManager==null){
				windowManager=(WindowManager)BLYApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);		
	     	}
	     	layoutParams = new WindowManager.LayoutParams();
     		// -1 is MATCH_PARENT, so the overlay covers the display and its dimmed background lies
     		// behind the popup.
     		layoutParams.width=-1;
     		layoutParams.height=-1;
            layoutParams.type=WindowManager.LayoutParams.TYPE_TOAST;
            layoutParams.format=PixelFormat.RGBA_8888;
            layoutParams.alpha=0.98f;
            layoutParams.gravity=Gravity.LEFT|Gravity.BOTTOM;
            layoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.windowAnimations=R.style.AnimationBottomIn;
            windowManager.addView(listView, layoutParams);
		}else{
			listView.setBackgroundColor(Color.parseColor("#00000000"));
			listView.invalidate();
			listView.setVisibility(View.VISIBLE);
		}
		// Needed even when the overlay is reused, because currentTab may have switched sources
		// since it was last shown, changing both the rows and the count.
		listAdapter.notifyDataSetChanged();
     	
		GlobalFlags.active=true;

		// Title is the mode label, four spaces, the source name, then the count: playMode 0, tab 1
		// and 12 tracks give "顺序播放    睡眠(12首)".
		String title="顺序播放";
		if (playMode==1) title="单曲循环";
		List<Track> list=getCurrentList();
		int sum=(list==null)?0:list.size();
		title+="    ";
		
		// Any exception from the lookups or the scroll is printed, and the title then keeps only
		// the mode and the count.
		try {
			if (currentTab>=0&&currentTab<4){
				if (tabPositions[currentTab]!=-1){
					title+=tabNames[currentTab];
					listRecycler.scrollToPosition(tabPositions[currentTab]);
				}
			}else if (currentTab==4){
				if (listPos!=-1) {
					title+=tabLists.get(4).get(tabPositions[currentTab]).getAuthor();
					listRecycler.scrollToPosition(listPos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

			
		title+="("+sum+"首)";
		TextView titleTV=(TextView)listView.findViewById(R.id.play_list_title);
		titleTV.setText(title);
		
		// INVISIBLE keeps the player's window and layout in place, so the dismiss handlers can
		// make it visible again without adding it anew.
		floatView.setVisibility(View.INVISIBLE);
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setBackgroundColor(Color.parseColor("#50000000"));				
			}
		}, 700);
	}  
	 
	
	/**
	 * Both branches read isPlaying before it is flipped at the end. Pausing sends two pause
	 * broadcasts, calls setDownloaded(true) on the current song and shows the play icon with a
	 * still wave; resuming does the reverse. floatView is used without a check, so show must have
	 * built it first.
	 */
	@SuppressWarnings("deprecation")
	public void togglePlayPause(){
		if (isPlaying){
			BLYApplication.getInstance().sendBroadcast(new Intent(pauseSongAction));
			BLYApplication.getInstance().sendBroadcast(new Intent(TingV2Activity.ACTION_PAUSE_SONG));
			
			Track pausedSong=getCurrentSong();
			if (pausedSong!=null) pausedSong.setDownloaded(true);
			
			((ImageView)this.floatView.findViewById(R.id.btnPlayPause)).setImageDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.player_btn_play));
			((GifView)this.floatView.findViewById(R.id.wave)).pauseGif();
		}else{
			BLYApplication.getInstance().sendBroadcast(new Intent(resumeSongAction));
			BLYApplication.getInstance().sendBroadcast(new Intent(TingV2Activity.ACTION_RESUME_SONG));
			
			Track resumedSong=getCurrentSong();
			if (resumedSong!=null) resumedSong.setDownloaded(false);

			((ImageView)this.floatView.findViewById(R.id.btnPlayPause)).setImageDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.player_btn_pause));
			((GifView)this.floatView.findViewById(R.id.wave)).playGif();
		}
		isPlaying=!isPlaying;
	}
	

	/**
	 * Changes only the icon and the wave: it sends nothing and leaves isPlaying alone, which is
	 * why show uses it and showPlayingState to match the view to isPlaying.
	 */
	@SuppressWarnings("deprecation")
	public void showPausedState(){
		((ImageView)this.floatView.findViewById(R.id.btnPlayPause)).setImageDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.player_btn_play));
		((GifView)this.floatView.findViewById(R.id.wave)).pauseGif();
	}
	

	/**
	 * Counterpart of showPausedState for the playing look.
	 */
	@SuppressWarnings("deprecation")
	public void showPlayingState(){
		((ImageView)this.floatView.findViewById(R.id.btnPlayPause)).setImageDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.player_btn_pause));
		((GifView)this.floatView.findViewById(R.id.wave)).playGif();
	}

	/**
	 * Flips playMode between 0 and 1, updates the mode icon and broadcasts the new value in the
	 * "mode" extra. Before show has built floatView it does nothing, so playMode then stays
	 * unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void togglePlayMode(){
		if (floatView!=null){
			Intent intent=new Intent(changePlayModeAction);
			if (playMode==0){
				playMode=1;
				intent.putExtra("mode", playMode);
				((ImageView)this.floatView.findViewById(R.id.btnPlayMode)).setImageDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.player_mode_one));
			}else{
				playMode=0;
				intent.putExtra("mode", playMode);
				((ImageView)this.floatView.findViewById(R.id.btnPlayMode)).setImageDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.player_mode_all));
			}
			BLYApplication.getInstance().sendBroadcast(intent);
		}
	}
	
	/**
	 * Hides the player and, when a source is selected with a set position, clears that track's
	 * flags, broadcasts ACTION_STOP_SONG with its tab and index, and resets both selectors to -1.
	 * isPlaying, closed and the stopSongAction broadcast are handled on every call. For currentTab
	 * 4 the track comes from tabLists index 4, not storyList.
	 */
	private void close(){
		if (floatView!=null)
			floatView.setVisibility(View.GONE);
		if (currentTab!=-1&&tabPositions[currentTab]!=-1){
			Track song=tabLists.get(currentTab).get(tabPositions[currentTab]);
			song.setDownloaded(false);
			song.setFavorite(false);
			tabLists.get(currentTab).set(tabPositions[currentTab], song);
			Intent intent=new Intent(TingV2Activity.ACTION_STOP_SONG);
			intent.putExtra("tabPos", currentTab);
			intent.putExtra("curPos", tabPositions[currentTab]);
			BLYApplication.getInstance().sendBroadcast(intent);
			// Reset only after the intent is filled, so the extras carry the stopped tab and
			// index.
			tabPositions[currentTab]=-1;
			currentTab=-1;
		}
		isPlaying=false;
		BLYApplication.getInstance().sendBroadcast(new Intent(stopSongAction));
		closed=true;
	}
	
	/**
	 * Labels are written only while floatView exists; formatTime treats the value as milliseconds.
	 */
	public void setDurationText(int duration){
		if (floatView!=null)
			((TextView)this.floatView.findViewById(R.id.tvDuration)).setText(formatTime(duration));
	}

	public void setCurrentText(int current){
		if (floatView!=null)
			((TextView)this.floatView.findViewById(R.id.tvCurrent)).setText(formatTime(current));
	}
	
	
	/**
	 * Turns milliseconds into minutes:seconds, each padded to two digits: 125000 gives s 125,
	 * minute 2, second 5, so "02:05". Negative input and anything over 999 minutes give "00:00";
	 * minutes from 100 to 999 print with three digits, as in "100:00".
	 */
	private static String formatTime(int time){
		String result="";
		if (time<0){
			result="00:00";
		}else{
			int s=(time/1000);
			int minute=(s/60);
			if (minute>999){
				result="00:00";					
			}else{
				int second=(s%60);			
				if (minute<10) 	result+="0"+minute;
				else result+=minute;
				result+=":";
				if (second<10) result+="0"+second;
				else result+=second;
			}
		}
		return result;
	}
	 
 
 
	/**
	 * Set once by showList and kept; static so next and previous can reach the adapter.
	 */
	static RecyclerView listRecycler;
	static RecyclerView.Adapter listAdapter;

	/**
	 * Each bind reads getCurrentList, so the rows follow currentTab without the adapter being
	 * rebuilt. The highlighted row is tabPositions[currentTab] for tabs 0 to 3 or listPos for tab
	 * 4; it gets the primary color and an animated icon that plays or pauses with isPlaying, while
	 * other rows hide the icon.
	 */
	class PlayListAdapter extends RecyclerView.Adapter{

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
			return new PlayListViewHolder(LayoutInflater.from(BLYApplication.getInstance()).inflate(R.layout.item_player_list_one, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			Track song=getCurrentList().get(position);
			PlayListViewHolder viewHolder=(PlayListViewHolder)holder;
			viewHolder.nameText.setText(song.getAuthor());
			// One-based number shown beside each title; position 0 shows "1".
			viewHolder.numText.setText((position+1)+"");
			if (currentTab>=0&&currentTab<4){
				if (position==tabPositions[currentTab]){
					viewHolder.nameText.setTextColor(BLYApplication.getInstance().getResources().getColor(R.color.colorPrimary));
					viewHolder.numText.setTextColor(BLYApplication.getInstance().getResources().getColor(R.color.colorPrimary));
					viewHolder.gifView.setGifImage(R.drawable.gif_list_playing);
					viewHolder.gifView.setVisibility(View.VISIBLE);
					if (FloatPlayer.isPlaying){
						viewHolder.gifView.playGif();
					}else{
						viewHolder.gifView.pauseGif();
					}
				}else{
					viewHolder.nameText.setTextColor(BLYApplication.getInstance().getResources().getColor(R.color.tingName));
					viewHolder.numText.setTextColor(BLYApplication.getInstance().getResources().getColor(R.color.tingNumOther));
					viewHolder.gifView.setVisibility(View.GONE);
				}
			}else if (currentTab==4){
				if (position==FloatPlayer.listPos){
					viewHolder.nameText.setTextColor(BLYApplication.getInstance().getResources().getColor(R.color.colorPrimary));
					viewHolder.numText.setTextColor(BLYApplication.getInstance().getResources().getColor(R.color.colorPrimary));
					viewHolder.gifView.setGifImage(R.drawable.gif_list_playing);
					viewHolder.gifView.setVisibility(View.VISIBLE);
					if (FloatPlayer.isPlaying){
						viewHolder.gifView.playGif();
					}else{
						viewHolder.gifView.pauseGif();
					}
				}else{
					viewHolder.nameText.setTextColor(BLYApplication.getInstance().getResources().getColor(R.color.tingName));
					viewHolder.numText.setTextColor(BLYApplication.getInstance().getResources().getColor(R.color.tingNumOther));
					viewHolder.gifView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public int getItemCount() {
			return getCurrentList().size();
		}		
	}


 /**
  * Holds the three row views and sizes each row's gif at 15 x 15 dp once, when the holder is
  * created.
  */
 class PlayListViewHolder extends RecyclerView.ViewHolder{

		TextView nameText;
		GifView gifView;
		TextView numText;

		public PlayListViewHolder(View itemView) {
			super(itemView);
			nameText=(TextView)itemView.findViewById(R.id.name);
			gifView=(GifView)itemView.findViewById(R.id.pic);
			gifView.setGifSize(DensityUtil.dpToPx(15),DensityUtil.dpToPx(15));
			numText=(TextView)itemView.findViewById(R.id.num);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's current adapter index, which onListItemClick compares with the
					// selected position.
					int pos=getAdapterPosition();
					onListItemClick(pos);										
				}
			});
		}
 }


 /**
  * Hides both windows without removing them, so show and showList can make them visible again.
  */
 public void hideViews(){
	 if (floatView!=null) floatView.setVisibility(View.INVISIBLE);
	 if (listView!=null) listView.setVisibility(View.INVISIBLE);

 }
 
 
 /**
  * Switches to the tapped row unless it is already selected. For tabs 0 to 3 both flags change on
  * the old and new tracks, changeSongAction and ACTION_CHANGE_SONG with the old tab and position
  * are sent, and the two rows are rebound. Otherwise listPos moves to pos and only the favorite
  * flags change. listAdapter is used without a check; the row click handler is the caller.
  */
 public void onListItemClick(int pos){
		Logger.logDebug(this, "OnPlayerListClick->"+pos);
		if (currentTab>=0&&currentTab<4){
			int curPos=tabPositions[currentTab];
			if(curPos!=pos){
				Track song=tabLists.get(currentTab).get(curPos);
				song.setFavorite(false);
				song.setDownloaded(false);
				tabLists.get(currentTab).set(curPos, song);
				
				tabPositions[currentTab]=pos;
				song=tabLists.get(currentTab).get(tabPositions[currentTab]);
				song.setFavorite(true);
				song.setDownloaded(false);
				tabLists.get(currentTab).set(tabPositions[currentTab], song);
				BLYApplication.getInstance().sendBroadcast(new Intent(changeSongAction));
				
				Intent intent=new Intent(TingV2Activity.ACTION_CHANGE_SONG);
				intent.putExtra("preTabPos", currentTab);
				intent.putExtra("prePos", curPos);
				BLYApplication.getInstance().sendBroadcast(intent);
				listAdapter.notifyItemChanged(curPos);
				listAdapter.notifyItemChanged(pos);
			}			
		}else{
			int prePos=listPos;
			if (prePos!=pos){
				// Built while listPos still holds the old index, which goes in the prePos extra.
				Intent intent=new Intent(StoryDetailActivity.actionChangeSong);
				intent.putExtra("prePos", prePos);
				listPos=pos;
				BLYApplication.getInstance().sendBroadcast(new Intent(changeSongAction));
				storyList.get(prePos).setFavorite(false);
				storyList.get(pos).setFavorite(true);
				BLYApplication.getInstance().sendBroadcast(intent);
				listAdapter.notifyItemChanged(prePos);
				listAdapter.notifyItemChanged(pos);
				
			}
		}
 }
 
 
 /**
  * Null for every currentTab below 4, including -1; otherwise the URL of entry
  * tabPositions[currentTab] in tabLists index 4, not storyList.
  */
 public static String getCurrentSongId(){
	 return (currentTab<4)?null:tabLists.get(4).get(tabPositions[currentTab]).getUrl();
 }

 
 /**
  * For currentTab below 4 returns the tab label; otherwise the author of the entry in tabLists
  * index 4 at tabPositions[currentTab].
  */
 public static String getCurrentTitle(){
	 return (currentTab<4)?tabNames[currentTab]:tabLists.get(4).get(tabPositions[currentTab]).getAuthor();
 }
 
}
