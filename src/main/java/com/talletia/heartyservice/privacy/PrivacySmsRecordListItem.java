/*
 * Holds one privacy SMS record on top of ContactSmsCallLogItem, which supplies the refName, number
 * and ac fields. The full constructor replaces a null number, subject or body with an empty
 * string, while the setters store whatever value they are given.
 */
package com.talletia.heartyservice.privacy;

public class PrivacySmsRecordListItem extends ContactSmsCallLogItem {
    private int id;
    private long date;
    private int read;
    private int type;
    private String subject;
    private String body;
    private int subId;
    private int newMsgCount;
    
    /**
     * Leaves every field at its Java default, so subject and body stay null until they are set.
     */
    public PrivacySmsRecordListItem() {
        
    }

    @Override
    public String toString() {
        // Includes the full subject and body text along with the other fields, but leaves out
        // refName, ac and newMsgCount.
        return "id="+id+" number="+ getNumber()+" date="+date+" read="+read+" type="+type+"\n subject="+subject+" body="+body+" subId="+subId;
    }
    
    /**
     * refName and ac are stored as given, even when null; only number, subject and body get the
     * empty-string fallback.
     */
    public PrivacySmsRecordListItem(int id, String refName, String number,
            long date, int read, int type, String subject, String body,
            int subId, String ac) {
        this.id = id;
        this.setRefName(refName);
        if(number != null){
            this.setNumber(number);
        }else{
            this.setNumber("");
        }
        this.date = date;
        this.read = read;
        this.type = type;
        if(subject != null){
            this.subject = subject;
        }else{
            this.subject = "";
        }
        
        if(body != null){
            this.body = body;
        }else{
            this.body = "";
        }
        this.subId = subId;
        this.ac = ac;
    }

    public int getId() {
        return id;
    }

    /**
     * Overrides the parent's accessor and returns the same id as getId.
     */
    @Override
    public int get_ID() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    /**
     * Neither constructor sets this count, so it stays 0 until setNewMsgCount is called.
     */
    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }
}
