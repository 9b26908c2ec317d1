/*
 * Declares one operation that turns a partition number into a list of datasets with filled
 * autofill fields.
 */
package com.talletia.heartyservice.privacy.password.data;

import com.talletia.heartyservice.privacy.password.model.DatasetWithFilledAutofillFields;

import java.util.List;

public interface AutofillDataBuilder {
    /** Builds datasets for the given partition. */
    List<DatasetWithFilledAutofillFields> buildDatasetsByPartition(int partition);
}
