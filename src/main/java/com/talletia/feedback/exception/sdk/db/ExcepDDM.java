package com.talletia.feedback.exception.sdk.db;

/**
 * Where exception reports are kept until they are sent.
 */
public interface ExcepDDM {

	void insertExcept(String json);
}
