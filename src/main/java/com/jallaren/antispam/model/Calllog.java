/*
 * Call record that adds a date, a read flag, a duration held in durtion, a location and a
 * subscription to the base fields; by name these line up with columns of the nq_calllog table.
 */
package com.jallaren.antispam.model;

/**
 * A call kept in the private (blocked) call log or read from the system call log.
 */
public class Calllog extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private long date;

    /**
     * An int rather than a boolean, like the integer read column that defaults to 0.
     */
    private int read;

    private int durtion;

    private String location;

    private int subscription;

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

    public int getDurtion()
    {
        return durtion;
    }

    public void setDurtion( int durtion )
    {
        this.durtion = durtion;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation( String location )
    {
        this.location = location;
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
