// Part of the stand-in server (stands in for the SDK's remote services): keeps what the stand-ins were sent, for tests to read.
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Recorder {
    private static final Map<String, List<Request>> sReceived = new HashMap<String, List<Request>>();

    public static synchronized void record(String kind, Request req) {
        List<Request> list = sReceived.get(kind);
        if (list == null) {
            list = new ArrayList<Request>();
            sReceived.put(kind, list);
        }
        list.add(req);
    }

    public static synchronized List<Request> received(String kind) {
        List<Request> list = sReceived.get(kind);
        return list == null ? new ArrayList<Request>() : new ArrayList<Request>(list);
    }

    public static synchronized void clear() {
        sReceived.clear();
    }
}
