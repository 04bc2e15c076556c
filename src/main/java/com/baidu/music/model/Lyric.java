package com.baidu.music.model;

import com.baidu.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser of an LRC lyric file. init reads the file and reports through the ParserHandler, on the
 * calling thread: onParserComplete with the sentences sorted by time, or onError.
 */
public class Lyric {

    /**
     * Told the outcome of Lyric.init. Error codes: 1 the file could not be read, 2 the path or
     * file is missing or invalid, 3 the file holds no timed line.
     */
    public interface ParserHandler {
        void onParserComplete(Lyric lyric);

        void onError(int error);
    }

    /**
     * One timed line: its start time in ms (the file's offset applied) and its text.
     */
    public static class Sentence {
        private long mTime;
        private String mContent;

        public Sentence(long time, String content) {
            mTime = time;
            mContent = content;
        }

        public long getTime() {
            return mTime;
        }

        public String getContent() {
            return mContent;
        }

        @Override
        public String toString() {
            return "Sentence [mTime=" + mTime + ", mContent=" + mContent + "]";
        }
    }

    // [mm:ss], [mm:ss.xx] or [mm:ss:xx]
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    // [ti:...], [ar:...], [al:...], [offset:...]
    private static final Pattern INFO_TAG = Pattern.compile("^\\[(ti|ar|al|offset):(.*)\\]$");

    private ParserHandler mParserHandler;
    private String mLyricPath;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private List<Sentence> mSentences = new ArrayList<Sentence>();

    public Lyric(ParserHandler handler) {
        mParserHandler = handler;
    }

    public String getLyricPath() {
        return mLyricPath;
    }

    public void setLyricPath(String lyricPath) {
        mLyricPath = lyricPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    /**
     * @return the sentences sorted by time
     */
    public List<Sentence> getSentences() {
        return mSentences;
    }

    /**
     * Reads and parses the file, then reports to the handler.
     */
    public void init(File file) {
        if (file == null || !file.isFile()) {
            mParserHandler.onError(2);
            return;
        }
        String text;
        try {
            text = decode(readFile(file));
        } catch (IOException e) {
            mParserHandler.onError(1);
            return;
        }

        long offset = 0;
        List<Sentence> sentences = new ArrayList<Sentence>();
        for (String line : text.split("\r\n|\r|\n")) {
            line = line.trim();
            Matcher info = INFO_TAG.matcher(line);
            if (info.matches()) {
                String tag = info.group(1);
                String value = info.group(2).trim();
                if ("ti".equals(tag)) {
                    mTitle = value;
                } else if ("ar".equals(tag)) {
                    mArtist = value;
                } else if ("al".equals(tag)) {
                    mAlbum = value;
                } else {
                    try {
                        offset = Long.parseLong(value.startsWith("+") ? value.substring(1) : value);
                    } catch (NumberFormatException e) {
                        offset = 0;
                    }
                }
                continue;
            }

            // One line may start with several time tags, all sharing the text after the last.
            Matcher time = TIME_TAG.matcher(line);
            List<Long> times = new ArrayList<Long>();
            int end = 0;
            while (time.find() && time.start() == end) {
                long ms = Long.parseLong(time.group(1)) * 60000 + Long.parseLong(time.group(2)) * 1000;
                String fraction = time.group(3);
                if (fraction != null) {
                    // ".x" is tenths, ".xx" hundredths, ".xxx" milliseconds
                    ms += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                }
                times.add(ms);
                end = time.end();
            }
            String content = line.substring(end).trim();
            for (Long t : times) {
                sentences.add(new Sentence(t, content));
            }
        }

        // A positive offset shows the lyric sooner.
        for (int i = 0; i < sentences.size(); i++) {
            Sentence s = sentences.get(i);
            sentences.set(i, new Sentence(Math.max(0, s.getTime() - offset), s.getContent()));
        }
        Collections.sort(sentences, new Comparator<Sentence>() {
            @Override
            public int compare(Sentence lhs, Sentence rhs) {
                return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
            }
        });
        mSentences = sentences;

        if (mSentences.isEmpty()) {
            mParserHandler.onError(3);
        } else {
            mParserHandler.onParserComplete(this);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return FileUtil.readFully(in);
        } finally {
            in.close();
        }
    }

    /**
     * A byte order mark decides the charset. Without one the text is read as UTF-8, or as GBK
     * when it is not valid UTF-8.
     */
    private static String decode(byte[] data) {
        if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
            return new String(data, 3, data.length - 3, Charset.forName("UTF-8"));
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
            return new String(data, 2, data.length - 2, Charset.forName("UTF-16LE"));
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
            return new String(data, 2, data.length - 2, Charset.forName("UTF-16BE"));
        }
        try {
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return new String(data, Charset.forName("GBK"));
        }
    }
}
