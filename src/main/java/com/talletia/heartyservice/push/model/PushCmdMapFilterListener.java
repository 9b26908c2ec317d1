/*
 * Map-parsing listener base whose FILTER type files registrations in the filter list.
 */
package com.talletia.heartyservice.push.model;

/**
 * filter listener
 *
 */
public abstract class PushCmdMapFilterListener extends PushCmdMapListener {
    @Override
    public CmdListenerType getType() {
        return CmdListenerType.FILTER;
    }
}
