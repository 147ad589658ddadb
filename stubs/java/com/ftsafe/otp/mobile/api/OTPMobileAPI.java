// Plain stand-in for the FTSafe OTP mobile token SDK (no registry serves it), written from its
// callers. An offline activation QR code reads "<serial number>:<activation code>"; the token key
// is the UTF-8 bytes of activation code + activation password, and genTOTP computes the RFC 6238
// code from it (HMAC-SHA1, 30 s step, 6 digits). Every call returns 0 on success, else an error code.
package com.ftsafe.otp.mobile.api;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OTPMobileAPI {

	public static final int ERR_QRCODE = 1;
	public static final int ERR_AC = 2;
	public static final int ERR_CRYPTO = 3;

	public static String getVersion() {
		return "OTPMobileAPI stand-in 1.0";
	}

	public static int resolveOfflineQRCode(String qrCode, String ap, String udid, OTPMString ac,
			OTPMString sn) {
		int sep = qrCode == null ? -1 : qrCode.indexOf(':');
		if (sep <= 0 || sep == qrCode.length() - 1) {
			return ERR_QRCODE;
		}
		sn.value = qrCode.substring(0, sep);
		ac.value = qrCode.substring(sep + 1);
		return 0;
	}

	public static int verifyAC(String ac, String ap, String sn, String udid) {
		if (ac == null || sn == null || sn.length() == 0 || !ac.matches("[0-9A-Za-z]+")) {
			return ERR_AC;
		}
		return 0;
	}

	public static int genTOTP(String ac, String ap, int time, OTPMString otp) {
		try {
			byte[] key = (ac + (ap == null ? "" : ap)).getBytes(Charset.forName("UTF-8"));
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong((time & 0xffffffffL) / 30).array());
			int offset = hash[hash.length - 1] & 0x0f;
			int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			otp.value = String.format("%06d", binary % 1000000);
			return 0;
		} catch (Exception e) {
			return ERR_CRYPTO;
		}
	}
}
