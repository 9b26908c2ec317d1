/*
 * Scans the client's view tree once to find the views the service can fill and to work out what a
 * save request should cover. Each node is matched to a hint by getHint, which the dataset builders
 * also call, so reading, filling and saving agree on the same fields. The result lists each
 * matched hint once, the autofill id of every matched node, and the combined SaveInfo type flags.
 */
package com.talletia.heartyservice.privacy.password.data;

import android.app.assist.AssistStructure.ViewNode;
import android.service.autofill.SaveInfo;
import android.text.InputType;
import android.view.View;
import android.view.autofill.AutofillId;

import com.talletia.heartyservice.privacy.password.ClientParser;
import com.talletia.heartyservice.privacy.password.model.FieldTypeWithHeuristics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the client's fillable views and their hints.
 */
public class ClientViewMetadataBuilder {
    private final ClientParser mClientParser;
    private final HashMap<String, FieldTypeWithHeuristics> mFieldTypesByAutofillHint;

    public ClientViewMetadataBuilder(ClientParser parser,
            HashMap<String, FieldTypeWithHeuristics> fieldTypesByAutofillHint) {
        mClientParser = parser;
        mFieldTypesByAutofillHint = fieldTypesByAutofillHint;
    }

    public ClientViewMetadata buildClientViewMetadata() {
        List<String> allHints = new ArrayList<>();
        List<AutofillId> autofillIds = new ArrayList<>();
        // A one-element array is used because the lambda can only change captured state through an
        // effectively final reference.
        int[] saveType = {0};
        mClientParser.parse(node -> {
            String hint = getHint(node, mFieldTypesByAutofillHint);
            if (hint == null) {
                return;
            }
            if (!allHints.contains(hint)) {
                allHints.add(hint);
            }
            autofillIds.add(node.getAutofillId());
            // A password-typed field adds the password flag and any other type adds the username
            // flag, so a screen with a username view and a password view gets both bits.
            saveType[0] |= "password".equals(mFieldTypesByAutofillHint.get(hint).getTypeName())
                    ? SaveInfo.SAVE_DATA_TYPE_PASSWORD : SaveInfo.SAVE_DATA_TYPE_USERNAME;
        });
        return new ClientViewMetadata(allHints, saveType[0], autofillIds.toArray(new AutofillId[0]));
    }

    /**
     * The node's autofill hint that names a known field type; for a text view without one, the
     * hint of the type its input type or its id and hint text point to. Null when none.
     */
    public static String getHint(ViewNode node, HashMap<String, FieldTypeWithHeuristics> fieldTypes) {
        if (node.getAutofillId() == null) {
            return null;
        }
        String[] hints = node.getAutofillHints();
        if (hints != null) {
            for (String hint : hints) {
                if (fieldTypes.containsKey(hint)) {
                    return hint;
                }
            }
        }
        if (node.getAutofillType() != View.AUTOFILL_TYPE_TEXT) {
            return null;
        }
        // Class and variation are separate bit ranges of the input type. For example, a text box
        // with the password variation passes this test even when it sets no autofill hint.
        int variation = node.getInputType() & InputType.TYPE_MASK_VARIATION;
        if ((node.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                && fieldTypes.containsKey(View.AUTOFILL_HINT_PASSWORD)) {
            return View.AUTOFILL_HINT_PASSWORD;
        }
        // As a last resort, the id entry and hint text are checked against each field type's
        // heuristics, and the first hint of the matching type is returned. HashMap order decides
        // which type wins when several match.
        for (Map.Entry<String, FieldTypeWithHeuristics> entry : fieldTypes.entrySet()) {
            if (entry.getValue().matches(node.getIdEntry(), node.getHint())) {
                return entry.getValue().getAutofillHints().get(0);
            }
        }
        return null;
    }
}
