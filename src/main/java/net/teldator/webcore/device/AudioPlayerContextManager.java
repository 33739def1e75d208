/*
 * Caches one AudioPlayer per Context in a lazily created singleton, so repeated lookups from the
 * same screen share a player. Players remove their own entry when destroyed.
 */
package net.teldator.webcore.device;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 不同的context对应不同的AudioPlayerManager，保证生命周期的一致性
 */

public class AudioPlayerContextManager {

    private static AudioPlayerContextManager sInstance;

    private Map<Context, AudioPlayer> mPlayerContainer = new HashMap<>();

    public static AudioPlayerContextManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayerContextManager();
        }
        return sInstance;
    }

    public AudioPlayer getAudioPlayer(Context context) {
        AudioPlayer player = mPlayerContainer.get(context);
        if (player == null) {
            player = new AudioPlayer(context);
            // Marking the player lets its destroy remove this entry, so the map stops holding the
            // context.
            player.attachContextManager();
            mPlayerContainer.put(context, player);
        }
        return player;
    }

    public void removeAudioPlayer(Context context) {
        mPlayerContainer.remove(context);
    }

}
