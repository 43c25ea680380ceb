/*
 * Holds one charge slab for money transfers: an amount range, its charge and a type. All four
 * values are strings, so callers parse them before comparing amounts.
 */
package com.quaberix.uvapay;

public class DMTCharge {

    private String range_from, range_to, charges, type;

    public DMTCharge(String range_from, String range_to, String charges, String type) {
        this.range_from = range_from;
        this.range_to = range_to;
        this.charges = charges;
        this.type = type;
    }

    public String getRange_from() { return range_from; }

    public String getRange_to() { return range_to; }

    public String getCharges() { return charges; }

    public String getType() { return type; }
}
