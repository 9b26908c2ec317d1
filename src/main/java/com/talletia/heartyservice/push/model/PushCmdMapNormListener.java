/*
 * Map-parsing listener base whose NORM type files registrations in the norm list.
 */
package com.talletia.heartyservice.push.model;

/**
 * norm listener
 *
 */
public abstract class PushCmdMapNormListener extends PushCmdMapListener {
    @Override
    public CmdListenerType getType() {
        return CmdListenerType.NORM;
    }
}
