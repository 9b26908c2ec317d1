/*
 * Pairs an XmlDocument with a ContentValues that the transactions and RequestBuilder share as
 * mutable key/value state, and forwards each lookup to the document. Most getters log the tag,
 * index and result first. getTexts, getTextsByAttribute, parse and removeElement forward without
 * logging.
 */
package com.jallaren.antispam.xml;

import android.content.ContentValues;

import com.jallaren.NqLog;

import java.util.Vector;

public class LoggedXmlDocument
{
   private XmlDocument reader;
   public ContentValues values;
   /**
    * values is kept by reference, so every holder of this document sees the same entries.
    */
   public LoggedXmlDocument(ContentValues values)
   {
      this.values = values;
      reader = new XmlDocument();
   }
   /**
    * The lookup runs twice, once for the log line and once for the result; getAttribute,
    * getFirstText and getCount do the same.
    */
   public String getText(String tagName, int nodeIndex)
   {
      NqLog.d(new Exception(), "tag: " + tagName + " index: " +
         nodeIndex + " value: " + reader.getText(tagName, nodeIndex));
	  return reader.getText(tagName, nodeIndex);
   }
   
   public String getAttribute(String tagName, int nodeIndex, String attr)
   {
       NqLog.d(new Exception(), "tag: " + tagName + " index: " +
                nodeIndex + " attrName: " + attr + " value: " + reader.getAttribute(tagName, nodeIndex, attr));
       return reader.getAttribute(tagName, nodeIndex, attr);
   }
   public Vector <String> getTextsByAttribute(String tagName, String attrKey, String attrValue)
   {
       return reader.getTextsByAttribute(tagName, attrKey, attrValue);   
   }
   public boolean parse(String content)
   {
	   return reader.parse(content);
   }
   public boolean hasAttribute(String tagName,String attrName)
   {
	   boolean ret;
	   ret=reader.hasAttribute(tagName, attrName);
	   NqLog.d(new Exception(), "tag: " + tagName + " attr: " +
			   attrName + " containskey: " + ret);
	   return ret;

   }
   public String getFirstText(String name)
   {
      NqLog.d(new Exception(), "name: " + name + " value: " +
         reader.getFirstText(name));
      return reader.getFirstText(name);
   }
   public void removeElement(String tag, int nodeIndex)
   {
      reader.removeElement(tag, nodeIndex);
   }
   public int getCount(String tag)
   {
      NqLog.d(new Exception(), "tag: " + tag + " count: " + reader.getCount(tag));
      return reader.getCount(tag);
   }
   public boolean hasTag(String tag)
   {
      boolean ret = reader.hasTag(tag);
      NqLog.d(new Exception(), "tag: " + tag + " containskey: " + ret);
      return ret;
   }
   public Vector <String> getTexts(String name)
   {
      return reader.getTexts(name);
   }
}
