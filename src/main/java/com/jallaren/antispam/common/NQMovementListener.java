package com.jallaren.antispam.common;

/**
 * Callback whose one method takes an int offset on a movement click.
 */
public interface NQMovementListener
{
	void onMovementClick(int offset);
}
