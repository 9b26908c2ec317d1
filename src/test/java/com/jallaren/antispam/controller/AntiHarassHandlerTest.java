/*
 * Checks black- and white-list lookups of the anti-harassment handler with a Robolectric
 * application as its context.
 */
package com.jallaren.antispam.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiHarassHandlerTest {

    @Test
    public void blackListEntryIsFoundByNumberAndRule() {
        // The handler comes from getInstance, so entries stay for later calls with this context.
        AntiHarassHandler handler = AntiHarassHandler.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(handler.insertBlackWhiteList("123", "Spammer", 1, AntiHarassHandler.RULE_SMS));
        // Type 1 is a black-list entry, so getContactsType returns 1 and isInBlackList is true.
        assertEquals(1, handler.getContactsType("123"));
        assertTrue(handler.isInBlackList("123"));
        assertTrue(handler.isInBlackListByRule("123", AntiHarassHandler.RULE_SMS));
        // The entry carries only the SMS rule, so a lookup by the call rule fails.
        assertFalse(handler.isInBlackListByRule("123", AntiHarassHandler.RULE_CALL));
        // A number with no entry gives -1.
        assertEquals(-1, handler.getContactsType("456"));
        // Stored with a country prefix, the same number is still matched.
        assertTrue(handler.insertBlackWhiteList("+86 138 0013 8000", "", 0, 0));
        // Type 0 is a white-list entry; the stored "+86 138 0013 8000" matches the bare
        // 13800138000.
        assertTrue(handler.isInWhiteList("13800138000"));
    }
}
