/*
 * Holds one list entry for a stored file or directory, and checks whether the file named by nn
 * exists under the directory from SDUtils.getPDPath.
 */
package com.talletia.heartyservice.privacy;

import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.SDUtils;

import java.io.File;

public class OtherFilesItem extends CommonListItem {
	
	public static final int TYPE_DIR = 0;
	public static final int TYPE_FILE = 1; 
	
	public int tp;
	public int id;
	public String uuid;
	public String op;
	public String nn;
	public byte[] keyData;
	public int hs;
	public int itemType;
	public long ot;
	public boolean checked = false;
	
	public OtherFilesItem(int id , String path , String uuid , int type){
		// The path goes to the CommonListItem base, with null as its second argument.
		super(path, null);
		this.id = id;
		this.uuid = uuid;
		this.itemType = type;
	}
	
	public boolean isEncryFileExist(){
		boolean result;
		String pdPath = SDUtils.getPDPath();
		// With no directory available the answer is false rather than an exception.
		if (null == pdPath)
			result = false;
		else{
			// nn must be set before this call, since a null child name makes the File constructor
			// throw.
			File tmpFile = new File(pdPath, nn);
			result = tmpFile.exists();
		}
			
		return result; 
	}
}
