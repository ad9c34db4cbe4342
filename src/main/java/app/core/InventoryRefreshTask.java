/*
 * Fetches the inventory from a session on the calling thread, then passes the outcome to a
 * callback on the handler's thread. run() starts with a success result of code 0; if
 * fetchInventory throws a ResultException, that exception's result replaces it and the inventory
 * stays null. The session's status text and loading flag are reset before the callback is posted,
 * whichever way the fetch ended.
 */
package app.core;

import android.os.Handler;

import java.util.List;

/**
 * Refreshes the inventory and posts the result through a handler.
 */
public final class InventoryRefreshTask implements Runnable {
    private AppListHelpers.ServiceConnector session;
    private final boolean forceReload;
    private final List items;
    private final Handler handler;
    private final InventoryCallback callback;

    public InventoryRefreshTask(AppListHelpers.ServiceConnector session,
                                boolean forceReload,
                                List items,
                                Handler handler,
                                InventoryCallback callback) {
        this.session = session;
        this.forceReload = forceReload;
        this.items = null;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        BillingResult result = new BillingResult(0,
                "Inventory refresh successful.");
        Inventory inventory = null;
        try {
            inventory = session.fetchInventory(this.forceReload);
        } catch (ResultException ex) {
            result = ex.result;
        }

        session.lastStatus = "";
        session.loading = false;

        // Copied into finals so the posted Runnable can capture them.
        final BillingResult finalResult = result;
        final Inventory finalInventory = inventory;
        handler.post(new Runnable() {
            private InventoryRefreshTask task = InventoryRefreshTask.this;

            @Override
            public final void run() {
                callback.onResult(finalResult, finalInventory);
            }
        });
    }
}
