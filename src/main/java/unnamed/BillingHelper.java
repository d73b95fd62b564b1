/*
 * Talks to the Play billing service to check support, query owned items and listings, run the buy
 * flow and check signatures. startSetup must succeed first: it binds the service and stores the
 * stub in service. queryInventory and launchPurchaseFlow read that stub, and a disconnect or a
 * RemoteException in checkSupport sets it back to null. Inventory queries run on a new worker
 * thread and post their result through mainHandler. A started purchase leaves its listener in
 * purchaseListener until handleActivityResult takes it.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks version 3 of the Play in-app billing protocol through IInAppBillingService. Callbacks
 * arrive on the main thread; a purchase counts only when its signature verifies against the
 * app's public key.
 */
public class BillingHelper {

    /**
     * Response codes of the billing protocol; BillingOutcome counts only OK as success, and this
     * class reports the other two itself when the service is missing or a call throws.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * Request code passed to startIntentSenderForResult; handleActivityResult ignores results
     * carrying any other code.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String VENDING_PACKAGE = "com.android.vending";

    /**
     * Goes through AppLogger, so debug output needs both debugLogging here and the app-wide
     * debuggable flag.
     */
    private static final Logger log = Logger.getLogger(BillingHelper.class);

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private IInAppBillingService service;
    /**
     * Listener of the flow launched last; it is set only once the buy intent has started and is
     * cleared when its result is handled, so at most one is held.
     */
    private PurchaseListener purchaseListener;

    public BillingHelper(final Context context, final String base64PublicKey) {
        // Keeps the application context, so the helper holds on to no activity passed in by the
        // caller.
        this.context = context.getApplicationContext();
        // Base64 text of the X.509-encoded RSA key; verify decodes it afresh on every call.
        this.publicKey = base64PublicKey;
    }

    public void setDebugLogging(final boolean enable) {
        debugLogging = enable;
    }

    private void debug(final String message) {
        if (debugLogging) {
            log.debug(message);
        }
    }

    /**
     * The callback hears once per attempt: success comes from onServiceConnected with
     * checkSupport's result, failure through post, so both arrive on the main thread.
     */
    public void startSetup(final SetupCallback callback) {
        final Intent bind = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                callback.onSetupFinished(checkSupport());
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                service = null;
            }
        };
        // No service matching the intent, or a refused bind, counts as billing unavailable; the
        // report is posted, so the callback never runs inside startSetup itself.
        if (context.getPackageManager().queryIntentServices(bind, 0).isEmpty()
                || !context.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSetupFinished(new BillingOutcome(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    private BillingOutcome checkSupport() {
        if (service == null) {
            return new BillingOutcome(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service bound.");
        }
        try {
            // Asks for API version 3 and the "inapp" type; a non-OK response leaves the service
            // bound but reports failure.
            final int response = service.isBillingSupported(3, context.getPackageName(), "inapp");
            debug("isBillingSupported: " + response);
            return new BillingOutcome(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Setup successful." : "In-app billing v3 not supported.");
        } catch (RemoteException e) {
            // A failed remote call drops the stub, so afterwards queryInventory throws and
            // launchPurchaseFlow reports unavailable.
            service = null;
            return new BillingOutcome(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up: " + e);
        }
    }

    /**
     * Queries the purchases and the listings of the given skus on a worker thread.
     *
     * @throws IllegalStateException if setup has not succeeded
     */
    public void queryInventory(final List<String> skus, final InventoryListener listener) {
        if (service == null) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
        // The worker gets its own reference, so it keeps using this stub even if a disconnect
        // nulls the field in the meantime.
        final IInAppBillingService billing = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener gets this inventory even with a failed outcome, filled as far as
                // query got before stopping.
                final InventoryResult inventory = new InventoryResult();
                final BillingOutcome outcome = query(billing, skus, inventory);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(outcome, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker thread and reads owned purchases first, then listings, stopping at the
     * first non-OK response. RemoteException, JSONException from parsing and runtime errors such
     * as a missing bundle list all become an ERROR outcome.
     */
    private BillingOutcome query(final IInAppBillingService billing, final List<String> skus,
                                 final InventoryResult inventory) {
        final String pkg = context.getPackageName();
        try {
            final Bundle owned = billing.getPurchases(3, pkg, "inapp", null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new BillingOutcome(response, "Error refreshing inventory (querying owned items).");
            }
            final ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            final ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are paired by index, and a null data list means no owned items.
            // A purchase that fails verify is logged and skipped; a later purchase with the same
            // sku replaces an earlier one.
            for (int i = 0; data != null && i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    final Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                    inventory.purchases.put(purchase.getSku(), purchase);
                } else {
                    log.warn("Purchase signature verification failed, not adding item.");
                }
            }
            final Bundle request = new Bundle();
            // The bundle takes only an ArrayList, so the requested skus are copied into one.
            request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
            final Bundle details = billing.getSkuDetails(3, pkg, "inapp", request);
            response = details.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new BillingOutcome(response, "Error refreshing inventory (querying prices of items).");
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                final SkuDetails listing = new SkuDetails("inapp", json);
                inventory.listings.put(listing.getProductId(), listing);
            }
            // Every requested sku needs a listing: asking for a and b but getting only a returns
            // ERROR, while listings still holds a.
            if (!inventory.listings.keySet().containsAll(skus)) {
                return new BillingOutcome(BILLING_RESPONSE_RESULT_ERROR, "Some products have no listing.");
            }
            return new BillingOutcome(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException | JSONException | RuntimeException e) {
            return new BillingOutcome(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
        }
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, final String itemType,
                                   final PurchaseListener listener, final String payload) {
        // Starts as unavailable, so a missing service falls through to the failure report at the
        // end.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            if (service != null) {
                final Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, itemType, payload);
                response = buy.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    final PendingIntent intent = buy.getParcelable("BUY_INTENT");
                    // Stored before launching so handleActivityResult can find it; every failure
                    // path instead reports to the listener directly, on the caller's thread rather
                    // than posted.
                    purchaseListener = listener;
                    activity.startIntentSenderForResult(intent.getIntentSender(), PURCHASE_REQUEST_CODE,
                            new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            response = BILLING_RESPONSE_RESULT_ERROR;
        }
        listener.onPurchaseResult(new BillingOutcome(response, "Unable to buy item."), null);
    }

    /**
     * Handles the result of the purchase activity.
     *
     * @return whether the result belonged to a purchase flow of this helper
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result is claimed only for this request code while a flow is pending; returning false
        // leaves it to the activity.
        if (requestCode != PURCHASE_REQUEST_CODE || purchaseListener == null) {
            return false;
        }
        final PurchaseListener listener = purchaseListener;
        // Cleared before notifying, so each flow's listener hears exactly one result.
        purchaseListener = null;
        final Object code = data == null ? null : data.getExtras().get("RESPONSE_CODE");
        // The code may arrive as any Number type; a missing code counts as OK, and then only data
        // and resultCode decide the outcome.
        final int response = code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
        if (data == null || resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // Null data is reported as ERROR; otherwise the service's own code is passed on.
            listener.onPurchaseResult(new BillingOutcome(data == null ? BILLING_RESPONSE_RESULT_ERROR : response,
                    "Purchase not completed."), null);
            return true;
        }
        final String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // Missing purchase data, a failed signature check or unparsable JSON all end in the
            // ERROR report below.
            if (json != null && verify(json, signature)) {
                debug("Purchase verified.");
                listener.onPurchaseResult(new BillingOutcome(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(json, signature));
                return true;
            }
        } catch (JSONException e) {
            log.warn("Failed to parse purchase data.");
        }
        listener.onPurchaseResult(new BillingOutcome(BILLING_RESPONSE_RESULT_ERROR,
                "Signature verification failed."), null);
        return true;
    }

    /**
     * Checks a SHA1withRSA signature of the purchase data against the public key.
     */
    boolean verify(final String signedData, final String signature) {
        if (signature == null) {
            return false;
        }
        try {
            // Any failure in decoding, key parsing or verifying is caught below and counts as
            // unverified.
            final PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON text exactly as received, so that
            // text is checked without reparsing or reformatting.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log.warn("Signature check failed: " + e);
            return false;
        }
    }

    /**
     * Used for setup failures and inventory results, so those callbacks run on the main thread.
     */
    private void post(final Runnable task) {
        mainHandler.post(task);
    }
}
