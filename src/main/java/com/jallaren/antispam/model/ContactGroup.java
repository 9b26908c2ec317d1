/*
 * Group record that adds a title and a member count to the base fields; groupName is separate from
 * the inherited name, and nothing here keeps the two in step.
 */
package com.jallaren.antispam.model;

/**
 * A contacts group with the number of its members.
 */
public class ContactGroup extends BaseModel
{
    private static final long serialVersionUID = 1L;

    private String groupName;

    private int count;

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName( String groupName )
    {
        this.groupName = groupName;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount( int count )
    {
        this.count = count;
    }
}
