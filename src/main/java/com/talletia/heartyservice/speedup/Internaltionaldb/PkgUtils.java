/*
 * Describes one package record and keeps a static table from MD5 hash to package name that all
 * instances share. getAllPkgList builds that table and returns the hashes as a quoted list. The
 * constructor and setPkg then resolve packageName by looking pkg up as a hash key. Records made
 * before the first getAllPkgList call keep packageName as "".
 */
package com.talletia.heartyservice.speedup.Internaltionaldb;

import android.text.TextUtils;

import com.talletia.heartyservice.common.utils.MD5Util;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PkgUtils {
    private static final String TAG = "PkgUtils";

    private List<PathUtils> pathList = new ArrayList<PathUtils>();
    private String packageName = "";
    private String pkgid = "";
    private String dirs = "";
    private String pkg = "";
    /**
     * Null until getAllPkgList first runs, and keyed by the MD5 string of each package name.
     */
    private static Map<String, String> packagename_map_pkg = null;

    public PkgUtils() {
    }

    public PkgUtils(String pkgid, String dirs, String redirs, String pkg) {
        this.pkgid = pkgid;

        // Both strings present gives "a,b", and one present gives that one alone. When both are
        // empty or null, dirs keeps its "" default.
        if (!TextUtils.isEmpty(dirs) && !TextUtils.isEmpty(redirs)) {
            this.dirs = dirs + "," + redirs;
        } else if (TextUtils.isEmpty(dirs) && !TextUtils.isEmpty(redirs)) {
            this.dirs = redirs;
        } else if (!TextUtils.isEmpty(dirs) && TextUtils.isEmpty(redirs)) {
            this.dirs = dirs;
        }
        this.pkg = pkg;

        if (null != packagename_map_pkg) {
            // A hash that is not in the table makes get return null, so packageName becomes null
            // rather than "".
            packageName = packagename_map_pkg.get(pkg);
        }
    }

    public List<PathUtils> getPathList() {
        return pathList;
    }

    public void setPathList(List<PathUtils> pathList) {
        this.pathList = pathList;
    }

    public String getPkgid() {
        return pkgid;
    }

    public void setPkgid(String pkgid) {
        this.pkgid = pkgid;
    }

    public String getDirs() {
        return dirs;
    }

    public void setDirs(String dirs) {
        this.dirs = dirs;
    }

    public String getPkg() {

        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
        if (null != packagename_map_pkg) {
            packageName = packagename_map_pkg.get(pkg);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public static Map<String, String> getPackagename_map_pkg() {
        return packagename_map_pkg;
    }

    //生成以逗号分隔的 x'MD5' 列表，并记录 MD5 与包名的对应关系
    public static String getAllPkgList(List<AppFileInfo> appFileInfo) {
        String pkgMd5 = null;
        String mdPkg_list = "";
        Map<String, String> map;

        if (appFileInfo == null) {
            map = StandardInterfaceUtils
                    .getPackageListByPacakgeManager();
        } else {
            map = StandardInterfaceUtils.getSinglePackageInfo(appFileInfo);
        }


        Collection<String> packagenaemCollection = map.values();


        // Each call replaces the table, so lookups see only the latest listing. Equal names share
        // one key but still repeat in the list.
        packagename_map_pkg = new HashMap<>();
        for (String temp_pkg : packagenaemCollection) {

            pkgMd5 = MD5Util.getPkgMd5(temp_pkg.getBytes());

            // For hashes h1 and h2 this builds x'h1',x'h2', with a trailing comma that is cut
            // below. With no packages the result is "".
            mdPkg_list = mdPkg_list + "x'" + pkgMd5 + "',";

            packagename_map_pkg.put(pkgMd5, temp_pkg);
        }


        if (mdPkg_list.endsWith(",")) {
            mdPkg_list = mdPkg_list.substring(0, mdPkg_list.length() - 1);
        }


        return mdPkg_list;
    }


}
