/*
 * Supplies the seven steps of the add-place pager as new fragments, in order: name, address,
 * category, entry fees, visit time, detail and photo. The pager reads the page total from getCount
 * and asks getItem for each index it needs.
 */
package com.quabefen.wetravel.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quabefen.wetravel.addPlaceFragment.PlaceAddressFragment;
import com.quabefen.wetravel.addPlaceFragment.PlaceCategoryFragment;
import com.quabefen.wetravel.addPlaceFragment.PlaceDetailFragment;
import com.quabefen.wetravel.addPlaceFragment.PlaceEntryFeesFragment;
import com.quabefen.wetravel.addPlaceFragment.PlaceNameFragment;
import com.quabefen.wetravel.addPlaceFragment.PlacePhotoFragment;
import com.quabefen.wetravel.addPlaceFragment.PlaceVisitTimeFragment;

public class AddPlaceViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The fragment manager passed here hosts the pages that getItem creates.
     */
    public AddPlaceViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each index maps to exactly one step. getCount returns 7, so the pager only asks for
        // indices 0 to 6.
        switch (position){
            case 0:
                return new PlaceNameFragment();

            case 1:
                return new PlaceAddressFragment();

            case 2:
                return new PlaceCategoryFragment();

            case 3:
                return new PlaceEntryFeesFragment();

            case 4:
                return new PlaceVisitTimeFragment();

            case 5:
                return new PlaceDetailFragment();

            case 6:
                return new PlacePhotoFragment();




        }
        // Reached only for an index outside 0 to 6.
        return null;
    }

    @Override
    public int getCount() {
        return 7;
    }
}
