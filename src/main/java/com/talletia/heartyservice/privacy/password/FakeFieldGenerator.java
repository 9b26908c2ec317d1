package com.talletia.heartyservice.privacy.password;

import com.talletia.heartyservice.privacy.password.model.FilledAutofillField;

/**
 * Fake a Field by hint, e.g. fake an input text
 */
interface FakeFieldGenerator {

    FilledAutofillField generate(int id, String hint);
}
