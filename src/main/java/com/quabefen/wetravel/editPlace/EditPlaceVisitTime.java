/*
 * Edit-wizard page at index 4 where the user picks a place's best time to visit from a searchable
 * spinner filled with the `bestTimes` string array. On creation it registers its spinner and error
 * message in the shared static validation arrays of `PlaceEditingActivity`, so the host activity
 * can highlight the spinner when this page is invalid. Each spinner selection is written straight
 * into `PlaceEditingActivity.newPlace` and marks the page valid. The spinner is pre-set from
 * `oldPlace`, which `PlaceEditingActivity.onCreate` must fill before this view is built.
 */
package com.quabefen.wetravel.editPlace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.BestTimeTOVositListAdapter;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

public class EditPlaceVisitTime extends Fragment {
    SearchableSpinner spPlaceVisitTime;
    BestTimeTOVositListAdapter bestTimeTOVositListAdapter;
    String[] visitTimes;
    Button btnbestTimeNext;
    /**
     * Index of this page in the activity's per-page arrays; it must match where the pager adapter
     * places this fragment.
     */
    int fragPosition=4;
    /**
     * Stays empty until the spinner reports a selection, and the Next button refuses to advance
     * while it is empty.
     */
    String bestTime="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_visit_time, container, false);
        spPlaceVisitTime = rootView.findViewById(R.id.spPlaceVisitTime);
        btnbestTimeNext = rootView.findViewById(R.id.btnbestTimeNext);
        PlaceEditingActivity.edit_invalidMessage[fragPosition]="Select Best Time To Visit";
        PlaceEditingActivity.edit_validatedViews[fragPosition]=spPlaceVisitTime;

        visitTimes = getContext().getResources().getStringArray(R.array.bestTimes);
        ArrayAdapter<String> visitTimesAdapter = new ArrayAdapter<>(
                getContext(), R.layout.best_time_hint_textview, visitTimes);

        spPlaceVisitTime.setTitle("Best time to visit");
        spPlaceVisitTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the local copy and the edited place take the same array entry, so the Next
                // check and the saved value agree.
                bestTime=visitTimes[position];
                PlaceEditingActivity.newPlace.setBestTime(visitTimes[position]);
                PlaceEditingActivity.edit_swipeValide[fragPosition]=true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spPlaceVisitTime.setAdapter(visitTimesAdapter);

        // If the old place's best time matches no entry, the spinner falls back to the first
        // entry.
        int selectedPosition = 0;

        for (int i = 0; i<visitTimes.length;i++){
            // Calls `equals` on the old value, so `oldPlace` and its best time must be non-null
            // here; the first exact, case-sensitive match wins.
            if (PlaceEditingActivity.oldPlace.getBestTime().equals(visitTimes[i])){
                selectedPosition = i;
                break;
            }
        }
        spPlaceVisitTime.setSelection(selectedPosition);

        btnbestTimeNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass: the page flag can already be true from the activity's
                // initial fill even if no selection has arrived yet.
                if (PlaceEditingActivity.edit_swipeValide[fragPosition] && !bestTime.equals("")) {
                    WeTravelConfig.hideKeyboard(getActivity());
                    PlaceEditingActivity.edit_swipeTONextPositon(fragPosition);
                } else {
                    PlaceEditingActivity.edit_showFieldIsInValid(fragPosition);
                }
            }
        });
        return rootView;
    }
}
