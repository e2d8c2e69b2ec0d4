/*
 * Dialog telling the user there is no internet connection; it closes only when the OK text view is
 * tapped.
 */
package com.quabefen.wetravel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quabefen.wetravel.R;

public class NoInternetDialog extends Dialog {

    TextView tvNontentOK;

    public NoInternetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nointernet);
        // Back presses and outside taps are ignored, which leaves tvNontentOK as the only way to
        // close the dialog.
        this.setCancelable(false);
        tvNontentOK = findViewById(R.id.tvNontentOK);
        tvNontentOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
