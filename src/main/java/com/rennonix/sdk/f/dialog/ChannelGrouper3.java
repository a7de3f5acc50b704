/*
 * Splits payment order items into up to three rows of three PayProcessor objects for a pay-method
 * layout. It then moves the processor whose payType matches the saved channel type into the last
 * slot of the first row. The constructor reads that channel type once, so group uses the value
 * present at construction. Items for which PayProcessor.create returns null are skipped and take
 * no slot.
 */
package com.rennonix.sdk.f.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.rennonix.sdk.pay.handler.PayProcessor;
import com.rennonix.sdk.pay.handler.PayUtils;
import com.rennonix.sdk.pay.order.OrderItem;

public class ChannelGrouper3 {
    private int channelType;

    public ChannelGrouper3(Context context) {
        this.channelType = PayUtils.getChannelType(context);
    }

    /**
     * Returns an empty list for null or empty input; otherwise it returns three rows, some of
     * which may be empty. Filling stops after nine processors, so later items are ignored.
     * Example: eight valid items give rows of 3, 3 and 2.
     */
    public List group(List items) {
        List layoutList = new ArrayList();

        if (items == null) {
            return layoutList;
        }
        if (items.size() == 0) {
            return layoutList;
        }

        List list1 = new ArrayList();
        List list2 = new ArrayList();
        List list3 = new ArrayList();

        layoutList.add(list1);
        layoutList.add(list2);
        layoutList.add(list3);

        List targetList = null;
        int targetIndex = 0;
        List fillingList = list1;

        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            OrderItem item = (OrderItem) iterator.next();
            PayProcessor processor = PayProcessor.create(item);
            if (processor == null) {
                continue;
            }

            fillingList.add(processor);
            // If several placed items match, the last one wins, since each match overwrites the
            // target row and index.
            if (item.payType == channelType) {
                targetList = fillingList;
                targetIndex = fillingList.size() - 1;
            }

            if (fillingList == list1 && fillingList.size() == 3) {
                fillingList = list2;
                continue;
            }
            if (fillingList == list2 && fillingList.size() == 3) {
                fillingList = list3;
                continue;
            }
            if (fillingList == list3 && fillingList.size() == 3) {
                break;
            }
        }

        // Swap the matching channel into the last slot of the first row
        if (targetList != null && targetList != list1) {
            // A match in a later row means the first row already holds three processors, so index
            // 2 exists. set returns the matched processor and puts the first row's third processor
            // in its place.
            Object matchedProcessor = targetList.set(targetIndex, list1.get(2));
            list1.set(2, matchedProcessor);
        }

        return layoutList;
    }
}
