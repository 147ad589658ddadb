// Plain stand-in for the FTSafe OTP mobile token SDK (no registry serves it): a string out-parameter.
package com.ftsafe.otp.mobile.api;

public class OTPMString {

	public String value;
}
