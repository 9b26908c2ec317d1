/*
 * File-system helpers on java.io.File: rename and move both call renameTo, createFile and
 * createDir make entries under a parent path, deleteTarget removes trees recursively, and the size
 * methods add up file lengths, following directories only to a fixed depth.
 */
package com.talletia.filexplorer;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Provide a series functions as below: 
 * 1. Rename/Move a file 
 * 2. Create a new file or a directory 
 * 3. Get the file size
 *
 */
public class FileHelper
{	

	public void rename(File srcFile, File dstFile)
	{
		srcFile.renameTo(dstFile);
	}
	
	public void move(File srcFile, File dstFile)
	{
		srcFile.renameTo(dstFile);
	}
	
	public void createFile(String path, String fileName){
		File f = new File(path + "/" + fileName);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean createDir(String path, String dirName){
		boolean createDirOK = false;		
		int pathLen = path.length();
		String dstPath = "";
		// An empty path returns false here, because charAt(-1) below would throw.
		if (pathLen < 1){
			return false;
		}
		
		// A slash is added only when missing, so "a" and "a/" both give "a/name".
		if (path.charAt(pathLen - 1) != '/'){
			dstPath = path + '/';
		} else{
			dstPath = path;
		}		
		
		File folder = new File(dstPath + dirName);
		// mkdir makes one level only, so this stays false when the parent is missing or the folder
		// already exists.
		if (folder.mkdir()) {
			createDirOK = true;
		}
		
		return createDirOK;
	}
	
	/**
	 * Deletes a file, or a folder with all it holds; true when nothing is left at the path.
	 */
	public static boolean deleteTarget(String path) {
		File target = new File(path);
		// listFiles gives null for a plain file, so only directories are emptied first.
		File[] children = target.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTarget(child.getPath());
			}
		}
		// This also counts as success when delete fails but the path no longer exists.
		return target.delete() || !target.exists();
	}

	public static long getFileSize(File file) throws Exception {
		long size = 0;
		if (!file.exists())
			return size;
		if (file.isDirectory()) {
			size = getFolderSize(file, 7);
		} else {
			size = file.length();
		}
		return size;
	}
	
	public static long getFileInitSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		
		try {
			return getFileSize(file);
		} catch (Exception e) {
			return 0;
		}
	}

	private static long getFolderSize(File file, int deep) throws Exception {
		long size = 0;
		// Each level down lowers deep by one, and at zero a folder adds nothing, so deep 7 counts
		// files in the folder plus six nested levels.
		if (file.isDirectory() && deep > 0) {
			File[] fileList = file.listFiles();
			if (fileList == null) {
				return size;
			}
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i], deep -1);
				} else {
					size = size + fileList[i].length();
				}
			}
		}
		return size;
	}

}
