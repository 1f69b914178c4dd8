/*
 * Stand-in for com.luseen.autolinklibrary.AutoLinkOnClickListener, which no registry here serves:
 * told of a tap on a link that AutoLinkTextView found, with its mode and the text it matched.
 */
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
