/*
 * Exposes static billing entry points that Unity can call, and turns each BillingController
 * completion into a JSON string sent back to one Unity game object. Each entry point captures its
 * arguments in a Runnable and posts it to the current Unity activity's UI thread, so the call
 * returns before any billing work runs and results arrive only through callbacks. One stateless
 * observer receives every completion, builds a JSON reply, and passes it to
 * UnityInterfaceGooglePlay.unitySendMessage. A purchase is not run here: requestPurchase starts
 * BillingProxyActivity, and this class reports a purchase only when that launch fails.
 */
package com.calrilin.billing.googleplay.v3;

import android.content.Intent;
import android.util.Log;

import com.calrilin.unity3d.UnityInterfaceGooglePlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlugin
{
    /**
     * Same tag value as UnityInterfaceGooglePlay uses, so errors from both classes appear under
     * one log tag.
     */
    static final String TAG = "MFGooglePlayBillingV3";
    
    /**
     * Every reply goes to the game object with this name, and the method constants below name the
     * receiving method on it.
     */
    static final String UNITY_BILLING_MANAGER = "MFGooglePlayBillingManagerV3";
    static final String UNITY_METHOD_ON_CONSUME_FINISHED = "OnConsumeFinished";
    static final String UNITY_METHOD_ON_PURCHASE_FINISHED = "OnPurchaseFinished";
    static final String UNITY_METHOD_ON_QUERY_PRODUCTS_DETAILS_FINISHED = "OnQueryProductsDetailsFinished";
    static final String UNITY_METHOD_ON_QUERY_PURCHASES_FINISHED = "OnQueryPurchasesFinished";
    static final String UNITY_METHOD_ON_SETUP_FINISHED = "OnSetupFinished";
    
    /**
     * Sent in place of a reply that could not be built; its result is written as a JSON string,
     * while built replies put result as a number.
     */
    static final String UNIVERSAL_FAIL_MESSAGE = "{\"result\":\"6\"}";
    
    /**
     * Every request passes this one instance, and it has no fields, so replies carry no request id
     * and Unity can tell them apart only by method name and payload.
     */
    private static final BillingObserver mBillingObserver = new BillingObserver();
    
    /**
     * It does not listen for purchase results, so in this class OnPurchaseFinished is sent only
     * from requestPurchase's launch failure path.
     */
    private static class BillingObserver implements BillingController.OnConsumeFinishedListener, BillingController.OnQueryProductsDetailsFinished, BillingController.OnQueryPurchasesFinishedListener, BillingController.OnSetupFinishedListener
    {
        @Override
        public void onConsumeFinished(int result, String purchaseData)
        {
            try
            {
                JSONObject message = new JSONObject();
                
                message.put("result", result);
                // A null purchaseData leaves the key out, so result 0 with no data gives
                // {"result":0}.
                if (purchaseData != null)
                {
                    message.put("purchaseData", purchaseData);
                }
                
                // The boolean from unitySendMessage is ignored; a failed send is only logged
                // inside that method.
                UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_CONSUME_FINISHED, message.toString());
            }
            catch (JSONException e)
            {
                Log.e(TAG, "onConsumeFinished -> FAILED", e);
                
                UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_CONSUME_FINISHED, UNIVERSAL_FAIL_MESSAGE);
            }
        }
        
        @Override
        public void onQueryProductsDetailsFinished(int result, ArrayList<String> productsDetails)
        {
            try
            {
                JSONObject message = new JSONObject();
                
                message.put("result", result);
                // A null list omits the key, while an empty list gives "productsDetails":[].
                if (productsDetails != null)
                {
                    JSONArray productsDetailJson = new JSONArray();
                    for (String productDetails : productsDetails)
                    {
                        // Each entry is parsed into a nested JSON object rather than stored as a
                        // string, so one malformed entry throws JSONException and Unity gets only
                        // the fail message for the whole batch.
                        productsDetailJson.put(new JSONObject(productDetails));
                    }
                    message.put("productsDetails", productsDetailJson);
                }
                
                UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_QUERY_PRODUCTS_DETAILS_FINISHED, message.toString());
            }
            catch (JSONException e)
            {
                Log.e(TAG, "onQueryProductsDetailsFinished -> FAILED", e);
                
                UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_QUERY_PRODUCTS_DETAILS_FINISHED, UNIVERSAL_FAIL_MESSAGE);
            }
        }
        
        @Override
        public void onQueryPurchasesFinished(int result, ArrayList<BillingController.Purchase> purchases)
        {
            try
            {
                JSONObject message = new JSONObject();
                
                message.put("result", result);
                if (purchases != null)
                {
                    // The two arrays are filled in step, so index i of data and index i of
                    // signatures belong to the same purchase.
                    JSONArray purchasesJson = new JSONArray();
                    JSONArray purchasesSignaturesJson = new JSONArray();
                    for (BillingController.Purchase purchase : purchases)
                    {
                        // The purchase data goes in as a string, not parsed, unlike the product
                        // details above.
                        purchasesJson.put(purchase.data);
                        purchasesSignaturesJson.put(purchase.signature);
                    }
                    message.put("data", purchasesJson);
                    message.put("signatures", purchasesSignaturesJson);
                }
                
                UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_QUERY_PURCHASES_FINISHED, message.toString());
            }
            catch (JSONException e)
            {
                Log.e(TAG, "onQueryPurchasesFinished -> FAILED", e);
                
                UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_QUERY_PURCHASES_FINISHED, UNIVERSAL_FAIL_MESSAGE);
            }
        }
        
        @Override
        public void onSetupFinished(int result, boolean billingSupported)
        {
            try
            {
                JSONObject message = new JSONObject();
                message.put("result", result);
                // Unlike the other replies, this key is written on every successful build,
                // whatever the result.
                message.put("billingSupported", billingSupported);
                
                UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_SETUP_FINISHED, message.toString());
            }
            catch (JSONException e)
            {
                Log.e(TAG, "onSetupFinished -> FAILED", e);
                
                UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_SETUP_FINISHED, UNIVERSAL_FAIL_MESSAGE);
            }
        }
    }
    
    public static void consumePurchase(final String purchaseData)
    {
        // Activity.runOnUiThread runs the Runnable at once if the caller is already on the UI
        // thread, and otherwise queues it.
        UnityInterfaceGooglePlay.activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // purchaseData is passed on unchanged; the result comes back through
                // onConsumeFinished.
                BillingController.consumePurchase(purchaseData, mBillingObserver);
            }
        });
    }
    
    public static void queryProductsDetails(final String productType, final String[] products)
    {
        UnityInterfaceGooglePlay.activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Upper-casing with Locale.ENGLISH makes a lowercase name from Unity match the
                // enum constant name even under a Turkish locale, where "i" would not become "I";
                // an unmatched name makes valueOf throw IllegalArgumentException inside the
                // Runnable before BillingController is called. Arrays.asList returns a fixed-size
                // view of the array, so the new ArrayList gives a separate, resizable list.
                BillingController.queryProductsDetails(UnityInterfaceGooglePlay.activity(), BillingController.ItemType.valueOf(productType.toUpperCase(Locale.ENGLISH)), new ArrayList<String>(Arrays.asList(products)),
                        mBillingObserver);
            }
        });
    }
    
    public static void queryPurchases()
    {
        UnityInterfaceGooglePlay.activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BillingController.queryPurchases(UnityInterfaceGooglePlay.activity(), mBillingObserver);
            }
        });
    }
    
    public static void requestPurchase(final String productType, final String productId, final String developerPayload)
    {
        UnityInterfaceGooglePlay.activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(UnityInterfaceGooglePlay.activity(), BillingProxyActivity.class);
                
                // The type, id and payload go into the extras as the raw strings from Unity;
                // productType is not upper-cased here as it is in queryProductsDetails.
                intent.putExtra(BillingProxyActivity.EXTRA_ITEM_TYPE, productType);
                intent.putExtra(BillingProxyActivity.EXTRA_PRODUCT_ID, productId);
                intent.putExtra(BillingProxyActivity.EXTRA_DEVELOPER_PAYLOAD, developerPayload);
                
                try
                {
                    // Catching Exception covers any launch failure, such as
                    // ActivityNotFoundException when the proxy activity is not declared, and turns
                    // it into an OnPurchaseFinished reply.
                    UnityInterfaceGooglePlay.activity().startActivity(intent);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Start biling activity -> FAILED", e);
                    
                    try
                    {
                        JSONObject message = new JSONObject();
                        // The same code as in UNIVERSAL_FAIL_MESSAGE, so Unity sees one failure
                        // code either way.
                        message.put("result", BillingController.BILLING_RESPONSE_RESULT_ERROR);
                        UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_PURCHASE_FINISHED, message.toString());
                    }
                    catch (Exception jsonError)
                    {
                        // Used only if building the small JSON reply itself throws.
                        UnityInterfaceGooglePlay.unitySendMessage(UNITY_BILLING_MANAGER, UNITY_METHOD_ON_PURCHASE_FINISHED, UNIVERSAL_FAIL_MESSAGE);
                    }
                }
            }
        });
    }
    
    public static void start()
    {
        UnityInterfaceGooglePlay.activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The setup outcome and whether billing is supported come back through
                // onSetupFinished.
                BillingController.start(UnityInterfaceGooglePlay.activity(), mBillingObserver);
            }
        });
    }
}
