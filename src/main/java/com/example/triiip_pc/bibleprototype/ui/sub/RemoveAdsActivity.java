/*
 * Offers four ad-removal products: three bought as subscriptions and a lifetime item bought as a
 * one-time purchase. They go through a billing processor made for this activity, which reports
 * back to it as its handler. A reported purchase turns the shared ad switch off, and so does a
 * finished billing set-up whose check finds an existing ad-removal product. Results of the
 * purchase flow are handed to the processor, and the processor is released when the activity is
 * destroyed.
 */
package com.example.triiip_pc.bibleprototype.ui.sub;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.example.triiip_pc.bibleprototype.R;
import com.example.triiip_pc.bibleprototype.utils.InAppBillingManager;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;
import com.example.triiip_pc.bibleprototype.utils.MyThemeManager;

public class RemoveAdsActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    ImageButton btnBack;

    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyThemeManager.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);

        init();
    }

    private void init() {

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener((View view) -> finish());

        // The activity is passed twice, as the context and as the handler that receives the
        // callbacks below. The processor must exist before any button is clicked, because each
        // listener uses it.
        billingProcessor = InAppBillingManager.create(this, this);

        findViewById(R.id.btn_removeAdsMonth).setOnClickListener(v ->
                billingProcessor.subscribe(this, getString(R.string.productId_remove_ads_month)));
        findViewById(R.id.btn_removeAds6Months).setOnClickListener(v ->
                billingProcessor.subscribe(this, getString(R.string.productId_remove_ads_6_months)));
        findViewById(R.id.btn_removeAdsYear).setOnClickListener(v ->
                billingProcessor.subscribe(this, getString(R.string.productId_remove_ads_year)));
        findViewById(R.id.btn_removeAdsLifetime).setOnClickListener(v ->
                billingProcessor.purchase(this, getString(R.string.productId_remove_ads_lifetime)));
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Every reported product turns ads off and the product id is not compared, so each of the
        // four buttons ends the same way.
        MyAdMob.getInstance().setEnable(false);
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Log.d("iab", "onBillingError: " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        // This runs once the processor is ready, so opening this screen turns ads off for a user
        // whose ad-removal product the manager's check finds, with no new purchase.
        if (InAppBillingManager.checkHaveRemoveAds(this, billingProcessor)) {
            MyAdMob.getInstance().setEnable(false);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor takes the results that belong to its purchase flows; any other result goes
        // on to the base class.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The processor is released before the base onDestroy so that it does not outlive the
        // activity.
        billingProcessor.release();
        super.onDestroy();
    }
}
