/*
 * A record whose name, op and nn fields hold encrypted text until they are decrypted in place, at
 * most once. Versions 2 and 3 use DesUtils.decrypt. Other versions first recover keyData from
 * randomKeyStr with the private key from PrivacyFacade, then decrypt with PrivacyHelper.
 * isEncryFileExist triggers decryption, then checks that file nn exists in the resolved directory
 * and is non-empty.
 */
package com.talletia.heartyservice.privacy;

import android.util.Log;

import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.io.File;

class EncryItem extends CommonListItem {
    public String checkingFileName;

    public int id;

    public String name;

    public String randomKeyStr;

    public byte[] keyData;

    public int tp;

    public int rotateAngle;
    
    public long ot;

    public int version;
    
    public int hs;
    
    public String nn;
    
    public String op;
    
    /**
     * Shared by both decrypt paths so fields are never decrypted twice; it is read and set only
     * while holding the item's lock.
     */
    private boolean decrypted = false;
    
    @Override
    public String toString() {
        return "[name=" + name + " checkingFileName=" + checkingFileName + "]";
    }
    
    private boolean isFileDecrypt;
    
    private File file;

    /**
     * Versions 2 and 3 take the directory from SDUtils.getPDPath(op, version), and other versions
     * from getPDPath(). A null directory or nn gives false. The File is built once and cached, so
     * later changes to op or nn do not move it.
     */
    public boolean isEncryFileExist() {
        String fileDirPath = SDUtils.getPDPath();
        if (version == 3
        		|| version == 2) {
            desDecrypt();
            fileDirPath = SDUtils.getPDPath(op, version);
        } else {
            decrypt();
        }
        if (fileDirPath == null || nn == null) {
            return false;
        }
        if (file == null) {
            Log.d("FilesActivity", "create new file...");
            file = new File(fileDirPath, nn);
        }
        return file.exists() && file.length() > 0;
    }
    
    /**
     * Returns false only when version is 3 and PrivacyFacade.getEncryStatus() is 2; every other
     * combination gives true.
     */
    public boolean isCanDecrypt() {
    	if (version == 3
				&& PrivacyFacade.getEncryStatus() == 2)
    		return false;
    	else 
    		return true;
    }

    public void decrypt() {
        synchronized (this) {
            if (!decrypted) {
                // keyData must be recovered first because the next three decryptions use it. op is
                // decrypted before replaceL2MSdPath because that method rewrites the plaintext
                // path.
                keyData = PrivacyHelper.decryptStringRSA(randomKeyStr, PrivacyFacade.getPrivateKey());
                name = PrivacyHelper.decryptString(name, keyData);
                op = PrivacyHelper.decryptString(op, keyData);
                replaceL2MSdPath();
                nn = PrivacyHelper.decryptString(nn, keyData);
                decrypted = true;
            }
        }
    }
    public void desDecrypt() {
    	synchronized (this) {
    		if (!decrypted) {
    			name = DesUtils.decrypt(name);
    			op = DesUtils.decrypt(op);
    			replaceL2MSdPath();
    			nn = DesUtils.decrypt(nn);
    			decrypted = true;
    		}
    	}
    }
    /*
     * Maps sdcard0/1/2 paths on an L2M external disk to the current external SD path.
     */
    private void replaceL2MSdPath() {
        // An empty or null op is left unchanged.
        if(!StringUtils.hasText(op)){
            return;
        }
        if(SDUtils.isL2MExternalDisk(op)
               && StringUtils.hasText(SDUtils.getJustExternalSDPath())){ 
            // Only the first occurrence of each prefix is replaced; for example,
            // "/storage/sdcard1/x" becomes the external SD path followed by "/x".
            op = op
                    .replaceFirst("/storage/sdcard0", SDUtils.getJustExternalSDPath())
                    .replaceFirst("/storage/sdcard1", SDUtils.getJustExternalSDPath())
                    .replaceFirst("/storage/sdcard2", SDUtils.getJustExternalSDPath());
        }
    }
	
	public boolean isFileDecrypt() {
		return isFileDecrypt;
	}
	public void setFileDecrypt(boolean isFileDecrypt) {
		this.isFileDecrypt = isFileDecrypt;
	}
}
