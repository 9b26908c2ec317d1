/*
 * Keeps the antitheft settings (helper number, password, bound number and server number) in a
 * PropertyStore named "AntitheftProperty". The password is encrypted with TccCryptor and
 * Base64-encoded before it is stored, and getPassword reverses both steps unless raw is requested.
 */
package pelmelix.common.module.antitheft;

import pelmelix.common.tcc.TccCryptor;
import pelmelix.common.utils.Base64;

import pelmelix.permission.service.PropertyStore;

public final class AntitheftProperty {
	public static final String PROPERTY_HELPER = "helper";
	public static final String PROPERTY_PASSWORD = "password";
	public static final String PROPERTY_QQ_NUM = "qq_num";
	public static final String PROPERTY_SERVER_NUM = "server_num";
	public PropertyStore mProperty = new PropertyStore("AntitheftProperty");

	/**
	 * A null password is returned unchanged. Otherwise it is encrypted with a null second argument
	 * and encoded with Base64 flags 0.
	 */
	public static final String encryptPassword(String password) {
		if(password != null) {
			password = Base64.encodeToString(TccCryptor.encrypt(password.getBytes(), null), 0);
		}
		return password;
	}

	public String getBindQQNum() {
		// The bound and server numbers default to an empty string, while the helper number and
		// password default to null.
		return mProperty.getString("qq_num", "");
	}

	public String getHelperNumber() {
		return mProperty.getString("helper", null);
	}

	// raw == true returns the stored encrypted form, otherwise it is decrypted
	public String getPassword(boolean raw) {
		String password = mProperty.getString("password", null);
		if(password != null) {

			if(!raw) {
				// Decoding happens in the reverse order of encryptPassword: Base64 first, then
				// decrypt.
				byte[] decoded = Base64.decode(password.getBytes(), 0);
				password = new String(TccCryptor.decrypt(decoded, null));
			}
		}
		return password;
	}

	public String getWebServerNumber() {
		return mProperty.getString("server_num", "");
	}

	public void setBindQQNum(String qqNum) {
		mProperty.setString("qq_num", qqNum, true);
	}

	public void setHelperNumber(String helperNumber) {
		mProperty.setString("helper", helperNumber, true);
	}

	public void setPassword(String password) {
		// A null password leaves the stored value unchanged.
		if(password != null) {
			mProperty.setString("password", encryptPassword(password), true);
		}
	}

	public void setWebServerNumber(String serverNum) {
		mProperty.setString("server_num", serverNum, true);
	}
}
