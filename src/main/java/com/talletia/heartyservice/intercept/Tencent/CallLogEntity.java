/*
 * Call-log record that adds date, type, duration and source card to TelephonyEntity; the copy
 * constructor copies these four after super(other).
 */
package com.talletia.heartyservice.intercept.Tencent;

public class CallLogEntity extends TelephonyEntity {
	/**
	 * 发生时间
	 */
	public long date;
	/**
	 * MO,MT,MISSED
	 */
	public int type;
	/**
	 * 持续时间
	 */
	public long duration;

	/**
	 * 来自的卡
	 */
	public String fromCard;

	public CallLogEntity() {
		super();
	}

	public CallLogEntity(CallLogEntity other) {
		super(other);
		this.date = other.date;
		this.type = other.type;
		this.duration = other.duration;
		this.fromCard = other.fromCard;
	}
}
