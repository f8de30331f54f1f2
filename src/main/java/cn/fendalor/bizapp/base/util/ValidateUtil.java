/*
 * Checks form fields against regular expressions; each check is false on null, and String.matches
 * requires the whole string to match.
 */
package cn.fendalor.bizapp.base.util;

/**
 * 表单校验：邮箱、手机号与身份证号。
 */
public class ValidateUtil {

	public static boolean validateEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean validatePhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** A resident ID number: 15 digits, or 17 digits and a digit or X. */
	public static boolean validateIdNumber(String idNumber) {
		return idNumber != null && idNumber.matches("\\d{15}|\\d{17}[\\dXx]");
	}
}
