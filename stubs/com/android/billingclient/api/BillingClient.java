// Stand-in for the Google Play Billing Library's client and the Play Store behind it. It answers unpaid:
// a purchase is only made where a test sets paid, and only tests fill or read what is owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public interface FeatureType {
		String SUBSCRIPTIONS = "subscriptions";
	}

	public static boolean paid;
	public static final List<Purchase> owned = new ArrayList<>();

	private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

	private PurchasesUpdatedListener listener;

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/**
	 * Setup finishes at once inside this call, unlike the library, which connects to Play
	 * asynchronously.
	 */
	public void startConnection(BillingClientStateListener listener) {
		listener.onBillingSetupFinished(OK);
	}

	public BillingResult isFeatureSupported(String feature) {
		return OK;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> skuDetailsList = new ArrayList<>();
		for (String sku : params.getSkusList()) {
			skuDetailsList.add(new SkuDetails(sku, params.getSkuType()));
		}
		listener.onSkuDetailsResponse(OK, skuDetailsList);
	}

	/**
	 * The listener is called before this returns and no purchase screen shows, unlike the library.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (paid) {
			Purchase purchase = new Purchase(params.skuDetails.getSku(), params.skuDetails.getType(), Purchase.PurchaseState.PURCHASED);
			owned.add(purchase);
			listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
		} else {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
		}
		return OK;
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> purchases = new ArrayList<>();
		for (Purchase purchase : owned) {
			if (purchase.skuType.equals(skuType)) {
				purchases.add(purchase);
			}
		}
		return new Purchase.PurchasesResult(OK, purchases);
	}

	/**
	 * Answers synchronously, where the library answers on a later callback.
	 */
	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		for (Purchase purchase : owned) {
			if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
				owned.remove(purchase);
				listener.onConsumeResponse(OK, params.getPurchaseToken());
				return;
			}
		}
		listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.getPurchaseToken());
	}

	public static class Builder {
		private final BillingClient client = new BillingClient();

		public Builder setListener(PurchasesUpdatedListener listener) {
			client.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return client;
		}
	}
}
