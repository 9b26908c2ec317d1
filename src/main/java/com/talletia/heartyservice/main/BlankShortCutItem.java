package com.talletia.heartyservice.main;

/**
 * Shortcut item that marks an empty slot; isBlank always reports true.
 */
public class BlankShortCutItem extends ShortCutItem {
    @Override
    public boolean isBlank(){
        return true;
    }
}
