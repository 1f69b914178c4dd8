/*
 * Stand-in for com.luseen.autolinklibrary.AutoLinkMode, which no registry here serves: the kinds
 * of link that AutoLinkTextView finds, each with the pattern that finds it. Only the kinds the
 * app asks for are here.
 */
package com.luseen.autolinklibrary;

import android.util.Patterns;

import java.util.regex.Pattern;

public enum AutoLinkMode {
    MODE_PHONE(Patterns.PHONE),
    MODE_URL(Patterns.WEB_URL);

    final Pattern pattern;

    AutoLinkMode(Pattern pattern) {
        this.pattern = pattern;
    }
}
