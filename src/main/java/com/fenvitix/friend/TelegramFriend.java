/*
 * Shares a link and/or text through Telegram's public share URL and supports no friend queries.
 * share and sendMessage both accept only types 10000 and 10001 and hand off to shareLinkOrText.
 * They differ only in the method id, 201 or 202, placed in the INTLResult, and results go to
 * observer 201. shareLinkOrText builds the t.me share URI, tries the Telegram app first and falls
 * back to any app that can view the URL.
 */
package com.fenvitix.friend;

import android.content.Intent;
import android.net.Uri;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class TelegramFriend implements FriendInterface {
    private final String CLASS_NAME = "TelegramFriend";

    private final String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";
    private final String TELEGRAM_SHARE_URL = "https://t.me/share/url";

    // 构造函数
    public TelegramFriend(String seq_id) {
        INTLLog.i("[" + seq_id + "] TelegramFriend init");
    }

    /**
     * Not supported; returns code 7 with the caller's own observer and method ids.
     */
    @Override
    public void queryFriends(INTLBaseParams baseParams, int observerID, int methodID, boolean cache) {
        INTLLog.w("[" + baseParams.seq_id_ + "] TelegramFriend does not support queryFriends");
        IT.onPluginRetCallback(observerID, new INTLResult(methodID, 7), baseParams.seq_id_);
    }

    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        String seq_id = baseParams.seq_id_;
        INTLLog.i("[" + seq_id + "] sendMessage with args reqInfo : " + reqInfo.toString());

        switch (reqInfo.type_) {
            case 10001:
            case 10000:
                shareLinkOrText(202, reqInfo, seq_id);
                break;
            default:
                INTLLog.w("[" + seq_id + "] no support for TelegramFriend sendMessage type : " + reqInfo.type_);
                // Unsupported types report code 7 with method id 202, the same id the supported
                // path uses.
                IT.onPluginRetCallback(201, new INTLResult(202, 7), seq_id);
        }
    }

    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        String seq_id = baseParams.seq_id_;
        INTLLog.i("[" + seq_id + "] share with args reqInfo : " + reqInfo.toString());

        switch (reqInfo.type_) {
            case 10001:
            case 10000:
                // 分享文本
                shareLinkOrText(201, reqInfo, seq_id);
                break;
            default:
                INTLLog.w("[" + seq_id + "] no support for TelegramFriend share type : " + reqInfo.type_);
                // Unlike sendMessage, the method id here is 201 for both the unsupported and the
                // supported path.
                IT.onPluginRetCallback(201, new INTLResult(201, 7), seq_id);
        }
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int methodID) {
        return false;
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }

    // 分享文本或者链接
    private void shareLinkOrText(int methodID, INTLFriendReqInfo reqInfo, String seq_id) {
        INTLLog.i("[" + seq_id + "] shareLinkOrText with methodID : " + methodID + ", reqInfo : " + reqInfo);
        // Only a warning: a missing app is handled later by the launch fallback, not by an early
        // return.
        if (!INTLTools.isAppInstalled(INTLSDK.getActivityCur().getApplicationContext(), TELEGRAM_PACKAGE_NAME)) {
            INTLLog.w("[" + seq_id + "] Telegram app is not installed on this device");
        }
        String link = reqInfo.link_;
        String description = reqInfo.description_;

        if (reqInfo.type_ == 10001 || reqInfo.type_ == 10000) {
            // Either field alone is enough. Only when both are empty does the request fail with
            // code 11, before any intent is built.
            if (EmptyUtils.isEmpty(link) && EmptyUtils.isEmpty(reqInfo.description_)) {
                INTLLog.w("[" + seq_id + "] link and description is empty when share link, please check!");
                IT.onPluginRetCallback(201, new INTLResult(methodID, 11, -1, "link and description is empty"), seq_id);
                return;
            }

            Uri.Builder builder = Uri.parse(TELEGRAM_SHARE_URL).buildUpon();
            if (EmptyUtils.isNonEmpty(link)) {
                builder.appendQueryParameter("url", link);
            }
            if (EmptyUtils.isNonEmpty(description)) {
                builder.appendQueryParameter("text", description);
            }

            Uri telegramUri = builder.build();
            INTLLog.i("[" + seq_id + "] uri : " + telegramUri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW, telegramUri);
            // Pinning the package makes startActivity throw when Telegram is absent, which leads
            // to the fallback below instead of a chooser.
            intent.setPackage(TELEGRAM_PACKAGE_NAME);

            try {
                // 启动 Telegram Activity
                INTLSDK.getActivity().startActivity(intent);
                INTLLog.i("[" + seq_id + "] share via Telegram app success");
            } catch (Exception e1) {
                INTLLog.w("[" + seq_id + "] Telegram app not found, fallback to browser");
                try {
                    // The same URI without a package, so any app that handles the https link, such
                    // as a browser, can open it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, telegramUri);
                    INTLSDK.getActivity().startActivity(browserIntent);
                } catch (Exception e2) {
                    INTLLog.e("[" + seq_id + "] failed to launch browser: " + e2.getMessage());
                    // Only when both launches fail does the request end with code 3 and the
                    // exception message.
                    IT.onPluginRetCallback(201, new INTLResult(methodID, 3, -1, "failed to launch Telegram or browser: " + e2.getMessage()), seq_id);
                    return;
                }
            }
            // Reached after either launch succeeds. Code 0 means the target was opened, not that
            // anything was sent.
            IT.onPluginRetCallback(201, new INTLResult(methodID, 0), seq_id);
        } else {
            INTLLog.w("[" + seq_id + "] unsupported share type: " + reqInfo.type_);
            // Reached only for other types; both public callers let only 10000 and 10001 through.
            IT.onPluginRetCallback(201, new INTLResult(methodID, 7), seq_id);
        }
    }
}
