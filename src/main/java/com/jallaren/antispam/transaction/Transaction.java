/*
 * Base for one request/response step: a subclass names its command through getCommandId and
 * handles the response in process, possibly appending follow-up transactions to chainList. Results
 * reach the UI as Handler messages with what NET_MSG_VALUE, arg1 the command id and arg2 the
 * message type. The synchronized waitNext, signalNext and cancel let one thread pause between
 * steps while another resumes or cancels it.
 */
package com.jallaren.antispam.transaction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallaren.NqLog;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.xml.LoggedXmlDocument;

import java.util.ArrayList;
import java.util.Vector;

abstract class Transaction
{
   public LoggedXmlDocument reader;
   public Handler handler;
   public Context context = null;

   private boolean waiting = false;
   private boolean nextRequested = false;
   public boolean cancelled = false;
 
   public void setContext(Context context)
   {
      this.context = context;
   }

   public void setHandler(Handler handler)
   {
      this.handler = handler;
     
   }

   abstract int process(Handler handler, byte[] content, ArrayList <Transaction> chainList);

   abstract int getCommandId();

   /**
    * Builds the message list from the response. For NORMAL_MSG_TYPE, ErrorMsg texts win over
    * Message texts. For PROMPT_MSG_TYPE, Message elements with type 1 are joined by every
    * PromptMsg, or else by one Prompt. Nothing is sent when the list is empty, the handler is null
    * or the transaction is cancelled.
    */
   public void sendMessage(Handler handler, int messageType)
   {
      Vector <String> messages = null;
      NqLog.d(new Exception(), "sendMessage type: " + messageType);
      switch (messageType)
      {
         case Value.NORMAL_MSG_TYPE:
            if (reader.hasTag("ErrorMsg")) messages = reader.getTexts("ErrorMsg");
            else if (reader.hasTag("Message")) messages = reader.getTexts("Message");
            NqLog.d(new Exception(), "NORMAL_MSG_TYPE");
            break;
        

         // Sends at once with a null payload, skipping the list and cancelled checks at the end.
         case Value.FILE_STORE_ERROR:
            handler.sendMessage(handler.obtainMessage(
                  Value.NET_MSG_VALUE,
                  getCommandId(), messageType, null));
            return;
         case Value.PROMPT_MSG_TYPE:
            messages = reader.getTextsByAttribute("Message", "type", "1");
            if (reader.hasTag("PromptMsg"))
               for (int i = 0; i < reader.getCount("PromptMsg"); i++)
                  messages.add(reader.getText("PromptMsg", i));
            else if (reader.hasTag("Prompt"))
               messages.add(reader.getFirstText("Prompt"));
            NqLog.d(new Exception(), "PROMPT_MSG_TYPE");
            break;
         case Value.SEND_SMS_MSG_TYPE:
            if ((null != handler) && (! cancelled))
            {
               NqLog.d(new Exception(), "SEND_SMS_MSG_TYPE");
               handler.sendMessage(handler.obtainMessage(Value.NET_MSG_VALUE, getCommandId(), messageType));
            }
            NqLog.d(new Exception(), "SEND_SMS_MSG_TYPE");
            return;
         default:
            break;
      }
      if ((null != messages) && (messages.size() > 0) && (null != handler) &&	(! cancelled))
      {
         Message msg = handler.obtainMessage(Value.NET_MSG_VALUE,getCommandId(), messageType, messages);
         handler.sendMessage(msg);
         NqLog.d(new Exception(), "msg =" + msg);
      }
   }

   public void sendMessageWithData(Handler handler, int messageType, Object data)
   {
      if ((null != handler) && (!cancelled))
      {
         handler.sendMessage(handler.obtainMessage(Value.NET_MSG_VALUE, getCommandId(), messageType, data));
      }
   }

   public void setReader(LoggedXmlDocument r)
   {
      reader = r;
   }

   public void onCancel()
   {
	  
   }

   public boolean isWaiting()
   {
      return waiting;
   }

   public synchronized void signalNext()
   {
      NqLog.d(new Exception(), "next");
      nextRequested = true;
      notify();
   }

   // Returns 1 when signalled to go on, 0 when cancelled, -1 when interrupted
   public synchronized int waitNext()
   {
      int retState = 1;
      NqLog.d(new Exception(), "next");
      waiting = true;
      // Looping on the flags covers spurious wakeups; a signalNext made before this call is not
      // lost, because nextRequested stays true until consumed here.
      try
      {
         while (! nextRequested && ! cancelled) wait();
      }
      catch (InterruptedException e)
      {
         waiting = false;	
         return -1;
      }
      waiting = false;
      // A signal is used up by the waitNext that sees it; cancel() also clears it.
      if (! nextRequested) retState = 0;
      nextRequested = false;
      return retState;
   }

   /**
    * cancelled is never reset, so every later waitNext returns 0 at once, and every send that
    * checks cancelled stops.
    */
   public synchronized void cancel()
   {
      cancelled = true;
      nextRequested = false;
      notify();
      onCancel();
      
   }
}
