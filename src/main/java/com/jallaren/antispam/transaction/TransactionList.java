/*
 * Wraps a list of transactions with an id taken from CommonHelper.currentMillis at construction;
 * the list is kept by reference, so later changes by the caller show through getTransactions.
 */
package com.jallaren.antispam.transaction;

import com.jallaren.NqLog;
import com.jallaren.antispam.common.CommonHelper;

import java.util.ArrayList;

public class TransactionList
{
   private ArrayList <Transaction > transactions;
   private long id;
   
   public TransactionList(ArrayList <Transaction> trans)
   {
	   NqLog.e(new Exception()," Init TransactionList ");
      transactions = trans;
      id = CommonHelper.currentMillis();
   }

   public ArrayList <Transaction> getTransactions()
   {
	   NqLog.e(new Exception()," TransactionList = "+ transactions);
      return transactions;
   }

   public long getId()
   {
	   NqLog.e(new Exception()," TransactionList ID = "+ id);
      return id;
   }
}
