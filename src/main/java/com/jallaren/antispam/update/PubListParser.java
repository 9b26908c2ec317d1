/*
 * Parses public black and white list text into BlackWhiteList entries. Each entry begins with '>'
 * and holds a bracketed list name, an address between '&' and '|', and an operation code between
 * '#' and '$'; spaces inside these fields are dropped. parse resets the static lists, parseAll
 * replaces the static text and walks it, and parseEntry reads one entry from those shared fields
 * and returns where it stopped.
 */
package com.jallaren.antispam.update;

import com.jallaren.antispam.model.BlackWhiteList;

import java.util.ArrayList;

/**
 * PubListParser
 */
public class PubListParser {
    private static ArrayList<BlackWhiteList> lists = null;
    private static String text = ">[PubWhite]&1066*|@A8 68 50 5B#-1$>[PubBlack]&1062*|@A8 68 50 5B#-1$>[PubWhite]&10658319*|@A8 68 50 5B#-0$";

    /**
     * parseEntry
     * @param where where
     * @return int
     */
    private static int parseEntry(int where)
    {

        StringBuffer temp = new StringBuffer();
        BlackWhiteList bwManager = new BlackWhiteList();

        int index = where;
        // Each scan walks forward to its marker; text missing one makes charAt throw
        // StringIndexOutOfBoundsException, which nothing here catches.
        while (text.charAt(index) != '[')
        {
            index++;
        }

        if (text.charAt(index) == '[')
        {
            index++;
            while (text.charAt(index) != ']')
            {
                if (text.charAt(index) != ' ')
                {
                    temp.append(text.charAt(index));
                }
                index++;
            }
            if (temp.toString().equals("PubWhite"))
            {
                // PubWhite gives type 2 and PubBlack type 3; any other name leaves the type unset
                // by this method.
                bwManager.setType(1 + 1);
            }
            else if (temp.toString().equals("PubBlack"))
            {
                bwManager.setType(1 + 2);
            }

            temp.setLength(0);
        }

        while (text.charAt(index) != '&')
        {
            index++;
        }

        if (text.charAt(index) == '&')
        {
            index++;
            while (text.charAt(index) != '|')
            {
                if (text.charAt(index) != ' ')
                {
                    temp.append(text.charAt(index));
                }
                index++;
            }
            bwManager.setAddress(temp.toString());

            temp.setLength(0);
        }
        // Characters between '|' and '#' are skipped.
        while (text.charAt(index) != '#')
        {
            index++;
        }

        if (text.charAt(index) == '#')
        {
            index++;
            while (text.charAt(index) != '$')
            {
                if (text.charAt(index) != ' ')
                {
                    temp.append(text.charAt(index));
                }
                index++;
            }

            String head = temp.toString();
            // "-1" is tested first and maps to 0, "-0" maps to 1; neither leaves the operate type
            // unset here.
            if (head.indexOf("-1") >= 0)
            {
                bwManager.setOperateType(1 - 1);
            }
            else if (head.indexOf("-0") >= 0)
            {
                bwManager.setOperateType(1 - 0);
            }

            temp.setLength(0);
        }

        lists.add(bwManager);
        // Returns the index of '$'; the caller's x++ moves past it. Example:
        // ">[PubBlack]&123|x#-1$" becomes type 3, address "123", operate type 0.
        return index;
    }

    /**
     * parse
     * @param str str
     * @return ArrayList<BlackWhiteList>
     */
    public static ArrayList<BlackWhiteList> parse(String str) {
        lists = new ArrayList<BlackWhiteList>();
        parseAll(str);
        return lists;
    }

    private static void parseAll(String str) {
        text = str;
        for (int x = 0; x < text.length(); x++)
        {
            if (text.charAt(x) == '>')
            {
                x = parseEntry(x);
            }
        }
    }
}
