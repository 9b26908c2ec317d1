/*
 * Contract for push command receivers: list placement by kind, name matching, handling.
 */
package com.talletia.heartyservice.push.model;

public interface PushCmdListener {
    CmdListenerType getType ();
    boolean onPushCommand (String cmdId, String appIds, String cmdName, String cmdParam);
    boolean isCmdNameMatch (String cmdName, String filter);
}
