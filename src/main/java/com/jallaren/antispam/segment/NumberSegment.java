/*
 * Holds one number segment from the configuration XML, deriving two codes in its setters: type
 * from whether a prefix was set and kind from the length of the number.
 */
package com.jallaren.antispam.segment;

/**
 * NumberSegment - 配置文件中的号码段
 */
public class NumberSegment {

    /**
     * prefix - 号码前缀(1)
     */
    private String prefix;
    /**
     * areaCode - 区域编码(2)
     */
    private String areaCode;
    /**
     * number - 号码(3)
     */
    private String number;
    /**
     * 所属模块的版本号
     */
    private String extra;
    /**
     * 号码长度类型：0为7位号码，1为其他长度
     */
    private int kind;
    /**
     * 类型：有前缀为2，无前缀为3
     */
    private int type;

    public String getPrefix() {
        return prefix;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
        // Example: a null prefix gives type 3; any non-null prefix, even an empty one, gives 2.
        if (prefix == null) {
            type = 3;
        } else {
            type = 2;
        }
    }

    public String getNumber() {
        return number;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public int getType() {
        return type;
    }

    public void setNumber(String number) {
        this.number = number;
        // Example: "1234567" gives kind 0 and "12345" gives 1; number must not be null.
        if (number.length() == 7) {
            kind = 0;
        } else {
            kind = 1;
        }
    }

    public int getKind() {
        return kind;
    }
}
