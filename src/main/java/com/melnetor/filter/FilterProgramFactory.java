/*
 * Scans the params in order and returns on the first one named "overlay" or "magic", so whichever
 * comes first wins when a template has both. Only when neither name appears is a plain
 * FilterProgram made.
 */
package com.melnetor.filter;

import org.json.JSONObject;

/**
 * Picks the program for a filter template by its params: a param named "overlay" makes a multiple
 * exposure, one named "magic" a filter drawn over the stickers, anything else a plain filter.
 */
public class FilterProgramFactory {

    public static FilterProgram createFilterProgram(Filter filter) {
        int count = filter.getParamsCount();
        for (int i = 0; i < count; i++) {
            JSONObject param = filter.getParam(i);
            // A null param counts as nameless, so the optDouble call below is never made on null.
            String name = param == null ? "" : param.optString("name");
            if ("overlay".equals(name)) {
                return new FilterMultExpoProgram(filter);
            }
            if ("magic".equals(name)) {
                // The flag is true for any non-zero value and false when the value is 0 or
                // missing.
                return new FilterRotateProgram(filter, param.optDouble("value", 0) != 0);
            }
        }
        return new FilterProgram(filter);
    }
}
