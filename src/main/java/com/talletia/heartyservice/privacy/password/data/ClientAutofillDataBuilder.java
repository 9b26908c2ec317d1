/*
 * Collects what the user typed into the client's recognized fields into one new dataset for
 * saving. It walks the view tree with ClientParser and maps each node to a hint through
 * ClientViewMetadataBuilder.getHint. It stores each text, passed through DesUtils.encryptFill,
 * under that hint's field type name. Each dataset gets a fresh random UUID as its id and the name
 * "dataset-" plus the partition number.
 */
package com.talletia.heartyservice.privacy.password.data;

import android.view.autofill.AutofillValue;

import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.privacy.password.ClientParser;
import com.talletia.heartyservice.privacy.password.model.AutofillDataset;
import com.talletia.heartyservice.privacy.password.model.DatasetWithFilledAutofillFields;
import com.talletia.heartyservice.privacy.password.model.FieldTypeWithHeuristics;
import com.talletia.heartyservice.privacy.password.model.FilledAutofillField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Builds a dataset from the values the user typed into the client's views, encrypted.
 */
public class ClientAutofillDataBuilder implements AutofillDataBuilder {
    private final HashMap<String, FieldTypeWithHeuristics> mFieldTypesByAutofillHint;
    private final String mPackageName;
    private final ClientParser mClientParser;

    public ClientAutofillDataBuilder(HashMap<String, FieldTypeWithHeuristics> fieldTypesByAutofillHint,
            String packageName, ClientParser clientParser) {
        mFieldTypesByAutofillHint = fieldTypesByAutofillHint;
        mPackageName = packageName;
        mClientParser = clientParser;
    }

    @Override
    public List<DatasetWithFilledAutofillFields> buildDatasetsByPartition(int partition) {
        String datasetId = UUID.randomUUID().toString();
        DatasetWithFilledAutofillFields dataset = new DatasetWithFilledAutofillFields(
                new AutofillDataset(datasetId, "dataset-" + partition, mPackageName));
        mClientParser.parse(node -> {
            String hint = ClientViewMetadataBuilder.getHint(node, mFieldTypesByAutofillHint);
            AutofillValue value = node.getAutofillValue();
            // Nodes with no known hint, a non-text value or empty text are skipped, so a blank
            // password box adds nothing to the dataset.
            if (hint == null || value == null || !value.isText() || value.getTextValue().length() == 0) {
                return;
            }
            String typeName = mFieldTypesByAutofillHint.get(hint).getTypeName();
            // Only the first node per field type is kept. With two username views, the value of
            // the one reached first in the tree wins.
            if (dataset.getField(typeName) == null) {
                dataset.filledAutofillFields.add(new FilledAutofillField(datasetId, typeName,
                        DesUtils.encryptFill(value.getTextValue().toString())));
            }
        });
        List<DatasetWithFilledAutofillFields> list = new ArrayList<>();
        // A screen with nothing typed yields an empty list rather than a dataset with no fields.
        if (!dataset.filledAutofillFields.isEmpty()) {
            list.add(dataset);
        }
        return list;
    }
}
