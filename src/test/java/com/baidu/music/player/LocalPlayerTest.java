/*
 * Tests LocalPlayer on files on disk. A generated 3 s song plays, pauses, resumes, seeks near its
 * end and fires completion. A text file named .wav and a missing file leave the player
 * uninitialized, with a duration of -1 and no playback.
 */
package com.baidu.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.music.SdkTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class LocalPlayerTest extends SdkTestBase {

    @Test
    public void aLocalFilePlaysPausesSeeksAndCompletes() throws Exception {
        final LocalPlayer player = new LocalPlayer(context);
        final int[] completions = {0};
        player.setOnCompletionListener(() -> completions[0]++);
        // song 300003: 3 s of 8000 Hz mono PCM
        player.setDataSource(songFile("300003", File.createTempFile("song", ".wav")).getPath());
        assertTrue(player.isInitialized());
        assertEquals(3000, player.duration());
        player.start();
        assertTrue(player.isPlaying());
        // Waits past 1.3 s so the pause lands mid-song.
        awaitPlayback(() -> player.position() > 1300);
        player.pause();
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());
        // 2600 of 3000 ms leaves 400 ms to play, so completion follows shortly; the wait expects
        // the counter at exactly 1.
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
        // -1 is the duration reported when no file is loaded.
        assertEquals(-1, player.duration());
        player.setDataSource(new File(text.getParentFile(), "missing.wav").getPath());
        assertFalse(player.isInitialized());
        // Starting an uninitialized player leaves it not playing.
        player.start();
        assertFalse(player.isPlaying());
        player.release();
    }
}
