/*
 * Holds the TableAccessor that subclasses query through; close releases it and clears the field.
 */
package com.jallaren.antispam.database2;

import com.jallaren.antispam.database.TableAccessor;

public class BaseDao {

	protected TableAccessor table;

	public void close() {
		if (table != null) {
			table.close();
			table = null;
		}
	}

}
