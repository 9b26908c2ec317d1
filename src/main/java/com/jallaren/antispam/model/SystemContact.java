package com.jallaren.antispam.model;

/**
 * A contact of the system contacts or SIM provider.
 */
public class SystemContact extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private String sortKey;

    public String getSortKey()
    {
        return sortKey;
    }

    public void setSortKey( String sortKey )
    {
        this.sortKey = sortKey;
    }
}
