/*
 * Runs a single Google Play purchase and reports its outcome to Unity. The launching intent names
 * the product, item type and developer payload, and onCreate asks BillingController for a buy
 * intent and starts it. The outcome arrives in onActivityResult, passes through
 * BillingController.onPurchaseActivityResult back into onPurchaseFinished, and is sent to Unity as
 * a JSON message before the activity finishes. purchaseResult records whether a message was
 * already sent, and onStop uses it to report a cancel when none was.
 */
package com.calrilin.billing.googleplay.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.calrilin.unity3d.UnityInterfaceGooglePlay;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingProxyActivity extends Activity implements BillingController.OnPurchaseFinishedListener
{
    /**
     * Extra keys the launching intent must fill; the item type must match an ItemType name
     * ignoring case, e.g. "subs" becomes SUBS, otherwise valueOf throws.
     */
    public static final String EXTRA_PRODUCT_ID    = "com.calrilin.billing.googleplay.v3.extra.PRODUCT_ID";
    public static final String EXTRA_ITEM_TYPE     = "com.calrilin.billing.googleplay.v3.extra.ITEM_TYPE";
    public static final String EXTRA_DEVELOPER_PAYLOAD     = "com.calrilin.billing.googleplay.v3.extra.DEVELOPER_PAYLOAD";
    /**
     * Checked in onActivityResult so that only this purchase flow's result is handled.
     */
    private static final int REQUEST_CODE_PURCHASE_ITEM = 1122334455;

    /**
     * -1 means no result has been sent to Unity yet; any response code replaces it.
     */
    private int purchaseResult = -1;

    private static final String TAG = "MFGooglePlayBillingV3";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        purchaseResult = -1;

        final String itemTypeStr = getIntent().getStringExtra(EXTRA_ITEM_TYPE);
        final String productIdStr = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        final String developerPayloadStr = getIntent().getStringExtra(EXTRA_DEVELOPER_PAYLOAD);

        int responseCode = BillingController.BILLING_RESPONSE_RESULT_OK;
        try
        {
            // Needs the billing service to be connected already; otherwise requestPurchase returns
            // null and the else branch below raises ERROR.
            PendingIntent pendingIntent = BillingController.requestPurchase(this, productIdStr, BillingController.ItemType.valueOf(itemTypeStr.toUpperCase(Locale.ENGLISH)), developerPayloadStr);
            if (pendingIntent != null)
            {
                // After a successful launch responseCode stays OK, so the finally block does
                // nothing and the activity stays open to receive the result.
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_PURCHASE_ITEM, null, 0, 0, 0);
            }
            else
            {
                throw new BillingController.BillingException(BillingController.BILLING_RESPONSE_RESULT_ERROR, "Obtain purchase intent -> FAILED");
            }
        }
        catch (IntentSender.SendIntentException e)
        {
            Log.e(TAG, "Start purchase intent -> FAILED", e);
            responseCode = BillingController.BILLING_RESPONSE_RESULT_ERROR;
        }
        catch (BillingController.BillingException e)
        {
            Log.e(TAG, e.getMessage(), e);
            // Keeps the code from the service, such as ITEM_ALREADY_OWNED, for the Unity message.
            responseCode = e.resultCode();
        }
        finally
        {
            if (responseCode != BillingController.BILLING_RESPONSE_RESULT_OK)
            {
                // Recorded so that onStop sends no second, cancel message for this purchase.
                purchaseResult = responseCode;
                // The failure message carries only the result code, e.g. result 7 for an item that
                // is already owned.
                JSONObject msgObj = new JSONObject();
                try
                {
                    msgObj.put("result", responseCode);
                    UnityInterfaceGooglePlay.unitySendMessage(UnityPlugin.UNITY_BILLING_MANAGER, UnityPlugin.UNITY_METHOD_ON_PURCHASE_FINISHED, msgObj.toString());
                }
                catch (Exception e)
                {
                    // Falls back to the shared failure message if building or sending the JSON
                    // throws.
                    UnityInterfaceGooglePlay.unitySendMessage(UnityPlugin.UNITY_BILLING_MANAGER, UnityPlugin.UNITY_METHOD_ON_PURCHASE_FINISHED, UnityPlugin.UNIVERSAL_FAIL_MESSAGE);
                }
                finally
                {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == REQUEST_CODE_PURCHASE_ITEM)
        {
            // This activity is the listener, so onPurchaseFinished runs and sets purchaseResult
            // before finish, and onStop then sends no cancel.
            BillingController.onPurchaseActivityResult(resultCode, data, this);
            finish();
        }
    }

    @Override
    public void onPurchaseFinished(final int responseCode, final String purchaseData, final String purchaseSignature)
    {
        try
        {
            // Set first, so onStop sees a result even if building the message fails.
            purchaseResult = responseCode;
            JSONObject msgObj = new JSONObject();
            msgObj.put("result", responseCode);
            // Null data is left out of the message, while the empty strings passed from onStop are
            // still included.
            if (purchaseData != null)
            {
                msgObj.put("purchaseData", purchaseData);
            }
            if (purchaseSignature != null)
            {
                msgObj.put("purchaseSignature", purchaseSignature);
            }
            UnityInterfaceGooglePlay.unitySendMessage(UnityPlugin.UNITY_BILLING_MANAGER, UnityPlugin.UNITY_METHOD_ON_PURCHASE_FINISHED, msgObj.toString());
        }
        catch (JSONException e)
        {
            Log.e(TAG, "onPurchaseFinished -> FAILED", e);
            UnityInterfaceGooglePlay.unitySendMessage(UnityPlugin.UNITY_BILLING_MANAGER, UnityPlugin.UNITY_METHOD_ON_PURCHASE_FINISHED, UnityPlugin.UNIVERSAL_FAIL_MESSAGE);
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        // If the purchase activity was closed and we didn't finish the listener, then send a cancel notification
        if (purchaseResult == -1)
        {
            // Sends USER_CANCELED (1) with empty data; this also sets purchaseResult, so a later
            // stop sends nothing more.
            onPurchaseFinished(BillingController.BILLING_RESPONSE_RESULT_USER_CANCELED, "", "");
        }
    }
}
