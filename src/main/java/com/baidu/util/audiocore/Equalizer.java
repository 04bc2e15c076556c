package com.baidu.util.audiocore;

import com.baidu.music.util.LogUtil;

/**
 * Holds no audio settings of its own. Every getter and setter forwards to the current player, so
 * values read back come from that player.
 */
public class Equalizer {
	private static final String TAG = "Equalizer";
	// 音效预设值，与PRESET_EFFECT_NAMES的下标一一对应
	public static final int AUDIO_EFFECT_NONE = 0;// 无
	public static final int AUDIO_EFFECT_POP = 1; // 流行
	public static final int AUDIO_EFFECT_ROCK = 2; // 摇滚
	public static final int AUDIO_EFFECT_METAL = 3; // 金属
	public static final int AUDIO_EFFECT_JAZZ = 4; // 爵士
	public static final int AUDIO_EFFECT_DANCE = 5; // 舞曲
	public static final int AUDIO_EFFECT_CLASSICAL = 6; // 古典
	public static final int AUDIO_EFFECT_FOLK = 7; // 民谣
	public static final int AUDIO_EFFECT_HIPHOP = 8; // 嘻哈
	public static final int AUDIO_EFFECT_LOUNGE = 9; // 沙发音乐
	public static final int AUDIO_EFFECT_BRUCE = 10; // 布鲁斯
	public static final int AUDIO_EFFECT_ACOUSTIC = 11; // 原声音乐
	public static final int AUDIO_EFFECT_BASS_BOOST = 12; // 低音增强
	public static final int AUDIO_EFFECT_VOICE = 13; // 人声

	/**
	 * Length 14 matches the AUDIO_EFFECT_* constants 0 to 13, so a new preset needs both a
	 * constant and a name here.
	 */
	public static final String[] PRESET_EFFECT_NAMES = new String[14];
	static {
		PRESET_EFFECT_NAMES[0] = "无";
		PRESET_EFFECT_NAMES[1] = "流行";
		PRESET_EFFECT_NAMES[2] = "摇滚";
		PRESET_EFFECT_NAMES[3] = "金属";
		PRESET_EFFECT_NAMES[4] = "爵士";
		PRESET_EFFECT_NAMES[5] = "舞曲";
		PRESET_EFFECT_NAMES[6] = "古典";
		PRESET_EFFECT_NAMES[7] = "民谣";
		PRESET_EFFECT_NAMES[8] = "嘻哈";
		PRESET_EFFECT_NAMES[9] = "沙发音乐";
		PRESET_EFFECT_NAMES[10] = "布鲁斯";
		PRESET_EFFECT_NAMES[11] = "原声音乐";
		PRESET_EFFECT_NAMES[12] = "低音增强";
		PRESET_EFFECT_NAMES[13] = "人声";
	}

	private AudioPlayer mAudioPlayer;

	/**
	 * Private so that an Equalizer cannot be created without a player to forward to.
	 */
	@SuppressWarnings("unused")
	private Equalizer() {

	}

	/**
	 * Equalizer的构造函数
	 * 
	 * @param audioPlayer
	 *            调节播放器音效最终还是调用此引擎的接口
	 */
	public Equalizer(AudioPlayer audioPlayer) {
		// Must be non-null before any setter or getter is called, or the first call throws
		// NullPointerException.
		mAudioPlayer = audioPlayer;
	}

	/**
	 * Later calls go to this player instead of the previous one.
	 */
	public void setAudioPlayer(AudioPlayer audioPlayer) {
		mAudioPlayer = audioPlayer;
	}

	/**
	 * 设置EQ频带
	 * 
	 * @param band 频带
	 * @param level 音量
	 */
	public void setEQBandLevel(short band, short level) {
		mAudioPlayer.setEQBandLevel(band, level);
	}

	/**
	 * 获取EQ频带指定频道的当前值
	 * 
	 * @param band 频带
	 */
	public short getEQBandLevel(short band) {
		return mAudioPlayer.getEQBandLevel(band);
	}

	/**
	 * 设置平衡配置值
	 * 
	 * @param level 平衡配置值
	 */
	public void setBalanceLevel(short level) {
		mAudioPlayer.setBalanceLevel(level);
	}

	/**
	 * 获取平衡配置值
	 * 
	 * @return short 平衡配置值
	 */
	public short getBalanceLevel() {
		return mAudioPlayer.getBalanceLevel();
	}

	/**
	 * 设置环绕音值
	 * 
	 * @param level 环绕音值
	 */
	public void setSurroundLevel(short level) {
		mAudioPlayer.setSurroundLevel(level);
	}

	/**
	 * 获取环绕音值
	 * 
	 * @return short 环绕音值
	 */
	public short getSurroundLevel() {
		return mAudioPlayer.getSurroundLevel();
	}

	/**
	 * 设置低音增强值
	 * 
	 * @param level 低音增强值
	 */
	public void setBassLevel(short level) {
		mAudioPlayer.setBassLevel(level);
	}

	/**
	 * 获取低音增强值
	 * 
	 * @return short 低音增强值
	 */
	public short getBassLevel() {
		return mAudioPlayer.getBassLevel();
	}

	/**
	 * 设置音效类型
	 * 
	 * @param effect 音效预设值
	 */
	public void setAudioEffect(short effect) {
		// The lookup runs before the player call, so an effect outside 0 to 13 throws here and no
		// preset is applied.
		LogUtil.d(TAG, "setAudioEffect : " + PRESET_EFFECT_NAMES[effect]);
		mAudioPlayer.useEQPreset(effect);
	}
}
