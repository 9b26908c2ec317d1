package com.talletia.heartyservice.apksmanager;

/**
 * Select-all button states; the name of each is kept as the button's tag.
 */
public enum AppSelected {
    SELECTED, UNSELECTED
}
