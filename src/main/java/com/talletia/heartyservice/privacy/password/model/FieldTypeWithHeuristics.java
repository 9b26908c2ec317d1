package com.talletia.heartyservice.privacy.password.model;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A field type ("username", "password") with the autofill hints that name it and the words that
 * mark a view of that type when the app gives no hint (its id or hint text).
 */
public class FieldTypeWithHeuristics {
    private final String typeName;
    private final List<String> autofillHints;
    private final List<String> heuristics;

    public FieldTypeWithHeuristics(String typeName, String[] autofillHints, String[] heuristics) {
        this.typeName = typeName;
        this.autofillHints = Arrays.asList(autofillHints);
        this.heuristics = Arrays.asList(heuristics);
    }

    public String getTypeName() {
        return typeName;
    }

    public List<String> getAutofillHints() {
        return autofillHints;
    }

    /** True when the view's id entry or hint text holds one of the words. */
    public boolean matches(String idEntry, CharSequence hintText) {
        String text = ((idEntry == null ? "" : idEntry) + " " + (hintText == null ? "" : hintText))
                .toLowerCase(Locale.ROOT);
        for (String word : heuristics) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
