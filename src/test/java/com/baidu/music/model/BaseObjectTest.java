/*
 * Checks how BaseObject.parse turns a response body into the SDK's error code. codeOf builds a
 * fresh object for each input, so no state carries from one case to the next.
 */
package com.baidu.music.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseObjectTest {

    private static int codeOf(String json) {
        BaseObject o = new BaseObject();
        o.parse(json);
        return o.getErrorCode();
    }

    @Test
    public void serverErrorCodesBecomeTheSdkCodes() {
        // A body with no error_code and an explicit 22000 both read as OK. The codes 110, 22005
        // and 22904 map to the named constants.
        assertEquals(BaseObject.OK, codeOf("{}"));
        assertEquals(BaseObject.OK, codeOf("{\"error_code\":22000}"));
        assertEquals(BaseObject.ERROR_AUTHORIZATION_FAIL, codeOf("{\"error_code\":110}"));
        assertEquals(BaseObject.ERROR_INVALID_PARAMETER, codeOf("{\"error_code\":22005}"));
        assertEquals(BaseObject.ERROR_INVALID_SERVER_STATE, codeOf("{\"error_code\":22904}"));
        // 22331 is expected to collapse to 22001, while 22466 is expected to pass through
        // unchanged as the raw server value.
        assertEquals(22001, codeOf("{\"error_code\":22331}"));
        assertEquals(22466, codeOf("{\"error_code\":22466}"));
        // An empty body and a JSON array, which is valid JSON but not an object, are both reported
        // as ERROR_INVALID_DATA_FORMAT.
        assertEquals(BaseObject.ERROR_INVALID_DATA_FORMAT, codeOf(""));
        assertEquals(BaseObject.ERROR_INVALID_DATA_FORMAT, codeOf("[1]"));
    }
}
