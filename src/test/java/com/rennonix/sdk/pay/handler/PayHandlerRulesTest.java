/*
 * Checks two rules of the pay processors. Types 4 and 1 must read order error pages exactly as
 * PayOrderModelImpl.extractHtmlError does, using the table shared from PayOrderRulesTest. The
 * channel groupers must lay the pay types out in rows, with the last used channel moved into the
 * first row.
 */
package com.rennonix.sdk.pay.handler;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rennonix.sdk.f.dialog.ChannelGrouper3;
import com.rennonix.sdk.f.dialog.ChannelGrouper4;
import com.rennonix.sdk.pay.order.OrderItem;
import com.rennonix.sdk.pay.order.PayOrderRulesTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayHandlerRulesTest {
    @Test
    public void parseOrderErrorReadsTheErrorPage() {
        for (String[] c : PayOrderRulesTest.HTML_CASES) {
            // Both processor types must give the same text for every reply in the shared table.
            assertEquals(c[0], c[1], new PayProcessorType4().parseOrderError(c[0]));
            assertEquals(c[0], c[1], new PayProcessorType1().parseOrderError(c[0]));
        }
    }

    /**
     * Turns the groupers' rows of PayProcessor into rows of type numbers, for example "[[1, 2, 5],
     * [4, 3], []]".
     */
    private static String rows(List rows) {
        List<List<Integer>> types = new ArrayList<List<Integer>>();
        for (Object row : rows) {
            List<Integer> line = new ArrayList<Integer>();
            for (Object processor : (List) row) {
                line.add(((PayProcessor) processor).getType());
            }
            types.add(line);
        }
        return types.toString();
    }

    @Test
    public void groupersSwapTheLastChannelIntoTheFirstRow() {
        Context context = RuntimeEnvironment.getApplication();
        List<OrderItem> items = new ArrayList<OrderItem>();
        // Type 9 appears in no row below, so both groupers leave it out.
        for (int type : new int[] {1, 2, 3, 4, 5, 9}) {
            OrderItem item = new OrderItem();
            item.payType = type;
            items.add(item);
        }
        PayUtils.saveChannelType(context, 5);
        // With 5 saved, ChannelGrouper3 puts 5 in the first row where 3 would be and moves 3 into
        // 5's place; ChannelGrouper4 swaps 5 with 4 the same way.
        assertEquals("[[1, 2, 5], [4, 3], []]", rows(new ChannelGrouper3(context).group(items)));
        assertEquals("[[1, 2, 3, 5], [4]]", rows(new ChannelGrouper4(context).group(items)));
        // A saved channel already in the first row changes nothing, leaving the plain orders with
        // three and four types per row.
        PayUtils.saveChannelType(context, 2);
        assertEquals("[[1, 2, 3], [4, 5], []]", rows(new ChannelGrouper3(context).group(items)));
        assertEquals("[[1, 2, 3, 4], [5]]", rows(new ChannelGrouper4(context).group(items)));
    }
}
