package com.talletia.heartyservice.appaction.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an ini file of "key=value" lines. Each key maps to its values in file order; blank lines,
 * [section] headers and lines starting with ';' or '#' are skipped.
 */
public class IniUtils {

    /**
     * An empty map when the file cannot be read.
     */
    public static Map<String, List<String>> readIni(String path) {
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int index = line.indexOf('=');
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#") || line.startsWith("[") || index <= 0) {
                    continue;
                }
                String key = line.substring(0, index).trim();
                if (!result.containsKey(key)) {
                    result.put(key, new ArrayList<String>());
                }
                result.get(key).add(line.substring(index + 1).trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
