package com.tormelor.afourdev.sundial.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The spinner of a tracking-level row (list_item_activity_home).
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
