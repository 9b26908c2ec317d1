package com.jallaren.security.adapter;

import com.jallaren.NqAdapter;

/**
 * 病毒扫描结果的数据结构
 */
public class AntiVirusUnSafeItem extends NqAdapter {
	public int resultCode; // 可疑等级
	public int type; // 包or文件  FILE 1  PACKAGE 2;
	public String pkgName; // 包名
	public String introduction; // 可疑简介
}
