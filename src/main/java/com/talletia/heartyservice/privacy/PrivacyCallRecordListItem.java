/*
 * Holds one call-record entry as a list item on top of ContactSmsCallLogItem, keeping the name and
 * number through inherited setters and the remaining call fields locally. The location can only be
 * supplied through the longer constructor or the setter.
 */
package com.talletia.heartyservice.privacy;

public class PrivacyCallRecordListItem extends ContactSmsCallLogItem {

	private int id;
	private long date;
	private int duration;
	private int type;
	private int isNew;
	private int modeId;
	/**
	 * Neither constructor sets this field, so it stays 0 until setNewMsgCount is called.
	 */
	private int newMsgCount;
	
	private String location; //通话位置

	public PrivacyCallRecordListItem(int id, String name, String number,
			long date, int duration, int type, int isNew, int modeId,
			String ac) {
		super();
		this.id = id;
		setRefName(name);
		// A null number is stored as an empty string, so the number set here is never null.
		if (null != number) {
			setNumber(number);
		} else {
			setNumber("");
		}
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.isNew = isNew;
		this.modeId = modeId;
		this.ac = ac;
	}
	
	/**
	 * Delegates to the first constructor, then adds location, which stays null when the shorter
	 * constructor is used.
	 */
	public PrivacyCallRecordListItem(int id, String name, String number,
			long date, int duration, int type, int isNew, int modeId,
			String ac, String location) {
		this(id, name, number,
		 date,  duration,  type,  isNew,  modeId,
		 ac);
		this.location = location;
	}
	

	public int getId() {
		return id;
	}

	/**
	 * Returns the same id as getId, so both accessors always agree.
	 */
	@Override
	public int get_ID() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNew() {
		return isNew;
	}

	public void setNew(int isNew) {
		this.isNew = isNew;
	}

	public int getModeId() {
		return modeId;
	}

	public void setModeId(int modeId) {
		this.modeId = modeId;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
