/*
 * Holds the request's type, link, description, image path and extra JSON; the strings start empty
 * rather than null, and toString prints all five.
 */
package com.fenvitix.api.friend;

/** A share or message request from the game. */
public class INTLFriendReqInfo {
    public int type_;
    public String link_ = "";
    public String description_ = "";
    public String image_path_ = "";
    public String extra_json_ = "";

    @Override
    public String toString() {
        return "INTLFriendReqInfo{type_=" + type_ + ", link_='" + link_ + "', description_='" + description_
                + "', image_path_='" + image_path_ + "', extra_json_='" + extra_json_ + "'}";
    }
}
