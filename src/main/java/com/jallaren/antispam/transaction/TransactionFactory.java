/*
 * Maps a command id to the Transaction subclass that handles it, handing the shared document and
 * handler to the new object. An id with no matching case returns null. DbUpdateTransaction uses
 * this to chain its follow-up steps.
 */
package com.jallaren.antispam.transaction;

import android.content.Context;
import android.os.Handler;

import com.jallaren.NqLog;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.xml.LoggedXmlDocument;

public class TransactionFactory
{
   public static Transaction create(Context context, LoggedXmlDocument doc, int commandId, Handler handler)
   {
	   
      Transaction trans = null;
      // Logs the id in hexadecimal; for example, 26 is shown as 0X1a.
      NqLog.d(new Exception(),"Command = 0X" + Integer.toString(commandId, 16));
      switch (commandId)
      {
         case Value.NET_DBUPDATE:
            
            trans = new DbUpdateTransaction(context, doc, handler);
            break;
         case Value.NET_DOWNLOAD_DB:
            
            trans = new DbDownloadTransaction(context, doc, handler);
            break;
         case 1:
            
            trans = new AckTransaction(context, doc, handler);
            break;
         case Value.NET_YELLOW_PAGES_UPDATE:
            trans = new YellowPageUpdateTask(context, doc, handler);
            break;
         case Value.NET_DOWNLOAD_YELLOW_PAGES:
        	 
            trans = new ModuleDownloadTask(context, doc, handler);
            break;
      }
      return trans;
   }
}
