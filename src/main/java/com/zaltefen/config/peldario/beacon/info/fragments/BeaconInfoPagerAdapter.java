/*
 * Supplies the three pages of a ViewPager2: product info at position 0, statistics at 1 and test
 * results at 2. Each page is built through its newInstance factory.
 */
package com.zaltefen.config.peldario.beacon.info.fragments;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zaltefen.config.peldario.beacon.info.BeaconInformationFragment;
import com.zaltefen.config.peldario.beacon.info.fragments.productInfo.BeaconProductInfoFragment;
import com.zaltefen.config.peldario.beacon.info.fragments.productStatistics.BeaconStatisticsFragment;
import com.zaltefen.config.peldario.beacon.info.fragments.testResults.BeaconTestResultsFragment;

public class BeaconInfoPagerAdapter extends FragmentStateAdapter {

    /**
     * Owning fragment, passed on to the product info and test results pages; the statistics page
     * gets none.
     */
    BeaconInformationFragment nfcFragment;

    public BeaconInfoPagerAdapter(BeaconInformationFragment fragment) {
        super(fragment);
        nfcFragment = fragment;
    }

    @Override
    public Fragment createFragment(int position) {
        switch(position) {
            case 0:
                return BeaconProductInfoFragment.newInstance(nfcFragment);
            case 1:
                return BeaconStatisticsFragment.newInstance();
            case 2:
                return BeaconTestResultsFragment.newInstance(nfcFragment);
        }
        // Positions outside 0 to 2 return null. getItemCount limits the pager to that range, so
        // both must change together.
        return null;
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
