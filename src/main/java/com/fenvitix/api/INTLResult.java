/*
 * Carries a call's method id, result code and its message, a third-party code and message, extra
 * JSON and sequence id. The constructors fill the first five; extra_json_ and seq_id_ stay null
 * until set.
 */
package com.fenvitix.api;

import com.fenvitix.core.INTLErrorCode;

/** A call's result as the game receives it. */
public class INTLResult {
    public int method_id_;
    public int ret_code_;
    public String ret_msg_;
    public int third_code_;
    public String third_msg_;
    public String extra_json_;
    public String seq_id_;

    public INTLResult(int method_id, int ret_code) {
        this(method_id, ret_code, 0, "");
    }

    public INTLResult(int method_id, int ret_code, int third_code, String third_msg) {
        method_id_ = method_id;
        ret_code_ = ret_code;
        // The message is derived from the code, e.g. 3 gives APP_NOT_FOUND.
        ret_msg_ = INTLErrorCode.get(ret_code);
        third_code_ = third_code;
        third_msg_ = third_msg;
    }

    @Override
    public String toString() {
        return "INTLResult{method_id_=" + method_id_ + ", ret_code_=" + ret_code_ + ", ret_msg_='" + ret_msg_
                + "', third_code_=" + third_code_ + ", third_msg_='" + third_msg_ + "', extra_json_='" + extra_json_
                + "', seq_id_='" + seq_id_ + "'}";
    }
}
