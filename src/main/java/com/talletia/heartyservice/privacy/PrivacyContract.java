/*
 * Maps Contacts-style data mime type strings to small integer ids and names the columns of the
 * data table that the privacy provider queries. The id map fills lazily on the first getMimeTypeId
 * call and is shared statically after that.
 */
package com.talletia.heartyservice.privacy;

import android.provider.BaseColumns;

import java.util.HashMap;

public final class PrivacyContract {

	/**
	 * Left empty until getMimeTypeId first runs initMimeType.
	 */
	static HashMap<String, Integer> mimeTypeMap = new HashMap<String, Integer>();

	/**
	 * Returns the id registered for mimeType, or 0 for any string not in the map, including null.
	 * No registered id is 0, so 0 always means unknown.
	 */
	public static int getMimeTypeId(String mimeType) {
		// An empty map is the signal that initMimeType has not yet run. After one call the map
		// holds 18 entries and is not refilled.
		if (mimeTypeMap.size() == 0) {
			initMimeType();
		}
		if (mimeTypeMap.containsKey(mimeType)) {
			return mimeTypeMap.get(mimeType);
		}
		return 0;
	}

	private static void initMimeType() {
		mimeTypeMap.put(MimeType.EMAIL, MimeTypeId.EMAIL);
		mimeTypeMap.put(MimeType.IM, MimeTypeId.IM);
		mimeTypeMap.put(MimeType.NIKE_NAME, MimeTypeId.NIKE_NAME);
		mimeTypeMap.put(MimeType.ORGANIZATION, MimeTypeId.ORGANIZATION);
		mimeTypeMap.put(MimeType.PHONE, MimeTypeId.PHONE);
		mimeTypeMap.put(MimeType.SIP_ADDRESS, MimeTypeId.SIP_ADDRESS);
		mimeTypeMap.put(MimeType.NAME, MimeTypeId.NAME);
		mimeTypeMap.put(MimeType.POSTAL_ADDRESS, MimeTypeId.POSTAL_ADDRESS);
		mimeTypeMap.put(MimeType.IDENTITY, MimeTypeId.IDENTITY);
		mimeTypeMap.put(MimeType.PHOTO, MimeTypeId.PHOTO);
		mimeTypeMap.put(MimeType.GROUP_MEMBERSHIP, MimeTypeId.GROUP_MEMBERSHIP);
		mimeTypeMap.put(MimeType.WEBSITE, MimeTypeId.WEBSITE);
		mimeTypeMap.put(MimeType.CONTACT_EVENT, MimeTypeId.CONTACT_EVENT);
		mimeTypeMap.put(MimeType.NOTE, MimeTypeId.NOTE);
		mimeTypeMap.put(MimeType.LOCAL_GROUPS, MimeTypeId.LOCAL_GROUPS);
		mimeTypeMap.put(MimeType.CAPABILITY, MimeTypeId.CAPABILITY);
		mimeTypeMap.put(MimeType.ESA_PERSONAL, MimeTypeId.ESA_PERSONAL);
		mimeTypeMap.put(MimeType.FROM_3RD_APP, MimeTypeId.FROM_3RD_APP);
	}

	/**
	 * Ids run from 1 to 18 with no gaps, each paired in initMimeType with the MimeType string of
	 * the same name.
	 */
	public final class MimeTypeId {
		public static final int EMAIL = 1;
		public static final int IM = 2;
		public static final int NIKE_NAME = 3;
		public static final int ORGANIZATION = 4;
		public static final int PHONE = 5;
		public static final int SIP_ADDRESS = 6;
		public static final int NAME = 7;
		public static final int POSTAL_ADDRESS = 8;
		public static final int IDENTITY = 9;
		public static final int PHOTO = 10;
		public static final int GROUP_MEMBERSHIP = 11;
		public static final int WEBSITE = 12;
		public static final int CONTACT_EVENT = 13;
		public static final int NOTE = 14;
		public static final int LOCAL_GROUPS = 15;
		public static final int CAPABILITY = 16;
		public static final int ESA_PERSONAL = 17;
		public static final int FROM_3RD_APP = 18;
	}

	/**
	 * Convenience definitions for mimeType.
	 */
	public final class MimeType {
		/**
		 * Several of these, such as email_v2, phone_v2 and the name and photo types, are the
		 * Contacts provider's item types. PHONE is the value the provider filters on for its AC
		 * listing.
		 */
		public static final String EMAIL = "vnd.android.cursor.item/email_v2";
		public static final String IM = "vnd.android.cursor.item/im";
		public static final String NIKE_NAME = "vnd.android.cursor.item/nickname";
		public static final String ORGANIZATION = "vnd.android.cursor.item/organization";
		public static final String PHONE = "vnd.android.cursor.item/phone_v2";
		public static final String SIP_ADDRESS = "vnd.android.cursor.item/sip_address";
		public static final String NAME = "vnd.android.cursor.item/name";
		public static final String POSTAL_ADDRESS = "vnd.android.cursor.item/postal-address_v2";
		public static final String IDENTITY = "vnd.android.cursor.item/identity";
		public static final String PHOTO = "vnd.android.cursor.item/photo";
		public static final String GROUP_MEMBERSHIP = "vnd.android.cursor.item/group_membership";

		public static final String WEBSITE = "vnd.android.cursor.item/website";
		public static final String CONTACT_EVENT = "vnd.android.cursor.item/contact_event";
		public static final String NOTE = "vnd.android.cursor.item/note";

		public static final String LOCAL_GROUPS = "vnd.android.cursor.item/local_groups";
		public static final String CAPABILITY = "vnd.android.cursor.item/capability";
		public static final String ESA_PERSONAL = "vnd.android.cursor.item/eas_personal";
		public static final String FROM_3RD_APP = "vnd.android.cursor.item/from_third_app";
	}

	/**
	 * BaseColumns adds the standard _id and _count column names.
	 */
	public static final class Data implements BaseColumns {
		private Data() {
		}

		public final static String RAW_CONTACT_ID = "raw_contact_id";
		public final static String MIMETYPE = "mimetype";
		public final static String DATA_VERSION = "data_version";
		public final static String IS_PRIMARY = "is_primary";
		public final static String IS_SUPER_PRIMARY = "is_super_primary";
		public final static String DATA1 = "data1";
		public final static String DATA2 = "data2";
		public final static String DATA4 = "data4";
		public final static String DATA9 = "data9";
		public final static String DATA15 = "data15";

		/**
		 * The provider's phone lookup matches rows by this column, comparing it against the value
		 * produced by PrivacyHelper.convertNumberToAC.
		 */
		public final static String AC = "ac";
		public final static String CL = "cl";
	}
}
