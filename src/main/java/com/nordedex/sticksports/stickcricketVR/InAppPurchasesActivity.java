package com.nordedex.sticksports.stickcricketVR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.BillingSupport.util.IabHelper;
import com.BillingSupport.util.IabResult;
import com.BillingSupport.util.Purchase;

/*
Activity that runs the IAP flow: sets up the IabHelper, launches the purchase, consumes it
and returns the result to AppActivity through the purchaseSuccessful method.
 */

public class InAppPurchasesActivity extends Activity {

	/**
	 * Set on every onCreate and passed to launchPurchaseFlow, so the purchase flow always runs
	 * against the most recently created instance.
	 */
	private static InAppPurchasesActivity staticInstance = null;
	/**
	 * Static, so it is shared by all instances and overwritten on each onCreate; it may be null
	 * when the intent carries no extras.
	 */
	private static String itemToPurchase = "";

	// Debug tag, for logging
	private String TAG = "InAppPurchasesActivity";

	// The helper object
	IabHelper mHelper = null;

	private String receipt = "";
	private String signature = "";

	// base64EncodedPublicKey (also known as the App Licensing Key) is used
	// to verify whether the transaction receipts given are valid. You will get
	// this key from the Google console.
	private String base64EncodedPublicKey = "";

	// Request code for the purchase flow.
	static final int RC_REQUEST = 10001;

	private final String nativeSecurityKey = "YOUR_NATIVE_SECURITY_KEY";

	public InAppPurchasesActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		staticInstance = this;
		Log.v("ANDROID_IAP_DEBUG", "IAPActivity onCreate started");

		// On first creation the product id comes from the launching intent. After recreation it is
		// read back from the saved state under the same "purchaseId" key.
		if (savedInstanceState == null) {
			// get information about the in-app product purchase from AppActivity
			Bundle extras = getIntent().getExtras();

			if (extras == null) {
				itemToPurchase = null;

				Log.v("ANDROID_IAP_DEBUG item=", "Null... Extras is null");

			} else {
				itemToPurchase = extras.getString("purchaseId");
				Log.v("ANDROID_IAP_DEBUG item=", itemToPurchase);
			}
		} else {
			itemToPurchase = (String) savedInstanceState.getSerializable("purchaseId");
			Log.v("ANDROID_IAP_DEBUG", "Item from else=" + itemToPurchase);
		}
		base64EncodedPublicKey = createPublicKey();

		// A purchase starts only with a non-empty product id and a non-empty licence key.
		// Otherwise nothing is launched and finish() is not called here.
		if ((itemToPurchase != null) && (!itemToPurchase.isEmpty()) && (!base64EncodedPublicKey.isEmpty())) {
			Log.v("ANDROID_IAP_DEBUG", "Buying item=" + itemToPurchase);
			buy(itemToPurchase);
		}
		Log.v("ANDROID_IAP_DEBUG", "IAPActivity onCreate finished");

	}

	// Function which is called just after a purchase is finished and activity
	// exists
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("ANDROID_IAP_DEBUG", "OnActivityResult started");
		// Only results for RC_REQUEST are processed, but every result ends in finish() below,
		// whatever its request code.
		if ((requestCode == RC_REQUEST)) {
			Log.v("ANDROID_IAP_DEBUG", "in first IF");
			if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// Pass any other onActivityResult calls to the superclass
				Log.v("ANDROID_IAP_DEBUG", "in second IF");
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				// 0 is Activity.RESULT_CANCELED, so a cancelled flow is reported to AppActivity as
				// a failed purchase. This branch also runs when mHelper is null.
				if (resultCode == 0) {
					Log.v("ANDROID_IAP_DEBUG", "in second else, if");
					Log.v("ANDROID_IAP_DEBUG", "throwing purchase failed");

					AppActivity.StickCricketInstance.purchaseFailed();
				}
				Log.v(TAG, "onActivityResult handled by IABUtil.");
			}
		}
		Log.v("ANDROID_IAP_DEBUG", "OnActivityResult finished");
		finish();
	}

	// Disposes any previous helper, then sets up a new one and starts the
	// purchase flow once setup has finished.
	void buy(final String productID) {
		// Disposes the previous helper before creating a new one, so only one helper is bound at a
		// time.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.v("ANDROID_IAP_DEBUG", "mHelper result is successful");

				if (!result.isSuccess()) {
					Log.v(TAG, "ANDROID_IAP_DEBUG Problem setting up In-app Billing: " + result);
					return;
				}

				if (mHelper == null)
					return;
				// IAB is fully set up.
				Log.v(TAG, "ANDROID_IAP_DEBUG IAB is fully set up. Start purchase.");
				// RC_REQUEST ties the billing result back to onActivityResult. The empty string is
				// passed as the developer payload.
				mHelper.launchPurchaseFlow(staticInstance, productID, RC_REQUEST, mPurchaseFinishedListener, "");
			}
		});
	}

	// Google IAP Purchase finish Listener
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			Log.v("ANDROID_IAP_DEBUG", "OnIabPurchaseFinishedListener started");
			Log.v("ANDROID_IAP_DEBUG", "OnIabPurchaseFinishedListener purchase=" + purchase);

			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.v("ANDROID_IAP_DEBUG", "Error purchasing: result string = " + result.toString());
				Log.v("ANDROID_IAP_DEBUG", "Error purchasing: result message = " + result.getMessage());
				Log.v("ANDROID_IAP_DEBUG", "Error purchasing: result message = " + result.getResponse());
				Log.v("ANDROID_IAP_DEBUG", "OnIabPurchaseFinishedListener result isFailed... returning");
				return;
			}

			// Kept in fields because the consume listener receives only the Purchase and the
			// result, and it reports these values later.
			receipt = purchase.getOriginalJson();
			signature = purchase.getSignature();

			Log.v("ANDROID_IAP_DEBUG", "OnIabPurchaseFinishedListener receipt=" + receipt);
			Log.v("ANDROID_IAP_DEBUG", "OnIabPurchaseFinishedListener signature=" + signature);
			Log.v(TAG, "Purchase successful. Consume purchase : " + purchase.getSku());

			Log.v("ANDROID_IAP_DEBUG", "Consumable purchase");
			// Purchases are queued in AppActivity. A consume is started here only when AppActivity
			// reports none in progress; the consume listener drains the rest of the queue.
			AppActivity.StickCricketInstance.mConsumables.add(purchase);

			if (!(AppActivity.StickCricketInstance.mConsuming)) {
				Log.v("ANDROID_IAP_DEBUG", "OnIabPurchaseFinishedListener inside mConsuming IF");
				mHelper.consumeAsync(AppActivity.StickCricketInstance.mConsumables.poll(), mConsumeFinishedListener);
			}

			Log.v("ANDROID_IAP_DEBUG", "OnIabPurchaseFinishedListener finished");
		}
	};

	// Google IAP Consume finish Listener
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.v(TAG, "ANDROID_IAP_DEBUG Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				// successfully consumed, so report the purchase to AppActivity
				Log.v(TAG, "ANDROID_IAP_DEBUG Consumption successful. Provisioning.");

				// Reports the receipt and signature held in the fields, then clears them.
				AppActivity.StickCricketInstance.purchaseSuccessful(nativeSecurityKey, purchase.getSku(), receipt,
						signature);

				receipt = "";
				signature = "";

			} else {
				Log.v(TAG, "ANDROID_IAP_DEBUG Error while consuming: " + result);
			}

			// After each consume, whether it succeeded or failed, the next queued purchase is
			// consumed. When the queue is empty, mConsuming is reset to false.
			Purchase p = AppActivity.StickCricketInstance.mConsumables.poll();

			if (p != null) {
				mHelper.consumeAsync(p, mConsumeFinishedListener);
			} else {
				AppActivity.StickCricketInstance.mConsuming = false;
			}
			Log.v(TAG, "ANDROID_IAP_DEBUG End consumption flow.");
		}
	};

	private static final String publickey1 = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private static final String publickey2 = "";
	private static final String publickey3 = "";
	private static final String publickey4 = "";
	private static final String publickey5 = "";

	/**
	 * Joins the five parts in order, publickey1 first.
	 */
	private String createPublicKey() {
		// Build the License Key from its parts and return it
		StringBuilder sb = new StringBuilder();
		sb.append(publickey1).append(publickey2).append(publickey3).append(publickey4).append(publickey5);
		return sb.toString();
	}

}
