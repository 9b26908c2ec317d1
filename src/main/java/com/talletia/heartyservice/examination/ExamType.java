package com.talletia.heartyservice.examination;

/**
 * Constants take their ordinals from declaration order, so inserting one mid-list shifts every
 * later ordinal.
 */
public enum ExamType{
	NETTRAFFIC,//流量监控
	POWERPROTECTED,//省电优化
	AUTOUPDATE,//系统自动更新
	RETRIEVE,//找回手机
	PERMISSION,//权限管理
	MEMORYANDDEVICE,//内存保护和设备启动加速
	GABAGECLEAR,//垃圾清理
	AUTORUNNING,//禁止自启
	RUNNINGAPP,//无用应用
	TRASH,//清除无用应用残留
	VIRRUS,//手机杀毒
	SENSITIVEPERMISSION,//敏感权限审计
	NOSENSITIVEPERMISSION,//未授权敏感权限优化
	NOSTORAGE,//没有插入存储设备
	BACKUP,
	INTERNAL_SD,//内置sdcard
	EXTERNAL_SD,//外置sdcard
	APP_PERMISSION,
	TRAFFIC_SET,
	VIRUS_DB_AUTOUPDATE,
	LOCK_SCREEN_CLEAN,
	PRIVACY_BACKUP,//短信通话记录备份
	APP_CACHE,
	WHITE_LIST;
}
