/*
 * Category page of the place-editing flow. It fills a spinner from
 * PlaceEditingActivity.categoriesforEdit and preselects the entry whose name equals the old
 * place's category. Each selection writes the category name into PlaceEditingActivity.newPlace and
 * updates this page's edit_swipeValide slot. The Next button advances only when that flag is set
 * and a category name is held locally.
 */
package com.quabefen.wetravel.editPlace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.CategoriesSpinnerAdapter;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.storage.WeTravelConfig;

import java.util.List;

public class EditPlaceCategory extends Fragment {
    Spinner spPlaceCategory;
    CategoriesSpinnerAdapter categoriesSpinnerAdapter;
    Button btnCategoryNext;
    List<PlaceCategory> categories ;
    /**
     * Slot of this page in PlaceEditingActivity's static edit_* arrays.
     */
    int fragPosition = 2;
    String selectedCategory = "";

    public EditPlaceCategory() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_category, container, false);
        spPlaceCategory = view.findViewById(R.id.spPlaceCategory);
        btnCategoryNext = view.findViewById(R.id.btnCategoryNext);
        // When the shared list is null, no adapter or listener is set, so selectedCategory stays
        // empty and Next always shows the error.
        categories = PlaceEditingActivity.categoriesforEdit;
        PlaceEditingActivity.edit_invalidMessage[fragPosition] = "Select Category";
        PlaceEditingActivity.edit_validatedViews[fragPosition] = spPlaceCategory;
        if (categories != null) {
            categoriesSpinnerAdapter = new CategoriesSpinnerAdapter(getActivity(), getContext(), categories);
            spPlaceCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Bounds check, so a position outside the list, such as the spinner's invalid
                    // position -1, clears the category and marks the page invalid instead of
                    // throwing.
                    if (categories != null && categories.size() > position && position >= 0) {
                        selectedCategory = categories.get(position).getCatName();
                        PlaceEditingActivity.newPlace.setCategory(selectedCategory);
                        PlaceEditingActivity.edit_swipeValide[fragPosition] = true;
                    } else {
                        PlaceEditingActivity.newPlace.setCategory("");
                        PlaceEditingActivity.edit_swipeValide[fragPosition] = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The listener is attached before the adapter and the preselection, so the row Android
            // reports after layout also writes newPlace and the flag.
            spPlaceCategory.setAdapter(categoriesSpinnerAdapter);
            // Only the first name match is used. If none matches, the spinner keeps its first
            // entry, and selectedCategory is set only once the listener reports that row.
            for(int i = 0; i< categories.size(); i++){
                if(categories.get(i).getCatName().equals(PlaceEditingActivity.oldPlace.getCategory())){
                    // Set at once, so the local check at Next passes even before the listener
                    // reports the preselected row.
                    selectedCategory = PlaceEditingActivity.oldPlace.getCategory();
                    spPlaceCategory.setSelection(i);
                    break;
                }
            }
        }
        btnCategoryNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both the shared flag and the local name must be set; either failing shows the
                // "Select Category" message.
                if (!PlaceEditingActivity.edit_swipeValide[fragPosition] || selectedCategory.equals("")) {
                    PlaceEditingActivity.edit_showFieldIsInValid(fragPosition);
                } else {
                    PlaceEditingActivity.edit_swipeTONextPositon(fragPosition);
                    WeTravelConfig.hideKeyboard(getActivity());
                }

            }
        });

        return view;
    }

}
