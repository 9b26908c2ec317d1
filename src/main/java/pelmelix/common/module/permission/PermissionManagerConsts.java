/*
 * Integer result codes for permission initialization: 0 for success, a distinct small code per
 * known failure.
 */
package pelmelix.common.module.permission;

public interface PermissionManagerConsts {
	/**
	 * Codes 1 to 6 name specific causes; 99 is set apart for failures matching none of them.
	 */
	public interface InitError {
		/**
		 * 初始化成功
		 */
		int OK = 0;
		/**
		 * 版本不匹配
		 */
		int VERSION_NO_MATCH = 1;
		/**
		 * 用户不合法
		 */
		int USER_INVALID = 2;
		/**
		 * CPU不匹配
		 */
		int CPU_ARCH_NO_MATCH = 3;
		/**
		 * SDK版本不匹配
		 */
		int SDK_NO_MATCH = 4;
		/**
		 * 获取代理错误
		 */
		int GET_PROXY_NULL = 5;
		/**
		 * 已经安装老框架，未卸载
		 */
		int EXISTS_OLD_FRAMEWORK = 6;
		/**
		 * 未知失败
		 */
		int UNKNOWN_ERROR = 99;
	}
}
