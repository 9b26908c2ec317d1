/*
 * Empty abstract base type with no members or behavior.
 */
package com.jallaren;

public abstract class NqAdapter {
}
