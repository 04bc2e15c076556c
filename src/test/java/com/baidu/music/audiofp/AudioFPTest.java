/*
 * Checks AudioFP song recognition against StubServer's catalog. A song file that the server can
 * serve is matched to its catalog id both by getMusicFromTitle and by searchMusic. A silent WAV
 * built in the test matches nothing and comes back with ERROR_INVALID_SERVER_STATE, and the
 * recorded "song/audio" request must carry that file's MD5 as fmd5. The other tests check that a
 * cancelled AudioFP returns null and that a search without a network returns error code -900.
 */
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
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import stubs.Recorder;

public class AudioFPTest extends SdkTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * BigInteger drops leading zero digits, so %032x pads the digest back to 32 hex characters. A
     * digest whose first byte is 0x0f, for example, prints as "0f..." and not as "f...".
     */
    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** A silent 8 kHz mono WAV, a recording of no catalog song, sized so that its MD5 begins with a zero. */
    private File silence() throws Exception {
        // Each attempt is a 44-byte header plus two bytes per sample, so the first attempt is
        // 16,044 bytes. Only the RIFF, WAVE/fmt and data tags are written and every other byte
        // stays zero. The size grows one sample at a time until the digest's first hex digit is 0,
        // so the fmd5 assertion also requires the SDK to keep that leading zero.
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
        String song = songFile("300002", folder.newFile("300002.wav")).getPath();
        AudioFP fp = new AudioFP(context);
        assertEquals("300002", fp.getMusicFromTitle(context, song, null, null, null).mId);
        assertEquals("300002", fp.searchMusic(song).mId);

        File silence = silence();
        // Recorder is cleared so that only the silent file's request is in the "song/audio" list
        // when it is read at index 0.
        Recorder.clear();
        Music none = fp.getMusicFromTitle(context, silence.getPath(), "Silence", null, null);
        assertEquals(BaseObject.ERROR_INVALID_SERVER_STATE, none.getErrorCode());
        assertEquals(md5(Files.readAllBytes(silence.toPath())), Recorder.received("song/audio").get(0).param("fmd5"));
    }

    @Test
    public void aCancelledSearchFindsNothing() throws Exception {
        authorize();
        AudioFP fp = new AudioFP(context);
        // cancel is called before any search starts, so the later search must return null rather
        // than a Music carrying an error code.
        fp.cancel();
        assertNull(fp.searchMusic(songFile("300001", folder.newFile("300001.wav")).getPath()));
    }

    @Test
    public void offlineASearchReportsNoNetwork() throws Exception {
        authorize();
        File song = songFile("300001", folder.newFile("300001.wav"));
        // The song file is written before the network goes down, so only the search itself runs
        // offline.
        setNetwork(false);
        assertEquals(-900, new AudioFP(context).searchMusic(song.getPath()).getErrorCode());
    }
}
