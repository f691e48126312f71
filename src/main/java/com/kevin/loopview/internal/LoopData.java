/*
 * Keeps an ordered list of ItemData; the list is public and adapters read it directly.
 */
package com.kevin.loopview.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown by a loop view, in order.
 */
public class LoopData {
    public List<ItemData> items = new ArrayList<ItemData>();

    public void addItem(ItemData item) {
        items.add(item);
    }
}
