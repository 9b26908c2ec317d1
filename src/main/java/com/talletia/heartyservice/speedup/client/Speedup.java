/*
 * Declares the three setters a host uses to give a speed-up view its remote service, its owning
 * activity and the apps to stop.
 */
package com.talletia.heartyservice.speedup.client;

import com.talletia.heartyservice.speedup.AbstractServiceActivity;
import com.talletia.heartyservice.speedup.ISpeedUpService;

import java.util.LinkedList;

public interface Speedup {

    void setSpeedUpService(ISpeedUpService speedUpService);

    void setPhoneSpeedActivity(AbstractServiceActivity phoneSpeedActivity);

    void setBackAppList(LinkedList<ShortcutSpeedupItem> backAppList);

}
