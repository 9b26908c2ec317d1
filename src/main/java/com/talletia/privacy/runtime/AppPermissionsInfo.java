package com.talletia.privacy.runtime;

import java.util.List;

/**
 * ZTE runtime permission
 */

public interface AppPermissionsInfo {
    //Group granted status: unsupported
    final static int APP_PERMISSION_UNSUPPORTED = -1;
    //Group granted status: allow
    final static int APP_PERMISSION_GRANTED = 0;
    //Group granted status: deny
    final static int APP_PERMISSION_DENIED = 1;
    //Group granted status: ask first
    final static int APP_PERMISSION_ASK = 2;
    //Group granted status: default
    final static int APP_PERMISSION_DEFAULT = -2;
    // Group background access granted status: allow
    final static int APP_PERMISSION_BACKGROUND_GRANTED = 3;
    // Group background access granted status: deny
    final static int APP_PERMISSION_BACKGROUND_DENIED = 4;


    /**
     * Result codes are single-bit flags, so several can be OR'd into one result. SUCCESS uses bit
     * 0.
     */
    final static int SET_GRANTED_RES_SUCCESS = 0x00000001;              //success
    final static int SET_GRANTED_RES_ERR_GROUP_NULL = 0x00000002;           //group null
    final static int SET_GRANTED_RES_ERR_LOC_PROVIDER = 0x00000004;         //location provider
    final static int SET_GRANTED_RES_ERR_GRANT_DEFAULT = 0x00000008;        //tag DEFAULT or uninitialized

    /**
     * The flags continue the bit sequence, so the next free bit is 0x00000040. New flags must stay
     * within the low 16 bits to be covered by the masks below.
     */
    final static int SET_GRANTED_RES_ERR_OLD_SDK = 0x00000010;              //old sdk
    final static int SET_GRANTED_RES_ERR_PKG_NULL = 0x00000020;             //pkg null


    /**
     * This keeps the low 16 bits, where all result flags live.
     */
    final static int MASK_SET_GRANTED_FLAGS = 0xffff;
    /**
     * 0xffff & ~0x0001 = 0xfffe, which is every flag bit except SUCCESS. For example, a result of
     * 0x0005 & 0xfffe = 0x0004 still counts as an error, because a nonzero value means at least
     * one error flag is set.
     */
    final static int MASK_SET_GRANTED_FLAG_ERR = 0x0000ffff & ~SET_GRANTED_RES_SUCCESS; //All Err flags

    /**
     * reload the groups data
     */
    void update();

    /**
     * get Group label
     * @param group
     */
    CharSequence getGroupLabel(String group);

    /**
     * get Permission label
     * @param group
     * @param perm
     */
    CharSequence getPermLabel(String group, String perm);


    /**
     * get all names of groups
     */
    List<String> getAllGroupNames();

    /**
     * get all names permissions in special group
     * @param group group name
     */
    List<String> getAllPermNamesOnGroup(String group);

    /**
     *
     * @param group group name
     * @param perm permission name
     * @return Availble flags: APP_PERMISSION_UNSUPPORTED APP_PERMISSION_GRANTED APP_PERMISSION_DENIED  APP_PERMISSION_ASK APP_PERMISSION_BACKGROUND_GRANTED APP_PERMISSION_BACKGROUND_DENIED
     */
    int isPermGranted(String group, String perm);

    /**
     *
     * @param group group name
     * @param perm permission name
     * @param granted Request granted flags. Availble flags: APP_PERMISSION_GRANTED APP_PERMISSION_DENIED
     * @return Err flags should be MASK_SET_GRANTED_FLAG_ERR.
     */
    int setPermGranted(String group, String perm, int granted);

    /**
     *
     * @param group group name
     * @return Availble flags: APP_PERMISSION_UNSUPPORTED APP_PERMISSION_GRANTED APP_PERMISSION_DENIED  APP_PERMISSION_ASK
     */
    int isGroupGranted(String group);

    /**
     *
     * @param group group name
     * @param granted Request granted flags. Availble flags: APP_PERMISSION_GRANTED APP_PERMISSION_DENIED APP_PERMISSION_ASK APP_PERMISSION_DEFAULT
     * @return Err flags should be MASK_SET_GRANTED_FLAG_ERR.
     */
    int setGroupGranted(String group, int granted);

    /**
     * Check before call setGroupGranted.
     * @param group Need check if permission group status is DEFAULT or uninitialized.
     * @return Err flags should be MASK_SET_GRANTED_FLAG_ERR.
     */
    int checkBeforeSetGroupGranted(String group, int granted);
}
