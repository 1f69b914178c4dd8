/*
 * Stand-in for com.luseen.autolinklibrary.AutoLinkTextView, which no registry here serves: a
 * TextView that finds in its text the links of the modes it was given, shows them in their mode's
 * colour (underlined once enableUnderLine is called) and tells its AutoLinkOnClickListener of a
 * tap on one. Where links of two modes overlap, the one that starts first (or the longer) wins.
 */
package com.luseen.autolinklibrary;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class AutoLinkTextView extends TextView {

    private final Set<AutoLinkMode> modes = EnumSet.noneOf(AutoLinkMode.class);
    private final Map<AutoLinkMode, Integer> modeColors = new EnumMap<>(AutoLinkMode.class);
    private boolean underLine;
    private AutoLinkOnClickListener listener;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        for (AutoLinkMode mode : autoLinkModes) {
            modes.add(mode);
        }
    }

    public void setUrlModeColor(int color) {
        modeColors.put(AutoLinkMode.MODE_URL, color);
    }

    public void setPhoneModeColor(int color) {
        modeColors.put(AutoLinkMode.MODE_PHONE, color);
    }

    public void enableUnderLine() {
        underLine = true;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text);
        int end = -1;
        for (LinkMatch match : findLinks(text)) {
            if (match.start < end) {
                continue; // overlaps a link already taken
            }
            spannable.setSpan(new LinkSpan(match.mode, text.substring(match.start, match.end)),
                    match.start, match.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            end = match.end;
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spannable);
    }

    // Every match of every mode, by start, the longer first where two start together.
    private List<LinkMatch> findLinks(String text) {
        List<LinkMatch> matches = new ArrayList<>();
        for (AutoLinkMode mode : modes) {
            Matcher matcher = mode.pattern.matcher(text);
            while (matcher.find()) {
                if (matcher.end() > matcher.start()) {
                    matches.add(new LinkMatch(mode, matcher.start(), matcher.end()));
                }
            }
        }
        Collections.sort(matches, (a, b) -> a.start != b.start ? Integer.compare(a.start, b.start) : Integer.compare(b.end, a.end));
        return matches;
    }

    private static class LinkMatch {
        final AutoLinkMode mode;
        final int start;
        final int end;

        LinkMatch(AutoLinkMode mode, int start, int end) {
            this.mode = mode;
            this.start = start;
            this.end = end;
        }
    }

    private class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matchedText;

        LinkSpan(AutoLinkMode mode, String matchedText) {
            this.mode = mode;
            this.matchedText = matchedText;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onAutoLinkTextClick(mode, matchedText);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            Integer color = modeColors.get(mode);
            paint.setColor(color != null ? color : paint.linkColor);
            paint.setUnderlineText(underLine);
        }
    }
}
