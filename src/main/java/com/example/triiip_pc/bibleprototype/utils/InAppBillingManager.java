/*
 * Wraps the anjlab BillingProcessor library to build a processor and answer ownership questions.
 * create builds a processor from the app's license key string resource and loads owned purchases
 * into it. checkOwnProduct and checkHaveRemoveAds then read the owned product and subscription
 * lists from whatever processor the caller passes in, so create has to run first.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.content.Context;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.example.triiip_pc.bibleprototype.R;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingManager {

    public static BillingProcessor create(Context mContext, BillingProcessor.IBillingHandler mBillingHandler) {
        // The availability check only logs, and a processor is still created and returned when the
        // service is missing.
        if (!BillingProcessor.isIabServiceAvailable(mContext)) {
            Log.d("iab", "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        BillingProcessor billingProcessor = new BillingProcessor(mContext,
                mContext.getString(R.string.IAB_license_key), mBillingHandler);
        // Owned purchases are loaded before the processor is returned, so ownership checks on it
        // can read them.
        billingProcessor.loadOwnedPurchasesFromGoogle();
        return billingProcessor;
    }

    public static boolean checkOwnProduct(BillingProcessor billingProcessor, String productId) {
        // A null processor gives false rather than throwing, so callers can check before billing
        // is set up.
        if(billingProcessor == null) return false;
        List<String> listOwnedProducts = new ArrayList<>(billingProcessor.listOwnedProducts());
        List<String> listOwnedSubscriptions = new ArrayList<>(billingProcessor.listOwnedSubscriptions());

        // The id is looked up in both the one-time product list and the subscription list with
        // exact string equality, so one call covers either kind of purchase.
        return listOwnedProducts.indexOf(productId) != -1 || listOwnedSubscriptions.indexOf(productId) != -1;
    }

    public static boolean checkHaveRemoveAds(Context mContext, BillingProcessor billingProcessor) {
        if(billingProcessor == null) return false;
        // True if any of the four remove-ads ids is owned: month, six months, year or lifetime.
        // Evaluation stops at the first one owned.
        return checkOwnProduct(billingProcessor, mContext.getString(R.string.productId_remove_ads_month))
                || checkOwnProduct(billingProcessor, mContext.getString(R.string.productId_remove_ads_6_months))
                || checkOwnProduct(billingProcessor, mContext.getString(R.string.productId_remove_ads_year))
                || checkOwnProduct(billingProcessor, mContext.getString(R.string.productId_remove_ads_lifetime));
    }
}
