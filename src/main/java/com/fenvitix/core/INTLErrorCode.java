/*
 * Maps the result codes used by INTLResult to fixed names; a code without a case gets a name built
 * from its number.
 */
package com.fenvitix.core;

/** The message of each result code. */
public class INTLErrorCode {
    public static String get(int code) {
        switch (code) {
            case 0:
                return "SUCCESS";
            case -1:
                return "UNKNOWN_ERROR";
            case 3:
                return "APP_NOT_FOUND";
            case 4:
                return "NETWORK_ERROR";
            case 7:
                return "NOT_SUPPORTED";
            case 10:
                return "NOT_AUTHENTICATED";
            case 11:
                return "INVALID_ARGUMENT";
            case 17:
                return "NOT_INITIALIZED";
            case 9999:
                return "THIRD_PARTY_ERROR";
            default:
                // Unlisted codes still get a distinct text, e.g. 5 becomes UNKNOWN_CODE_5.
                return "UNKNOWN_CODE_" + code;
        }
    }
}
