/*
 * Base for listeners of raw, non-JSON push content; its ORG type selects the origin list.
 */
package com.talletia.heartyservice.push.model;

/**
 * @ClassName: PushCmdOrgListener
 * @Description: origin listener
 *
 */
public abstract class PushCmdOrgListener implements PushCmdListener {

    @Override
    public CmdListenerType getType() {
        return CmdListenerType.ORG;
    }
}
