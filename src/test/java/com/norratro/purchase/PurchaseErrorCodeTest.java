/*
 * Checks PurchaseErrorCode's builders for every WebApiRequestType. Each code must keep its area in
 * the upper 16 bits and have nonzero lower 16 bits. No code may repeat across builders, request
 * types, JSON error strings, HTTP statuses or result codes. A single map shared by all types
 * catches a clash between any two types' offsets. The test also checks that fromIndex round-trips
 * ordinals and falls back to the first type for indices out of range.
 */
package com.norratro.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norratro.webapi.WebApiImpl.WebApiImplResultCode;
import com.norratro.webapi.WebApiRequestBase.WebApiRequestType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Error codes: every request type keeps each area's codes distinct and inside their area.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseErrorCodeTest {

    @Test
    public void requestTypeOffsetsKeepCodesDistinctAndInTheirArea() {
        // 61 slots: S1, B7 and B8 take slots 0 to 2, then P63 to P120 take slots 3 to 60 (P63 goes
        // to 63 - 60 = 3, P120 to 60), filling the array exactly.
        String[] jsonErrors = new String[61];
        jsonErrors[0] = "S1";
        jsonErrors[1] = "B7";
        jsonErrors[2] = "B8";
        for (int p = 63; p <= 120; p++) {
            jsonErrors[p - 60] = "P" + p;
        }
        // code -> "area/request type/detail": no code may be made twice
        Map<Integer, String> seen = new HashMap<>();
        for (WebApiRequestType type : WebApiRequestType.values()) {
            assertEquals(type, WebApiRequestType.fromIndex(type.ordinal()));
            for (String e : jsonErrors) {
                add(seen, 0x7fe50000, PurchaseErrorCode.createErrorCodeWebApiJson2(type, e), type + " " + e);
                add(seen, 0x7fd50000, PurchaseErrorCode.createErrorCodeSettlementWebApiJson2(type, e), type + " " + e);
                add(seen, 0x7fa50000, PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApiJson2(type, e), type + " " + e);
            }
            // Every status from 100 to 599 is tried, so the HTTP builders must give each status
            // and type its own low bits.
            for (int status = 100; status < 600; status++) {
                add(seen, 0x7fe30000, PurchaseErrorCode.createErrorCodeWebApiHttp2(type, status), type + " " + status);
                add(seen, 0x7fd30000, PurchaseErrorCode.createErrorCodeSettlementWebApiHttp2(type, status), type + " " + status);
                add(seen, 0x7fa30000, PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApiHttp2(type, status), type + " " + status);
            }
            // plain collects only this type's createErrorCodeWebApi2 values; a size of six means
            // no two of the six result codes collapse into one code.
            Set<Integer> plain = new HashSet<>();
            for (WebApiImplResultCode r : new WebApiImplResultCode[] {WebApiImplResultCode.NETWORK_NOT_CONNECTED,
                    WebApiImplResultCode.JSON_ERROR_OTHERS, WebApiImplResultCode.PARAMETER_ERROR,
                    WebApiImplResultCode.ACCESS_TOKEN_ERROR, WebApiImplResultCode.XML_PARSE_ERROR,
                    WebApiImplResultCode.OTHER_ERROR}) {
                add(seen, 0x7fe00000, PurchaseErrorCode.createErrorCodeWebApi2(type, r), type + " " + r);
                add(seen, 0x7fa00000, PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApi2(type, r), "amazon " + type + r);
                plain.add(PurchaseErrorCode.createErrorCodeWebApi2(type, r));
            }
            assertEquals(6, plain.size());
        }
        // an index that is not an ordinal still gives a type, never null
        assertEquals(WebApiRequestType.values()[0], WebApiRequestType.fromIndex(-1));
        assertEquals(WebApiRequestType.values()[0], WebApiRequestType.fromIndex(WebApiRequestType.values().length));
        // unknown JSON codes give the bare area plus offset
        assertEquals(0x7fe50000 + WebApiRequestType.ITEM_GET_INFO.getErrorCodeOffset(),
                PurchaseErrorCode.createErrorCodeWebApiJson2(WebApiRequestType.ITEM_GET_INFO, "X9"));
    }

    /**
     * Fails when the top 16 bits differ from area, when the low 16 bits are zero, or when an
     * earlier call already produced the code; seen.put returns the earlier entry, and the message
     * names the newer source.
     */
    private static void add(Map<Integer, String> seen, int area, int code, String what) {
        assertEquals(what, area, code & 0xffff0000);
        assertTrue(what, (code & 0xffff) != 0);
        assertNull(what + " clashes", seen.put(code, what));
    }
}
