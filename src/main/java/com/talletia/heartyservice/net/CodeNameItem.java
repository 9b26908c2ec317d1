/*
 * Pairs a code with a display name, so anything that prints the item shows the name. Equality
 * compares both fields and treats two nulls as equal.
 */
package com.talletia.heartyservice.net;

public final class CodeNameItem {
	public final String mCode;
	public final String mName;

	public CodeNameItem(String code, String name) {
		mCode = code;
		mName = name;
	}

	public String toString() {
		return mName;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this) {
			return true;
		} else if (o instanceof CodeNameItem) {
			CodeNameItem item = (CodeNameItem) o;
			return (mCode == null ? item.mCode == null : mCode
					.equals(item.mCode))
					&& (mName == null ? item.mName == null : mName
							.equals(item.mName));
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Adds the hashes of the non-null fields, so items that are equal under equals get the
		// same hash.
		int hashCode = 0;
		if (mCode != null)
			hashCode += mCode.hashCode();
		if (mName != null)
			hashCode += mName.hashCode();
		return hashCode;
	}
}
