package com.baidu.music.audiofp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.music.SdkTestBase;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

import stubs.Recorder;

public class AudioFPTest extends SdkTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A recording of a catalog song: its file as the server serves it. */
    private File catalogSong(String songId) throws Exception {
        File file = folder.newFile(songId + ".wav");
        InputStream in = new URL("http://openapi.baidu.com/file/song/" + songId + ".wav").openStream();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        return file;
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** A silent 8 kHz mono WAV, a recording of no catalog song, sized so that its MD5 begins with a zero. */
    private File silence() throws Exception {
        for (int samples = 8000; ; samples++) {
            byte[] wav = new byte[44 + samples * 2];
            System.arraycopy("RIFF".getBytes("US-ASCII"), 0, wav, 0, 4);
            System.arraycopy("WAVEfmt ".getBytes("US-ASCII"), 0, wav, 8, 8);
            System.arraycopy("data".getBytes("US-ASCII"), 0, wav, 36, 4);
            if (md5(wav).startsWith("0")) {
                File file = folder.newFile("silence.wav");
                Files.write(file.toPath(), wav);
                return file;
            }
        }
    }

    @Test
    public void aCatalogSongIsRecognisedAndASilentFileIsNot() throws Exception {
        authorize();
        String song = catalogSong("300002").getPath();
        AudioFP fp = new AudioFP(context);
        assertEquals("300002", fp.getMusicFromTitle(context, song, null, null, null).mId);
        assertEquals("300002", fp.searchMusic(song).mId);

        File silence = silence();
        Recorder.clear();
        Music none = fp.getMusicFromTitle(context, silence.getPath(), "Silence", null, null);
        assertEquals(BaseObject.ERROR_INVALID_SERVER_STATE, none.getErrorCode());
        assertEquals(md5(Files.readAllBytes(silence.toPath())), Recorder.received("song/audio").get(0).param("fmd5"));
    }

    @Test
    public void aCancelledSearchFindsNothing() throws Exception {
        authorize();
        AudioFP fp = new AudioFP(context);
        fp.cancel();
        assertNull(fp.searchMusic(catalogSong("300001").getPath()));
    }

    @Test
    public void offlineASearchReportsNoNetwork() throws Exception {
        authorize();
        File song = catalogSong("300001");
        setNetwork(false);
        assertEquals(-900, new AudioFP(context).searchMusic(song.getPath()).getErrorCode());
    }
}
