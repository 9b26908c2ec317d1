/*
 * Holds one scheme and an ordered list of actions, read back by index from 0 to getActionNumber()
 * - 1. An index outside that range makes the backing ArrayList throw.
 */
package com.talletia.heartyservice.apksmanager;

import java.util.ArrayList;
import java.util.List;

class IntentFilterArray {
	private String mScheme;
	private List<String> mActionList = new ArrayList<String>();
	public IntentFilterArray(String scheme)
	{
		mScheme = scheme;
	}
	
	public void addAction(String action)
	{
		mActionList.add(action);
	}
	
	public String getAction(int position)
	{
		return mActionList.get(position);
	}
	
	public void setScheme(String scheme)
	{
		mScheme = scheme;
	}
	
	public String getScheme()
	{
		return  mScheme;
	}
	
	public int getActionNumber()
	{
		return mActionList.size();
	}
}
