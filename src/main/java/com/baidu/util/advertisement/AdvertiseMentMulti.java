package com.baidu.util.advertisement;

import java.util.ArrayList;

/**
 * A group of ads played one after another at one anchor.
 */
public class AdvertiseMentMulti {
    public Anchor adAnchor;
    public ArrayList<AdvertiseMent> adListAdvertiseMent;
}
