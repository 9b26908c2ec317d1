/*
 * Visits every view node of every window in each given assist structure and hands each node to a
 * caller-supplied processor. The autofill builders use it to scan a client screen for fillable
 * fields.
 */
package com.talletia.heartyservice.privacy.password;

import android.app.assist.AssistStructure;
import android.app.assist.AssistStructure.ViewNode;

import java.util.List;

/**
 * Walks every view node of the client app's structures.
 */
public final class ClientParser {
    private final List<AssistStructure> mStructures;

    public ClientParser(List<AssistStructure> structures) {
        mStructures = structures;
    }

    public void parse(NodeProcessor processor) {
        for (AssistStructure structure : mStructures) {
            for (int i = 0; i < structure.getWindowNodeCount(); i++) {
                traverse(structure.getWindowNodeAt(i).getRootViewNode(), processor);
            }
        }
    }

    /**
     * Pre-order recursion: a parent is processed before its children, and children go in index
     * order, so a processor that keeps the first match sees views in tree order.
     */
    private void traverse(ViewNode node, NodeProcessor processor) {
        processor.processNode(node);
        for (int i = 0; i < node.getChildCount(); i++) {
            traverse(node.getChildAt(i), processor);
        }
    }

    public interface NodeProcessor {
        void processNode(ViewNode node);
    }
}
