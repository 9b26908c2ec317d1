/*
 * Wraps a ContentResolver taken from the context to look up a number's contact name, to list
 * contacts, groups and SIM entries as cursors, to collect the numbers of a group's members and to
 * delete contacts by name. The cursor methods hand the open cursor to the caller, who must close
 * it.
 */
package com.jallaren;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.jallaren.antispam.model.SystemContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads names, groups and numbers from the system contacts and SIM providers.
 */
public class ContactNameResolver {

	/**
	 * The SIM phone book provider; querySimContacts returns null when querying it throws.
	 */
	private static final Uri SIM_URI = Uri.parse("content://icc/adn");

	private ContentResolver contentResolver;

	public ContactNameResolver(Context context) {
		this.contentResolver = context.getContentResolver();
	}

	/**
	 * The display name of the contact that has this number, or null when none has it.
	 */
	public String resolveName(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		String name = null;
		Cursor cursor = null;
		try {
			// The number is URI-encoded before it is appended, so characters such as # reach the
			// lookup as part of the number rather than as URI syntax.
			cursor = contentResolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			// Only the first matching row is read, so a number shared by several contacts yields
			// one of their names.
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			NqLog.e("ContactNameResolver", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	public boolean isInContacts(String number) {
		// An empty display name counts as not in contacts, the same as no match.
		return !TextUtils.isEmpty(resolveName(number));
	}

	/**
	 * All phone numbers of the contacts, with name, sort key and contact id, sorted by sort key.
	 */
	public Cursor queryAllContacts() {
		// CONTACT_ID is aliased to _id so the cursor has an _id column; a contact with several
		// numbers gives several rows sharing that _id.
		return contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.DISPLAY_NAME,
				Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID + " AS " + Contacts._ID }, null, null, Phone.SORT_KEY_PRIMARY);
	}

	public Cursor queryGroups() {
		// Deleted groups are excluded, and SUMMARY_COUNT adds each group's member count.
		return contentResolver.query(Groups.CONTENT_SUMMARY_URI, new String[] { Groups._ID, Groups.TITLE,
				Groups.SUMMARY_COUNT }, Groups.DELETED + "=0", null, null);
	}

	public Cursor querySimContacts() {
		try {
			return contentResolver.query(SIM_URI, null, null, null, null);
		} catch (Exception e) {
			NqLog.e("ContactNameResolver", e.toString());
			return null;
		}
	}

	/**
	 * The numbers of the members of the group with this id.
	 */
	public List<SystemContact> getContactsByGroup(String groupId) {
		// Runs one membership query for the group, then one phone query per member, adding one
		// SystemContact per number; e.g. a member with two numbers gives two entries, and a member
		// with none gives none.
		List<SystemContact> list = new ArrayList<SystemContact>();
		Cursor members = contentResolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { GroupMembership.CONTACT_ID }, ContactsContract.Data.MIMETYPE + "=? AND "
						+ GroupMembership.GROUP_ROW_ID + "=?", new String[] { GroupMembership.CONTENT_ITEM_TYPE, groupId },
				null);
		// With no cursor to read, the list is returned empty.
		if (members == null) {
			return list;
		}
		while (members.moveToNext()) {
			long contactId = members.getLong(0);
			Cursor phones = contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.DISPLAY_NAME },
					Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
			if (phones != null) {
				while (phones.moveToNext()) {
					SystemContact contact = new SystemContact();
					contact.setId(contactId);
					contact.setAddress(phones.getString(0));
					contact.setName(phones.getString(1));
					list.add(contact);
				}
				phones.close();
			}
		}
		members.close();
		return list;
	}

	/**
	 * Deletes the contacts shown under this name; returns the number deleted.
	 */
	public int deleteByName(String name) {
		if (TextUtils.isEmpty(name)) {
			return 0;
		}
		// Matches the primary display name exactly, so every raw contact shown under that name is
		// deleted, not just one.
		return contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI,
				ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[] { name });
	}
}
