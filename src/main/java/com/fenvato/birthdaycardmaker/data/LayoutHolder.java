/*
 * Copies a RelativeLayout.LayoutParams into plain fields so it can be serialized, and later builds
 * new params from them. setLayoutParams must run before getLayoutParams, because the margin and
 * rule arrays are null until then.
 */
package com.fenvato.birthdaycardmaker.data;

import android.widget.RelativeLayout;

import java.io.Serializable;

/**
 * Serializable copy of a RelativeLayout.LayoutParams: its size, margins and rules.
 */
public class LayoutHolder implements Serializable {
    private static final long serialVersionUID = 1;
    private int width;
    private int height;
    private int[] margins;
    private int[] rules;

    public RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        for (int verb = 0; verb < rules.length; verb++) {
            // The rule array is indexed by verb, and 0 means the rule is unset. Only the set
            // entries are re-added, each with its stored anchor id or RelativeLayout.TRUE.
            if (rules[verb] != 0) {
                params.addRule(verb, rules[verb]);
            }
        }
        return params;
    }

    public void setLayoutParams(RelativeLayout.LayoutParams params) {
        width = params.width;
        height = params.height;
        margins = new int[]{params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin};
        rules = params.getRules().clone();
    }
}
