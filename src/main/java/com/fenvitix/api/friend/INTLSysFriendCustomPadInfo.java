package com.fenvitix.api.friend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * The share sheet's app filter from the request's extra json: rule_ (2: only the listed apps,
 * 1: the listed apps hidden), match_ (full package names) and contains_ (parts of class names).
 * A list that the json leaves out stays null.
 */
public class INTLSysFriendCustomPadInfo {
    public int rule_;
    public List<String> match_;
    public List<String> contains_;

    public INTLSysFriendCustomPadInfo(JSONObject json) {
        rule_ = json.optInt("rule");
        match_ = toList(json.optJSONArray("match"));
        contains_ = toList(json.optJSONArray("contains"));
    }

    private static List<String> toList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
