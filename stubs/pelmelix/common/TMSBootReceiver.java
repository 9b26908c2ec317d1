// Stand-in for the security-engine SDK's boot receiver: on the broadcast it starts the engine's host service that PELMELIXContext.init was given.
package pelmelix.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class TMSBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Class<? extends TMSService> service = PELMELIXContext.getServiceClass();
        if (service == null) {
            return;
        }
        try {
            context.startService(new Intent(context, service));
        } catch (RuntimeException e) {
            // a background start can be refused by the system; the engine then starts with the app
            Log.w("TMSBootReceiver", "start " + service.getName() + ": " + e);
        }
    }
}
