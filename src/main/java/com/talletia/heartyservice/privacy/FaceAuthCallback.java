/*
 * A single-method callback that receives a message code, an object payload and a result code.
 */
package com.talletia.heartyservice.privacy;

interface FaceAuthCallback {
    public void updateCheckMsg(int msg, Object obj, int resultCode);
}
