/*
 * Wraps the Google Play in-app billing v3 service behind static methods that share one bound
 * service and its connection. start binds the service and reports through OnSetupFinishedListener.
 * The other calls rely on that binding having connected: each reads the shared service field and
 * falls back to an error or a null result without it. requestPurchase returns a buy intent that
 * the caller launches, and the activity result comes back through onPurchaseActivityResult.
 * consumePurchase, queryProductsDetails and queryPurchases run their remote calls on an AsyncTask
 * and hand results to their listeners on completion or cancellation, with every reply bundle
 * decoded by getResponseCode.
 */
package com.calrilin.billing.googleplay.v3;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Controller for handling Google Play billing transactions using in-app billing v3 API.
*/
public class BillingController
{
    /* Public Interfaces and Data Types -------*/

    /** Listener for finishing the purchase flow. */
    public interface OnPurchaseFinishedListener
    {
        /**
         * Receives the response code from the purchase result extras together with the purchase
         * JSON and signature, both null when the result carried no extras.
         */
        void onPurchaseFinished(int responseCode, String purchaseData, String purchaseSignature);
    }

    public interface OnConsumeFinishedListener
    {
        /**
         * Gets the consume response code together with the same JSON string that was passed to
         * consumePurchase, so callers can tell which item it was.
         */
        void onConsumeFinished(int responseCode, String jsonData);
    }

    public interface OnSetupFinishedListener
    {
        /**
         * isBillingSupported can only be true when responseCode is OK; an ERROR result always
         * comes with false.
         */
        void onSetupFinished(int responseCode, boolean isBillingSupported);
    }

    public interface OnQueryPurchasesFinishedListener
    {
        /**
         * purchaseList is null whenever responseCode is not OK, and a list (possibly empty) when
         * it is.
         */
        void onQueryPurchasesFinished(int responseCode, ArrayList<Purchase> purchaseList);
    }

    public interface OnQueryProductsDetailsFinished
    {
        /**
         * detailsList holds the raw JSON strings from the service's details lists and is null when
         * the service was not connected or a remote call failed.
         */
        void onQueryProductsDetailsFinished(int responseCode, ArrayList<String> detailsList);
    }

    /** Billing responses codes. */
	// @formatter:off
    public static final int BILLING_RESPONSE_RESULT_OK                   = 0; // Success
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED        = 1; // User pressed back or canceled a dialog
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE  = 3; // Billing API version is not supported for the type requested
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE     = 4; // Requested product is not available for purchase
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR      = 5; // Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
	public static final int BILLING_RESPONSE_RESULT_ERROR                = 6; // Fatal error during the API action
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED   = 7; // Failure to purchase since item is already owned
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED       = 8; // Failure to consume since item is not owned
    // @formatter:on

    /** Helper exception class. Thrown by the BillingController methods. */
    public static class BillingException extends Exception
    {
        /**
         * Carries one of the BILLING_RESPONSE_RESULT codes alongside the message so callers can
         * branch on resultCode() instead of parsing text.
         */
        public BillingException(int result, String msg)
        {
            super(msg);
            mResultCode = result;
        }

        /**
         * Same as above, but also keeps the underlying failure, such as a RemoteException, as the
         * cause.
         */
        public BillingException(int result, String msg, Throwable cause)
        {
            super(msg, cause);
            mResultCode = result;
        }

        /** Returns the billing result code (see BILLING_RESPONSE_RESULT_XXX) */
        public int resultCode()
        {
            return mResultCode;
        }

        private static final long serialVersionUID = 1L;
        final private int mResultCode;
    }

    /** Representation of an owned Google Play item. */
    public static class Purchase
    {
        /**
         * Holds a product id, its purchase JSON and signature as returned by the service; equals
         * dereferences all three on this side, so they are expected to be non-null.
         */
        public Purchase(String productId, String data, String signature)
        {
            this.productId = productId;
            this.data = data;
            this.signature = signature;
        }

        @Override
        public boolean equals(Object o)
        {
            Purchase cmp = (Purchase)o;
            return cmp != null && productId.equals(cmp.productId) && data.equals(cmp.data) && signature.equals(cmp.signature);
        }

        @Override
        public int hashCode()
        {
            // Hashes the same three fields that equals compares, so equal purchases produce equal
            // hash codes.
            return Arrays.hashCode(new String[] { productId, data, signature });
        }

        public final String productId;
        public final String data;
        public final String signature;
    }

    /** Represents In-App Billing API item type. */
	enum ItemType
	{
		/**
		 * The lowercased constant names, "inapp" and "subs", are the type strings sent to the
		 * service.
		 */
		INAPP,
		SUBS,
	}

    // Additional bundle data used to transfer extra information in Google Play service calls
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    /**
     * ITEM_ID_LIST is the only key this class writes into a bundle; the remaining keys are read
     * from service replies.
     */
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    /**
     * The three list keys below hold parallel lists that queryPurchases reads together, while the
     * continuation token above drives its paging.
     */
    private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	static final private String TAG = "MFAndroidBilling";

	/**
	 * Passed as the API version argument of every service call.
	 */
	static final private int BILLING_API_VERSION = 3;


    // ************************************************************************
    // * Public Members
    // ************************************************************************

    /**
     * Initialize the BillingController and setup communication with Google Play billing service.
     * @param context
     * @param listener Listener for the setup process
     */
	static public void start(final Context context, final OnSetupFinishedListener listener)
	{
        // Billing service ready?
        if (mBillingService != null || (mBillingService == null && mBillingServiceConnection != null))
        {
            // Reached when the service is already bound, or when a binding is pending but not yet
            // connected; in the pending case onSetupFinished still sees a null service and reports
            // ERROR at once.
            onSetupFinished(context, listener);
            return;
        }

        // Create async service connection
        mBillingServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder)
            {
                // Converts the binder into the service interface; from here on the other static
                // methods can reach Google Play.
                mBillingService = IInAppBillingService.Stub.asInterface(binder);
                // On a successful bind, the setup listener is called from this callback rather
                // than from start itself.
                onSetupFinished(context, listener);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                // Later calls then see a null service and take their error paths; the connection
                // object is left set.
                mBillingService = null;
            }
        };

        boolean bindingResult = false;
        try
        {
            // Targets the Play Store package explicitly, so only that app's billing service can
            // match the intent.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");

            // Checks that some service answers the intent before binding; on a device without one,
            // bindingResult stays false.
            final List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (intentServices != null && !intentServices.isEmpty())
            {
                // Go and bind to the In-App Billing service
                bindingResult = context.bindService(serviceIntent, mBillingServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                Log.e(TAG, "com.android.vending.billing.InAppBillingService not available on the device!");
            }
        }
        catch (SecurityException e)
        {
            // A SecurityException while resolving or binding leaves bindingResult false, so the
            // failure path below reports an error.
            Log.e(TAG, "No permission to bind to com.android.vending.billing.InAppBillingService!", e);
        }

        // Any issues with binding?
        if (!bindingResult)
        {
            // Clearing the connection lets a later start retry binding and keeps dispose from
            // unbinding a connection that was never bound; the listener then gets ERROR because no
            // service is set.
            mBillingServiceConnection = null; // release service connection
            onSetupFinished(context, listener);
        }
	}

    /**
     * Disposes of resources used for communication with Google Play.
     * @param context
     */
	static public void dispose(final Context context)
	{
		// Unbinds only a connection that start created; the cached service interface is not
		// cleared here.
		if (mBillingServiceConnection != null)
		{
			context.unbindService(mBillingServiceConnection);
            mBillingServiceConnection = null;
		}
	}

    /** Returns true if in-app billing is available on this device */
	static public boolean isBillingSupported(final Context context)
    {
        // Starts as BILLING_UNAVAILABLE, so a missing service or a RemoteException both end in
        // false.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        // This braceless if guards the whole try statement that follows.
        if (mBillingService != null)
        try
        {
            // Only the "inapp" item type is checked.
            response = mBillingService.isBillingSupported(BILLING_API_VERSION, context.getPackageName(), ItemType.INAPP.toString().toLowerCase(Locale.ENGLISH));
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "isBillingSupported -> FAILED", e);
        }
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Obtains the Google Play purchase intent. The caller launches it and passes the activity result to onPurchaseActivityResult().
     * Returns null if the billing service is not connected.
     */
    static public PendingIntent requestPurchase(final Context context, final String productId, final ItemType itemType, final String developerData)
            throws BillingException
    {
        // With no connected service, nothing is called, no exception is thrown and null is
        // returned, which is the null result callers test for.
        RemoteException exception = null;
        PendingIntent intentResult = null;
        int responseCode = BILLING_RESPONSE_RESULT_OK;
        final String packageName = context.getPackageName();

        try
        {
            // Get the buy intent
            if (mBillingService != null)
            {
                final Bundle response = mBillingService.getBuyIntent(BILLING_API_VERSION, packageName, productId, itemType.toString().toLowerCase(Locale.ENGLISH), developerData);
                // A bundle without RESPONSE_CODE counts as OK here; see getResponseCode.
                responseCode = getResponseCode(response);

                // Success?
                if (responseCode == BILLING_RESPONSE_RESULT_OK)
                {
                    // The parcelable under BUY_INTENT is the pending intent the caller starts.
                    intentResult = response.getParcelable(RESPONSE_BUY_INTENT);
                }
                else
                {
                    String msg = "requestPurchase: " + packageName + ", " + productId + ", " + itemType + ", " + developerData + " -> FAILED with code " + responseCode;
                    Log.e(TAG, msg);
                    // This BillingException is not a RemoteException, so it passes the catch below
                    // and goes straight to the caller.
                    throw new BillingException(responseCode, msg);
                }
            }
        }
        catch (RemoteException e)
        {
            exception = e;
        }

        // An unexpected issue?
        if (exception != null)
        {
            String msg = "requestPurchase: " + packageName + ", " + productId + ", " + itemType + ", " + developerData + " -> FAILED";
            Log.e(TAG, msg, exception);
            // Remote failures are rethrown with the generic ERROR code and the original exception
            // as cause.
            throw new BillingException(BILLING_RESPONSE_RESULT_ERROR, msg, exception);
        }

        return intentResult;
    }

    /**
     * Handle a result from the purchase activity.
     */
    static public void onPurchaseActivityResult(final int resultCode, final Intent data, final OnPurchaseFinishedListener listener)
    {
        // Defaults to ERROR, so an intent without extras still reaches the listener with a failure
        // code and null data.
        String purchaseData = null;
        String purchaseSignature = null;
        int responseCode = BILLING_RESPONSE_RESULT_ERROR;
        if (data != null && data.getExtras() != null)
        {
            // The code comes from the extras; the resultCode parameter is not used by this method.
            responseCode = getResponseCode(data.getExtras());
            purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            purchaseSignature = data.getStringExtra(RESPONSE_INAPP_DATA_SIGNATURE);
        }
        // The listener is called on every path and must not be null.
        listener.onPurchaseFinished(responseCode, purchaseData, purchaseSignature);
    }

    /**
     * Parses the purchase JSON for its packageName and purchaseToken and consumes it on a
     * background thread; for example {"packageName":"p","purchaseToken":"t"} leads to
     * consumePurchase(3, "p", "t"), while invalid JSON or a missing key reports ERROR without a
     * service call.
     */
    static public void consumePurchase(final String itemJSON, final OnConsumeFinishedListener listener)
    {
        AsyncTask<IInAppBillingService, Object, Integer> asyncTask = new AsyncTask<IInAppBillingService, Object, Integer>()
        {
            @Override
            protected Integer doInBackground(IInAppBillingService... params)
            {
                // Stays ERROR for a null service, bad JSON, missing keys or a remote failure; only
                // a completed service call replaces it.
                int responseCode = BILLING_RESPONSE_RESULT_ERROR;
                // The service is the one captured when execute ran; the static field is not read
                // again on the background thread.
                IInAppBillingService billingService = params[0];
                if (billingService != null)
                {
                    try
                    {
                        JSONObject itemObject = new JSONObject(itemJSON);
                        // Absent keys read as null, so JSON without them never reaches the service.
                        String packageName = itemObject.optString("packageName", null);
                        String purchaseToken = itemObject.optString("purchaseToken", null);
                        if (packageName != null && purchaseToken != null)
                        {
                            responseCode = billingService.consumePurchase(BILLING_API_VERSION, packageName, purchaseToken);
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.d(TAG, "consumePurchase: " + itemJSON + " -> JSON parse FAILED", e);
                    }
                    catch (RemoteException e)
                    {
                        Log.d(TAG, "consumePurchase: " + itemJSON + " -> BillingService FAILED", e);
                    }
                }
                return responseCode;
            }

            @Override
            protected void onPostExecute(Integer responseCode)
            {
                if (listener != null)
                {
                    // Runs on the UI thread and passes back the original itemJSON so the listener
                    // can match the result to its item.
                    listener.onConsumeFinished(responseCode, itemJSON);
                }
            }

            @Override
            protected void onCancelled()
            {
                if (listener != null)
                {
                    // On cancellation onPostExecute does not run, so this reports ERROR to keep
                    // the listener informed.
                    listener.onConsumeFinished(BILLING_RESPONSE_RESULT_ERROR, itemJSON);
                }
            }
        };
        // Hands over the current service as the task argument; a null service makes the task
        // report ERROR.
        asyncTask.execute(mBillingService);
    }

    /**
     * Fetches product details for productIds in chunks on a background thread and concatenates
     * every chunk's details list into one result.
     */
    static public void queryProductsDetails(final Context context, final ItemType itemType, final ArrayList<String> productIds, final OnQueryProductsDetailsFinished listener)
    {
        final String packageName = context.getPackageName();
        AsyncTask<IInAppBillingService, Object, ArrayList<String>> asyncTask = new AsyncTask<IInAppBillingService, Object, ArrayList<String>>()
        {
            @Override
            protected ArrayList<String> doInBackground(IInAppBillingService... params)
            {
                // Stays null when the service is missing, and the listener then receives a null
                // list.
                ArrayList<String> result = null;
                IInAppBillingService billingService = params[0];
                if (billingService != null)
                {
                    try
                    {
                        final Bundle querySkus = new Bundle();
                        result = new ArrayList<String>(productIds.size());
                        // The ids are sent 20 at a time: with 45 ids the loop queries [0,20),
                        // [20,40) and [40,45), and with an empty list it makes no call and returns
                        // an empty list.
                        final int queryChunkSize = 20;
                        int startOffset = 0;
                        int endOffset = Math.min(queryChunkSize, productIds.size());
                        while (startOffset < productIds.size())
                        {
                            final ArrayList<String> queryItems = new ArrayList<String>(productIds.subList(startOffset, endOffset));
                            // The same bundle is reused for every chunk, so it is cleared before
                            // the next id list is put in.
                            querySkus.clear();
                            querySkus.putStringArrayList(ITEM_ID_LIST, queryItems);
                            final Bundle querySkuDetails = billingService.getSkuDetails(BILLING_API_VERSION, packageName, itemType.toString().toLowerCase(Locale.ENGLISH), querySkus);
                            final int responseCode = getResponseCode(querySkuDetails);
                            // A chunk that answers with a non-OK code adds nothing, and the loop
                            // moves on to the next chunk.
                            if (responseCode == BILLING_RESPONSE_RESULT_OK)
                            {
                                final ArrayList<String> retrievedDetails = querySkuDetails.getStringArrayList(DETAILS_LIST);
                                if (retrievedDetails != null)
                                {
                                    result.addAll(retrievedDetails);
                                }
                                else
                                {
                                    Log.e(TAG, "queryProductsDetails -> failed to retrieve some product details");
                                }
                            }

                            // move to the next items chunk
                            startOffset = endOffset;
                            // endOffset is clamped to the list size, so the final chunk may hold
                            // fewer than 20 ids.
                            endOffset = Math.min(startOffset + queryChunkSize, productIds.size());
                        }
                    }
                    catch (RemoteException e)
                    {
                        Log.e(TAG, "queryProductsDetails -> FAILED", e);
                        // A remote failure discards any details already gathered from earlier
                        // chunks.
                        result = null;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<String> result)
            {
                if (listener != null)
                {
                    // Reports OK whenever the task completes; callers tell success from failure by
                    // whether the list is null.
                    listener.onQueryProductsDetailsFinished(BILLING_RESPONSE_RESULT_OK, result);
                }
            }

            @Override
            protected void onCancelled()
            {
                if (listener != null)
                {
                    listener.onQueryProductsDetailsFinished(BILLING_RESPONSE_RESULT_ERROR, null);
                }
            }
        };
        asyncTask.execute(mBillingService);
    }

    /**
     * Pages through owned in-app purchases on a background thread, following continuation tokens
     * until none is returned, and reports them as Purchase objects.
     */
    static public void queryPurchases(final Context context, final OnQueryPurchasesFinishedListener listener)
    {
        final String packageName = context.getPackageName();
        AsyncTask<IInAppBillingService, Object, ArrayList<Purchase>> asyncTask = new AsyncTask<IInAppBillingService, Object, ArrayList<Purchase>>()
        {
            // Carries the final response code from doInBackground to onPostExecute; it remains
            // ERROR when the service is null.
            int mResultCode = BILLING_RESPONSE_RESULT_ERROR;

            @Override
            protected ArrayList<Purchase> doInBackground(IInAppBillingService... params)
            {
                ArrayList<Purchase> result = null;
                IInAppBillingService billingService = params[0];
                if (billingService != null)
                {
                    String continuationToken = null;
                    result = new ArrayList<Purchase>();
                    do
                    {
                        try
                        {
                            Bundle querySkus = billingService.getPurchases(BILLING_API_VERSION, packageName, ItemType.INAPP.toString().toLowerCase(Locale.ENGLISH), continuationToken);
                            // Cleared before the reply is examined, so any failure path ends the
                            // loop instead of requesting the same page again.
                            continuationToken = null; // only requesting more items for success
                            mResultCode = getResponseCode(querySkus);
                            if (mResultCode == BILLING_RESPONSE_RESULT_OK)
                            {
                                ArrayList<String> retrievedItems = querySkus.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
                                ArrayList<String> retrievedDatas = querySkus.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                                ArrayList<String> retrievedSignatures = querySkus.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                                // A null or empty token ends the loop after this page has been
                                // added.
                                continuationToken = querySkus.getString(INAPP_CONTINUATION_TOKEN);

                                // Entry i of each list describes one purchase, so all three must
                                // be present and of equal length; otherwise the whole query is
                                // treated as failed.
                                if (retrievedItems == null || retrievedDatas == null || retrievedSignatures == null ||
                                    retrievedItems.size() != retrievedDatas.size() || retrievedItems.size() != retrievedSignatures.size())
                                {
                                    Log.e(TAG, "queryPurchases -> FAILED, invalid purchase data");
                                    mResultCode = BILLING_RESPONSE_RESULT_ERROR;
                                }
                                else
                                {
                                    for (int i = 0; i < retrievedItems.size(); ++i)
                                    {
                                        result.add(new Purchase(retrievedItems.get(i), retrievedDatas.get(i), retrievedSignatures.get(i)));
                                    }
                                }
                            }
                            else
                            {
                                Log.e(TAG, "queryPurchases -> FAILED with code " + mResultCode);
                            }
                        }
                        catch (RemoteException e)
                        {
                            Log.e(TAG, "queryPurchases -> FAILED", e);
                            // A remote failure sets ERROR, which ends the loop and drops purchases
                            // gathered from earlier pages.
                            result = null;
                            mResultCode = BILLING_RESPONSE_RESULT_ERROR;
                        }
                    } while (mResultCode == BILLING_RESPONSE_RESULT_OK && continuationToken != null && continuationToken.length() > 0);
                }

                // Failed?
                if (mResultCode != BILLING_RESPONSE_RESULT_OK)
                {
                    // A failure on any page returns null rather than a partial list.
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<Purchase> result)
            {
                if (listener != null)
                {
                    // Passes the code recorded in doInBackground, so a null result always comes
                    // with a non-OK code.
                    listener.onQueryPurchasesFinished(mResultCode, result);
                }
            }

            @Override
            protected void onCancelled()
            {
                if (listener != null)
                {
                    listener.onQueryPurchasesFinished(BILLING_RESPONSE_RESULT_ERROR, null);
                }
            }
        };
        asyncTask.execute(mBillingService);
    }


    // ************************************************************************
    // * Private Members
    // ************************************************************************

    static private IInAppBillingService     mBillingService;           // Async service interface used for communicating with else-process Google Play service
    /**
     * Both fields are static, so all callers in the process share one binding: mBillingService is
     * set and cleared only by the connection callbacks, while mBillingServiceConnection is set by
     * start and cleared by dispose or a failed bind.
     */
    static private ServiceConnection        mBillingServiceConnection; // Async service connection used for communicating with else-process Google Play service


    // Report the billing initialization finish result.
    static private void onSetupFinished(final Context context, final OnSetupFinishedListener listener)
    {
        // Result is determined by the billing service being initialized
        if (mBillingService != null)
        {
            // When connected, the result is OK and the support flag comes from a synchronous
            // isBillingSupported call to the service.
            listener.onSetupFinished(BILLING_RESPONSE_RESULT_OK, isBillingSupported(context));
        }
        else
        {
            // A null service here means either a failed bind or a pending one; both report ERROR
            // with support false.
            listener.onSetupFinished(BILLING_RESPONSE_RESULT_ERROR, false);
        }
    }

    /**
     * Decodes the response code from a service bundle, which may hold it as an Integer or as a
     * Long.
     */
    static private int getResponseCode(final Bundle bundle)
    {
		Object code = bundle.get(RESPONSE_CODE);
        int rc;
        if (code == null)
        {
            // A bundle without a code is read as OK.
            rc = BILLING_RESPONSE_RESULT_OK;
        }
        else if (code instanceof Integer)
        {
            rc = ((Integer)code).intValue();
        }
        else if (code instanceof Long)
        {
            // Long values are narrowed with intValue.
            rc = ((Long)code).intValue();
        }
        else
        {
            // Any other stored type is treated as ERROR.
            rc = BILLING_RESPONSE_RESULT_ERROR;
        }
        return rc;
    }
}
