// Stand-in for the SearchableSpinner library, which is not served here: a plain spinner whose title is its prompt.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class SearchableSpinner extends AppCompatSpinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setPrompt(title);
    }
}
