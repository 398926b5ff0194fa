/*
 * Swaps the placeholder view with id adView for a newly built AdMob banner at the same position in
 * its parent, keeping the banner hidden until an ad loads. loadBanner works inside a given view
 * and acts only when Globo.level is "lite". loadHouseAd works on an activity's layout with no
 * level check and sets wrap-content layout params. After an ad loads, loadHouseAd clears scroll
 * bars from the whole ad view tree through recursiveLoopChildren and descrollerize. Both methods
 * request ads with the keywords "medication" and "prescription", and a failed load leaves the
 * banner hidden.
 */
package com.rentadex.android.medhelper.houseads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.root.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public enum AdLoader {
    /**
     * The single enum constant gives callers one shared instance; it holds no state of its own.
     */
    INSTANCE;

    public void loadBanner(View view, Context context) {
        // For any other level the placeholder is left in the layout unchanged.
        if (!Globo.level.equals("lite")) {
            return;
        }

        final View adViewView = view.findViewById(R.id.adView);
        // Does nothing when the layout has no adView placeholder.
        if (adViewView != null) {

            ViewGroup parent = (ViewGroup) adViewView.getParent();
            // The index is saved before removal so the banner is reinserted at the same child
            // position, keeping the order of its siblings.
            final int indexOfChild = parent.indexOfChild(adViewView);
            parent.removeView(adViewView);

            final AdView customad = new AdView(context);
            // Reusing the placeholder's id lets later lookups of R.id.adView find the banner, so a
            // repeated call replaces it again.
            customad.setId(R.id.adView);
            customad.setAdSize(AdSize.SMART_BANNER);
            customad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder()
                    .addKeyword("medication")
                    .addKeyword("prescription")
                    .build();
            // Kept GONE until onAdLoaded so that a missing or failed ad takes no space in the
            // layout.
            customad.setVisibility(View.GONE);
            parent.addView(customad, indexOfChild);

            // The listener is attached before loadAd so that the load's callbacks reach it.
            customad.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    customad.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    customad.setVisibility(View.VISIBLE);

                    // Here the scroll settings change only the AdView itself, not its child views.
                    customad.setHorizontalScrollBarEnabled(false);
                    customad.setVerticalScrollBarEnabled(false);
                    customad.setScrollContainer(false);
                    customad.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                    super.onAdLoaded();
                }
            });
            customad.loadAd(adRequest);
        }

    }

    public void loadHouseAd(Activity activity) {
        final View adViewView = activity.findViewById(R.id.adView);
        if (adViewView != null) {
            ViewGroup parent = (ViewGroup) adViewView.getParent();
            final int indexOfChild = parent.indexOfChild(adViewView);
            parent.removeView(adViewView);

            final AdView customad = new AdView(activity);
            // loadBanner omits this step, so there the parent supplies default layout params when
            // the view is added.
            customad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customad.setId(R.id.adView);
            customad.setAdSize(AdSize.SMART_BANNER);
            customad.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            AdRequest adRequest = new AdRequest.Builder()
                    .addKeyword("medication")
                    .addKeyword("prescription")
                    .build();
            customad.setVisibility(View.GONE);
            parent.addView(customad,indexOfChild);
            customad.setAdListener(new AdListener() {
		            @Override
		            public void onAdFailedToLoad(int errorCode) {
                                                       customad.setVisibility(View.GONE);
                                                       super.onAdFailedToLoad(errorCode);
				            }

		            @Override
		            public void onAdLoaded() {
			                customad.setVisibility(View.VISIBLE);
			                // The ad's child views exist by now, so the whole tree is walked to
			                // turn off their scroll bars.
			                recursiveLoopChildren(customad);
			                super.onAdLoaded();
				            }
                                               });
            customad.loadAd(adRequest);
        }
    }

    public  void recursiveLoopChildren(ViewGroup parent) {
        descrollerize(parent);
        // Walks children from the last index down; each ViewGroup child is descrollerized here and
        // again when its own recursive call starts.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                D.D("HAdmob vg class: "+child.getClass().toString());
                descrollerize(child);
                recursiveLoopChildren((ViewGroup) child);

            } else if (child != null) {
                D.D("HAdmob !vg class: "+child.getClass().toString());
                descrollerize(child);

            }
        }

    }

    /**
     * Turns off both scroll bars on a single view, without touching its children.
     */
    private  void descrollerize(View v) {
        v.setVerticalScrollBarEnabled(false);
        v.setHorizontalScrollBarEnabled(false);
    }
}
