// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction of the Places
// SDK, which is not served here. Only the members the app calls; the public constructor is the
// stand-in's own, used by its client.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * One match of an autocomplete query: the primary text is the place name, the full text is
 * "name, country". The matched part of the name carries the style given to the getters.
 */
public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final int matchStart;
    private final int matchEnd;

    /**
     * matchStart and matchEnd index the matched characters of primaryText.
     */
    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, int matchStart, int matchEnd) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.matchStart = matchStart;
        this.matchEnd = matchEnd;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * A null style gives the plain text.
     */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    /**
     * The name comes first, so the match has the same indices as in the primary text.
     */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(primaryText + ", " + secondaryText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString result = new SpannableString(text);
        if (matchStyle != null) {
            result.setSpan(matchStyle, matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    @Override
    public String toString() {
        return primaryText + ", " + secondaryText + " (" + placeId + ")";
    }
}
