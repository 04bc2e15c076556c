package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.music.SdkTestBase;
import com.baidu.music.model.AdData;
import com.baidu.music.model.AdMaterial;
import com.baidu.music.model.AdTactics;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.Recorder;
import stubs.Request;

public class AdvertiseMentManagerTest extends SdkTestBase {
    private AdvertiseMentManager manager;

    @Before
    public void startAds() {
        authorize();
        Recorder.clear();
        manager = AdvertiseMentManager.getInstance(context);
        manager.destroyAdvertisement(false);
    }

    @Test
    public void theTacticsMakeAnAdDueBeforeTheFirstSongAndTheMaterialOffersIt() {
        final AdTactics[] tactics = {null};
        manager.getAdvertiseMentAsync(context, new AdvertiseMentManager.AdvertiseMentTacticsCallback() {
            @Override
            public void onGetAdTactics(AdTactics adTactics) {
                tactics[0] = adTactics;
            }
        });
        AdData ad = loadAd();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tactics[0] != null;
            }
        });
        assertSame(tactics[0], manager.getCurrentAdTactics());
        assertEquals(1, tactics[0].mAdFirstInsertSongNum);
        assertEquals(1, tactics[0].mAdSingalSongMaxCount);
        assertTrue(ad.mAudioUrl.endsWith(ad.mId + ".wav"));
        assertEquals("2000", ad.mAudioDuration);
    }

    @Test
    public void theSessionStartAndThePlayFeedbackReachTheServer() {
        manager.sendAdStartAsync();
        manager.notifyAdStatusChanged(6, 200001, 0);
        manager.notifyAdStatusChanged(8, 200001, 1500);
        List<Request> sent = awaitAdRequests(3);
        assertEquals(1, sent(sent, "start").size());
        List<String> played = new ArrayList<String>();
        for (Request action : sent(sent, "action")) {
            played.add(action.param("com_id") + " " + action.param("action") + " " + action.param("ps") + " " + action.param("pt"));
        }
        played.sort(null);
        assertEquals(Arrays.asList("200001 1 1 ", "200001 1 2 1500"), played);
    }

    @Test
    public void anAdCopyIsShownCountedDownPausedClickedAndClosed() throws Exception {
        AdData ad = loadAd();
        View view = new View(context);
        view.setVisibility(View.GONE);
        manager.setAdvertiseMentDisplayerView(view);
        final List<Integer> left = new ArrayList<Integer>();
        final AdData[] shown = {null};
        manager.setOnGetAdvertisMentMaterialListener(new AdvertiseMentManager.OnGetAdvertisMentMaterialListener() {
            @Override
            public void onUpdateAdvertisMentDuration(int duration) {
                left.add(duration);
            }

            @Override
            public void onDisplayAdvertisMent(AdData addata) {
                shown[0] = addata;
            }
        });

        manager.notifyAdStatusChanged(5, Integer.parseInt(ad.mId), 0);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertSame(ad, shown[0]);
        awaitSize(left, 1);
        manager.pauseAdvertisMent();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, left.size());
        manager.resumeAdvertisMent();
        awaitSize(left, 2);
        // the 2 s clip and the 5 s copy, counted down by the second while not paused
        assertEquals(Arrays.asList(7, 6), left);

        manager.onAdvertisMentClick(ad);
        assertEquals(View.GONE, view.getVisibility());
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ad.mWebUrl, opened.getDataString());
        Request click = awaitAdRequests(1).get(0);
        assertEquals(ad.mId + " 2", click.param("com_id") + " " + click.param("action"));

        manager.notifyAdStatusChanged(5, Integer.parseInt(ad.mId), 0);
        assertEquals(View.VISIBLE, view.getVisibility());
        manager.onAdvertisMentClose();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aClickCallsOrMessagesAsTheAdTypeSaysAndAnUntypedAdDoesNothing() {
        AdData call = new AdData();
        call.mId = "1";
        call.mDisplayType = "4";
        call.mPhone = "10086";
        manager.onAdvertisMentClick(call);
        Intent dial = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        AdData message = new AdData();
        message.mId = "2";
        message.mDisplayType = "5";
        message.mPhone = "10086";
        message.mMessage = "hello";
        manager.onAdvertisMentClick(message);
        Intent sms = shadowOf((Application) context).getNextStartedActivity();
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        AdData untyped = new AdData();
        untyped.mId = "3";
        untyped.mDisplayType = "";
        manager.onAdvertisMentClick(untyped);
        assertNull(shadowOf((Application) context).getNextStartedActivity());
        assertEquals(2, awaitAdRequests(2).size());
    }

    /** Fetches the material as the player does before a song, and returns its ad. */
    private AdData loadAd() {
        manager.getAdMaterialAsync(context);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getCurrentAdMaterial() != null;
            }
        });
        AdMaterial material = manager.getCurrentAdMaterial();
        assertEquals(1, material.getAdDataList().size());
        Recorder.clear();
        return material.getAdDataList().get(0);
    }

    private static List<Request> awaitAdRequests(final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Recorder.received("ad").size() >= count;
            }
        });
        return Recorder.received("ad");
    }

    private static List<Request> sent(List<Request> requests, String endpoint) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests) {
            if (request.path.endsWith("/cube/" + endpoint)) {
                found.add(request);
            }
        }
        return found;
    }

    private static void awaitSize(final List<Integer> list, final int size) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() >= size;
            }
        });
    }
}
