/*
 * Base for listeners that want the command parameter as a key/value map: onPushCommand converts
 * the JSON text with PushCmdUtil.jsonToMap and passes the result to parseCmdMap. A null or
 * unparsable parameter reaches parseCmdMap as a null map.
 */
package com.talletia.heartyservice.push.model;

import com.talletia.heartyservice.push.util.PushCmdUtil;

import java.util.HashMap;

/**
 * Listener that receives the command param parsed as a json map.
 *
 */
public abstract class PushCmdMapListener implements PushCmdListener {

    @Override
    public boolean onPushCommand(String cmdId, String appIds, String cmdName, String cmdParam) {
        boolean result = false;
        HashMap<String,Object> cmdParamMap =PushCmdUtil.jsonToMap(cmdParam);
        result = parseCmdMap (cmdId, appIds, cmdName, cmdParamMap);
        return result;
    }

    protected abstract boolean parseCmdMap (String cmdId, String appIds, String cmdName, HashMap<String,Object> cmdParamMap) ;
}
