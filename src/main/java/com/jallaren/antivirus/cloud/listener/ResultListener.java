/*
 * Callback pair that reports an integer result on success or an integer error value on failure.
 */
package com.jallaren.antivirus.cloud.listener;

public interface ResultListener {
	void onSuccess(int result);

	void onFailure(int error);
}
