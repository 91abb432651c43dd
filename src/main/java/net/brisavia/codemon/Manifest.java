/*
 * Holds the name of the app's custom C2D_MESSAGE permission as a string constant.
 */
package net.brisavia.codemon;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "net.brisavia.codemon.permission.C2D_MESSAGE";
	}
}
