package com.fenvitix.api;

/** The ids that come with every call from the game: its sequence id and method id. */
public class INTLBaseParams {
    public String seq_id_ = "";
    public int method_id_;
}
