package com.baidu.music.model;

import java.io.Serializable;
import java.util.List;

/**
 * The flow products, kept together so they can be written to and read from a file.
 */
public class FlowObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<FlowProduct> mList;

    public FlowObject(List<FlowProduct> list) {
        mList = list;
    }
}
