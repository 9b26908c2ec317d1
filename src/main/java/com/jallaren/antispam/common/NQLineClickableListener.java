package com.jallaren.antispam.common;

/**
 * Receives the number from a tapped NQLineClickable phone link, "tel:" removed.
 */
public interface NQLineClickableListener {
    void onLineClick(String url);
}
