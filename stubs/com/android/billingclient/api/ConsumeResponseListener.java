// Stand-in for the Google Play Billing Library's listener of a consume request's answer.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
