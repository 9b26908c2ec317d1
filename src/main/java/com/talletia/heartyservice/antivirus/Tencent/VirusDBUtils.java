/*
 * Keeps virus scan results in one shared SQLite table that initDB opens once and the static
 * methods then read and write. Results are upserted from their content values, deleted by package
 * name and path, marked ignored by package name and APK type, and listed back when resultCode is
 * nonzero and ignore is 0. Every data method uses the shared handle directly, so initDB has to run
 * first, and failures inside those methods are logged rather than thrown.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.AntivirusSQLiteOpenHelper;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class VirusDBUtils
{
	public static final String TAG = "VirusDBUtils";
	/**
	 * Shared by all callers and null until initDB runs; nothing in this class closes it.
	 */
	private static SQLiteDatabase virustable = null;
	private Context mContext;

	private VirusDBUtils()
	{
	}
	
	public static void initDB()
	{
		// The class lock around the null check opens the database at most once, even when several
		// threads call initDB together.
		synchronized (VirusDBUtils.class) 
		{
			if (virustable == null)
			{
				AntivirusSQLiteOpenHelper dbHelper = new AntivirusSQLiteOpenHelper(
						HeartyServiceApp.getApplication(),
						"virustable");
				virustable = dbHelper.getWritableDatabase();
			}
		}
	}
	
	public static SQLiteDatabase getVirusDB()
	{
		return virustable;
	}
	
	public static void insertAppInfoToTable(List<VirusScanResult> datas, boolean needPrompt)
	{
		if (datas != null && datas.size() > 0)
		{
			boolean isAddRecord = false;
			try 
			{
				for (VirusScanResult data : datas)
				{
					// replace inserts the row, or replaces an existing row that conflicts with it
					// on a unique key.
					virustable.replace("virustable",
							null, data.getContentValues());
					// Any nonzero resultCode in the batch asks for the prompt; if a later row
					// throws, rows already written stay and the flag keeps its value.
					if (data.resultCode != 0)
					{
						isAddRecord = true;
					}
				}
			}
			catch (Exception e)
			{
				Log.d(TAG, "virus db exception: " + e.toString());
			}

			if (needPrompt && isAddRecord)
			{
				Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.APP_VIRUS_FIND");
				// NEW_TASK is required because the activity is started from the application
				// context, not from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				HeartyServiceApp.getApplication().startActivity(intent);
			}
		}
	}
	
	public static void deleteNotSecurityAppFromTable(List<VirusScanResult> datas)
	{
		if (datas != null && datas.size() > 0)
		{
			try
			{
				for (VirusScanResult data : datas)
				{
					virustable.delete("virustable",
							"pkgName=? AND path=?",
							new String[] { data.pkgName, data.path });
				}
			}
			catch (Exception e)
			{
				Log.d(TAG, "delete virus record exception: " + e.toString());
			}
		}
	}
	
	public static void ignoreVirusInDB(String pkgName, int apkType)
	{
		try
		{
			Cursor cursor = virustable.rawQuery("select * from virustable where pkgName=? and apkType=?", 
					new String[] { pkgName, String.valueOf(apkType) });
			VirusScanResult data = null;
			// Only the last matching row is kept, and its values with ignore set to 1 are then
			// written to every row matching pkgName and apkType; with no match, nothing is
			// updated.
			while (cursor.moveToNext())
			{
				data = VirusScanResult.getVirusScanResult(cursor);
				data.ignore = 1;
			}
			cursor.close();
			if (data != null)
			{
				virustable.update("virustable", 
						data.getContentValues(),
						"pkgName=? and apkType=?", 
						new String[] { pkgName, String.valueOf(apkType) });
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "ignore virus exception: " + e.toString());
		}
	}
	
	public static List<VirusScanResult> getDetectedNotSecurityAppList()
	{
		// Returns an empty list, not null, when nothing matches or the query fails.
		List<VirusScanResult> list = new ArrayList<VirusScanResult>();
		try
		{
			Cursor cursor = virustable.rawQuery("select * from virustable where resultCode!=? and ignore=?", 
					new String[] { "0", "0" });
			VirusScanResult data = null;
			while (cursor.moveToNext())
			{
				data = VirusScanResult.getVirusScanResult(cursor);
				if (data.resultCode != 0)
				{
					list.add(data);
				}
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.d(TAG, "get virus exception: " + e.toString());
		}
		return list;
	}
}
