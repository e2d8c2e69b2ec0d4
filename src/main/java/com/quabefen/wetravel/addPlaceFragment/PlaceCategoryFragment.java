/*
 * Third step (index 2) of the place-adding flow: lets the user pick a place category from the list
 * held by MainActivity and stores the chosen name in the shared PLACECATEGORY field. The spinner's
 * selection listener keeps PLACECATEGORY and swipeValide[2] in step with the choice. The Next
 * button moves on only when both that flag and the local selection are set; otherwise it shows the
 * registered message.
 */
package com.quabefen.wetravel.addPlaceFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.CategoriesSpinnerAdapter;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.storage.WeTravelConfig;

import java.util.List;

import static com.quabefen.wetravel.fragment.PlaceAdditingFragment.*;

public class PlaceCategoryFragment extends Fragment {
    Spinner spPlaceCategory;
    CategoriesSpinnerAdapter categoriesSpinnerAdapter;
    Button btnCategoryNext;
    List<PlaceCategory> categories;
    String selectedCategory="";
    int fragPosition=2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_category, container, false);
        spPlaceCategory=view.findViewById(R.id.spPlaceCategory);
        btnCategoryNext=view.findViewById(R.id.btnCategoryNext);
        if(getActivity()!=null)
        {
            // The cast requires the host activity to be MainActivity; categories stays null when
            // no activity is attached, and the selection listener treats that as invalid.
            categories=((MainActivity)getActivity()).getPlaceCategories();
        }

        // Registers the message and the spinner that showFieldIsInValid uses for step 2.
        invalidMessage[fragPosition]="Select Category";
        validatedViews[fragPosition]=spPlaceCategory;

        categoriesSpinnerAdapter = new CategoriesSpinnerAdapter(getActivity(),getContext(),categories);


        spPlaceCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards the index against the list: position 3 with four categories picks the
                // fourth name, while any position outside 0 to size minus 1, or a null list,
                // clears PLACECATEGORY and marks the step invalid.
                if (categories != null
                        && categories.size() > position
                        && position >= 0) {
                    selectedCategory = categories.get(position).getCatName();
                    PLACECATEGORY = selectedCategory;
                    swipeValide[fragPosition] = true;
                }else
                    {
                    // selectedCategory keeps its old value here, so the Next check relies on
                    // swipeValide[2] being false.
                    PLACECATEGORY = "";
                    swipeValide[fragPosition] = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spPlaceCategory.setAdapter(categoriesSpinnerAdapter);
        btnCategoryNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are needed: the flag rejects a stale selectedCategory after an
                // invalid selection, and the empty check rejects a click before any selection has
                // been made.
                if (!swipeValide[fragPosition] || selectedCategory.equals("")) {
                    showFieldIsInValid(fragPosition);
                } else {
                    swipeTONextPositon(fragPosition);
                    WeTravelConfig.hideKeyboard(getActivity());
                }
            }
        });




        return view;
    }
}
