/*
 * Two shared string constants, each value matching its constant's name.
 */
package com.zalbezo.utils;

public class QuickstartPreferences {

	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
