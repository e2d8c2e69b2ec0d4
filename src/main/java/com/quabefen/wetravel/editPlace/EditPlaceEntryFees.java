/*
 * Drives the entry-fee step of the place editor, which is page 3 of EditPlaceViewPagerAdapter.
 * Tapping the "has fees" field opens a yes/no radio dialog, and the hasFees flag it sets decides
 * whether the amount input is shown. Each choice and each amount edit writes the fee into
 * PlaceEditingActivity.newPlace and sets this step's slot in the shared edit_swipeValide array.
 * The Next button reads that slot before it advances. The starting state is taken from oldPlace.
 */
package com.quabefen.wetravel.editPlace;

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
import com.quabefen.wetravel.storage.WeTravelConfig;

public class EditPlaceEntryFees extends Fragment {
    EditText etPlaceEntryFees;
    Button btnAddEntryFeesNext;
    /**
     * Index of this step in the activity's shared per-step arrays, matching page 3 of
     * EditPlaceViewPagerAdapter.
     */
    int fragPosition = 3;
    EditText etPlaceHasFees;
    /**
     * Last trimmed amount text, refreshed after every edit of the amount field.
     */
    String fees = "0";
    TextInputLayout tlayFees;
    /**
     * True while the user has chosen to enter an amount; only then does an empty amount block the
     * Next button.
     */
    boolean hasFees = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_entry_fees, container, false);
        etPlaceEntryFees = view.findViewById(R.id.etPlaceEntryFees);
        btnAddEntryFeesNext = view.findViewById(R.id.btnAddEntryFeesNext);
        etPlaceHasFees = view.findViewById(R.id.etPlaceHasFees);
        tlayFees = view.findViewById(R.id.tlayFees);

        // Registers this step's error message and the field that gets flagged, then starts the
        // step as passable, which fits the no-fee default.
        PlaceEditingActivity.edit_invalidMessage[fragPosition] = "Enter Fees Properly";
        PlaceEditingActivity.edit_validatedViews[fragPosition] = etPlaceHasFees;
        PlaceEditingActivity.edit_swipeValide[fragPosition ] = true;


        // An empty or "No Fees" old value selects no-fee mode and hides the amount input. Any
        // other string, such as "50", goes into the amount field and stays visible.
        if(PlaceEditingActivity.oldPlace.getEntryFees().equals("") ||
                PlaceEditingActivity.oldPlace.getEntryFees().equals("No Fees")){
            hasFees = false;
            tlayFees.setVisibility(View.GONE);
            etPlaceHasFees.setText("No Fees");
        }else {
            hasFees = true;
            tlayFees.setVisibility(View.VISIBLE);
            // This runs before the TextWatcher is attached below, so the prefill does not write
            // newPlace or change the step flag.
            etPlaceEntryFees.setText(PlaceEditingActivity.oldPlace.getEntryFees());
            etPlaceHasFees.setText("Enter Fees");
        }

        etPlaceHasFees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears an earlier error mark before the dialog lets the user pick again.
                etPlaceHasFees.setError(null);
                openDialogToHasFees();
            }
        });

        etPlaceEntryFees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any typing in the amount field removes the error mark from etPlaceHasFees, the
                // view registered for this step.
                etPlaceHasFees.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                fees =  etPlaceEntryFees.getText().toString().trim();
                // An empty amount is stored as "No Fees". It blocks Next only in yes-fees mode, so
                // an empty field in no-fee mode keeps the step passable.
                if(fees.equals("")){
                    PlaceEditingActivity.newPlace.setEntryFees("No Fees");
                    if(hasFees) {
                        PlaceEditingActivity.edit_swipeValide[fragPosition] = false;
                    }
                } else {
                    PlaceEditingActivity.newPlace.setEntryFees(fees);
                    // Zero or a negative amount blocks advancing; for example, "0" shows the toast
                    // and clears the flag. The amount is still stored in newPlace. Text that is
                    // no whole number (too many digits, a decimal point) counts as 0.
                    int amount;
                    try {
                        amount = Integer.parseInt(fees);
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                    if (amount<=0){
                        Toast.makeText(getContext(),"Fees is greater then 0",Toast.LENGTH_SHORT).show();
                        PlaceEditingActivity.edit_swipeValide[fragPosition] = false;
                    } else {
                        PlaceEditingActivity.edit_swipeValide[fragPosition] = true;
                    }

                }
            }
        });
        btnAddEntryFeesNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blocked step is reported through the activity with this position's message.
                // Otherwise the keyboard is hidden before moving to the next page.
                if (!PlaceEditingActivity.edit_swipeValide[fragPosition]){
                    PlaceEditingActivity.edit_showFieldIsInValid(fragPosition);
                } else {
                    WeTravelConfig.hideKeyboard(getActivity());
                    PlaceEditingActivity.edit_swipeTONextPositon(fragPosition);
                }
            }
        });
        return view;
    }

    /**
     * Shows the yes/no dialog. It first syncs the checked radio, the input visibility, the colours
     * and the step flag to the current hasFees, then applies each new choice and closes itself 800
     * ms later.
     */
    private void openDialogToHasFees() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.has_fees_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RadioGroup rgbtnFees = dialog.findViewById(R.id.rgbtnFees);
        RadioButton rbtnYesFees = dialog.findViewById(R.id.rbtnYesFees);
        RadioButton rbtnNOFees = dialog.findViewById(R.id.rbtnNOFees);
        Button btnClose = dialog.findViewById(R.id.tvCloseEntryHasDialog);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((dialog != null) && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Reopening in yes mode with an empty amount blocks Next. An amount already typed leaves
        // the flag as the watcher last set it.
        if(hasFees){
            rbtnYesFees.setChecked(true);
            tlayFees.setVisibility(View.VISIBLE);
            if(etPlaceEntryFees.getText().toString().trim().equals("")){
                PlaceEditingActivity.edit_swipeValide[fragPosition] = false;
            }
            rbtnYesFees.setTextColor(getResources().getColor(R.color.darkOrange));
            rbtnNOFees.setTextColor(getResources().getColor(R.color.white));
        } else {
            rbtnNOFees.setChecked(true);
            tlayFees.setVisibility(View.GONE);
            PlaceEditingActivity.edit_swipeValide[fragPosition] = true;
            etPlaceHasFees.setText("No Fees");
            rbtnNOFees.setTextColor(getResources().getColor(R.color.darkOrange));
            rbtnYesFees.setTextColor(getResources().getColor(R.color.white));
        }

        rgbtnFees.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    // Switching to yes shows the input. The flag drops to false only when the
                    // amount is empty, so an amount already typed and judged valid keeps the step
                    // passable.
                    case R.id.rbtnYesFees:
                        etPlaceHasFees.setText("Enter Fees");
                        hasFees = true;
                        tlayFees.setVisibility(View.VISIBLE);
                        if(etPlaceEntryFees.getText().toString().trim().equals("")){
                            PlaceEditingActivity.edit_swipeValide[fragPosition] = false;
                        }
                        rbtnYesFees.setTextColor(getResources().getColor(R.color.darkOrange));
                        rbtnNOFees.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case R.id.rbtnNOFees:
                        // hasFees is cleared before the amount text is emptied. The watcher fired
                        // by setText("") therefore sees no-fee mode and does not block, and the
                        // flag is then set true anyway.
                        hasFees = false;
                        PlaceEditingActivity.newPlace.setEntryFees("No Fees");
                        etPlaceEntryFees.setText("");
                        tlayFees.setVisibility(View.GONE);
                        PlaceEditingActivity.edit_swipeValide[fragPosition] = true;
                        etPlaceHasFees.setText("No Fees");
                        rbtnNOFees.setTextColor(getResources().getColor(R.color.darkOrange));
                        rbtnYesFees.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
                // Close the dialog shortly after a choice is made
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The close button may already have dismissed the dialog during the delay,
                        // so it is dismissed only if still showing.
                        if ((dialog != null) && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, 800);
            }
        });

        dialog.show();
    }
}
