package com.renvodex.teenloveorless;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager
{
	/**
	 * Keys into mSoundPoolMap, not resource ids; an index never added makes get return null, which
	 * throws when unboxed.
	 */
	public static final int AUDIO_CLICK = 1;
	public static final int AUDIO_CHIP = 2;
	public static final int AUDIO_CHIPS = 3;
	public static final int AUDIO_SPIN = 4;
	public static final int AUDIO_TIME_UP = 5;
	
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager  mAudioManager;
	private Context mContext;
	private boolean _soundOn = true;
	private int _spinStream = 0;
	private boolean _isSpinning = false;
	
	public SoundManager(Context context)
	{
		Log.d("DCH", "SoundManager constructor");
		mSoundPool = null;
		mContext = context;
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		// Must follow initSounds, since addSound loads into mSoundPool, which is null until then.
		initSounds();
		fillAudioCache();
	}

	private void fillAudioCache()
	{
		Log.d("DCH", "fillAudioCache");
		addSound(AUDIO_CLICK, R.raw.click);
		addSound(AUDIO_CHIP, R.raw.chip);
		addSound(AUDIO_CHIPS, R.raw.chips);
		addSound(AUDIO_SPIN, R.raw.spin);
		addSound(AUDIO_TIME_UP, R.raw.timeup);
		Log.d("DCH", "Loaded audio files");
	}
	
	public void initSounds()
	{
		// Drops any earlier pool; ids already in mSoundPoolMap came from it, so sounds must be
		// added again.
		release();
		mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
	}
	
	public void addSound(int Index, int SoundID)
	{
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}
	
	public int playSound(int index, float volRatio)
	{
		int streamId = 0;
		if (_soundOn)
		{
			float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// For example, volume 6 of 15 gives 0.4, and with volRatio 0.5 each side plays at 0.2.
			float streamVolume = streamVolumeCurrent / streamVolumeMax;
			streamId = mSoundPool.play(mSoundPoolMap.get(index), streamVolume * volRatio, streamVolume * volRatio, 1, 0, 1.0f);
		}
		return streamId;
	}
	
	public int playLoopedSound(int index, float volRatio, int priority, float rate)
	{
		int streamId = 0;
		if (!_soundOn) return 0;
		
		float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float streamVolume = streamVolumeCurrent / streamVolumeMax;
		// Loop -1 repeats until stopSound gets this id; 0 means no stream.
		streamId = mSoundPool.play(mSoundPoolMap.get(index), streamVolume * volRatio, streamVolume * volRatio, priority, -1, rate);
		
		return streamId;
		
	}
	
	public void stopSound(int streamID)
	{
		mSoundPool.stop(streamID);
	}
	
	public void setSoundOn(boolean soundOn)
	{
		_soundOn = soundOn;
	}
	
	public void release()
	{
		// Repeat calls do nothing; afterwards, initSounds is needed before any load, play or stop.
		if (mSoundPool != null)
		{
			mSoundPool.release();
			mSoundPool = null;
		}
	}	
}
