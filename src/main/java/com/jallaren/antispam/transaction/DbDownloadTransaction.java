/*
 * Stores one downloaded database file in app-private storage and reports when the last announced
 * file has arrived. It runs after DbUpdateTransaction. Before each run, RequestBuilder, building
 * this command's request, sets DownLoadFileName and strips the first File element from the shared
 * document. So when process runs, the save name is already chosen and the remaining File count
 * shows whether more downloads follow.
 */
package com.jallaren.antispam.transaction;

import android.content.Context;
import android.os.Handler;

import com.jallaren.NqLog;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.xml.LoggedXmlDocument;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class DbDownloadTransaction extends Transaction
{

   public DbDownloadTransaction(Context context, LoggedXmlDocument doc,
      Handler handler)
   {
	  
      setContext(context);
      setReader(doc);
      setHandler(handler);
   }

   /**
    * Writes the bytes with MODE_PRIVATE, replacing any earlier file of that name; any exception
    * while opening or writing yields false.
    */
   private  boolean saveFile(String file, byte[] result)
   {
     
      boolean success = true;
      FileOutputStream outputStream = null;
      NqLog.e(new Exception(),"DBDownload saveFile="+file);
      try
      {
         outputStream = context.openFileOutput(file,Context.MODE_PRIVATE);
         outputStream.write(result);
         outputStream.flush();
         outputStream.close();
         NqLog.d(new Exception(), "Save File");
       

      }
      catch (Exception e)
      {
    	  
    	  
    	  success = false;
    	  
      }

      
      finally
      {
         if (outputStream != null)
         {
            try
            {
               outputStream.close();
            }
            catch (Exception e)
            {
            }
         }
      }

      return success;
   }

   @Override
   int getCommandId()
   {
      return Value.NET_DOWNLOAD_DB;
   }

   @Override
   int process(Handler handler, byte[] content, ArrayList <Transaction> chainList)
   {
      int retVal;
	  
	 
      if (! saveFile(reader.values.getAsString("DownLoadFileName"), content))
      {
      
         sendMessage(handler, 847);
         retVal = 17;
      }
      else
      {  
    
         NqLog.e(new Exception(),"DBDownload doc.containsKey(file)="+reader.hasTag("File"));
         // Each request build removes one File element, so none left means this was the final
         // download; with two announced files, only the second process call sends the progress
         // data, sets DBUpdateSuccess and sends message type 0.
         if (!reader.hasTag("File"))
         {	 

	        sendMessageWithData(handler, 2, 100);
			reader.values.put("DBUpdateSuccess", "1");
	        sendMessage(handler, 0);
			NqLog.d(new Exception(),"Put DBUpdateSuccess 1");

         }

         retVal = 10;
      }
      
	  
      return retVal;
   }
}
