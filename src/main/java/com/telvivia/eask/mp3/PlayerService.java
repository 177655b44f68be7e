/*
 * Plays the tracks chosen by the floating player as a bound Android service, keeping one
 * MediaPlayer whose state is mirrored in FloatPlayer's static flags. Broadcast actions start,
 * stop, pause and resume playback. startPlayback resets the player, routes the track URL through a
 * CacheProxy and prepares it asynchronously, and onPrepared then starts it and reports the
 * duration. Audio-focus loss and phone calls pause playback and resume it later, each with its own
 * flag, and announce this by broadcast. A repeating handler message pushes the current position to
 * FloatPlayer every second, and onDestroy releases the player, proxy, receiver, focus and call
 * listener.
 */
package com.telvivia.eask.mp3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telvivia.eask.activity.ScreenLockActivity;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.cache.CacheProxy;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.Logger;

public class PlayerService extends Service implements OnAudioFocusChangeListener,
        OnCompletionListener, OnPreparedListener {

    CallStateListener phoneListener;
    AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private ActionReceiver actionReceiver;
    /**
     * Position in milliseconds to seek to once the next prepare finishes; only values above zero
     * are applied, and -1 marks a stop or a finished track.
     */
    private int seekPosition;
    private int retryCount = 0;
    private int duration = 0;
    /**
     * The service's own playing flag, kept beside FloatPlayer.isPlaying: it stays true across a
     * pause, so the call and focus handlers can tell a paused track from a stopped one.
     */
    private boolean playing = false;
    private boolean resumeAfterCall = false;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Handles message 1 as a one-second polling loop: each run pushes the position while playing
     * and schedules the next run, so the loop ends once onDestroy sets mediaPlayer to null.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && mediaPlayer != null) {
                if (playing) {
                    seekPosition = mediaPlayer.getCurrentPosition();
                    FloatPlayer videoPlayer = FloatPlayer.getInstance();
                    videoPlayer.setCurrentText(seekPosition);
                }

                // Rescheduled even while paused, so position updates continue without a new
                // trigger when playback restarts.
                progressHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
    /**
     * Set only when audio-focus loss paused the track, so a focus gain resumes just what the focus
     * loss stopped and not a track the user paused.
     */
    private boolean pausedByCall = false;

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Pauses only when both flags say a track is running; a user pause has already cleared
            // FloatPlayer.isPlaying.
            if (playing && FloatPlayer.isPlaying) {
                pausePlayback();
                pausedByCall = true;
                Intent intent = new Intent("PlayerService.PHONECALL_PAUSE");
                sendBroadcast(intent);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Skipped if FloatPlayer.isPlaying is already true again, for example after the user
            // resumed by hand.
            if (pausedByCall && !FloatPlayer.isPlaying) {
                resumePlayback();
                Intent intent = new Intent("PlayerService.PHOCALL_RESUME");
                sendBroadcast(intent);
                pausedByCall = false;
            }
        }
    }

    CacheProxy cacheProxy = null;

    public void createCacheProxy() {
        cacheProxy = new CacheProxy(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        actionReceiver = new ActionReceiver(this);
        phoneListener = new CallStateListener();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Call-state events reach CallStateListener until onDestroy registers LISTEN_NONE for the
        // same listener.
        tm.listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(FloatPlayer.changeSongAction);
        filter.addAction(FloatPlayer.stopSongAction);
        filter.addAction(FloatPlayer.pauseSongAction);
        filter.addAction(FloatPlayer.resumeSongAction);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("PlayerService.FOREGROUND_OPEN_FLOAT");
        // Each action added here is dispatched in ActionReceiver.onReceive; an action takes effect
        // only if it is added both here and there.
        registerReceiver(actionReceiver, filter);

        // The proxy must exist before the first startPlayback, which rewrites every track URL
        // through it.
        createCacheProxy();

        Logger.logDebugLabeled("service", "service created");
        mediaPlayer = new MediaPlayer();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once per service creation, not per track; later losses and gains
        // arrive at onAudioFocusChange.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        progressHandler.sendEmptyMessage(1);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Play mode 0 advances FloatPlayer to the next track and prepares it from the start; mode
        // 1 calls start on the completed player, which replays the same track from the beginning;
        // any other mode leaves playback stopped.
        if (FloatPlayer.playMode == 0) {
            FloatPlayer.next();
            seekPosition = -1;
            startPlayback(0);
        } else if (FloatPlayer.playMode == 1) {
            seekPosition = -1;
            mediaPlayer.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A pause that arrives while prepareAsync is running clears FloatPlayer.isPlaying, so the
        // prepared track then stays silent until it is resumed.
        if (FloatPlayer.isPlaying) {
            mediaPlayer.start();
            // The seek follows start; a zero or -1 position plays from the beginning.
            if (seekPosition > 0) {
                mediaPlayer.seekTo(seekPosition);
            }
            duration = mediaPlayer.getDuration();
            FloatPlayer playerController = FloatPlayer.getInstance();
            playerController.setDurationText(duration);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (cacheProxy != null) {
            cacheProxy.shutdown();
        }
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    public class LocalBinder extends Binder {

        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Synchronized because both the broadcast receiver and onCompletion call it; it resets
     * retryCount and sets both playing flags to true before any track is loaded.
     */
    private synchronized void startPlayback(int seekPosition) {

        playing = true;
        retryCount = 0;
        try {
            this.seekPosition = seekPosition;

            // reset returns the player to the idle state from any state, which setDataSource
            // requires.
            mediaPlayer.reset();
            // Set before prepareAsync because onPrepared starts the track only while this flag is
            // true.
            FloatPlayer.isPlaying = true;
            try {
                Track song = FloatPlayer.getCurrentSong();
                // With no current song the player is left reset and idle while both flags still
                // read as playing.
                if (song != null) {
                    reportStatEvent();
                    String url = song.getUrl();
                    // The player reads the proxy's URL, not the track's own, so the audio data
                    // passes through CacheProxy.
                    url = cacheProxy.getProxyUrl(url);
                    Logger.logDebugLabeled("PlayerService", "start play url ->" + url);
                    mediaPlayer.setDataSource(url);
                    // Returns at once; onPrepared runs when the source is ready.
                    mediaPlayer.prepareAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void pausePlayback() {
        // The flag is cleared even when the player is not playing, so a prepare still in progress
        // will not start the track.
        FloatPlayer.isPlaying = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void resumePlayback() {
        FloatPlayer.isPlaying = true;
        // Called without a state check; start requires a player that is prepared, paused or
        // completed.
        mediaPlayer.start();
        playing = true;
    }

    private void stopPlayback() {
        if (mediaPlayer != null) {
            playing = false;
            // stop leaves the player in the stopped state; the next startPlayback resets it before
            // loading again.
            mediaPlayer.stop();
            // Reset playback time
            seekPosition = -1;
            FloatPlayer.isPlaying = false;
        }
    }

    // analytics event ids, indexed by the current tab
    String[] statEventIds = {"37", "38", "39", "40", "41"};

    /**
     * Sends the analytics event for the current tab; the bounds 0 to 4 match the five ids, so tab
     * 2 sends the third id and a tab outside that range sends nothing.
     */
    private void reportStatEvent() {
        int current = FloatPlayer.currentTab;
        if (current >= 0 && current < 5) {
            AnalyticsHelper.onEvent(BLYApplication.getInstance(), statEventIds[current]);
        }
    }

    /**
     * Receives the actions registered in onCreate and maps each one to a playback or floating-view
     * step.
     */
    public class ActionReceiver extends BroadcastReceiver {
        PlayerService service;

        public ActionReceiver(PlayerService service) {
            this.service = service;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (FloatPlayer.changeSongAction.equals(action)) {
                // A song change always starts the current FloatPlayer song from position 0.
                startPlayback(0);
            } else if (FloatPlayer.stopSongAction.equals(action)) {
                playing = false;
                stopPlayback();
            } else if (FloatPlayer.pauseSongAction.equals(action)) {
                pausePlayback();
            } else if (FloatPlayer.resumeSongAction.equals(action)) {
                resumePlayback();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                Logger.logDebugLabeled(this, "ACTION_CLOSE_SYSTEM_DIALOGS->action");
                FloatPlayer playerController = FloatPlayer.getInstance();
                playerController.hideViews();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                FloatPlayer playerController = FloatPlayer.getInstance();
                // Screen-off opens the lock screen and hides the floating views only while a
                // floating view exists and the player is not closed.
                if (playerController.floatView != null && !FloatPlayer.closed) {
                    Intent intent2 = new Intent(BLYApplication.getInstance(), ScreenLockActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context rather than an activity.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    playerController.hideViews();
                }
            } else if ("PlayerService.FOREGROUND_OPEN_FLOAT".equals(action)) {
                FloatPlayer playerController = FloatPlayer.getInstance();
                if (playerController.floatView != null && !FloatPlayer.closed) {
                    playerController.show();
                }
            }
        }
    }

    /**
     * Pauses playback when a call rings or is answered and resumes it when the line goes idle,
     * using resumeAfterCall so that only a track paused here is restarted.
     */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mediaPlayer != null) {
                        if (playing && FloatPlayer.isPlaying) {
                            pausePlayback();
                            resumeAfterCall = true;
                            Intent intent = new Intent("PlayerService.PHONECALL_PAUSE");
                            sendBroadcast(intent);
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (resumeAfterCall && mediaPlayer != null) {
                        // playing must still be true, so a track stopped during the call is not
                        // restarted.
                        if (playing && !FloatPlayer.isPlaying) {
                            resumePlayback();
                        }
                    }
                    // This broadcast goes out on every idle change, even when no track was paused;
                    // the isPlay extra carries the service's playing flag.
                    Intent intent2 = new Intent("PlayerService.PHOCALL_RESUME");
                    intent2.putExtra("isPlay", playing);
                    sendBroadcast(intent2);
                    resumeAfterCall = false;
                    break;
                default:
                    break;
            }
        }
    }

}
