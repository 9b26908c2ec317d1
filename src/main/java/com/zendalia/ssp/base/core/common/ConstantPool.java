/*
 * Holds the AdType enum, pairing each ad kind with an int code and a display name.
 */
package com.zendalia.ssp.base.core.common;

/**
 * 常量池
 */
public class ConstantPool {

    /**
     * 广告类型，type为服务器使用的类型值
     */
    public enum AdType {
        SPLASH(1, "开屏广告"),
        INSERT(2, "插屏广告"),
        BANNER(3, "横幅广告"),
        NATIVE(4, "原生广告"),
        SEARCH(5, "搜索广告"),
        LOCKAD(6, "锁屏广告"),
        REWARDVIDEO(7, "激励视频广告");

        private final int type;
        private final String name;

        AdType(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        /**
         * A linear search over values(). The codes 1 to 7 are each unique, so at most one matches;
         * an unknown code such as 0 or 8 returns null and needs a null check.
         */
        public static AdType getAdTypeByType(int type) {
            for (AdType adType : values()) {
                if (adType.type == type) {
                    return adType;
                }
            }
            return null;
        }
    }
}
