/*
 * Exposes one custom permission name as a string constant inside a nested class.
 */
package com.zendavel.mobile.qnotes3;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE="com.zendavel.mobile.qnotes3.permission.C2D_MESSAGE";
	}
}
