/*
 * Connects a Cocos2d-x Lua game to Google Play in-app billing. setContext must run first: it
 * stores the activity, builds the one static BillingClient with a purchase listener, connects, and
 * then checks purchases already on the account. InitGPAndPayFunc stores a Lua callback id, looks
 * up a single product on the UI thread and launches the purchase screen. Results arrive in
 * onPurchasesUpdated and pass through handlePurchase, which consumes bought items and sends a
 * string to Lua on the GL thread. The client, the activity, the connection flag and one pending
 * Lua callback id are all static fields shared by every call.
 */
package com.quarozo.frameworks;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class GooglePlay_SDK {
	private static GooglePlay_SDK googlePlay_SDK = null;
	/**
	 * Every other method reads this client and the stored activity, so setContext must have run
	 * before any of them.
	 */
	private static BillingClient billingClient;
	private static Cocos2dxActivity contextCocos2dx;
	/**
	 * Set true when setup returns OK and false on disconnect; executeServiceRequest reads it to
	 * choose between running a request now and reconnecting first.
	 */
	private static boolean mIsServiceConnected;
	/**
	 * Only one Lua callback is held at a time, and each new InitGPAndPayFunc call overwrites it;
	 * every reporting path calls it and then releases it.
	 */
	private static int GpPay_luaFunctionId;
	public	static void  setContext(Cocos2dxActivity activity){
		contextCocos2dx=activity;
		billingClient = BillingClient.newBuilder(contextCocos2dx)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
						// 返回码
						int code = billingResult.getResponseCode();
						// An OK code with a null list does not match here, so it falls through to
						// the last branch and reports "failed".
						if (code == BillingClient.BillingResponseCode.OK && purchases != null ) {
							for (Purchase purchase : purchases) {
								handlePurchase(purchase);
							}
						} else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
							// A cancel reports the plain string "failed" rather than JSON. The
							// call is posted to the GL thread, where the Lua bridge is called
							// everywhere in this class.
							contextCocos2dx.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									// Tells the activity it has focus again after the billing
									// screen covered it, before control goes back to Lua.
									contextCocos2dx.onWindowFocusChanged(true);
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GpPay_luaFunctionId,"failed");
									Cocos2dxLuaJavaBridge.releaseLuaFunction(GpPay_luaFunctionId);
								}
							});							
						} else {
							contextCocos2dx.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									contextCocos2dx.onWindowFocusChanged(true);
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GpPay_luaFunctionId,"failed");
									Cocos2dxLuaJavaBridge.releaseLuaFunction(GpPay_luaFunctionId);
								}
							});	
						}
					}
				}).enablePendingPurchases().build();		
				
			// Once the connection is up, owned in-app purchases are queried, so purchases still
			// held on the account at startup also go through handlePurchase.
			startServiceConnection(new Runnable() {
				@Override
				public void run() {
					queryPurchases();
				}
			});
	}
	  /**
	   * executeOnSuccess runs only when setup returns OK; when setup fails, the runnable is
	   * dropped and only the response code is logged.
	   */
	  private static void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override//设置和谷歌服务关联
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("ddz", "onBillingSetupFinished is ok");
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                } else {
		
                    Log.i("ddz", "onBillingSetupFinished is failed, responseCode = " + billingResult.getResponseCode());
                }
            }

            @Override//断开连接回调
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
                Log.i("ddz", "onBillingServiceDisconnected");
            }
        });
    }
	
	    /**
	     * With no live connection, this starts a new one and passes the request as its success
	     * action, so the request runs only if that setup succeeds.
	     */
	    private static void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }
	
   /**
    * Saves the Lua callback, then on the UI thread makes sure the client is connected, queries
    * details for skuId and starts the purchase flow; the outcome reaches Lua later through the
    * purchase listener.
    */
   static public void InitGPAndPayFunc(final String skuId,int luaFunctionId) {
		GpPay_luaFunctionId = luaFunctionId;
		contextCocos2dx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("ddz", "打印信息 创建线程contextCocos2dx.runOnUiThread run "+ skuId);
					executeServiceRequest(new Runnable() {
						@Override
						public void run() {
							Log.i("ddz", " GP BillingClient is ready");
							// The query asks for exactly one product of type INAPP, so this path
							// buys one-time products and not subscriptions.
							List<String> skuList = new ArrayList<>();
							skuList.add(skuId);
							SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
							
							params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		    
							billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
										@Override
										public void onSkuDetailsResponse(BillingResult billingResult,
																		 List<SkuDetails> skuDetailsList) {
											if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
												Log.i("ddz", "查询商品成功");
												// The loop stops at the first entry whose sku equals
												// skuId; if none matches, no purchase flow starts.
												for (SkuDetails skuDetails : skuDetailsList) {
													// 找到商品id
													if (skuId.equals(skuDetails.getSku())) {
														// 拉起支付
														Log.i("ddz", "发起购买");
														BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
																.setSkuDetails(skuDetails)
																.build();
														// This only opens the purchase screen; the result
														// comes back asynchronously through
														// onPurchasesUpdated.
														billingClient.launchBillingFlow(contextCocos2dx, billingFlowParams);
														break;
													}
												}
											}
											else{
												Log.i("ddz", "查询商品失败");
											}
										}
									});			
						}
					});
				}				
			});	
	   }

    static public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Query for purchases.
                // We query for purchases here to check purchases.
                final Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                if (areSubscriptionsSupported()) {
                    // Check for SUBS results only if subscriptions are supported.
                    Purchase.PurchasesResult resultSubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Log.i("ddz","Querying subscriptions result code: "+ resultSubs.getResponseCode() + " res: " + resultSubs.getPurchasesList().size());
                    if (resultSubs.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Subscription purchases are added to the in-app list, so
                        // onQueryPurchasesFinished handles both kinds together.
                        result.getPurchasesList().addAll(resultSubs.getPurchasesList());
                    } else {
                        Log.e("ddz", "Got an error response trying to query subscription purchases");
                    }
                } else if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("ddz", "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w("ddz", "queryPurchases() got an error response code: " + result.getResponseCode());
                }
                onQueryPurchasesFinished(result);
            }
        });
    }

    static public boolean areSubscriptionsSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w("ddz","areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        // Returns true only for an OK response; any other code is logged and counts as
        // unsupported.
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
	
	    private static void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w("ddz",
                "Billing client was null or result code (" + result.getResponseCode()
                        + ") was bad - quitting");
            return;
        }

        Log.d("ddz", "Query inventory was successful.");
        // Handle each purchase in the new list of purchases
        List<Purchase> purchaseList = result.getPurchasesList();
		for(Purchase purchase : purchaseList){
			handlePurchase(purchase);

		}
    }
	
	    // 购买验证处理

    public static void handlePurchase(Purchase purchase) {
        // The catch covers JSON errors from put and any exception from the client or activity
        // calls below; they are logged and no result goes to Lua.
        try {
			final JSONObject ret = new JSONObject();
			// Any state other than PURCHASED, such as a pending purchase, is reported as "failed"
			// and is not consumed.
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				final ConsumeParams consumeParams = ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

				// Consuming makes the item available to buy again. The Lua result below is sent
				// without waiting for this callback, and a failed consume is only logged.
				billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String s) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			                Log.i("ddz", "消耗商品成功" );
						} else {
			                Log.i("ddz", "消耗商品失败"+billingResult.getDebugMessage());
						}
					}
				});
	
				// For a bought product "gold_100" the string sent to Lua looks like
				// {"state":"success","productId":"gold_100","purchaseToken":"...","transaction_id":"..."}.
				ret.put("state", "success");
				ret.put("productId", purchase.getSku());
				ret.put("purchaseToken", purchase.getPurchaseToken());
				ret.put("transaction_id",purchase.getOrderId());
			}else{
				ret.put("state", "failed");	
			}
			// Each handled purchase sends its JSON to the same stored callback id and then
			// releases that id.
			contextCocos2dx.runOnGLThread(new Runnable() {
										@Override
										public void run() {
											contextCocos2dx.onWindowFocusChanged(true);
											Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GpPay_luaFunctionId,ret.toString());
											Cocos2dxLuaJavaBridge.releaseLuaFunction(GpPay_luaFunctionId);
										}
									});	
		
	     } catch (Exception e) {
            Log.e("ddz", "handle purchase error " + e.getMessage());
        }
    }
	

}
