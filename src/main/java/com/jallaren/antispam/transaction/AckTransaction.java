/*
 * Handles command 1: the constructor stores the shared context, document and handler; process
 * ignores the payload, posts the document's error or message texts as a type 0 notification and
 * returns 10.
 */
package com.jallaren.antispam.transaction;

import android.content.Context;
import android.os.Handler;

import com.jallaren.antispam.xml.LoggedXmlDocument;

import java.util.ArrayList;

public class AckTransaction extends Transaction
{
   public AckTransaction(Context context, LoggedXmlDocument doc, Handler handler)
   {
      setContext(context);
      setReader(doc);
      setHandler(handler);
   }

   @Override
   int getCommandId()
   {
      return 1;
   }

   @Override
   int process(Handler handler, byte[] content, ArrayList <Transaction> chainList)
   {
      sendMessage(handler, 0);
      return 10;
   }
}
