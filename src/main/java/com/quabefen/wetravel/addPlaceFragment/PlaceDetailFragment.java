/*
 * Collects the place's free-text detail for the add-place wizard. Every keystroke and the next
 * button run the same check, which writes the trimmed text and this step's swipe flag into
 * PlaceAdditingFragment's shared static state. onCreateView first registers this step's error
 * message and input view in the wizard's arrays under fragPosition. The next button advances only
 * when the check passes; otherwise it asks the wizard to show the invalid message.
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

/**
 * Step 5 of the wizard. It publishes the trimmed free-text detail to
 * PlaceAdditingFragment.PLACEDETAIL, its only writer.
 */
public class PlaceDetailFragment extends Fragment {

    EditText etPlaceDetail;
    Button btnAddDetalNext;
    String detail;
    /**
     * This step's index in invalidMessage, validatedViews and swipeValide, and the position passed
     * to the wizard's show and swipe calls.
     */
    int fragPosition=5;

    public PlaceDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_place_detail, container, false);

        etPlaceDetail = view.findViewById(R.id.etPlaceDetail);
        btnAddDetalNext = view.findViewById(R.id.btnAddDetalNext);

        PlaceAdditingFragment.invalidMessage[fragPosition] = "Enter Place Detail";
        PlaceAdditingFragment.validatedViews[fragPosition] = etPlaceDetail;

        etPlaceDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checking on every change keeps swipeValide current while typing, so the flag
                // drops to false as soon as the field is cleared.
                callUpadteINField();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnAddDetalNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks again rather than trusting the flag, so a tap sees the field's current
                // text.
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
     * Whitespace-only input counts as empty. An empty detail only clears the swipe flag;
     * PLACEDETAIL keeps the last non-empty value.
     */
    private boolean callUpadteINField() {
        // For example, "  Old Fort  " is stored as "Old Fort", while "   " trims to "" and fails.
        detail=etPlaceDetail.getText().toString().trim();
        if (detail !=null && ! detail.equals("")){
            PlaceAdditingFragment.PLACEDETAIL = detail;

            PlaceAdditingFragment.swipeValide[fragPosition]=true;

            return true;
        }else {
            PlaceAdditingFragment.swipeValide[fragPosition]=false;
        }
        return false;
    }
}
