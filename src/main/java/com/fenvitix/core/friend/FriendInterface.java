/*
 * Every call takes the game's INTLBaseParams; share and sendMessage also take an
 * INTLFriendReqInfo, and two boolean methods report backend support for a method and whether a
 * request needs the channel uid.
 */
package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/** What a friend channel offers the game. */
public interface FriendInterface {
    void queryFriends(INTLBaseParams baseParams, int observerID, int methodID, boolean cache);

    void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    boolean isBackendSupported(INTLBaseParams baseParams, int methodID);

    boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);
}
