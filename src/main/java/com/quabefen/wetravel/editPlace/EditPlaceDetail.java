/*
 * Detail-text page of the place-editing flow. A text watcher sets this page's edit_swipeValide
 * slot according to whether the trimmed text is non-empty, and copies non-empty text into
 * PlaceEditingActivity.newPlace. The Next button advances only while that flag is true.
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

public class EditPlaceDetail extends Fragment {
    Button btnAddDetalNext;
    EditText etPlaceDetail;
    /**
     * Slot of this page in PlaceEditingActivity's static edit_* arrays.
     */
    int fragPosition=5;
    public EditPlaceDetail() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_place_detail, container, false);
        etPlaceDetail=view.findViewById(R.id.etPlaceDetail);
        btnAddDetalNext=view.findViewById(R.id.btnAddDetalNext);
        PlaceEditingActivity.edit_invalidMessage[fragPosition]="Enter Your Message";
        PlaceEditingActivity.edit_validatedViews[fragPosition]=etPlaceDetail;
        // The watcher is added before the prefill below, so loading the old detail already runs it
        // and marks the page valid when that text is non-empty.
        etPlaceDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String detail = etPlaceDetail.getText().toString().trim();
                // trim() never yields null, so only the empty test matters. Clearing the field
                // turns the flag false but leaves the last non-empty detail in newPlace.
                if (detail == null || detail.equals("")) {
                    PlaceEditingActivity.edit_swipeValide[fragPosition]= false;
                } else {
                    PlaceEditingActivity.newPlace.setDetail(detail);
                    PlaceEditingActivity.edit_swipeValide[fragPosition]=true;
                }
            }
        });

        // For example, an old detail of "  " trims to "", so the page starts invalid and Next
        // shows "Enter Your Message".
        etPlaceDetail.setText(PlaceEditingActivity.oldPlace.getDetail());
        btnAddDetalNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is checked here, because the watcher has already copied any valid
                // text into newPlace.
                if (!PlaceEditingActivity.edit_swipeValide[fragPosition]) {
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
