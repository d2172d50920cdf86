/*
 * Holds the status-event codes the AIR side listens for, one per success or failure of an SDK
 * call. The function classes and RaltaTecManager pass them to
 * RaltaTecExtension.dispatchStatusEventAsync. The fields are public static but not final, so any
 * code can reassign them. The string values are what both sides must agree on, so renaming a value
 * breaks the AIR listeners.
 */
package com.raltatec.ane.util;

public class RaltaTecConst
{
	// AS codes
	static public String CODE_LOGIN_SUCCESS = "code_login_success";
	static public String CODE_LOGIN_ERROR = "code_login_error";
	static public String CODE_LOGOUT_SUCCESS = "code_logout_success";
	static public String CODE_LOGOUT_ERROR = "code_logout_error";

	static public String CODE_PAY_SUCCESS = "code_pay_success";
	static public String CODE_PAY_ERROR = "code_pay_error";

	static public String CODE_SETSERVERINFO_ERROR = "code_setserverinfo_error";

	static public String CODE_OPENRATINGDIALOG_ERROR = "code_openratingdialog_error";

	static public String CODE_DISPLAYUSERCENTER_ERROR = "code_displayusercenter_error";

	static public String CODE_OPENGPGSACHIEVEMENTS_ERROR = "code_opengpgsachievements_error";

	// AS codes
	static public String CODE_ONCHARACTERCREATIONLOG_ERROR = "code_oncharactercreationlog_error";

	static public String CODE_ONACHIEVELEVELLOG_ERROR = "code_onachievelevellog_error";

	static public String CODE_ONCOMPLETETUTORIALLOG_ERROR = "code_oncompletetutoriallog_error";

	static public String CODE_ONTOPUPLOG_ERROR = "code_ontopuplog_error";

	// AS codes
	static public String CODE_SILENTRATEAPPS_ERROR = "code_silentrateapps_error";

	static public String CODE_ONUPDATESTART_ERROR = "code_onupdatestart_error";

	static public String CODE_ONUPDATEFINISH_ERROR = "code_onupdatefinish_error";
}
