/*
 * Drives AdvertiseMentManager against the stub server: the session-start and play-feedback
 * requests, the whole pre-song ad flow through AlbumManager playback, click handling by display
 * type, and a tactics call that fails authorisation. Outgoing requests are observed through
 * Recorder and filtered by endpoint suffix with sent. Asynchronous results are polled with await
 * or awaitPlayback from SdkTestBase. getInstance hands back the same manager across tests, so each
 * test starts and ends by destroying whatever advertisement it holds. Activities the SDK starts
 * are read by reflection from the first test's ActivityThread.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.music.SdkTestBase;
import com.baidu.music.model.AdData;
import com.baidu.music.model.AdMaterial;
import com.baidu.music.model.AdTactics;
import com.baidu.music.model.BaseObject;
import com.baidu.music.oauth.OAuthHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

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
        // Authorising first and then clearing the recorder keeps authorisation traffic out of the
        // request counts that the tests assert.
        authorize();
        Recorder.clear();
        manager = AdvertiseMentManager.getInstance(context);
        // Passing false to destroyAdvertisement discards whatever a previous test left in the
        // shared manager before this test begins.
        manager.destroyAdvertisement(false);
    }

    /** Other tests play songs with no ad due. */
    @After
    public void dropAds() {
        manager.resumeAdvertisMent();
        manager.destroyAdvertisement(false);
    }

    @Test
    public void theSessionStartAndThePlayFeedbackReachTheServer() {
        manager.sendAdStartAsync();
        // Statuses 6 and 8 are each sent as an "action" request for com_id 200001. In the expected
        // list below they appear as ps 1 with an empty pt and ps 2 with pt 1500.
        manager.notifyAdStatusChanged(6, 200001, 0);
        manager.notifyAdStatusChanged(8, 200001, 1500);
        // Waits for three ad requests in total: one start and two action reports.
        List<Request> sent = awaitAdRequests(3);
        assertEquals(1, sent(sent, "start").size());
        List<String> played = new ArrayList<String>();
        for (Request action : sent(sent, "action")) {
            // Each report is flattened to "com_id action ps pt". The first report has an empty pt,
            // which leaves the trailing space in "200001 1 1 ".
            played.add(action.param("com_id") + " " + action.param("action") + " " + action.param("ps") + " " + action.param("pt"));
        }
        // sort(null) uses natural String order, so the comparison does not depend on which request
        // the stub server saw first.
        played.sort(null);
        assertEquals(Arrays.asList("200001 1 1 ", "200001 1 2 1500"), played);
    }

    @Test
    public void anAdPlaysBeforeTheFirstSongAndItsCopyIsShownCountedDownPausedClickedAndClosed() throws Exception {
        // One-element arrays let the anonymous callbacks store results that the test thread reads
        // later.
        final AdTactics[] tactics = {null};
        manager.getAdvertiseMentAsync(context, new AdvertiseMentManager.AdvertiseMentTacticsCallback() {
            @Override
            public void onGetAdTactics(AdTactics adTactics) {
                tactics[0] = adTactics;
            }
        });
        // loadAd fetches the material and then clears the recorder, so the later click-report wait
        // only sees requests made after this point.
        AdData ad = loadAd();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tactics[0] != null;
            }
        });
        View view = new View(context);
        // The view starts GONE, so the VISIBLE check below shows that the manager itself revealed
        // the view when the ad was displayed.
        view.setVisibility(View.GONE);
        manager.setAdvertiseMentDisplayerView(view);
        // Collects every countdown value in arrival order. Its size before and after the pause
        // shows whether ticking stopped.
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

        final AlbumManager album = OnlineManagerEngine.getInstance(context).getAlbumManager(context);
        album.initPlayer(context);
        // On this fresh player the ad clip plays before the first song of album 200001, and the
        // next wait watches for its display callback.
        album.playAlbum(200001);
        awaitPlayback(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown[0] != null;
            }
        });
        assertTrue(album.isAdPlaying());
        assertEquals(ad.mId, shown[0].mId);
        assertEquals(View.VISIBLE, view.getVisibility());
        awaitPlayback(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ad is over once the player has left ad mode, is playing, and has moved on to
                // song 300001.
                return !album.isAdPlaying() && album.isPlaying() && album.getMusicId() == 300001;
            }
        });
        // pausing the song pauses the copy's countdown
        album.pause();
        // Idling first delivers any countdown ticks already posted, so counted is taken after
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        final int counted = left.size();
        // A 1.5 s sleep followed by another idle gives a running per-second countdown time to post
        // a tick. An unchanged size shows the pause held it.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(counted, left.size());
        album.play();
        awaitPlayback(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return left.size() > counted;
            }
        });
        // the 2 s clip and the 5 s copy, counted down by the second (a busy machine may show the first ticks late)
        assertTrue(left.get(0) <= 7);
        // The first tick after resuming must be smaller than the last one before the pause,
        // showing the countdown carried on rather than restarting.
        assertTrue(left.get(counted) < left.get(counted - 1));

        // The click must hide the view, open the ad's web URL with ACTION_VIEW, and report action
        // "2" for this ad's id. awaitAdRequest polls for that exact report.
        manager.onAdvertisMentClick(shown[0]);
        assertEquals(View.GONE, view.getVisibility());
        Intent opened = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ad.mWebUrl, opened.getDataString());
        awaitAdRequest(ad.mId, "2");

        // Status 5 for the ad's id makes the view VISIBLE again, and onAdvertisMentClose then
        // hides it.
        manager.notifyAdStatusChanged(5, Integer.parseInt(ad.mId), 0);
        assertEquals(View.VISIBLE, view.getVisibility());
        manager.onAdvertisMentClose();
        assertEquals(View.GONE, view.getVisibility());
        album.reset();
        album.release();
    }

    @Test
    public void aClickCallsOrMessagesAsTheAdTypeSaysAndAnUntypedAdDoesNothing() {
        // Display type "4" is expected to lead to ACTION_CALL with a tel: URI built from mPhone.
        // Type "5" leads to an smsto: URI carrying mMessage in the sms_body extra.
        AdData call = new AdData();
        call.mId = "1";
        call.mDisplayType = "4";
        call.mPhone = "10086";
        manager.onAdvertisMentClick(call);
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        AdData message = new AdData();
        message.mId = "2";
        message.mDisplayType = "5";
        message.mPhone = "10086";
        message.mMessage = "hello";
        manager.onAdvertisMentClick(message);
        Intent sms = nextStartedActivity();
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        AdData untyped = new AdData();
        untyped.mId = "3";
        untyped.mDisplayType = "";
        manager.onAdvertisMentClick(untyped);
        // nextStartedActivity consumes one queued activity per call, so null here means the
        // untyped click started nothing after the SMS.
        assertNull(nextStartedActivity());
        // Only the two typed clicks are expected to send an ad request, so exactly two are
        // counted.
        assertEquals(2, awaitAdRequests(2).size());
    }

    @Test
    public void aRejectedTacticsRequestReportsItsErrorCode() {
        // Clearing the stored client-credentials token makes the synchronous tactics call fail.
        // The result still carries the authorisation error code.
        OAuthHelper.clearToken(context, "public_client_credentials_token");
        assertEquals(BaseObject.ERROR_AUTHORIZATION_FAIL, manager.getAdvertiseMentSync(context).getErrorCode());
    }

    /**
     * The next activity the SDK started. The SDK keeps the first test's Application, whose ActivityThread (not the current
     * test's) records what it starts.
     */
    private Intent nextStartedActivity() {
        ActivityThread thread = ReflectionHelpers.getField(((Application) context).getBaseContext(), "mMainThread");
        // getNextStartedActivity is called reflectively on the shadow of that thread's
        // Instrumentation, and it returns null when nothing is queued.
        return ReflectionHelpers.callInstanceMethod(shadowOf(thread.getInstrumentation()), "getNextStartedActivity");
    }

    /** Fetches the material as the player does before a song, and returns its ad. */
    private AdData loadAd() {
        manager.getAdMaterialAsync(context);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCurrentAdMaterial stays null until the asynchronous fetch has stored the
                // material.
                return manager.getCurrentAdMaterial() != null;
            }
        });
        AdMaterial material = manager.getCurrentAdMaterial();
        // The stub server is expected to return exactly one ad, and this test treats that ad as
        // the one to be played.
        assertEquals(1, material.getAdDataList().size());
        // Dropping the material request here leaves later waits on "ad" requests seeing only play
        // and click traffic.
        Recorder.clear();
        return material.getAdDataList().get(0);
    }

    private static List<Request> awaitAdRequests(final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Using >= means extra requests cannot stall the wait. Callers check the exact
                // count themselves.
                return Recorder.received("ad").size() >= count;
            }
        });
        return Recorder.received("ad");
    }

    private static void awaitAdRequest(final String comId, final String action) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only action reports are scanned, and both com_id and action must match, so
                // another action for the same ad does not end the wait.
                for (Request request : sent(Recorder.received("ad"), "action")) {
                    if (comId.equals(request.param("com_id")) && action.equals(request.param("action"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static List<Request> sent(List<Request> requests, String endpoint) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests) {
            // Matching is on the path suffix, so "start" picks any request ending in /cube/start,
            // whatever prefix comes before it.
            if (request.path.endsWith("/cube/" + endpoint)) {
                found.add(request);
            }
        }
        return found;
    }
}
