/*
 * Base of the payment processors. A static table maps each pay type to a processor class, and
 * create builds the matching processor for an OrderItem and stores the item as payParams.
 * Subclasses report their types and run the payment in process. isAvailable asks OrderManager
 * whether the item's pay type is supported.
 */
package com.rennonix.sdk.pay.handler;

import android.content.Context;
import android.util.SparseArray;

import com.rennonix.sdk.pay.PayHost;
import com.rennonix.sdk.pay.PayInfo;
import com.rennonix.sdk.pay.order.OrderItem;
import com.rennonix.sdk.pay.order.OrderManager;

public abstract class PayProcessor {
    /**
     * Maps pay types 1 to 5 to PayProcessorType1 to PayProcessorType5.
     */
    private static SparseArray processors = new SparseArray();
    protected OrderItem payParams;

    static {
        processors.append(4, PayProcessorType4.class);
        processors.append(2, PayProcessorType2.class);
        processors.append(1, PayProcessorType1.class);
        processors.append(5, PayProcessorType5.class);
        processors.append(3, PayProcessorType3.class);
    }

    /**
     * Example: payType 3 gives a new PayProcessorType3 holding the item. A type with no entry
     * returns null, as does a failed instantiation after its stack trace is printed. newInstance
     * needs each class to have an accessible no-argument constructor.
     */
    public static PayProcessor create(OrderItem item) {
        Class<?> processorClass = null;
        PayProcessor payProcessor = null;
        try {
            processorClass = (Class<?>) processors.get(item.payType);
            if (processorClass != null) {
                payProcessor = (PayProcessor) processorClass.newInstance();
                payProcessor.setParams(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payProcessor;
    }

    public abstract int getType();

    public void setParams(OrderItem item) {
        payParams = item;
    }

    public abstract void process(PayHost host, PayInfo info);

    public boolean isAvailable(Context context) {
        return OrderManager.getInstance().isSupported(context, payParams.payType);
    }

    public abstract int getPayType();

    public String getEmptyHint(PayHost host) {
        return "";
    }

    public OrderItem getParams() {
        return payParams;
    }
}
