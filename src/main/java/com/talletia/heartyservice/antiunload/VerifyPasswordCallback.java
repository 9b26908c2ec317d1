/*
 * Callback interface reporting, as one boolean, whether a password check succeeded.
 */
package com.talletia.heartyservice.antiunload;

public interface VerifyPasswordCallback {
	void verfiyPasswod(boolean success);
}
