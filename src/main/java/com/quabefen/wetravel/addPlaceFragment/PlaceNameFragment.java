/*
 * Step 0 of the add-place flow, collecting the place name. Every text change and every Next click
 * runs callUpadteINField, which writes the trimmed name to PlaceAdditingFragment.PLACENAME and
 * sets slot 0's swipe flag. Next advances only when that check passes and otherwise asks
 * PlaceAdditingFragment to show "Enter Place Name".
 */
package com.quabefen.wetravel.addPlaceFragment;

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
import com.quabefen.wetravel.fragment.PlaceAdditingFragment;
import com.quabefen.wetravel.storage.WeTravelConfig;

public class PlaceNameFragment extends Fragment {

    EditText etPlaceName;
    Button btnAddNameNext;
    String name;
    /**
     * Index of this step in PlaceAdditingFragment's shared static arrays.
     */
    int fragPosition=0;

    public PlaceNameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_place_name, container, false);

        etPlaceName = view.findViewById(R.id.etPlaceName);
        btnAddNameNext = view.findViewById(R.id.btnAddNameNext);

        // The swipe flag is not set here; it changes only once the text watcher or the Next button
        // runs the check.
        PlaceAdditingFragment.invalidMessage[fragPosition] = "Enter Place Name";
        PlaceAdditingFragment.validatedViews[fragPosition] = etPlaceName;

        etPlaceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                callUpadteINField();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnAddNameNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs again on click, so the result does not depend on a typed change
                // having happened.
                if (!callUpadteINField()){
                    PlaceAdditingFragment.showFieldIsInValid(fragPosition);
                }else {
                    PlaceAdditingFragment.swipeTONextPositon(fragPosition);
                    WeTravelConfig.hideKeyboard(getActivity());
                }
            }
        });

        return view;
    }

    /**
     * Trims the field and passes the step only if something is left: "  " blocks it, while " Fort
     * " stores "Fort" and passes. Emptying the field blocks the step but leaves the last non-empty
     * name in PLACENAME.
     */
    private boolean callUpadteINField() {
        name=etPlaceName.getText().toString().trim();
        if (name !=null && ! name.equals("")){
            PlaceAdditingFragment.PLACENAME = name;

            PlaceAdditingFragment.swipeValide[fragPosition]=true;

            return true;
        }else {
            PlaceAdditingFragment.swipeValide[fragPosition]=false;
        }
        return false;
    }
}
