/*
 * Sends a broadcast for the given action carrying one boolean extra under a fixed key, telling
 * receivers whether an operation succeeded.
 */
package com.jallaren.antispam.broadcast;

import android.content.Context;
import android.content.Intent;

public class BroadcastSender {

  public static void sendOperationResult(final Context context,
                                         final String action,
                                         final boolean operation_success) {
    final Intent intent = new Intent(action);
    intent.putExtra("com.jallaren.antiharass.operation_success", operation_success);
    context.sendBroadcast(intent);
  }

}
