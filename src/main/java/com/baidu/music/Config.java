package com.baidu.music;

public class Config {

    /**
     * Charset of the url parameters.
     */
    public static final String ENCODING = "UTF-8";
}
