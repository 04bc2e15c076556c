/*
 * Tests LyricManager's lookup and download of lyric files and its parsing of local .lrc files.
 * Downloads go into a JUnit temporary folder and are named title-artist.lrc. Async downloads
 * report through LyricDownloadListener into a concurrent map keyed by title, and parse results
 * arrive through Lyric.ParserHandler in a copy-on-write list. Only the download test authorises;
 * the parsing test runs without it.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.music.SdkTestBase;
import com.baidu.music.model.Lyric;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LyricManagerTest extends SdkTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Looks the manager up from the engine on each use rather than keeping a field.
     */
    private LyricManager lyrics() {
        return OnlineManagerEngine.getInstance(context).getLyricManager(context);
    }

    @Test
    public void aLyricIsFoundAndDownloadedSyncAndAsync() throws Exception {
        authorize();
        String dir = folder.getRoot().getAbsolutePath();
        assertEquals("http://openapi.baidu.com/file/lrc/300001.lrc", lyrics().getLyricUrlSync("Glass Harbor", "Mira Sol"));
        // The lyric is saved as "<title>-<artist>.lrc" in dir and that path is returned. Its text
        // must begin with the song's [ti:] tag.
        String path = lyrics().getLyricFileSync("Glass Harbor", "Mira Sol", dir);
        assertEquals(new File(dir, "Glass Harbor-Mira Sol.lrc").getPath(), path);
        assertTrue(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).startsWith("[ti:Glass Harbor]"));

        final Map<String, Object[]> done = new ConcurrentHashMap<String, Object[]>();
        LyricManager.LyricDownloadListener listener = new LyricManager.LyricDownloadListener() {
            @Override
            public void onDownloaded(int status, String lyricPath, String musicTitle, String artist) {
                done.put(musicTitle, new Object[] {status, lyricPath});
            }
        };
        lyrics().getLyricFileAsync("Silver Morning", "Mira Sol", dir, listener);
        // With no artist and an unknown title the listener still fires, with STATUS_INVALID_URL
        // and a null path, so the wait for two results can finish.
        lyrics().getLyricFileAsync("No Such Song", null, dir, listener);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.size() == 2;
            }
        });
        assertEquals(LyricManager.LyricDownloadListener.STATUS_SUCCESS, done.get("Silver Morning")[0]);
        assertEquals(new File(dir, "Silver Morning-Mira Sol.lrc").getPath(), done.get("Silver Morning")[1]);
        assertEquals(LyricManager.LyricDownloadListener.STATUS_INVALID_URL, done.get("No Such Song")[0]);
        assertNull(done.get("No Such Song")[1]);
    }

    @Test
    public void aLocalLyricFileIsParsedAndAnInvalidPathReportsError2() throws Exception {
        File file = folder.newFile("two.lrc");
        // The lines are written out of time order. The assertions expect [00:01.00] as the first
        // sentence at 1000 ms and [00:02.50] as the second at 2500 ms.
        Files.write(file.toPath(), "[ti:Two]\n[00:02.50]second line\n[00:01.00]first line\n".getBytes(StandardCharsets.UTF_8));
        final List<Object> results = new CopyOnWriteArrayList<Object>();
        Lyric.ParserHandler handler = new Lyric.ParserHandler() {
            @Override
            public void onParserComplete(Lyric lyric) {
                results.add(lyric);
            }

            @Override
            public void onError(int error) {
                results.add(error);
            }
        };
        // The valid file is parsed first, and the assertions expect its Lyric at index 0 followed
        // by the two error codes.
        lyrics().parseLyricFile(file.getPath(), handler);
        // A missing file and an empty path must both reach onError with 2 rather than
        // onParserComplete.
        lyrics().parseLyricFile(new File(folder.getRoot(), "missing.lrc").getPath(), handler);
        lyrics().parseLyricFile("", handler);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 3;
            }
        });
        Lyric lyric = (Lyric) results.get(0);
        assertEquals("Two", lyric.getTitle());
        assertEquals(2, lyric.getSentences().size());
        assertEquals(1000, lyric.getSentences().get(0).getTime());
        assertEquals("first line", lyric.getSentences().get(0).getContent());
        assertEquals(2500, lyric.getSentences().get(1).getTime());
        assertEquals(2, results.get(1));
        assertEquals(2, results.get(2));
    }
}
