// A stand-in for the Play store's billing service, for runs under Robolectric; it is not in the app's
// manifest. It answers unpaid: it owns nothing and refuses every buy request. Only a test's own call
// (makeOwned, makeBuyable; reset forgets both) makes an item owned or buyable. A test or the start
// binds it with ShadowApplication.setComponentNameAndServiceForBindService(name,
// Robolectric.setupService(StoreStandIn.class).onBind(null)).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class StoreStandIn extends Service {
    private static final Set<String> owned = new LinkedHashSet<String>();
    private static final Set<String> buyable = new LinkedHashSet<String>();

    /** For tests only: the store lists sku among the user's purchases. */
    public static synchronized void makeOwned(String sku) {
        owned.add(sku);
    }

    /** For tests only: the store offers sku for sale instead of refusing it. */
    public static synchronized void makeBuyable(String sku) {
        buyable.add(sku);
    }

    /** For tests only: back to owning nothing and selling nothing. */
    public static synchronized void reset() {
        owned.clear();
        buyable.clear();
    }

    private static synchronized ArrayList<String> ownedSkus() {
        return new ArrayList<String>(owned);
    }

    private static synchronized boolean isBuyable(String sku) {
        return buyable.contains(sku);
    }

    // The store's purchase data for one item, as the app reads it back.
    private static String purchaseData(String packageName, String sku) {
        return "{\"packageName\":" + JSONObject.quote(packageName) + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseState\":0}";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = ownedSkus();
                ArrayList<String> data = new ArrayList<String>();
                for (String sku : skus) {
                    data.add(purchaseData(packageName, sku));
                }
                // Unlike the store, this sends no INAPP_DATA_SIGNATURE_LIST or continuation token,
                // and it ignores type and continuationToken.
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Bundle answer = new Bundle();
                // An owned sku that is buyable still gets 0 here, where the store answers 7,
                // already owned.
                if (!isBuyable(sku)) {
                    // 4: the item is not available for purchase.
                    answer.putInt("RESPONSE_CODE", 4);
                    return answer;
                }
                // The purchase screen; once paid it finishes with these extras as its result.
                Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                        .putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", purchaseData(packageName, sku));
                answer.putInt("RESPONSE_CODE", 0);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreStandIn.this, 0, purchase,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }
        };
    }
}
