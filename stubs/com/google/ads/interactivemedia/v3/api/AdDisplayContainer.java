// Stand-in for the IMA SDK's AdDisplayContainer (not served here): client-side ads' container
// with its companion slots.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public class AdDisplayContainer extends BaseDisplayContainer {
    private Collection<CompanionAdSlot> mCompanionSlots = new ArrayList<CompanionAdSlot>();

    AdDisplayContainer(ViewGroup adContainer) {
        super(adContainer);
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
        mCompanionSlots = companionSlots;
    }

    public Collection<CompanionAdSlot> getCompanionSlots() {
        return mCompanionSlots;
    }
}
