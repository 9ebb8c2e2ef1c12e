/*
 * Static logging hook: printLog accepts a tag and message, keeps neither, and needs no instance to
 * call.
 */
package com.obvalia.prescription.util;

/*****************************************************************************************
 * CustomLogs logging hook; messages are discarded
 *****************************************************************************************/
public class CustomLogs {

	public static void printLog(String tag, String message) {
	}

}
