package com.baidu.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.music.SdkTestBase;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LocalPlayerTest extends SdkTestBase {

    /** A song file as the stand-in server serves it (3 s of 8000 Hz mono PCM), saved locally. */
    public static File songFile() throws Exception {
        File file = File.createTempFile("song", ".wav");
        try (InputStream in = new URL("http://openapi.baidu.com/file/song/300003.wav").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Test
    public void aLocalFilePlaysPausesSeeksAndCompletes() throws Exception {
        final LocalPlayer player = new LocalPlayer(context);
        final int[] completions = {0};
        player.setOnCompletionListener(() -> completions[0]++);
        player.setDataSource(songFile().getPath());
        assertTrue(player.isInitialized());
        assertEquals(3000, player.duration());
        player.start();
        assertTrue(player.isPlaying());
        awaitPlayback(() -> player.position() > 1300);
        player.pause();
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());
        player.seek(2600);
        awaitPlayback(() -> completions[0] == 1);
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void aFileThatIsNoAudioOrIsMissingIsNotPlayed() throws Exception {
        LocalPlayer player = new LocalPlayer(context);
        File text = File.createTempFile("notes", ".wav");
        Files.write(text.toPath(), "not a sound".getBytes("UTF-8"));
        player.setDataSource(text.getPath());
        assertFalse(player.isInitialized());
        assertEquals(-1, player.duration());
        player.setDataSource(new File(text.getParentFile(), "missing.wav").getPath());
        assertFalse(player.isInitialized());
        player.start();
        assertFalse(player.isPlaying());
        player.release();
    }
}
