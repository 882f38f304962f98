/*
 * Orders strings by the number inside them, for use as comparators when sorting adapter data.
 * Every non-digit is removed and the rest is parsed. If the text starts with "UF", the value is
 * multiplied by 25000. Text that can't be parsed sorts before parseable text in ascending order.
 * The descending helpers negate the ascending result.
 */
package io.braneren.toctoc.com.filter;

import android.widget.BaseAdapter;

public abstract class SortableAdapter extends BaseAdapter {

    public SortableAdapter() {
        super();
    }

    /**
     * Dots are stripped along with the other non-digits, so "UF 1.500" reads as 1500 and scales to
     * 37500000, which is above "$ 30.000.000" (30000000).
     */
    public int menorMayorAsFloat(String lhs, String rhs) {
        Float ri = null;
        Float li = null;
        try {
            li = Float.parseFloat(lhs.replaceAll("[^0-9]", ""));
        } catch (Exception e) {

        }

        try {
            ri = Float.parseFloat(rhs.replaceAll("[^0-9]", ""));
        } catch (Exception e) {

        }
        // Text that is null, or that has no digits left after stripping, leaves its side null. A
        // null left side returns -1 and a null right side returns 1, so such values come first in
        // ascending order and last in descending order.
        if (ri == null && li == null) {
            return 0;
        } else if (li == null) {
            return -1;
        } else if (ri == null) {
            return 1;
        }

        if (lhs.startsWith("UF")) {
            li = li * 25000;
        }

        if (rhs.startsWith("UF")) {
            ri = ri * 25000;
        }

        return li.compareTo(ri);
    }

    /**
     * Works the same way as the float version but parses to Long. A run of more than 19 digits
     * fails to parse and is treated like empty text.
     */
    public int menorMayorAsInt(String lhs, String rhs) {
        Long ri = null;
        Long li = null;
        try {
            li = Long.parseLong(lhs.replaceAll("[^0-9]", ""));
        } catch (Exception e) {

        }

        try {
            ri = Long.parseLong(rhs.replaceAll("[^0-9]", ""));
        } catch (Exception e) {

        }
        if (ri == null && li == null) {
            return 0;
        } else if (li == null) {
            return -1;
        } else if (ri == null) {
            return 1;
        }

        if (lhs.startsWith("UF")) {
            li = li * 25000;
        }

        if (rhs.startsWith("UF")) {
            ri = ri * 25000;
        }

        return li.compareTo(ri);
    }

    public int mayorMenorAsInt(String lhs, String rhs) {
        return menorMayorAsInt(lhs, rhs) * -1;
    }

    public int mayorMenorAsFloat(String lhs, String rhs) {
        return menorMayorAsFloat(lhs, rhs) * -1;
    }
}
