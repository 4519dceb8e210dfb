/*
 * ArrayList of untyped elements with a haveNext flag, which stays false until setHaveNext is
 * called; getMOEx and getReportEx return this type.
 */
package cn.alrinix.sdk.common;

import java.util.ArrayList;

public class UtilList extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
	private boolean haveNext;

	public boolean isHaveNext() {
		return this.haveNext;
	}

	public void setHaveNext(boolean haveNext) {
		this.haveNext = haveNext;
	}
}
