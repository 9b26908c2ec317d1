/*
 * Maps a command id to its transaction subclass, each built with the same context, document and
 * handler; ids 5, 6, 1, 36 and 37 are recognised.
 */
package com.jallaren.antispam.transaction;

import android.content.Context;
import android.os.Handler;

import com.jallaren.NqLog;
import com.jallaren.antispam.xml.LoggedXmlDocument;

public class TransactionFactory
{
   public static Transaction create(Context context, LoggedXmlDocument doc, int commandId, Handler handler)
   {
	   
      Transaction trans = null;
      NqLog.d(new Exception(),"Command = 0X" + Integer.toString(commandId, 16));
      // There is no default branch, so an unrecognised id leaves trans null and the caller
      // receives null.
      switch (commandId)
      {
         case 5:
            
            trans = new DbUpdateTransaction(context, doc, handler);
            break;
         case 6:
            
            trans = new DbDownloadTransaction(context, doc, handler);
            break;
         case 1:
            
            trans = new AckTransaction(context, doc, handler);
            break;
         case 36:
            trans = new YellowPageUpdateTask(context, doc, handler);
            break;
         case 37:
        	 
            trans = new ModuleDownloadTask(context, doc, handler);
            break;
      }
      return trans;
   }
}
