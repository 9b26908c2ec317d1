/*
 * Resolves a partner ID from three sources in order. First comes a value saved in private shared
 * preferences by setPartnerId. Next is the first line of the first existing file among the fixed
 * system paths. Last is the partner_id string resource. A file result that fails the character
 * check becomes "broken_partner_id", and a non-empty file result is cached in a static field for
 * the process. An empty string is returned when no source gives a value.
 */
package com.avast.android.common.partner;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.avast.android.common.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This provider gives partner ID based on loading it from file stored in the system.
 */
public class PartnerIdProvider {

    /**
     * These punctuation marks are accepted by isValidPartnerId along with letters and digits. Any
     * other character, such as a space, makes an ID fail the check.
     */
    private static final Set<Character> invalidChars = new HashSet<Character>(Arrays.asList(';', '@',
            '#', '%', '&', '*', '(', ')', '-', '=', '_', '+', '|', '/', '\\', '[', ']', '{', '}',
            '\'', '"', '?', '!', '>', '<', '$', ':', '.'));

    /**
     * Paths are tried in this order. The first file that exists ends the search, even if its
     * content fails the check.
     */
    private static final String[] partnerFilePaths = new String[] {
            "/system/etc/asus.id",
            "/system/etc/hp.id",
            "/system/etc/huawei.id",
            "/system/etc/tcl.id",
            "/system/etc/partner.id"
    };
    /**
     * An empty or null value means no file has given an ID yet, so findPartnerIdInFiles scans
     * again.
     */
    private static String cachedPartnerId = "";

    /**
     * Gives "" when setPartnerId never stored a value, and getPartnerId treats that as absent.
     */
    private static String readStoredPartnerId(Context context) {
        return context.getSharedPreferences("partner_id_provider", Context.MODE_PRIVATE)
                .getString("partner_id", "");
    }

    /**
     * Returns null when the file can't be opened or read, which lets the caller try the next path.
     * Otherwise it returns only the first line, so "abc123\nxyz" yields "abc123". The method is
     * synchronized, so file reads don't overlap across threads.
     */
    private static synchronized String readPartnerIdFile(String filePath) {
        String partnerId = null;
        if (filePath != null) {
            File inputFile = new File(filePath);
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile),
                        Charset.defaultCharset()));
                partnerId = br.readLine();
                br.close();
            } catch (FileNotFoundException fnfe) {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException fnfe2) {
                    }
                }
                return null;
            } catch (IOException ioe) {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException fnfe2) {
                    }
                }
                return null;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException fnfe2) {
                    }
                }
            }
        }

        // A null path or an empty file (readLine gives null) also ends here and becomes
        // "broken_partner_id".
        if (!isValidPartnerId(partnerId)) {
            partnerId = "broken_partner_id";
        }

        return partnerId;
    }

    /**
     * Scans only while the cache is empty. A null from readPartnerIdFile moves on to the next
     * path, and any non-empty result, "broken_partner_id" included, ends the scan and stays
     * cached. If no file exists, the cache ends as null and the next call scans again.
     */
    private static String findPartnerIdInFiles(Context context) {
        if (TextUtils.isEmpty(cachedPartnerId)) {
            for (String filePath : partnerFilePaths) {
                cachedPartnerId = readPartnerIdFile(filePath);
                if (!TextUtils.isEmpty(cachedPartnerId)) {
                    break;
                }
            }
            return cachedPartnerId;
        } else {
            return cachedPartnerId;
        }
    }

    /**
     * For example, "Partner-01" passes because '-' is in the set, "a b" fails on the space, and
     * null or "" fail at once.
     */
    private static boolean isValidPartnerId(String partnerId) {
        boolean valid = false;
        if (!TextUtils.isEmpty(partnerId)) {
            valid = true;
            for (int i = 0; i < partnerId.length(); i++) {
                if (!Character.isLetterOrDigit(partnerId.charAt(i)) &&
                        !invalidChars.contains(partnerId.charAt(i))) {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    /**
     * A stored value wins over the files, and the files win over the resource. A
     * NoClassDefFoundError from the resource lookup is ignored and treated as a missing value, and
     * an empty outcome is returned as "".
     */
    public static String getPartnerId(Context context) {
        String partnerId = readStoredPartnerId(context);

        if (TextUtils.isEmpty(partnerId)) {
            partnerId = findPartnerIdInFiles(context);
            if (TextUtils.isEmpty(partnerId)) {
                try {
                    partnerId = context.getString(R.string.partner_id);
                } catch (NoClassDefFoundError e) {
                    // ignore
                }

                if (TextUtils.isEmpty(partnerId)) {
                    partnerId = "";
                }
            }
        }

        return partnerId;
    }

    /**
     * Uses commit, which writes synchronously, so a failed write surfaces as an IOException. Once
     * a non-empty value is stored, getPartnerId skips the files and the resource; storing ""
     * brings the fallback chain back.
     */
    public static void setPartnerId(Context context, String partnerId) throws IOException {
        SharedPreferences.Editor edit = context.getSharedPreferences("partner_id_provider", Context.MODE_PRIVATE)
                .edit();
        edit.putString("partner_id", partnerId);
        if (!edit.commit()) {
            throw new IOException("Couldn't save partner ID");
        }
    }
}
