package com.baidu.util.advertisement;

/**
 * Where in a song a group of ads goes. Position 0 and time 0 put the group before the song.
 */
public class Anchor {
    public int anchorPos;
    public int anchorTime;
}
