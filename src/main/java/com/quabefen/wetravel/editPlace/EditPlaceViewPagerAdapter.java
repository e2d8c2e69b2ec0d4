package com.quabefen.wetravel.editPlace;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Seven fixed pages. Each position must equal the fragPosition of the fragment it returns, because
 * that number indexes the activity's shared validity arrays.
 */
public class EditPlaceViewPagerAdapter extends FragmentPagerAdapter {

    public EditPlaceViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0 :
                /* FOR NAME OF PLACE */
                return new EditPlaceName();
            case 1 :
                /* FOR ADDRESS OF PLACE*/
                return new EditPlaceAddress();
            case 2 :
                /* FOR Category SELECT OF PLACE*/
                return new EditPlaceCategory();
            case 3 :
                /* FOR ENTRY FEES OF PLACE*/
                return new EditPlaceEntryFees();
            case 4 :
                /* FOR VISIT TIME OF PLACE*/
                return new EditPlaceVisitTime();
            case 5 :
                /* FOR DETAIL OF PLACE*/
                return  new EditPlaceDetail();
            case 6 :
                /* FOR EDIT PHOTO CLICK */
                return  new EditPlacePhoto();

        }
        // Reached only for positions outside 0 to 6.
        return null;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem.
        return PlaceEditingActivity.EDITPLACE_FRAMSIZE;
    }
}
