/*
 * Turns a JSON array of pay-type entries into a list of OrderItem, then narrows the pairs of types
 * 1/2 and 3/4 to one entry each. While scanning, parsePayItems records items of the paired types
 * in fields. finishSelection then uses those fields to drop or retype items and clears them, so
 * the same parser can be reused.
 */
package com.rennonix.sdk.pay.order;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayItemParser {

    private OrderItem typeTwoItem;

    private OrderItem typeOneItem;

    private OrderItem typeThreeItem;
    private OrderItem typeFourItem;

    /**
     * When both 1 and 2 are present, 1 is removed; a lone 1 is retyped to 2 if OrderManager does
     * not support it. When 3 and 4 are both present, a supported 3 wins, otherwise 4 stays; a lone
     * unsupported 3 becomes 4.
     */
    private void finishSelection(final List list) {
        // keep only one of pay types 1 and 2
        if (typeOneItem != null && typeTwoItem != null) {
            list.remove(typeOneItem);
        } else if (typeOneItem != null && !OrderManager.getInstance().isPayTypeSupported(typeOneItem.payType)) {
            typeOneItem.payType = 2;
        }


        // keep only one of pay types 3 and 4
        if (typeThreeItem != null && typeFourItem != null) {
            if (OrderManager.getInstance().isPayTypeSupported(typeThreeItem.payType)) {

                list.remove(typeFourItem);
            } else {

                list.remove(typeThreeItem);
            }
        } else if (typeThreeItem != null && !OrderManager.getInstance().isPayTypeSupported(typeThreeItem.payType)) {
            typeThreeItem.payType = 4;
        }


        typeTwoItem = null;
        typeOneItem = null;
        typeThreeItem = null;
        typeFourItem = null;
        pendingItem = null;
    }

    /**
     * Returns true when the item was added here, so the caller skips its own add.
     */
    private boolean trackTypeOneOrTwo(final List list, final OrderItem item) {
        if (item.payType == 1) {
            typeOneItem = item;
            list.add(item);
            return true;
        } else if (item.payType == 2) {
            typeTwoItem = item;
            list.add(item);
            return true;
        } else {
            return false;
        }
    }

    private OrderItem pendingItem;


    private boolean trackTypeThreeOrFour(final List list, final OrderItem item) {
        if (item.payType == 3) {
            typeThreeItem = item;
            list.add(item);
            return true;
        } else if (item.payType == 4) {
            typeFourItem = item;
            list.add(item);
            return true;
        } else {
            return false;
        }
    }

    public List parsePayItems(String content) {
        List list = new LinkedList();
        try {
            JSONArray arrPayItem = new JSONArray(content);
            int count = arrPayItem.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObj = arrPayItem.getJSONObject(i);
                int payTypeId = jsonObj.getInt("pay_type");
                // Entries with display "0" are skipped entirely, so they never take part in the
                // pairing.
                if ("0".equals(jsonObj.getString("display"))) {
                    continue;
                }
                OrderItem item = new OrderItem();
                item.payType = payTypeId;
                if (trackTypeOneOrTwo(list, item)) {
                    continue;
                } else if (trackTypeThreeOrFour(list, item)) {
                    continue;
                } else {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, entries of type 1, type 2 and a hidden 3 give [1, 2] before this call, and
        // [2] after it.
        finishSelection(list);
        return list;
    }
}
