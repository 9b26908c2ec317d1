/*
 * Fills a saved dataset into the current client screen. Every view that getHint matches to a field
 * type receives the dataset's value for that type, decrypted with DesUtils.decryptFill. The given
 * presentation is the row shown for the whole dataset.
 */
package com.talletia.heartyservice.privacy.password.data.adapter;

import android.service.autofill.Dataset;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;

import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.privacy.password.ClientParser;
import com.talletia.heartyservice.privacy.password.data.ClientViewMetadataBuilder;
import com.talletia.heartyservice.privacy.password.model.DatasetWithFilledAutofillFields;
import com.talletia.heartyservice.privacy.password.model.FieldTypeWithHeuristics;
import com.talletia.heartyservice.privacy.password.model.FilledAutofillField;

import java.util.HashMap;

/**
 * Turns a saved dataset into an autofill Dataset for the client's views.
 */
public class DatasetAdapter {
    private final ClientParser mClientParser;

    public DatasetAdapter(ClientParser clientParser) {
        mClientParser = clientParser;
    }

    /** Null when no view of the client takes one of the dataset's values. */
    public Dataset buildDataset(HashMap<String, FieldTypeWithHeuristics> fieldTypesByAutofillHint,
            DatasetWithFilledAutofillFields dataset, RemoteViews presentation) {
        Dataset.Builder builder = new Dataset.Builder(presentation);
        // A one-element array lets the lambda record that at least one view got a value. Without
        // that check an empty Dataset would be built, which Dataset.Builder.build refuses with an
        // exception.
        boolean[] set = {false};
        mClientParser.parse(node -> {
            String hint = ClientViewMetadataBuilder.getHint(node, fieldTypesByAutofillHint);
            if (hint == null) {
                return;
            }
            FilledAutofillField field = dataset.getField(fieldTypesByAutofillHint.get(hint).getTypeName());
            // Two views of the same field type, such as two password boxes, both receive the same
            // value.
            if (field != null) {
                builder.setValue(node.getAutofillId(),
                        AutofillValue.forText(DesUtils.decryptFill(field.getTextValue())));
                set[0] = true;
            }
        });
        return set[0] ? builder.build() : null;
    }
}
