/*
 * Serializable base of the anti-spam records, holding a row id, a type code, a name and a phone
 * address, with plain getters and setters that check no value.
 */
package com.jallaren.antispam.model;

import java.io.Serializable;

/**
 * The fields every anti-spam record has: row id, type, name and address (phone number).
 */
public class BaseModel implements Serializable
{
    /**
     * A fixed value keeps serialized records readable across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Exposed as getId and setId.
     */
    protected long _id;

    protected int type;

    protected String name;

    protected String address;

    public long getId()
    {
        return _id;
    }

    public void setId( long id )
    {
        this._id = id;
    }

    public int getType()
    {
        return type;
    }

    public void setType( int type )
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress( String address )
    {
        this.address = address;
    }
}
