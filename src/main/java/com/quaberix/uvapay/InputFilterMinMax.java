package com.quaberix.uvapay;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects any edit whose resulting whole text does not parse to an int within [min, max], unless
 * the field becomes empty or more digits can still bring it into range. The bounds may be given
 * in either order.
 */
public class InputFilterMinMax implements InputFilter {
    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Remove the string out of destination that is to be replaced
            String newVal = dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length()).toString();
            if (newVal.isEmpty())
                return null;
            int input = Integer.parseInt(newVal);
            if (isInRange(min, max, input))
                return null;
            // With min=10, typing "1" as a first step is kept: "1" followed by digits can reach 10
            for (long v = input, f = 1; input > 0 && v <= Math.max(min, max); v *= 10, f *= 10) {
                if (v + f - 1 >= Math.min(min, max))
                    return null;
            }
        } catch (NumberFormatException nfe) { }
        // Returning "" rejects the edit.
        return "";
    }
    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
