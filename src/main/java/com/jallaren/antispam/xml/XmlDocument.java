/*
 * Parses an XML string into a DOM tree and answers queries by tag name. Each query re-runs
 * getElementsByTagName on the root, so an index means position in document order among matches of
 * that tag. removeElement shifts those positions for later calls; RequestBuilder relies on this
 * when it always reads File 0.
 */
package com.jallaren.antispam.xml;

import com.jallaren.NqLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Thin DOM wrapper. parse loads the tree, and every lookup then searches all descendants of the
 * root by tag name. Before a successful parse, lookups return null, an empty Vector, 0 or false.
 */
public class XmlDocument
{
   private InputStream inputStream;
   private Document document;
   private Element root;
   /**
    * Joins the values of direct child nodes only; element children have no node value, so
    * <Msg>a<b>x</b>c</Msg> yields "ac", and an empty element yields an empty string.
    */
   private String getNodeText(Node node) {
	   StringBuffer value = new StringBuffer();
	   NodeList list = node.getChildNodes();
	   for (int i=0; i< list.getLength(); i++) {
		   Node current=list.item(i);
		   if (current.getNodeValue() !=null) {
			   
			   value.append(current.getNodeValue());
		   }
	   }
	   return value.toString();
	   
   }
   /**
    * Uses the same text rule as getNodeText; returns null when nothing is parsed or nodeIndex is
    * past the last match.
    */
   public String getText(String tagName, int nodeIndex)
   {
      if (null != root)
      {
         NodeList nodeList = root.getElementsByTagName(tagName);
         if ((null != nodeList) && (nodeList.getLength() > nodeIndex))
         {
            Node node = nodeList.item(nodeIndex);
            StringBuffer value = new StringBuffer();

            NodeList list = node.getChildNodes();
            for (int i=0; i< list.getLength(); i++) {
            	
               if (list.item(i).getNodeValue() !=null ) {
            	  
            	   value.append(list.item(i).getNodeValue());
               }
            }
           
           return value.toString();
         }
      }
      return null;
   }
   
   /**
    * Returns null when there is no root, the index is out of range, or that node lacks the
    * attribute.
    */
   public String getAttribute(String tagName, int nodeIndex, String attr)
   {
       if (null != root) 
       {
           NodeList nodeList = root.getElementsByTagName(tagName);
           if ((null != nodeList) && (nodeList.getLength() > nodeIndex)) {
               Node node = nodeList.item(nodeIndex);
               if (null != node.getAttributes().getNamedItem(attr))
               return node.getAttributes().getNamedItem(attr).getNodeValue();
           }
       }
       return null;
   }
   
   public Vector <String> getTextsByAttribute(String tagName, String attrKey, String attrValue)
   {
       Vector <String> texts=new Vector <String>();
       if (null != root) {
           NodeList nodeList = root.getElementsByTagName(tagName);
           for (int i = 0; i < nodeList.getLength(); i++) {
               Node node = nodeList.item(i);
               // A null attrKey selects nodes with no attributes at all; otherwise the attribute
               // must exist and equal attrValue. For example, ("Message","type","1") keeps
               // <Message type="1"> and drops untyped Message elements.
               if (((null == attrKey) && 0 == node.getAttributes().getLength()) ||
                   ((null != attrKey) && (null != getAttribute(tagName, i, attrKey)) &&
                	getAttribute(tagName, i, attrKey).equals(attrValue))) {
            	   texts.add(getText(tagName, i));
               }
           }
       }
       return texts;   
   }

   public boolean parse(String content)
   {
	   boolean result=false;
	   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	   try {
		// Reject DOCTYPE declarations so no external entities are resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	   } catch (ParserConfigurationException e) {
		// Fallback for parsers without that feature: entity references are left unexpanded
		// instead.
		factory.setExpandEntityReferences(false);
	   }
	   // The string is turned into bytes with the platform default charset before parsing.
	   inputStream= new ByteArrayInputStream(content.getBytes());
	   try {
		// document and root are replaced only on success, so after an error, queries still see the
		// previous tree.
		document=factory.newDocumentBuilder().parse(inputStream);
		root=document.getDocumentElement();
		NqLog.d("root="+root);
		result =true;
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	  return result;
   }

   /**
    * True as soon as any element with this tag carries the attribute, not just the first.
    */
   public boolean hasAttribute(String tagName, String attrName)
   {
	   boolean result=false;
	   if (null !=root) {
		   NodeList nodeList= root.getElementsByTagName(tagName);
		   if (null !=nodeList) {
			   for (int i=0; i< nodeList.getLength(); i++) {
				   
				   Node node=nodeList.item(i);
				   
				   if (null ==node.getAttributes().getNamedItem(attrName)) {
					   
				   } else {
					   if (	node.getAttributes().getNamedItem(attrName).getNodeName() !=null ) {
						   result=true;
						   break;
				   }
				   
				   
			   }
		   }
	   }
	   
	   }
	   return result;
   }
   /**
    * Returns the same text as getText(tagName, 0), but logs when the tag is missing.
    */
   public String getFirstText(String tagName)
   {
      String value = null;
      if (null != root)
      {
         NodeList nodeList = root.getElementsByTagName(tagName);
         if ((null != nodeList) && (nodeList.getLength() > 0))
         {
        	 value=getNodeText(nodeList.item(0));
            return value;
         }
      }
      NqLog.d(new Exception(), "null");
      return value;
   }
   /**
    * Detaches the node from its parent, so later lookups shift: after removing index 0, the former
    * index 1 becomes index 0. An out-of-range index does nothing.
    */
   public void removeElement(String tag, int nodeIndex) 
   {
      if (null != root) {
         NodeList nodeList = root.getElementsByTagName(tag);
         if ((null != nodeList) && (nodeList.getLength() > nodeIndex)) {
            Node node = nodeList.item(nodeIndex);
            node.getParentNode().removeChild(node);
         }
      }
   }
   public int getCount(String tagName)
   {
      int result = 0;
      if (null != root) {
         NodeList nodes = root.getElementsByTagName(tagName);
         if (null != nodes) result = nodes.getLength();
      }
      return result;
   }
   public Vector <String> getTexts(String name)
   {
      Vector <String> texts=new Vector <String>();
      if (null != root) {
         NodeList nodeList = root.getElementsByTagName(name);
         for (int i = 0; i < nodeList.getLength(); i++) {
            texts.add(getText(name, i));
         }
         
      }
      return texts;
   }
   public boolean hasTag(String tag)
   {
      return (getCount(tag) > 0);
   }
}
