// Stand-in for the Easemob chat SDK's com.easemob.EMError: the codes this stand-in reports.
package com.easemob;

public class EMError {
	/** login with an empty user name or password */
	public static final int INVALID_PASSWORD_USERNAME = -1005;
	/** sending while not logged in */
	public static final int NOT_LOGIN = -1016;
}
