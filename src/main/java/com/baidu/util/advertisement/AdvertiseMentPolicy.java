package com.baidu.util.advertisement;

/**
 * When the player plays ads. The player counts the songs it prepares from the moment the policy
 * is set: the first ads go before song number adpFirstInsertSongNum (the first song for 1 or
 * less), later ads before any song given to the player at least adpSingalSongValidTime seconds
 * after the previous ads ended. At most adpSingalSongMaxCount ads play before one song (none for
 * 0 or less), and together they last at most pMaxTotalTime seconds (no limit for 0 or less).
 */
public class AdvertiseMentPolicy {
    public int adpFirstInsertSongNum;
    public int adpSingalSongValidTime;
    public int adpSingalSongMaxCount;
    public int pMaxTotalTime;
}
