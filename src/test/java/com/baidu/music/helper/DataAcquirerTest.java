/*
 * Calls DataAcquirer directly against StubServer to check its cache and its error mapping. search
 * sends a fixed search query with a given cache lifetime in milliseconds. A fresh cached answer is
 * served even offline. An expired entry, or a query never asked before, goes to the network and so
 * fails offline with ERROR_NETWORK_UNAVAILABLE. A route added for the test returns plain HTTP
 * status codes, so that their mapping to SDK error codes can be checked.
 */
package com.baidu.music.helper;

import static org.junit.Assert.assertEquals;

import com.baidu.music.SdkTestBase;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.SearchResult;

import org.junit.Test;

import java.util.HashMap;

import stubs.Reply;
import stubs.StubServer;

public class DataAcquirerTest extends SdkTestBase {
    private static final String URL = "http://openapi.baidu.com/rest/2.0/music/search/common?";

    private SearchResult search(String query, long validMs) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query", query);
        params.put("page_no", "1");
        params.put("page_size", "10");
        // validMs is passed to acquire as the lifetime of the cached answer. The same query with a
        // fresh entry must be answered from the cache.
        return new DataAcquirer<SearchResult>().acquire(context, URL, params, new SearchResult(), validMs);
    }

    @Test
    public void aCachedAnswerIsServedWithoutTheNetwork() {
        authorize();
        SearchResult first = search("Mira", 60000);
        assertEquals(BaseObject.OK, first.getErrorCode());
        setNetwork(false);
        SearchResult cached = search("Mira", 60000);
        assertEquals(BaseObject.OK, cached.getErrorCode());
        // Offline, only the cache can have supplied these items, so both answers must have the
        // same number of them.
        assertEquals(first.getItems().size(), cached.getItems().size());
    }

    @Test
    public void aMissingOrExpiredEntryGoesToTheNetwork() throws Exception {
        authorize();
        // With a lifetime of 1 ms and a 20 ms sleep, the entry is stale by the time of the offline
        // call, so that call has to try the network and fails.
        assertEquals(BaseObject.OK, search("Night", 1).getErrorCode());
        Thread.sleep(20);
        setNetwork(false);
        assertEquals(BaseObject.ERROR_NETWORK_UNAVAILABLE, search("Night", 1).getErrorCode());
        // A query with no cache entry at all cannot be answered offline, however long the lifetime
        // it asks for.
        assertEquals(BaseObject.ERROR_NETWORK_UNAVAILABLE, search("never asked", 60000).getErrorCode());
    }

    @Test
    public void anHttpErrorStatusReachesTheCallerAsTheSdkCode() {
        authorize();
        // "/rest/2.0/music/status/" is 23 characters long, so substring(23) of
        // "/rest/2.0/music/status/408" gives "408", and the server answers with that status code
        // and an empty body.
        StubServer.route("/rest/2.0/music/status/", req -> Reply.bytes(Integer.parseInt(req.path.substring(23)), "text/plain", new byte[0]));
        String base = "http://openapi.baidu.com/rest/2.0/music/status/";
        HashMap<String, String> params = new HashMap<String, String>();
        assertEquals(BaseObject.ERROR_NETWORK_TIMEOUT,
                new DataAcquirer<BaseObject>().acquire(context, base + "408?", params, new BaseObject(), 0).getErrorCode());
        // Status 408 maps to ERROR_NETWORK_TIMEOUT. Status 401 maps to ERROR_AUTHORIZATION_FAIL
        // and also fires onOrdinaryInvalid once.
        assertEquals(BaseObject.ERROR_AUTHORIZATION_FAIL,
                new DataAcquirer<BaseObject>().acquire(context, base + "401?", params, new BaseObject(), 0).getErrorCode());
        assertEquals(1, ordinaryInvalid.get());
    }
}
