/*
 * Maps each SKU to the Purchase the billing code added for it, so the game can look up whether an
 * item is owned.
 */
package com.dorrolin.fantasy.googleplay.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the player owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /**
     * Null when no purchase with this SKU was added.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * The map is keyed by SKU, so a second purchase with the same SKU replaces the first.
     */
    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
