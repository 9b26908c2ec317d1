/*
 * Two operations for trash handling: start a scan, and clear what it found.
 */
package com.talletia.heartyservice.examination;

public interface TrashInterface {
	public void startScanTrash();
	public void clearTrash();
}
