/*
 * Hands out one lazily built, shared VoiceManager.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

public class VoiceManager {

	private static VoiceManager instance;

	/**
	 * The context is not stored.
	 */
	private VoiceManager(Context context) {
	}

	protected static VoiceManager getVoiceManagerInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		// The second check under the lock keeps two racing first calls from building two
		// instances.
		synchronized (VoiceManager.class) {
			if (instance == null) {
				instance = new VoiceManager(context);
			}
		}
		return instance;
	}
}
