/*
 * Checks that after an authorized user adds a download of song 300005, a v.gif usage log arrives
 * with action dl and that song id, carrying s=1 and the song's title.
 */
package com.baidu.music.log;

import static org.junit.Assert.assertEquals;

import com.baidu.music.SdkTestBase;
import com.baidu.music.manager.DownloadManager;

import org.junit.Test;

import stubs.Request;

public class DownloadLogTest extends SdkTestBase {

    @Test
    public void aFinishedDownloadSendsItsDownloadLog() {
        authorize();
        DownloadManager.getInstance(context).addDownload(300005, "128", DownloadManager.DOWNLOAD_TYPE_DEFAULT);
        Request download = OnlineDataLogTest.awaitLog("/v.gif", "action", "dl", "suid", "300005");
        assertEquals("1", download.param("s"));
        assertEquals("月光小路", download.param("title"));
    }
}
