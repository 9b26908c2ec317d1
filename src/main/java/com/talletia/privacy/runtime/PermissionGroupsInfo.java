package com.talletia.privacy.runtime;

import java.util.List;

/**
 * The runtime permission groups of the device and, per permission, how many apps request and are
 * granted it.
 */
public interface PermissionGroupsInfo {

    List<String> getAllGroupNames();

    List<String> getAllPermNamesOnGroup(String groupName);

    CharSequence getGroupLabel(String groupName);

    CharSequence getPermLabel(String groupName, String permName);

    int getPermTotalCount(String groupName, String permName);

    int getPermGrantedCount(String groupName, String permName, int status);

    PermissionAppsInfo getAllPermissionAppsInfo(String groupName);

    void update();
}
