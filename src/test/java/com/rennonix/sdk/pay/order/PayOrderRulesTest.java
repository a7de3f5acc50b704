/*
 * Checks two parsing rules of the pay order code. PayItemParser turns the server's pay type list
 * into the types the method page offers, and PayOrderModelImpl.extractHtmlError turns a reply into
 * an error text. HTML_CASES is public so the processor tests check parseOrderError against the
 * same rows.
 */
package com.rennonix.sdk.pay.order;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayOrderRulesTest {
    /**
     * Parses the reply and lists the payType of each item in order; org.json accepts the
     * single-quoted strings.
     */
    private static String types(String json) {
        List<Integer> types = new ArrayList<Integer>();
        for (Object item : new PayItemParser().parsePayItems(json)) {
            types.add(((OrderItem) item).payType);
        }
        return types.toString();
    }

    // The WeChat SDK is in the app (type 1 supported), the Alipay SDK is not (type 3 unsupported).
    @Test
    public void parserKeepsOneOfEachPair() {
        // Of types 1 and 2 only 2 is kept, while 1 and 5 both stay; type 3 comes out as 4, just
        // once even when 4 is also listed; display '0' hides an item; text that is not JSON gives
        // no items.
        String[][] cases = {
                {"[{'pay_type':1,'display':'1'},{'pay_type':2,'display':'1'}]", "[2]"},
                {"[{'pay_type':1,'display':'1'},{'pay_type':5,'display':'1'}]", "[1, 5]"},
                {"[{'pay_type':3,'display':'1'},{'pay_type':4,'display':'1'}]", "[4]"},
                {"[{'pay_type':3,'display':'1'}]", "[4]"},
                {"[{'pay_type':5,'display':'0'},{'pay_type':4,'display':'1'}]", "[4]"},
                {"[{'pay_type':4,'display':'1'},{'pay_type':5},{'pay_type':1,'display':'1'}]", "[4]"},
                {"not json", "[]"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], types(c[0]));
        }
    }

    /** Reply → error text, for extractHtmlError and the processors' parseOrderError. */
    public static final String[][] HTML_CASES = {
            {"P1", null}, {null, null},
            {"<html><b><span>x</span><h3>Bad order</h3></b></html>", "Bad order"},
            {"<html><body>oops</body></html>", "订单错误(<html><body>oops</bo)"},
            {"<html>", "订单错误(<html>)"},
            {"</span><h3><html>x</h3></b>", "订单错误(</span><h3><html>x</)"}};

    @Test
    public void extractHtmlErrorReadsTheErrorPage() {
        for (String[] c : HTML_CASES) {
            // A non-page reply or null gives null, and a page with the h3 after the span gives the
            // h3 text. Any other page is cut to its first 20 characters inside the order-error
            // frame, so "<html><body>oops</bo" is 6+6+4+4 characters. The last row falls back this
            // way even though it contains an h3.
            assertEquals(c[0], c[1], PayOrderModelImpl.extractHtmlError(c[0]));
        }
    }
}
