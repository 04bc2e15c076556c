/*
 * Tests the audio core's Equalizer and AudioPlayer. Each equalizer setting reads back as set, and
 * the preset is visible on the player. The player's volume is checked to scale the samples that
 * Robolectric's shadow audio track receives, with a listener that tracks the peak sample.
 */
package com.baidu.util.audiocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.baidu.music.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;

public class EqualizerTest extends SdkTestBase {

    @Test
    public void presetsBandsBalanceAndSurroundReachThePlayer() {
        AudioPlayer player = new AudioPlayer();
        Equalizer equalizer = new Equalizer(player);
        equalizer.setAudioEffect((short) Equalizer.AUDIO_EFFECT_ROCK);
        assertEquals(Equalizer.AUDIO_EFFECT_ROCK, player.getEQCurrentPreset());
        equalizer.setEQBandLevel((short) 3, (short) 40);
        assertEquals(40, equalizer.getEQBandLevel((short) 3));
        equalizer.setBalanceLevel((short) -30);
        assertEquals(-30, equalizer.getBalanceLevel());
        equalizer.setSurroundLevel((short) 60);
        assertEquals(60, equalizer.getSurroundLevel());
        equalizer.setBassLevel((short) 20);
        assertEquals(20, equalizer.getBassLevel());
        player.release();
    }

    @Test
    public void theVolumeSetOnThePlayerScalesWhatItPlays() throws Exception {
        final AudioPlayer player = new AudioPlayer();
        final int[] peak = {0};
        final long[] bytes = {0};
        // Decodes each byte pair as a little-endian signed 16-bit sample and keeps the largest
        // magnitude. The short cast keeps only 16 bits of the sign-extended high byte. Locked
        // because writes come from the playback thread while the test reads.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (AudioTrack track, byte[] data, AudioFormat format) -> {
            synchronized (peak) {
                for (int i = 0; i + 1 < data.length; i += 2) {
                    peak[0] = Math.max(peak[0], Math.abs((short) ((data[i] & 0xff) | data[i + 1] << 8)));
                }
                bytes[0] += data.length;
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            player.setDataSource(songFile("300003", File.createTempFile("song", ".wav")).getPath());
            player.prepare();
            // the louder side sets the volume, the other the balance
            player.setVolume(0.25f, 0.125f);
            assertEquals(0.25f, player.getVolume(), 0.001f);
            // Right at 0.125 is half of left at 0.25, and that is reported as a balance of -50.
            assertEquals(-50, player.getBalanceLevel());
            player.start();
            awaitPlayback(() -> {
                synchronized (peak) {
                    // More than 8000 bytes is over 4000 samples, half a second at 8000 Hz.
                    return bytes[0] > 8000;
                }
            });
            // Released before the peak is read, so no further writes change it.
            player.release();
            // the file's tone peaks at 8000: a quarter of it is heard
            synchronized (peak) {
                // A quarter of the 8000 crest is 2000, the upper bound; 1500 leaves room for
                // sampled values that fall short of the crest.
                assertTrue("peak " + peak[0], peak[0] > 1500 && peak[0] <= 2000);
            }
        } finally {
            // Removed in finally so the listener does not linger on the shadow class for later
            // tests.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
