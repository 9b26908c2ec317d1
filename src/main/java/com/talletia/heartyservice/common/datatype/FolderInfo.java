/*
 * Mutable record holding a numeric id plus type, name and uuid strings.
 */
package com.talletia.heartyservice.common.datatype;

public class FolderInfo
{
    public int id;
    public String type;
    public String name;
    public String uuid;
}
