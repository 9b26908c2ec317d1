/*
 * Broadcasts an intent to every user by fetching UserHandle.ALL and calling sendBroadcastAsUser
 * through reflection, or sends a plain broadcast if either step fails.
 */
package com.talletia.heartyservice.common.porting;

import android.content.Context;
import android.content.Intent;

import com.talletia.heartyservice.common.utils.LoadMethodEx;

import java.lang.reflect.Field;

public class PortContext {
    
     /**
    *Broadcast to UserHandle.ALL through sendBroadcastAsUser,
    *falls back to a plain broadcast when that is not available.
    */
   public static void sendBroadcastAsUser(Context context,Intent intent){
       try {
           Class<?> userhandlerType = Class.forName ("android.os.UserHandle");
           Field field = userhandlerType.getField("ALL");
           // ALL is a static field, so it is read with a null instance.
           Object allField = field.get(null);

           Object[] sendparams = { intent , allField };
           LoadMethodEx.Load(null, context,
                 "sendBroadcastAsUser", sendparams);
       } catch (Exception e) {
           // Any failure, such as a missing class or field or a failed invocation, ends here.
           context.sendBroadcast(intent);
       }
   }
    
    
}
