/*
 * Three constants with no fields; ordinal() starts at MERGENCYNEEDOPTIMIZE.
 */
package com.talletia.heartyservice.common.datatype;

public enum StarDegree {
	MERGENCYNEEDOPTIMIZE, NEDDOPTIMIZE, SUPER
}
