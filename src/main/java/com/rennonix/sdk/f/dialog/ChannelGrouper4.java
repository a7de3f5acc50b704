/*
 * Lays out payment processors in two rows, up to four in the first and five in the second, nine in
 * all. The processor whose payType matches the channel type read at construction is swapped into
 * the first row's fourth slot. Items that yield no processor are skipped.
 */
package com.rennonix.sdk.f.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.rennonix.sdk.pay.handler.PayProcessor;
import com.rennonix.sdk.pay.handler.PayUtils;
import com.rennonix.sdk.pay.order.OrderItem;

public class ChannelGrouper4 {
    private int channelType;

    public ChannelGrouper4(Context context) {
        this.channelType = PayUtils.getChannelType(context);
    }

    /**
     * Returns an empty list for null or empty input, otherwise two rows. Example: six valid items
     * give rows of 4 and 2; items after the ninth processor are never turned into processors.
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

        layoutList.add(list1);
        layoutList.add(list2);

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
            if (item.payType == channelType) {
                targetList = fillingList;
                targetIndex = fillingList.size() - 1;
            }

            if (fillingList == list1 && fillingList.size() == 4) {
                fillingList = list2;
                continue;
            }
            if (fillingList == list2 && fillingList.size() == 5) {
                break;
            }
        }

        // Swap the matching channel into the last slot of the first row
        if (targetList != null && targetList != list1) {
            // Reaching here means the match sits in the second row, so the first row already has
            // four entries and index 3 is valid.
            Object matchedProcessor = targetList.set(targetIndex, list1.get(3));
            list1.set(3, matchedProcessor);
        }

        return layoutList;
    }
}
