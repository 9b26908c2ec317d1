/*
 * Holds one number-prefix rule as a plain bean, together with the table and column names that
 * ZTEInterceptDBHelper uses to create num_segment_table. Field names mirror the columns, except
 * that numSegmeng is stored in num_section.
 */
package com.talletia.heartyservice.intercept.Common;

import com.talletia.heartyservice.common.datatype.CommonListItem;

/**
 * One row of num_segment_table: a number prefix, the SIM it applies to (sub_id, "-1" on
 * single-SIM devices) and its type (0 messages, 1 calls).
 */
public class NumSectionInfo extends CommonListItem {

    public static final String TABLE_NAME = "num_segment_table";

    /**
     * Declared INTEGER PRIMARY KEY in the schema, so SQLite assigns it when an insert leaves it
     * out.
     */
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_NUM_SECTION = "num_section";

    public static final String COLUMN_SUB_ID = "sub_id";

    public static final String COLUMN_TYPE = "type";

    /**
     * ext2 to ext4 are TEXT columns that this class gives no meaning; unlike the key word table,
     * there is no ext1 here.
     */
    public static final String COLUMN_EXT2 = "ext2";

    public static final String COLUMN_EXT3 = "ext3";

    public static final String COLUMN_EXT4 = "ext4";

    private int id;
    /**
     * Value of the num_section column.
     */
    private String numSegmeng;
    private String subId;
    /**
     * 0 for messages and 1 for calls, stored in an INTEGER column.
     */
    private int type;
    private String ext2;
    private String ext3;
    private String ext4;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumSegmeng() {
        return numSegmeng;
    }

    public void setNumSegmeng(String numSegmeng) {
        this.numSegmeng = numSegmeng;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    @Override
    public String toString() {
        // Leaves out the ext columns.
        return "NumSectionInfo{id=" + id + ", numSegmeng='" + numSegmeng + "', subId='" + subId
                + "', type=" + type + '}';
    }
}
