/*
 * Records microphone audio to an AAC file in the app cache, capped at one minute. The constructor
 * configures a MediaRecorder and picks the output path. startRecord prepares and starts it and
 * posts a timeout. stopRecord, called directly or by the timeout, measures the duration and
 * releases the recorder. getResult then classifies the outcome from the file's presence, the
 * duration and the timeout flag. Because stop releases the recorder, each instance records at most
 * once.
 */
package net.teldator.webcore.device;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;

public class AudioRecorder {

    private static final int MSG_TIMEOUT = 100;
    private static final int RECORD_MAX_DURATION = 60000;

    private Context mContext;

    private MediaRecorder mediaRecorder;
    private String mSavedFilePath;
    private long mDuration;

    private boolean isRecording;
    private boolean mTimeOut;
    private long mStartTime;
    private Timer mTimer;
    private MyHandler myHandler;
    private EventListener eventListener;

    public AudioRecorder(Context context) {
        // Only the application context is kept, and it is used solely to find the cache directory.
        this.mContext = context.getApplicationContext();
        myHandler = new MyHandler(this);
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The file name carries the creation time in milliseconds, as audioRecord_<millis>.aac, so
        // separate instances get separate files.
        mSavedFilePath = createSavedFilePath();
        mediaRecorder.setOutputFile(mSavedFilePath);
        // At 16000 bits per second, a full 60 s recording is about 960000 bits, roughly 120 KB.
        mediaRecorder.setAudioSamplingRate(16000);
        mediaRecorder.setAudioEncodingBitRate(16000);
    }

    public boolean startRecord() {
        Logger.d("startRecord");
        if (isRecording) {
            return false;
        }
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            mStartTime = System.currentTimeMillis();
            Logger.d("sendEmptyMessageDelayed");
            // Posts the automatic stop after RECORD_MAX_DURATION, 60000 ms. A manual stopRecord
            // removes it first.
            myHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, RECORD_MAX_DURATION);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private String createSavedFilePath() {
        File cacheDir = mContext.getCacheDir();
        String savedFileName = "audioRecord_" + System.currentTimeMillis() + ".aac";
        File savedFile = new File(cacheDir, savedFileName);
        return savedFile.getPath();
    }

    public String getSavedFilePath() {
        return mSavedFilePath;
    }

    public String getResult() {
        File savedFile = new File(getSavedFilePath());
        if (!savedFile.exists()) {
            return Result.FAIL;
        } else if (mDuration < 500) {
            return Result.SHORT;
        } else if (mTimeOut) {
            return Result.TIME_OUT;
        }
        return Result.SUCCESS;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void stopRecord() {
        if (!isRecording) {
            return;
        }
        myHandler.removeCallbacksAndMessages(null);
        isRecording = false;
        // Duration is wall-clock time between start and stop, so a timeout stop yields about
        // 60000.
        mDuration = System.currentTimeMillis() - mStartTime;
        Logger.d("duration:%s", mDuration);
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
    }

    public void destroy() {
        stopRecord();
        // Releases a recorder that never started; after a stop this does nothing more.
        mediaRecorder.release();
    }

    private void onTimeout() {
        // The flag is set before stopping, so getResult called from the listener already reports
        // timeout.
        mTimeOut = true;
        stopRecord();
        if (eventListener != null) {
            eventListener.onTimeOut();
        }
    }

    static class MyHandler extends Handler {

        /**
         * A weak reference lets the recorder be collected while a timeout message is still queued.
         * Such a message is then dropped with a warning.
         */
        WeakReference<AudioRecorder> audioRecorderWR;

        MyHandler(AudioRecorder audioRecorder) {
            audioRecorderWR = new WeakReference<>(audioRecorder);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    AudioRecorder audioRecorder = audioRecorderWR.get();
                    if (audioRecorder != null) {
                        audioRecorder.onTimeout();
                    } else {
                        Logger.w("audioRecorder === null!!");
                    }
                    break;
            }
        }
    }

    public static final class Result {
        public static final String SUCCESS = "success";
        public static final String FAIL = "fail";
        public static final String SHORT = "short";
        public static final String TIME_OUT = "timeout";
    }

    public interface EventListener {

        public void onTimeOut();

    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
