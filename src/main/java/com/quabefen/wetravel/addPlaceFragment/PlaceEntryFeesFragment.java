/*
 * A step in the add-place flow that records whether a place charges an entry fee and how much,
 * using slot 3 of the static arrays shared through PlaceAdditingFragment. onCreateView registers
 * the slot's message and checked view, marks the step passable and stores "No Fees". A text
 * watcher on the amount field then rewrites the stored fee and the slot's swipe flag on every
 * edit. A dialog opened from the has-fees field switches between the fee and no-fee states. Next
 * advances only while the slot's swipe flag is true.
 */
package com.quabefen.wetravel.addPlaceFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.fragment.PlaceAdditingFragment;
import com.quabefen.wetravel.storage.WeTravelConfig;

public class PlaceEntryFeesFragment extends Fragment {

    EditText etPlaceEntryFees,etPlaceHasFees;
    Button btnAddEntryFeesNext;
    TextInputLayout tlayFees;

    /**
     * Index this step uses in every PlaceAdditingFragment static array; it is also passed to
     * swipeTONextPositon and showFieldIsInValid.
     */
    int fragPosition = 3;
    /**
     * Trimmed amount text from the latest edit; the watcher overwrites it each time.
     */
    String fees="0";
    /**
     * Held on the fragment instance rather than the view, so a rebuilt view restores the matching
     * label and amount-field visibility from it.
     */
    boolean hasFees=false;


    public PlaceEntryFeesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_place_entry_fees, container, false);

        etPlaceEntryFees = view.findViewById(R.id.etPlaceEntryFees);
        btnAddEntryFeesNext = view.findViewById(R.id.btnAddEntryFeesNext);
        etPlaceHasFees = view.findViewById(R.id.etPlaceHasFees);
        tlayFees =view.findViewById(R.id.tlayFees);

        // Each view creation resets the slot to passable and the stored fee to "No Fees"; the
        // watcher and the dialog change both later.
        PlaceAdditingFragment.invalidMessage[fragPosition]="Enter Fees Properly";
        PlaceAdditingFragment.validatedViews[fragPosition]=etPlaceHasFees;
        PlaceAdditingFragment.swipeValide[fragPosition]=true;
        PlaceAdditingFragment.PLACEENTRYFEES="No Fees";

        // Without fees the amount layout is hidden and the has-fees field works as a label for the
        // current choice.
        if (!hasFees){
            tlayFees.setVisibility(View.GONE);
            etPlaceHasFees.setText("No Fees");
        }else {
            tlayFees.setVisibility(View.VISIBLE);
            etPlaceHasFees.setText("Enter Fees");
        }

        etPlaceHasFees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any error on this field, the view registered for the slot, before the
                // choice is asked again.
                etPlaceHasFees.setError(null);
                openDialogToHasFees();
            }
        });

        etPlaceEntryFees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error sits on the has-fees field, not the amount field, because that is the
                // view registered for this slot.
                etPlaceHasFees.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Traces: "" with fees on blocks the step; "250" stores "250" and allows it; "0"
                // or "-5" toast and block; "12.5" or "9999999999" fail to parse, become 0 and
                // block. Non-empty text is stored before it is checked, so a rejected amount stays
                // in PLACEENTRYFEES and only the swipe flag holds the step back.
                fees=etPlaceEntryFees.getText().toString().trim();
                if (fees.equals("")){
                    PlaceAdditingFragment.PLACEENTRYFEES="No Fees";
                    // With no fees an empty field leaves the swipe flag as it was.
                    if (hasFees){
                        PlaceAdditingFragment.swipeValide[fragPosition]=false;
                    }
                }else {
                    PlaceAdditingFragment.PLACEENTRYFEES=fees;
                    int amount;
                    try {
                        amount = Integer.parseInt(fees);
                    } catch (NumberFormatException e) {
                        // An amount too large for an int is refused like "0".
                        amount = 0;
                    }
                    if (amount <= 0) {
                        Toast.makeText(getContext(), "Fees is greater then 0", Toast.LENGTH_SHORT).show();
                        PlaceAdditingFragment.swipeValide[fragPosition]=false;
                    }else {
                        PlaceAdditingFragment.swipeValide[fragPosition]=true;
                    }
                }
            }
        });

        btnAddEntryFeesNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the step can be left depends only on this flag, as set by the watcher,
                // the dialog and onCreateView.
                if (PlaceAdditingFragment.swipeValide[fragPosition]){
                    WeTravelConfig.hideKeyboard(getActivity());
                    PlaceAdditingFragment.swipeTONextPositon(fragPosition);
                }else {
                    PlaceAdditingFragment.showFieldIsInValid(fragPosition);
                }
            }
        });

        return view;
    }

    /**
     * Builds the yes/no fee dialog, preselects the radio matching hasFees and reapplies that
     * state. It then installs the listener that updates the state and closes the dialog.
     */
    private void openDialogToHasFees() {

        final Dialog dialog=new Dialog(getContext());
        dialog.setContentView(R.layout.has_fees_dialog);
        // A transparent window background leaves only the dialog layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RadioGroup group=dialog.findViewById(R.id.rgbtnFees);
        RadioButton rbtnYesFees=dialog.findViewById(R.id.rbtnYesFees);
        RadioButton rbtnNOFees=dialog.findViewById(R.id.rbtnNOFees);
        Button tvCloseEntryHasDialog =dialog.findViewById(R.id.tvCloseEntryHasDialog);

        tvCloseEntryHasDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        // setChecked runs before the change listener is attached, so this preselection does not
        // trigger the listener's branches.
        if (hasFees){
            rbtnYesFees.setChecked(true);
            tlayFees.setVisibility(View.VISIBLE);
            if (etPlaceEntryFees.getText().toString().trim().equals("")){
                PlaceAdditingFragment.swipeValide[fragPosition]=false;
            }
            rbtnYesFees.setTextColor(getResources().getColor(R.color.darkOrange));
            rbtnNOFees.setTextColor(getResources().getColor(R.color.white));
        }else {
            rbtnNOFees.setChecked(true);
            tlayFees.setVisibility(View.GONE);
            PlaceAdditingFragment.swipeValide[fragPosition]=true;
            etPlaceHasFees.setText("No Fees");
            rbtnNOFees.setTextColor(getResources().getColor(R.color.darkOrange));
            rbtnYesFees.setTextColor(getResources().getColor(R.color.white));
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbtnYesFees:
                        etPlaceHasFees.setText("Enter Fees");
                        // hasFees becomes true before the empty-amount check, so choosing yes with
                        // an empty amount blocks the step until a valid amount is typed.
                        hasFees=true;

                        tlayFees.setVisibility(View.VISIBLE);
                        if (etPlaceEntryFees.getText().toString().trim().equals("")){
                            PlaceAdditingFragment.swipeValide[fragPosition]=false;
                        }
                        rbtnYesFees.setTextColor(getResources().getColor(R.color.darkOrange));
                        rbtnNOFees.setTextColor(getResources().getColor(R.color.white));
                        break;

                    case R.id.rbtnNOFees:
                        etPlaceHasFees.setText("No Fees");
                        // hasFees is cleared before the amount text is emptied. The watcher that
                        // setText triggers then sees no fees and leaves the swipe flag alone.
                        hasFees=false;
                        PlaceAdditingFragment.PLACEENTRYFEES="No Fees";
                        etPlaceEntryFees.setText("");
                        tlayFees.setVisibility(View.GONE);
                        PlaceAdditingFragment.swipeValide[fragPosition]=true;
                        rbtnNOFees.setTextColor(getResources().getColor(R.color.darkOrange));
                        rbtnYesFees.setTextColor(getResources().getColor(R.color.white));
                        break;
                }

                // The Handler posts to the current thread's looper and closes the dialog 800 ms
                // after any selection. The isShowing check covers a dialog already closed by the
                // close button.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                }, 800);

            }
        });
        dialog.show();
    }


}
