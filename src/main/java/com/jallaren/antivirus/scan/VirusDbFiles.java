/*
 * Builds paths for virus database and update files inside the app's private files directory, and
 * seeds the databases from resources bundled with the code. copyDefaultDatabases copies each of
 * six databases only when it is absent from disk. It does this through copyResource, which streams
 * a classpath resource into the destination and deletes the destination if the copy fails.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;

import com.jallaren.NqLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VirusDbFiles {
    public static String getScanDbPaths(Context context) {
        StringBuffer buf = new StringBuffer();

        buf.append(context.getFilesDir() + "/" + "nqVirus.db*").append(
                context.getFilesDir() + "/" + "mnqvirus.db*").append(
                context.getFilesDir() + "/" + "extra.db*").append(
                context.getFilesDir() + "/" + "cfg.db*").append(
                context.getFilesDir() + "/" + "nqwhitelist.db");

        return buf.toString();
    }
    
    public static String getAndroidDbPaths(Context ctx) {
        StringBuffer buf = new StringBuffer();
        buf.append(ctx.getFilesDir() + "/" + "nqAndroidVirus.db*").append(ctx.getFilesDir() + "/" + "extra.db");
        return buf.toString();
    }
    
    /**
     * isFull true selects bupdate.dat and false selects fupdate.dat, both directly in the files
     * directory.
     */
    public static String getUpdateFilePath(Context context, boolean isFull) {
    	String file = null;
        if (isFull) {
            file = context.getFilesDir() + "/bupdate.dat";
        } else {
            file = context.getFilesDir() + "/fupdate.dat";
        }
        return file;
    }
    
    public static String getTempZipDir(Context context)
    {
      String dir = context.getFilesDir() + "/tmpzip/";
      File f = new File(dir);
      // mkdir creates only the last directory and its result is not checked, so the absolute path
      // is returned whether or not creation succeeded; File also drops the trailing slash.
      if(!f.exists())
      {
        f.mkdir();
      }
      return f.getAbsolutePath();
    }
    
    public static boolean deleteFile(String file) {
        File f = new File(file);

        // A file that is already absent counts as deleted, so false means only that an existing
        // file could not be removed.
        if (f.exists()) {
            return f.delete();
        }

        return true;
    }
    
    public static void copyDefaultDatabases(Context context) throws IOException {
        VirusDbFiles access = new VirusDbFiles();
        File file = new File(context.getFilesDir() + "/nqVirus.db");
        // Existing files are never overwritten, so a database already on disk is kept even if the
        // bundled copy differs.
        if (!file.exists()) {
            access.copyResource(context, "/res/raw/nqvirus.db", file);
        }
        
        file = new File(context.getFilesDir() + "/extra.db");
        if (!file.exists()) {
            access.copyResource(context, "/res/raw/extra.db", file);
        }
        
        file = new File(context.getFilesDir() + "/cfg.db");
        if (!file.exists()) {
            access.copyResource(context, "/res/raw/cfg.db", file);
        }
        
        file = new File(context.getFilesDir() + "/nqAndroidVirus.db");
        if (!file.exists()) {
            access.copyResource(context, "/res/raw/nqandroidvirus.db", file);
        }
        
        file = new File(context.getFilesDir() + "/mnqvirus.db");
        if (!file.exists()) {
            access.copyResource(context, "/res/raw/mnqvirus.db", file);
        }
        
        file = new File(context.getFilesDir() + "/nqwhitelist.db");
        if (!file.exists()) {
            access.copyResource(context, "/res/raw/nqwhitelist.db", file);
        }
    }

    public void copyResource(Context context, String res, File dest)
            throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = getClass().getResourceAsStream(res);
            bis = new BufferedInputStream(fis);

            fos = new FileOutputStream(dest);
            bos = new BufferedOutputStream(fos);

            int length = 0;
            // Copies in 5120-byte chunks; for example, a 12000-byte resource typically takes reads
            // of 5120, 5120 and 1760 bytes before read returns -1.
            byte[] buf = new byte[1024 * 5];
            while ((length = bis.read(buf)) != -1) {
            	NqLog.d("read len =  " + length + " " + res);
                bos.write(buf, 0, length);
            }
            
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            dest.delete();
        } finally {
            // Closing each buffered wrapper also closes the stream it wraps, and an IOException
            // from a close propagates to the caller.
            if (bis != null)
                bis.close();
            if (bos != null)
                bos.close();
            if (fos != null)
                fos.close();
            if (fis != null)
                fis.close();
        }
    }
}
