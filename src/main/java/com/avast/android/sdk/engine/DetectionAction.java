package com.avast.android.sdk.engine;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each action has a fixed numeric id that is independent of its declaration order.
 */
public enum DetectionAction {
    NOTHING((short) 0),
    IGNORE((short) 1),
    DELETE((short) 2),
    FP_REPORT((short) 3);

    /**
     * Lookup of actions by their id.
     */
    private final static Map<Short, DetectionAction> actionsById = new HashMap<Short, DetectionAction>();

    static {
        // register every action by its id
        final Set<DetectionAction> actions = EnumSet.allOf(DetectionAction.class);
        for (DetectionAction action : actions) {
            // Ids must be unique; a duplicate would overwrite the earlier action in the lookup.
            actionsById.put(action.getId(), action);
        }
    }

    private final short idValue;

    DetectionAction(short idValue) {
        this.idValue = idValue;
    }

    /**
     * Get detection action for the given id. For an unknown id {@code null} is returned.
     * @param idValue id value
     * @return the action or null
     */
    public static DetectionAction get(final short idValue) {
        // The short is boxed for the lookup, and an unknown id yields null.
        return actionsById.get(idValue);
    }

    /**
     * Get unique id value of the detection action.
     * @return id value of the detection action
     */
    final public short getId() {
        return idValue;
    }
}
