// Stand-in for toptoche's SearchableSpinner (com.toptoche.searchablespinnerlibrary), which no registry serves.
// A plain Spinner: a tap opens the Spinner's own dropdown; the title becomes its prompt. No search.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setPrompt(title);
    }
}
