package com.quarozo.frameworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlay_SDKTest {
	/**
	 * paid and owned are static and outlive each test, so without this reset a paid flag or
	 * purchase from one test would show up in the next.
	 */
	@Before
	public void resetStore() {
		BillingClient.paid = false;
		BillingClient.owned.clear();
	}

	private static void start() {
		// setup runs onCreate, which hands the activity to GooglePlay_SDK.
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	// What the game's Lua functions received, as the bridge stand-in logged it.
	private static List<String> lua() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void startReportsAndConsumesAnUnconsumedPurchase() {
		Purchase purchase = new Purchase("gold", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED);
		// The purchase is owned before start, so its report must come from starting up, not from a
		// buy.
		BillingClient.owned.add(purchase);
		start();
		assertTrue(lua().get(0).endsWith(" gets {\"state\":\"success\",\"productId\":\"gold\",\"purchaseToken\":\""
				+ purchase.getPurchaseToken() + "\",\"transaction_id\":\"" + purchase.getOrderId() + "\"}"));
		assertTrue(BillingClient.owned.isEmpty());
	}

	@Test
	public void buyUnpaidAnswersFailed() {
		start();
		GooglePlay_SDK.InitGPAndPayFunc("gold", 7);
		assertEquals(Arrays.asList("function 7 gets failed", "function 7 released"), lua());
	}

	@Test
	public void buyPaidAnswersThePurchaseAndConsumesIt() throws Exception {
		start();
		BillingClient.paid = true;
		GooglePlay_SDK.InitGPAndPayFunc("gold", 8);
		// Drops the "function 8 gets " prefix so the rest parses as JSON.
		JSONObject ret = new JSONObject(lua().get(0).substring("function 8 gets ".length()));
		assertEquals("success", ret.getString("state"));
		assertEquals("gold", ret.getString("productId"));
		assertTrue(ret.getString("transaction_id").startsWith("GPA."));
		assertEquals("function 8 released", lua().get(1));
		assertTrue(BillingClient.owned.isEmpty());
	}

	@Test
	public void queryPurchasesReportsInAppAndSubscriptions() {
		start();
		BillingClient.owned.add(new Purchase("gold", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED));
		BillingClient.owned.add(new Purchase("vip", BillingClient.SkuType.SUBS, Purchase.PurchaseState.PURCHASED));
		GooglePlay_SDK.queryPurchases();
		assertTrue(lua().get(0).contains("\"productId\":\"gold\""));
		assertTrue(lua().get(2).contains("\"productId\":\"vip\""));
	}

	@Test
	public void pendingPurchaseAnswersFailed() {
		start();
		GooglePlay_SDK.handlePurchase(new Purchase("gold", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PENDING));
		assertTrue(lua().get(0).endsWith(" gets {\"state\":\"failed\"}"));
	}
}
