/*
 * Plays short sound effects through one SoundPool on the music stream, keyed by indexes the caller
 * picks. addSound must run for an index before playSound can use it. playSound plays only
 * registered indexes, and only while the "sound_effect" preference is on, which it is by default.
 * Each played stream id goes into a queue that the delayed stop jobs later drain in order.
 */
package me.zenlario.randomit.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Vector;

public class SoundManager {

	@SuppressLint("UseSparseArrays")
	public SoundManager(Context theContext, int nbMaxSons) {
		mContext = theContext;
		// nbMaxSons caps how many streams can play at once; the final 0 is the sample-rate
		// converter quality argument.
		mSoundPool = new SoundPool(nbMaxSons, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
	}

	private Context mContext;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private Vector<Integer> mAvailableSounds = new Vector<Integer>();
	private Vector<Integer> mKillSoundQueue = new Vector<Integer>();
	private Handler mHandler = new Handler();

	public void addSound(int index, int soundID) {
		mAvailableSounds.add(index);
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
	}

	public void playSound(int index) {
		if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("sound_effect", true)) {
			if (mAvailableSounds.contains(index)) {
				// Plays at full left and right volume, priority 1, with no loop and at normal
				// rate.
				int streamId = mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, 0, 1f);
				mKillSoundQueue.add(streamId);

				// Three seconds after each play, the oldest stream id is taken off the queue and
				// stopped, so each play's job stops its own stream.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!mKillSoundQueue.isEmpty()) {
							mSoundPool.stop(mKillSoundQueue.remove(0));
						}
					}
				}, 3000);
			}
		}
	}
}
