/*
 * Plain holder for one review of an app package, with a getter and setter for each field. Every
 * field is a String, and no method checks, parses or converts a value. Scores and counts therefore
 * stay text. A caller that needs numbers must parse them itself and must handle null, because no
 * field has a default value.
 */
package com.jallaren.antivirus.cloud.apkinfo.domain;

/**
 * Review评论
 * 
 */
public class Review {

	// 评论id
	private String id;
	// app的serverID
	private String serverId;
	// 评论人
	private String uid;
	// 时间
	private String date;
	// 评论内容
	private String content;
	/**
	 * Like the other fields, this is text that is only set and read through its accessors, and it
	 * is null until set.
	 */
	private String pkgCnt;
	/**
	 * Same as the field above: a String with no parsing or checks, and null until set.
	 */
	private String pkgCntUniq;
	// 评分
	private String score;
	// 包名
	private String pkgName;
	//包评分
	private String pkgScore;

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public String getPkgCnt() {
		return pkgCnt;
	}

	public String getPkgCntUniq() {
		return pkgCntUniq;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getPkgScore() {
		return pkgScore;
	}

	public String getScore() {
		return score;
	}

	public String getServerId() {
		return serverId;
	}

	public String getUid() {
		return uid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPkgCnt(String pkgCnt) {
		this.pkgCnt = pkgCnt;
	}

	public void setPkgCntUniq(String pkgCntUniq) {
		this.pkgCntUniq = pkgCntUniq;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setPkgScore(String pkgScore) {
		this.pkgScore = pkgScore;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
