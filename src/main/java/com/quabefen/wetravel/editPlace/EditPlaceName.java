/*
 * Drives the place-name step, page 0 of the pager. The field is prefilled from oldPlace, each edit
 * writes the trimmed text into newPlace, and the step is passable only when that text is
 * non-empty, which the Next button checks before advancing.
 */
package com.quabefen.wetravel.editPlace;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.storage.WeTravelConfig;

public class EditPlaceName extends Fragment {

    EditText etPlaceName;
    String name;
    Button btnAddNameNext;
    int fragPosition = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_name, container, false);
        etPlaceName = view.findViewById(R.id.etPlaceName);
        btnAddNameNext = view.findViewById(R.id.btnAddNameNext);

        // Set before the watcher is attached, so the prefill does not update newPlace or this
        // step's flag.
        etPlaceName.setText(PlaceEditingActivity.oldPlace.getPlaceName());

        PlaceEditingActivity.edit_invalidMessage[fragPosition]="Enter Place Name";
        PlaceEditingActivity.edit_validatedViews[fragPosition] = etPlaceName;

        etPlaceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input such as "  " trims to "", is stored that way and blocks
                // Next.
                PlaceEditingActivity.newPlace.setPlaceName(etPlaceName.getText().toString().trim());
                if(etPlaceName.getText().toString().trim().equals("")){
                    PlaceEditingActivity.edit_swipeValide[fragPosition] = false;
                } else {
                    PlaceEditingActivity.edit_swipeValide[fragPosition] = true;
                }
            }
        });
        btnAddNameNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blocked step shows this position's registered message through the activity
                // instead of moving on.
                if (!PlaceEditingActivity.edit_swipeValide[fragPosition]){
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
