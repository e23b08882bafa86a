// Stand-in for the in-app billing helper: no store is reached, so every purchase flow ends unpaid,
// unless a test's own call to payNextPurchase has paid it.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** What the account owns: only purchases that a test paid for. */
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static Purchase paidByTest;

    private int requestCode = -1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context) {
    }

    /**
     * For tests only: the next purchase flow for this purchase's product ends paid, with it.
     */
    public static synchronized void payNextPurchase(Purchase purchase) {
        paidByTest = purchase;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (paidByTest != null && paidByTest.sku.equals(sku)) {
                purchase = paidByTest;
                paidByTest = null;
                owned.add(purchase);
            }
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Unpaid."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
        }
    }

    /**
     * True for the request code of a purchase flow that this helper launched.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == this.requestCode;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        synchronized (IabHelper.class) {
            return new Inventory(new ArrayList<Purchase>(owned));
        }
    }

    public void consume(String token, String sku) {
        synchronized (IabHelper.class) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                Purchase purchase = it.next();
                if (purchase.token.equals(token) && purchase.sku.equals(sku)) {
                    it.remove();
                }
            }
        }
    }
}
