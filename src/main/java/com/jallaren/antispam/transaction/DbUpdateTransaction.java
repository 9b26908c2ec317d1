/*
 * Handles the server's database update response. It saves a returned UID and stores the message
 * text and message type in static fields. It then queues one follow-up transaction per File
 * element onto chainList. Resetting DownLoadFileIndex to 0 makes the following download request
 * builds walk the Module list from its first entry.
 */
package com.jallaren.antispam.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jallaren.NqLog;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.prefs.SpamSettings;
import com.jallaren.antispam.xml.LoggedXmlDocument;

import java.util.ArrayList;

public class DbUpdateTransaction extends Transaction
{
   public SpamSettings uidStore;
   public static String msgType = null;

   public DbUpdateTransaction(Context context, LoggedXmlDocument doc, Handler handler)
   {
      setContext(context);
      setReader(doc);
      setHandler(handler);
      uidStore = new SpamSettings(context);
   }

   @Override
   int getCommandId()
   {
      return Value.NET_DBUPDATE;
   }

   @Override
   int process(Handler handler, byte[] content, ArrayList<Transaction> chainList)
   {
      NqLog.d(new Exception(),"DBUpdate");
      // An empty or missing UID leaves the previously stored one untouched.
      if (reader.hasTag("UID") &&  !TextUtils.isEmpty(reader.getFirstText("UID"))){
         String uID = reader.getFirstText("UID");
         uidStore.setUid(uID);
         reader.values.put("UID", uID);
      }      
      Value.UPDATE_OK_MSG =  reader.getFirstText("Msg");
      // Msg wins when present; otherwise the first Message text is used, which is still null if
      // neither tag exists.
      if(Value.UPDATE_OK_MSG == null ){
    	  Value.UPDATE_OK_MSG =reader.getText("Message", 0);
      }
      msgType = reader.getFirstText("MsgType");
      if("1".equals(msgType)){
    	  NqLog.d(new Exception(),"(1).equals(msgType)"); 
      }
      
      // One download transaction is chained per file announced in the response
      int fileCount = reader.getCount("File");
      for (int i = 0; i < fileCount; i++)
      {
    	  NqLog.d(new Exception(),"getTagCount(File) >0");
         chainList.add(TransactionFactory.create(context, reader,
            6, handler));
      }
      reader.values.put("DownLoadFileIndex", 0);
      return 10;
   }
   
}
