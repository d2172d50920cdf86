/*
 * Prints the fixed version string "1.1.1" to standard output.
 */
package com.elravel.android.PM;

public class GetVersionCode {
	public static void main(String[] args) {
	  String versionCode = "1.1.1";
	    System.out.println(versionCode);
	}
}
