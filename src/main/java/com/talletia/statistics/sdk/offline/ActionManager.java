/*
 * Static entry points that turn app-use, event and page-view calls into record objects. Events are
 * written straight to the database; the other records go through the InfoRouter queue. Each DAO is
 * created lazily on first use.
 */
package com.talletia.statistics.sdk.offline;

import com.talletia.statistics.sdk.db.dao.EventsDao;
import com.talletia.statistics.sdk.db.dao.PVdao;
import com.talletia.statistics.sdk.db.dao.UseTimesDao;
import com.talletia.statistics.sdk.obj.EventsObj;
import com.talletia.statistics.sdk.obj.PvObj;
import com.talletia.statistics.sdk.obj.UseTimesObj;
import com.talletia.statistics.sdk.util.Util;

public class ActionManager {
	private static UseTimesDao utd = null;
	private static EventsDao atd = null;
	private static PVdao pa = null;
	
	public static void increaseAppUse(){
		
		UseTimesObj obj = new UseTimesObj();
		// The timestamp comes from Util.offsetTimeInt, not from the system clock.
		obj.setTime(Util.offsetTimeInt());
		
		InfoRouter.getInstance().insert(obj);
	}
	
	public static void insertUseTimesToDB(UseTimesObj obj){
		if(utd == null)
			utd = new UseTimesDao();
		
		utd.increaseAppUse(obj);
	}
	
	public static int getEventNum(){
		if(atd == null)
			atd = new EventsDao();
		return atd.getCounts();
	}
	
	public static void insertEventToDB(EventsObj obj){
		if(atd == null){
			atd = new EventsDao();
		}
		atd.insert(obj);
	}
	
	/**
	 * Uses the wall-clock time in milliseconds and writes at once, bypassing the InfoRouter queue.
	 */
	public static void onEvent(String event,String value){
		EventsObj obj = new EventsObj();
		obj.setTime(System.currentTimeMillis());
		obj.setEvent(event);
		obj.setValue(value);
		insertEventToDB(obj);
	}
	
	public static void onPause(String ac){
		PvObj obj = new PvObj();
		obj.setActivity(ac);
		// false marks a pause, true a resume.
		obj.setType(false);
		obj.setTime(Util.offsetTimeLong());
		InfoRouter.getInstance().insert(obj);
	}
	
	public static void onResume(String ac){
		PvObj obj = new PvObj();
		obj.setActivity(ac);
		obj.setType(true);
		obj.setTime(Util.offsetTimeLong());
		InfoRouter.getInstance().insert(obj);
	}
}
