/*
 * Checks that ads stay on while the purchase flows are only started. It then checks that a
 * reported purchase hides the video screen's ad and, after the app is launched again, hides the
 * more tab's remove-ads entry.
 */
package com.example.triiip_pc.bibleprototype;

import android.view.View;

import com.example.triiip_pc.bibleprototype.fragment.view.EtcFragment;
import com.example.triiip_pc.bibleprototype.ui.sub.RemoveAdsActivity;
import com.example.triiip_pc.bibleprototype.ui.sub.VideoActivity;
import com.example.triiip_pc.bibleprototype.utils.MyAdMob;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsAndBillingTest extends AppTestBase {

    @Test
    public void adsStayUnpaidUntilARemoveAdsProductIsBought() {
        launch();

        RemoveAdsActivity removeAds = Robolectric.setupActivity(RemoveAdsActivity.class);
        for (int product : new int[]{R.id.btn_removeAdsMonth, R.id.btn_removeAds6Months, R.id.btn_removeAdsYear, R.id.btn_removeAdsLifetime}) {
            // A click only starts a billing flow; no purchase result comes back, so the ad switch
            // must stay on.
            removeAds.findViewById(product).performClick();
            idle();
        }
        assertTrue(MyAdMob.getInstance().getEnable());

        // The callback is called directly with null details, which the handler does not read.
        removeAds.onProductPurchased(removeAds.getString(R.string.productId_remove_ads_lifetime), null);
        VideoActivity video = Robolectric.setupActivity(VideoActivity.class);
        assertEquals(View.GONE, video.findViewById(R.id.adView).getVisibility());
        // close and launch run without freshProcess, so the ad singleton keeps its off state
        // across the restart, as it would within one process.
        close();
        launch();
        showTab(4);
        assertEquals(View.GONE, view(fragment(EtcFragment.class), R.id.btn_removeAds).getVisibility());
    }
}
