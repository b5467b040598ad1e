package com.dalbelio.doodleeverything;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays asset sounds through one SoundPool and keeps at most MAX_CACHE_SOUNDS of them loaded. A
 * sound is loaded on its first play and starts once its load completes; the least recently played
 * sound is unloaded to make room.
 */
public class AndroidSound implements SoundPool.OnLoadCompleteListener {
	private static final String tag = AndroidSound.class.getSimpleName();
	private static final int MAX_CACHE_SOUNDS = 10;
	private final Context mContext;
	/**
	 * Constructor sound engine 
	 * @param context 
	 */
	public AndroidSound(Context context) {
		mContext = context;
		// Needed so a sound whose first play only started an asynchronous load still plays once
		// the load finishes.
		soundPool.setOnLoadCompleteListener(this);
	}
	
    // SoundPool instance
    private SoundPool soundPool = new SoundPool(5 , AudioManager.STREAM_MUSIC , 0);
    // Sound Pool array
    private ArrayList<SoundInfo> soundArray = new ArrayList<SoundInfo>();
    // Map<Filename, SoundInfo>
    private Map<String, SoundInfo> soundMap = new HashMap<String, SoundInfo>();
    // Map<SoundId, SoundInfo>
    private Map<Integer, SoundInfo> soundLoaded = new HashMap<Integer, SoundInfo>();
    // Last use sounds queue
    private ArrayList<SoundInfo> soundQueue = new ArrayList<SoundInfo>();

    @Override
    /**
     * New sound loaded, get soundid by pos and play them
     */
    public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
        // Status 0 means the load succeeded; failed loads never play.
        if (status == 0)
        {
            if (soundLoaded.containsKey(soundId))
            {
                SoundInfo info = soundLoaded.get(soundId);
                // load() has already set info.id, so this call takes the playing branch of play
                // instead of loading again.
                play(info.pos);
            }
        }
    }
	
    /** Sound Info structure */
    private class SoundInfo{
        /**    SoundInfo constructor
         *    @param sound AndroidSound instance 
         */
        public SoundInfo(AndroidSound sound)
        {
            androidSound = sound;
        }
        
        /**    Sound position in sound array
         */
        public int pos = -1;
        
        /**    Sound ID in SoundPool
         */
        public int id = -1;
        
        /**    Stream ID that SoundPool.play returned for the last play
         */
        public int streamId = 0;
        
        /**    Sound volume
         */
        public float volume = 1.0f;
        
        /**    Sound state
         */
        public int state = STATE_IDLE;
        public static final int STATE_IDLE = 0;
        public static final int STATE_PLAYING = 1;
        public static final int STATE_PAUSED = 2;
        
        /**    Sound name
         */
        public String filename = null;
        
        /**    AndroidSound instance
         */
        public AndroidSound androidSound = null;
        
        @Override
        public String toString() {
            return "Pos: " + Integer.toString(pos) + ", id = " + Integer.toString(id) + ", filename = " + filename;
        };
    }
    
    /**
     * Notify sound engine that application pause
     */
	public void onPause() {
		// Pauses every active stream of the pool; onResume resumes only the streams paused this
		// way.
		soundPool.autoPause();
	}

	public void onResume() {
		soundPool.autoResume();
	}    
    /**
     * Load sound file into SoundPool
     * @param id sound position returned by addSound
     * @return SoundId in SoundPool, -2 on error
     */
    private int load(int id)
    {
        int result;
        // The id must be a position returned by addSound; get throws for anything outside the
        // array.
        SoundInfo info = soundArray.get(id);
        try {
            AssetFileDescriptor assetDesc = mContext.getAssets().openFd(info.filename);
            // The load is asynchronous, so the sound is not playable until onLoadComplete fires
            // for this soundId.
            int soundId = soundPool.load(assetDesc, 1);
            // Keyed by the SoundPool id so onLoadComplete can find the entry again.
            soundLoaded.put(soundId, info);
            result = soundId;
            info.id = soundId;
        } catch (IOException e) {
            // -2 differs from -1, so later play calls do not try to load this file again.
            result = -2;
            info.id = result;
        }
        return result;
    }
    
    /**
     * Add sound to sound engine
     * @param filename
     * @return sound position
     */
    public int addSound(String filename)
    {
        int result;
        // The same filename always returns the same position. Entries are never removed from
        // soundArray, so positions stay valid.
        SoundInfo info = soundMap.get(filename);
        if (null == info) {
            info = new SoundInfo(this);
            info.id = -1;
            info.filename = filename;
            soundMap.put(filename, info);
            soundArray.add(info);
            result = soundArray.size()-1;
            info.pos = result;
        } else {
            result = info.pos;
        }
        return result;
    }
    
    /**
     * Play sound from sound pool
     * @param position position returned by addSound
     */
    public void play(int position) 
    {
        SoundInfo info = soundArray.get(position);
        if (null != info) {
        	/* If we have't sound cache - load it */
            if (info.id == -1) { // Load sfx if not loaded yet
                // The queue runs from least recently played at index 0 to most recently played at
                // the end.
                soundQueue.add(info);
                // The 11th distinct sound evicts the one at index 0.
                if (soundQueue.size() > MAX_CACHE_SOUNDS) {
                	/* Store max 10 pool sounds in memory */
                    SoundInfo remInfo = soundQueue.remove(0);
                    // Only sounds that actually loaded are unloaded. Resetting id to -1 makes
                    // their next play load them again.
                    if (remInfo.id >= 0) {
                        soundPool.unload(remInfo.id);
                        soundLoaded.remove(remInfo.id);
                        remInfo.id = -1;
                    }
                }
                // Playback starts from onLoadComplete, not here.
                load(position);
            } else {
            	/* Update pool sound info */
                soundQueue.remove(info);
                soundQueue.add(info);
                // Priority 0, no loop, normal rate.
                info.streamId = soundPool.play(info.id, info.volume, info.volume, 0, 0, 1.0f);
                info.state = SoundInfo.STATE_PLAYING;
            }
        }
    }
    
    /**
     * Pause sound
     * @param id position returned by addSound
     */
    public void pause(int id)
    {
        // Positions at or beyond the array size are ignored.
        if (soundArray.size() > id) {
            SoundInfo info = soundArray.get(id);
            if (null != info) {
                soundPool.pause(info.streamId);
                info.state = SoundInfo.STATE_PAUSED;
            }            
        }
    }
    
    /**
     * Stop sound
     * @param id position returned by addSound
     */
    public void stop(int id)
    {
        if (soundArray.size() > id) {
            SoundInfo info = soundArray.get(id);
            if (null != info) {
                soundPool.stop(info.streamId);
                info.state = SoundInfo.STATE_IDLE;
            }            
        }
    }
    
    /**
     * Set sound volume
     * @param id position returned by addSound
     * @param volume
     */
    public void setVolume(int id, float volume)
    {
        if (soundArray.size() > id) {
            SoundInfo info = soundArray.get(id);
            if (null != info) {
                info.volume = volume;
                // The volume is always stored so the next play uses it. It goes to the pool only
                // for a loaded sound that has been played or paused.
                if (info.id >= 0 && info.state != SoundInfo.STATE_IDLE) {
                    soundPool.setVolume(info.streamId, volume, volume);
                }
            }
        }
    }
   
    /**
     * @param id position returned by addSound
     * @return "true" if sound is playing
     */
    public boolean isPlaying(int id)
    {
        boolean result = false;
        if (soundArray.size() > id) {
            SoundInfo info = soundArray.get(id);
            if (null != info) {
                // The state only reflects the last play, pause or stop call, not whether the pool
                // is still playing the sound.
                result = info.state == SoundInfo.STATE_PLAYING;
            }
        }
        return result;
    }
    
};
