/*
 * Plays one audio source at a time through a MediaPlayer tied to the lifecycle of the Context that
 * created it. play resets and prepares the player synchronously. A Handler loop then reports
 * elapsed whole seconds to the listener once a second while playback continues. On ON_DESTROY the
 * player is released and, if it came from AudioPlayerContextManager, removed from that cache.
 * After destroy the MediaPlayer field is null, so the instance must not be used again.
 */
package net.teldator.webcore.device;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;

import java.io.IOException;

public class AudioPlayer implements LifecycleObserver, MediaPlayer.OnCompletionListener {

    private static final int MSG_START = 100;
    private static final int MSG_UPDATE_PROGRESS = 101;

    private Context mContext;
    private MediaPlayer mediaPlayer;
    private PlayEventListener playEventListener;
    private boolean isAttachedToContextManager;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START: {
                    // The first progress tick comes one second after start, so no progress is
                    // reported at zero.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                }
                break;
                case MSG_UPDATE_PROGRESS: {
                    // The loop ends itself once playback pauses or finishes, since no new tick is
                    // posted then. Example: at 2500 ms the listener gets 2.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                        if (playEventListener != null) {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            playEventListener.onProgress(currentPosition / 1000);
                        }
                    }
                }
                break;
            }
        }
    };

    public AudioPlayer(Context context) {
        // Non-lifecycle contexts are rejected because the player relies on ON_DESTROY to release
        // itself.
        if (context instanceof LifecycleOwner) {
            mContext = context;
        } else {
            throw new IllegalArgumentException("context 必须实现LifecycleOwner接口");
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        ((LifecycleOwner) context).getLifecycle().addObserver(this);
    }

    public boolean play(String filePath) {
        if (mediaPlayer.isPlaying()) {
            stop();
            // Drops any pending tick from the previous track so its loop does not overlap the new
            // one.
            mHandler.removeCallbacksAndMessages(null);
        }
        //音频播放支持网络地址和本地地址
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            // prepare() blocks until the source is ready, so for a network address this call waits
            // on I/O.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Progress ticks start only if a listener was set before play. A listener set later
            // gets no progress for this track.
            if (playEventListener != null) {
                mHandler.sendEmptyMessage(MSG_START);
                playEventListener.onStartPlay();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (playEventListener != null) {
                playEventListener.onStartFail(e.getMessage());
            }
            return false;
        }
    }

    public void stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void setPlayEventListener(PlayEventListener playEventListener) {
        this.playEventListener = playEventListener;
    }

    public void destroy() {
        removeLifecyclerObserve();
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        // Only players handed out by the manager are cached there, so only they need removing.
        if (isAttachedToContextManager) {
            AudioPlayerContextManager.getInstance().removeAudioPlayer(mContext);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        Logger.d("onDestroy");
        destroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clears remaining ticks so no progress follows completion.
        mHandler.removeCallbacksAndMessages(null);
        if (playEventListener != null) {
            playEventListener.onComplete();
        }
    }

    private void removeLifecyclerObserve() {
        ((LifecycleOwner) mContext).getLifecycle().removeObserver(this);
    }

    public interface PlayEventListener {

        void onStartPlay();

        void onStartFail(String msg);

        void onProgress(int currentTime);

        void onComplete();

    }

    void attachContextManager() {
        isAttachedToContextManager = true;
    }

}
