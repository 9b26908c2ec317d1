/*
 * Plain data holder for one message: thread id, body, date, read state and subscription, each a
 * field with a getter and setter and no checks or conversion, so whatever a caller stores is
 * returned unchanged.
 */
package com.jallaren.antispam.model;

/**
 * A message kept in the private (blocked) store or copied from the system SMS provider.
 */
public class Sms extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private long threadId;

    private String body;

    private long date;

    /**
     * An int, not a boolean, so any value the source holds is kept as is.
     */
    private int read;

    private int subscription;

    public long getThreadId()
    {
        return threadId;
    }

    public void setThreadId( long threadId )
    {
        this.threadId = threadId;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody( String body )
    {
        this.body = body;
    }

    public long getDate()
    {
        return date;
    }

    public void setDate( long date )
    {
        this.date = date;
    }

    public int getRead()
    {
        return read;
    }

    public void setRead( int read )
    {
        this.read = read;
    }

    public int getSubscription()
    {
        return subscription;
    }

    public void setSubscription( int subscription )
    {
        this.subscription = subscription;
    }
}
