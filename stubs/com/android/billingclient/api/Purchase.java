// Stand-in for the Google Play Billing Library's purchase; it knows its SKU type, which the stand-in store sorts by.
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {
	public interface PurchaseState {
		int PURCHASED = 1;
		int PENDING = 2;
	}

	public static class PurchasesResult {
		private final BillingResult billingResult;
		private final List<Purchase> purchasesList;

		PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
			this.billingResult = billingResult;
			this.purchasesList = purchasesList;
		}

		public int getResponseCode() {
			return billingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}

	private static int orders;
	private final String sku;
	final String skuType;
	private final int purchaseState;
	private final String purchaseToken = UUID.randomUUID().toString();
	private final String orderId = "GPA." + ++orders;

	/**
	 * The library builds a Purchase from JSON and a signature; here the token and order id are
	 * made up.
	 */
	public Purchase(String sku, String skuType, int purchaseState) {
		this.sku = sku;
		this.skuType = skuType;
		this.purchaseState = purchaseState;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}
}
