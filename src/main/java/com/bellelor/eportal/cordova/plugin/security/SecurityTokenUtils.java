/*
 * Cordova plugin that handles one action, getActivationCode, turning an offline QR code string and
 * an optional second argument into a time-based one-time password through OTPMobileAPI. execute
 * checks the arguments and reports every failure with the same "params is error" message.
 * getSecurityToken resolves the QR code into activation code and serial, verifies them, then
 * generates the password for the current second.
 */
package com.bellelor.eportal.cordova.plugin.security;

import com.ftsafe.otp.mobile.api.OTPMString;
import com.ftsafe.otp.mobile.api.OTPMobileAPI;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SecurityTokenUtils extends CordovaPlugin {

    private final String GETTOKEN = "getActivationCode";

    @Override
    public boolean execute(String action, JSONArray args,
            CallbackContext callbackContext) throws JSONException {
        boolean flag = true;
        // The action name is compared without regard to case.
        if (GETTOKEN.equalsIgnoreCase(action)) {
            if (args == null || args.length() == 0) {
                callbackContext.error("params is error");
                flag = false;
            } else {
                String text = args.getString(0);

                if (text == null || text.length() == 0) {
                    callbackContext.error("params is error");
                    flag = false;
                } else {
                    // With no second argument an empty string is passed to every OTPMobileAPI
                    // call.
                    String ap = "";
                    if (args.length() > 1) {
                        ap = args.getString(1);
                    }
                    String token = getSecurityToken(text, ap);
                    if (token == null) {
                        callbackContext.error("params is error");
                        flag = false;
                    } else {
                        callbackContext.success(token);
                    }
                }
            }
        } else {
            // Unknown actions go to CordovaPlugin.execute, which by default returns false so
            // Cordova reports them as invalid.
            flag = super.execute(action, args, callbackContext);
        }
        return flag;
    }

    /**
     * Returns null as soon as any OTPMobileAPI call gives a nonzero result; results come back
     * through OTPMString out-parameters.
     */
    public String getSecurityToken(String qrCode, String ap) {
        String strTOTP = null;
        String version = OTPMobileAPI.getVersion();
        System.out.println(version);
        String udid = "1";
        OTPMString acstring = new OTPMString();
        OTPMString snstring = new OTPMString();
        int result = OTPMobileAPI.resolveOfflineQRCode(qrCode, ap, udid,
                acstring, snstring);
        String ac = acstring.value;
        String sn = snstring.value;
        if (0 != result) {
            return strTOTP;
        }
        result = OTPMobileAPI.verifyAC(ac, ap, sn, udid);
        if (0 != result) {
            return strTOTP;
        }
        OTPMString otpstring = new OTPMString();
        long t = System.currentTimeMillis();
        // Whole seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
        int iControl = (int) (t / 1000);
        result = OTPMobileAPI.genTOTP(ac, ap, iControl, otpstring);
        strTOTP = otpstring.value;
        if (0 != result) {
            return null;
        }
        return strTOTP;
    }

}
