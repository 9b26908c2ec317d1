/*
 * Mutable record of one application event, holding a package name, an event type and a timestamp,
 * which start as an empty name, -1 and 0.
 */
package com.talletia.heartyservice.screenonmanager;

/**
 * 应用事件。
 * 
 */
public class AppEvent {
    /**
     * 事件发生的程序包名。
     */
    public String pkgName = "";

    /**
     * 事件的类型。
     */
    public int eventType = -1;

    /**
     * 事件的产生时间。
     */
    public long timeStamp = 0;

    public AppEvent(){
        
    }
    
    /**
     * Copies all three fields from another event; a null argument throws NullPointerException
     * here, as it does in setAppEvent.
     */
    public AppEvent(AppEvent cpy){
        this.pkgName = cpy.pkgName;
        this.eventType = cpy.eventType;
        this.timeStamp = cpy.timeStamp;
    }
    public void setAppEvent(AppEvent event) {
    	this.pkgName = event.pkgName;
        this.eventType = event.eventType;
        this.timeStamp = event.timeStamp;
	}
}
