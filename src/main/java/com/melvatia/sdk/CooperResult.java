package com.melvatia.sdk;

/**
 * Outcome of CooperManager.sendAndWait: code 0 with the reply in result, or a failure code with
 * result "-1".
 */
public class CooperResult {
    public final int code;
    public final String key;
    public final String value;
    public final String result;

    public CooperResult(int code, String key, String value, String result) {
        this.code = code;
        this.key = key;
        this.value = value;
        this.result = result;
    }
}
