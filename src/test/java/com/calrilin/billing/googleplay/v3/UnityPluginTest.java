/*
 * Robolectric tests for the Google Play billing v3 plug-in, which runs against FakeBillingService
 * in place of the Play Store's billing service. setUp clears the plug-in's static service fields
 * and makes async tasks run on the calling thread, so each test starts unbound and idle() on the
 * main looper drains any posted work. connectFakeService makes the bind intent resolve to the fake
 * and starts the plug-in. Each test then calls UnityPlugin and checks the messages the engine got,
 * read back from the Unity log tag; purchases go through BillingProxyActivity, driven by an
 * ActivityController.
 */
package com.calrilin.billing.googleplay.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class UnityPluginTest
{
    /** The Play Store's billing service as a test sets it up: it owns nothing unless the test sets a purchase. */
    static class FakeBillingService extends IInAppBillingService.Stub
    {
        /**
         * Size of each ITEM_ID_LIST the plug-in asked about, in call order; its size is also the
         * index of the next call.
         */
        List<Integer> chunkSizes = new ArrayList<Integer>();
        /**
         * Response code put in every getSkuDetails answer. It is Serializable so that a test can
         * swap an Integer for a Long or a String.
         */
        java.io.Serializable chunkCode = 0;
        /**
         * Zero-based index of the getSkuDetails call that answers 6 instead; -1 means no call
         * fails.
         */
        int failingChunk = -1;
        /**
         * Each getPurchases call removes and returns the first queued page, so pages must be
         * queued before a query.
         */
        List<Bundle> purchasePages = new ArrayList<Bundle>();
        /**
         * Tokens passed to consumePurchase, in order, so a test can check what reached the
         * service.
         */
        List<String> consumedTokens = new ArrayList<String>();

        public int isBillingSupported(int apiVersion, String packageName, String type)
        {
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
        {
            ArrayList<String> ids = skus.getStringArrayList("ITEM_ID_LIST");
            Bundle result = new Bundle();
            // The check uses the size before this call is recorded. With failingChunk 1, the
            // second call sees chunkSizes [20] and so answers 6.
            result.putSerializable("RESPONSE_CODE", chunkSizes.size() == failingChunk ? 6 : chunkCode);
            chunkSizes.add(ids.size());
            ArrayList<String> details = new ArrayList<String>();
            for (String id : ids)
            {
                // Each detail is a JSON object naming only the product id, so the result shows
                // which ids got through.
                details.add("{\"productId\":\"" + id + "\"}");
            }
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
        {
            Bundle result = new Bundle();
            // The buy intent is a PendingIntent for the purchase action with the sku as an extra;
            // the proxy activity starts it, and the tests then fake its result.
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(UnityPlayer.currentActivity, 0,
                    new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
        {
            return purchasePages.remove(0);
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
        {
            consumedTokens.add(purchaseToken);
            return 0;
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception
    {
        // A new process: no billing service is bound yet.
        for (String name : new String[] { "mBillingService", "mBillingServiceConnection" })
        {
            // Both fields are static, so they are cleared through reflection to undo a binding
            // left over from an earlier test.
            Field field = BillingController.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Runs AsyncTask work at once on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
    }

    private FakeBillingService connectFakeService()
    {
        FakeBillingService service = new FakeBillingService();
        // Registers both a resolve entry and a bound service for this action and package, so a
        // bind with them reaches the fake.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.android.vending";
        resolve.serviceInfo.name = "InAppBillingService";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        // start is followed by idle() so that work it posted to the main looper, such as the
        // service connection, runs before the fake is returned.
        UnityPlugin.start();
        idle();
        return service;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the engine got: each message to the billing manager, as "Method(json)". */
    private static List<String> engineMessages()
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
        {
            // Keeps only messages to the billing manager object and strips its name, leaving
            // Method(json).
            if (item.msg.startsWith("MFGooglePlayBillingManagerV3."))
            {
                messages.add(item.msg.substring("MFGooglePlayBillingManagerV3.".length()));
            }
        }
        return messages;
    }

    private static String lastEngineMessage()
    {
        // Throws when the engine got no billing message at all.
        List<String> messages = engineMessages();
        return messages.get(messages.size() - 1);
    }

    private static String[] ids(int count)
    {
        String[] ids = new String[count];
        for (int i = 0; i < count; ++i)
        {
            // Ids run from item0 to item(count-1), so a chunk's members can be spotted in the
            // result JSON.
            ids[i] = "item" + i;
        }
        return ids;
    }

    @Test
    public void startAnswersWithoutAndWithPlayStore()
    {
        // With no bind target for the Play Store, setup reports result 6 and no billing support.
        UnityPlugin.start();
        idle();
        assertEquals("OnSetupFinished({\"result\":6,\"billingSupported\":false})", lastEngineMessage());

        connectFakeService();
        assertEquals("OnSetupFinished({\"result\":0,\"billingSupported\":true})", lastEngineMessage());
    }

    @Test
    public void productDetailsAreAskedInChunksAndAFailingChunkIsLeftOut()
    {
        FakeBillingService service = connectFakeService();
        // With 45 ids the plug-in asks in chunks of at most 20, which gives 20, 20 and 5. The
        // second chunk, item20 to item39, answers 6, so its products are left out while the result
        // stays 0 and the other chunks' products are kept.
        service.failingChunk = 1;
        UnityPlugin.queryProductsDetails("inapp", ids(45));
        idle();

        assertEquals(Arrays.asList(20, 20, 5), service.chunkSizes);
        String message = lastEngineMessage();
        assertTrue(message, message.startsWith("OnQueryProductsDetailsFinished({\"result\":0,\"productsDetails\":[{\"productId\":\"item0\"}"));
        assertTrue(message.contains("\"item19\"") && !message.contains("\"item20\"") && !message.contains("\"item39\"") && message.contains("\"item44\""));
    }

    @Test
    public void chunkBoundariesAndResponseCodeTypes()
    {
        FakeBillingService service = connectFakeService();
        // Twenty ids make one full chunk and 21 make 20 plus 1. Zero ids make no call at all and
        // still finish with an empty list.
        UnityPlugin.queryProductsDetails("inapp", ids(20));
        UnityPlugin.queryProductsDetails("inapp", ids(21));
        UnityPlugin.queryProductsDetails("inapp", ids(0));
        idle();
        assertEquals(Arrays.asList(20, 20, 1), service.chunkSizes);
        assertEquals("OnQueryProductsDetailsFinished({\"result\":0,\"productsDetails\":[]})", lastEngineMessage());

        // A Long 0 counts as success, as the next assertion shows. A String "0" below gives result
        // 0 but no products.
        service.chunkCode = 0L;
        UnityPlugin.queryProductsDetails("inapp", ids(1));
        idle();
        assertEquals("OnQueryProductsDetailsFinished({\"result\":0,\"productsDetails\":[{\"productId\":\"item0\"}]})", lastEngineMessage());

        service.chunkCode = "0";
        UnityPlugin.queryProductsDetails("inapp", ids(1));
        idle();
        assertEquals("OnQueryProductsDetailsFinished({\"result\":0,\"productsDetails\":[]})", lastEngineMessage());
    }

    /**
     * One page of a getPurchases answer; a non-null token makes the plug-in ask for another page.
     */
    private static Bundle page(String token, List<String> items, List<String> data, List<String> signatures)
    {
        Bundle page = new Bundle();
        page.putInt("RESPONSE_CODE", 0);
        page.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(items));
        page.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(data));
        page.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
        page.putString("INAPP_CONTINUATION_TOKEN", token);
        return page;
    }

    @Test
    public void purchasePagesAreJoinedAndMismatchedListsFail()
    {
        FakeBillingService service = connectFakeService();
        // The two pages are linked by the token "next" and joined in order into one data list and
        // one signature list.
        service.purchasePages.add(page("next", Arrays.asList("gems"), Arrays.asList("{\"p\":1}"), Arrays.asList("s1")));
        service.purchasePages.add(page(null, Arrays.asList("coins"), Arrays.asList("{\"p\":2}"), Arrays.asList("s2")));
        UnityPlugin.queryPurchases();
        idle();
        assertEquals("OnQueryPurchasesFinished({\"result\":0,\"data\":[\"{\\\"p\\\":1}\",\"{\\\"p\\\":2}\"],\"signatures\":[\"s1\",\"s2\"]})",
                lastEngineMessage());

        // The item list has two entries but the data and signature lists have one; this mismatch
        // turns the whole answer into result 6.
        service.purchasePages.add(page(null, Arrays.asList("gems", "coins"), Arrays.asList("{\"p\":1}"), Arrays.asList("s1")));
        UnityPlugin.queryPurchases();
        idle();
        assertEquals("OnQueryPurchasesFinished({\"result\":6})", lastEngineMessage());
    }

    private ActivityController<BillingProxyActivity> requestPurchase()
    {
        // Starts BillingProxyActivity with the item type, product id and payload as extras; the
        // controller then sets it up from that intent.
        UnityPlugin.requestPurchase("inapp", "gem_pack", "payload");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingProxyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("inapp", started.getStringExtra(BillingProxyActivity.EXTRA_ITEM_TYPE));
        assertEquals("gem_pack", started.getStringExtra(BillingProxyActivity.EXTRA_PRODUCT_ID));
        assertEquals("payload", started.getStringExtra(BillingProxyActivity.EXTRA_DEVELOPER_PAYLOAD));
        return Robolectric.buildActivity(BillingProxyActivity.class, started).setup();
    }

    @Test
    public void purchaseResultReachesTheEngine()
    {
        connectFakeService();
        ActivityController<BillingProxyActivity> proxy = requestPurchase();
        // This is the request code the proxy used for the buy intent sender, needed to route the
        // faked result back to it.
        int requestCode = shadowOf(proxy.get()).getLastIntentSenderRequest().requestCode;
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_pack\"}").putExtra("INAPP_DATA_SIGNATURE", "sig");
        shadowOf(proxy.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
        // Closing the proxy after a result adds no message: the engine sees only setup and one
        // purchase result.
        proxy.pause().stop().destroy();

        assertEquals(Arrays.asList("OnSetupFinished({\"result\":0,\"billingSupported\":true})",
                "OnPurchaseFinished({\"result\":0,\"purchaseData\":\"{\\\"productId\\\":\\\"gem_pack\\\"}\",\"purchaseSignature\":\"sig\"})"),
                engineMessages());
    }

    @Test
    public void purchaseWithoutServiceAnswersOnceAndClosedPurchaseCancels()
    {
        // Without a bound service the purchase fails with 6, and closing the proxy sends nothing
        // more.
        ActivityController<BillingProxyActivity> proxy = requestPurchase();
        proxy.pause().stop().destroy();
        assertEquals(Arrays.asList("OnPurchaseFinished({\"result\":6})"), engineMessages());

        connectFakeService();
        // With the service bound but no result, stopping the proxy reports result 1 with empty
        // data and signature.
        requestPurchase().pause().stop();
        assertEquals("OnPurchaseFinished({\"result\":1,\"purchaseData\":\"\",\"purchaseSignature\":\"\"})", lastEngineMessage());
    }

    @Test
    public void consumeSendsTheTokenAndJsonWithoutTokenNeverReachesTheService()
    {
        FakeBillingService service = connectFakeService();
        String purchase = "{\"packageName\":\"com.calrilin.legends\",\"purchaseToken\":\"token-1\"}";
        // The token is taken from the purchase JSON and sent to the service. The engine gets the
        // original JSON back, escaped inside purchaseData.
        UnityPlugin.consumePurchase(purchase);
        idle();
        assertEquals(Arrays.asList("token-1"), service.consumedTokens);
        assertEquals("OnConsumeFinished({\"result\":0,\"purchaseData\":\"" + purchase.replace("\"", "\\\"") + "\"})", lastEngineMessage());

        // JSON without purchaseToken never reaches the service: the token list stays at one entry
        // and the result is 6.
        UnityPlugin.consumePurchase("{\"packageName\":\"com.calrilin.legends\"}");
        idle();
        assertEquals(1, service.consumedTokens.size());
        assertTrue(lastEngineMessage().startsWith("OnConsumeFinished({\"result\":6,"));
    }
}
