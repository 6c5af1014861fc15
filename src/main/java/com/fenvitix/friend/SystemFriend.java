/*
 * Opens Android's system share chooser for the friend interface, and refuses friend queries and
 * messages with code 7 right away. share uses the request type to fill a SystemShareData with
 * text, a link and, for type 10002, an image. The image bitmap is requested through a callback and
 * turned into a content URI before the sheet opens. openShareSheet builds an ACTION_SEND intent
 * and may narrow or hide targets using the INTLSysFriendCustomPadInfo parsed from extra_json_. It
 * then attaches a broadcast sender for the chosen target, starts the chooser and passes an
 * INTLResult with code 0.
 */
package com.fenvitix.friend;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fenvitix.SystemShareBroadcast;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLSysFriendCustomPadInfo;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemFriend implements FriendInterface {

    public static final String INTL_SYSTEM_CHANNEL = "System";
    public static final String INTL_SYSTEM_PLUGIN = "INTLSystem";

    private final String SYSTEM_SHARE_DIRECTORY = "system_share";
    private final String SYSTEM_SHARE_FILE = "image";
    private final int IMAGE_COMPRESSION_QUALITY = 100;
    /**
     * Evaluated when the instance is constructed, so a current activity must exist at that point
     * or construction throws a NullPointerException. The authority must equal the one a
     * FileProvider declares for the host app, or getUriForFile in getFileUri fails.
     */
    private final String SYSTEM_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".system.provider";

    // 构造函数
    public SystemFriend(String seq_id) {
        INTLLog.i("[" + seq_id + "] SystemFriend init");

        IT.reportPlugin(INTL_SYSTEM_PLUGIN, "1.24.03.239", INTL_SYSTEM_CHANNEL, "", seq_id);
    }

    /**
     * Not supported: returns code 7 using the caller's own observer and method ids, unlike
     * sendMessage, which always uses observer 201.
     */
    @Override
    public void queryFriends(INTLBaseParams baseParams, int observerID, int methodID, boolean cache) {
        INTLLog.e("[" + baseParams.seq_id_ + "], no support for sendMessage");
        IT.onPluginRetCallback(observerID, new INTLResult(methodID, 7), baseParams.seq_id_);

    }

    /**
     * Not supported either; the result always goes to observer 201 with the method id from
     * baseParams, whatever observer the caller had.
     */
    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.e("[" + baseParams.seq_id_ + "], no support for sendMessage");
        IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7), baseParams.seq_id_);
    }

    // share
    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        // Everything below needs a current activity; without one the request ends with a -1 result
        // and no sheet. Each supported type adds one more kind of content: 10000 is text only,
        // 10001 adds the link, and 10002 adds the image.
        String seq_id = baseParams.seq_id_;
        int method_id = baseParams.method_id_;
        INTLLog.i("[" + seq_id + "] with args reqInfo : " + reqInfo.toString());

        if (INTLSDK.getActivityCur() != null) {
            SystemShareData shareData = new SystemShareData();

            INTLSysFriendCustomPadInfo customPadInfo = null;

            // A malformed extra_json_ only prints the JSONException and leaves customPadInfo null,
            // which makes openShareSheet show the unfiltered chooser.
            try {
                JSONObject extJson = new JSONObject(reqInfo.extra_json_);
                customPadInfo = new INTLSysFriendCustomPadInfo(extJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (reqInfo.type_) {
                case 10000:
                    addTextToShare(shareData, reqInfo, seq_id);
                    openShareSheet(shareData, customPadInfo, 201, method_id, seq_id);
                    break;
                case 10001:
                    addTextToShare(shareData, reqInfo, seq_id);
                    addLinkToShare(shareData, reqInfo, seq_id);
                    openShareSheet(shareData, customPadInfo, 201, method_id, seq_id);

                    break;
                // The image case is asynchronous: shareWithImage opens the sheet itself once the
                // bitmap lookup answers, so nothing may follow it here.
                case 10002:
                    addTextToShare(shareData, reqInfo, seq_id);
                    addLinkToShare(shareData, reqInfo, seq_id);
                    shareWithImage(shareData, customPadInfo,  reqInfo, 201, method_id, seq_id);
                    break;
                // Any other type gets code 7 and no sheet is opened.
                default:
                    INTLLog.e("[" + baseParams.seq_id_ + "], no support for system share type : " + reqInfo.type_);
                    IT.onPluginRetCallback(201, new INTLResult(method_id, 7), baseParams.seq_id_);
            }

        } else {
            INTLLog.e("[" + seq_id + "] activity is null");
            // 错误返回
            IT.onPluginRetCallback(201, new INTLResult(method_id, -1, -1, "Activity is null"), seq_id);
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

    /**
     * Like addTextToShare, an empty or null field is skipped with a warning rather than failing. A
     * request can therefore end with no content at all, and openShareSheet handles that case.
     */
    private void addLinkToShare(SystemShareData shareData, INTLFriendReqInfo reqInfo, String seq_id) {
        String link = reqInfo.link_;
        if (EmptyUtils.isNonEmpty(link)) {
            shareData.setLink(link);
        } else {
            INTLLog.w("[" + seq_id + "] reqInfo.link_ is empty");
        }
    }

    private void addTextToShare(SystemShareData shareData, INTLFriendReqInfo reqInfo, String seq_id) {
        String description = reqInfo.description_;
        if (EmptyUtils.isNonEmpty(description)) {
            shareData.setText(description);
        } else {
            INTLLog.w("[" + seq_id + "] reqInfo.description_ is empty");
        }
    }

    private void shareWithImage(SystemShareData shareData, INTLSysFriendCustomPadInfo customPadInfo, INTLFriendReqInfo reqInfo, int observerID, int methodID, String seq_id) {
        String imagePath = reqInfo.image_path_;
        // Without an image path the sheet opens at once with whatever text and link were
        // collected.
        if (EmptyUtils.isEmpty(imagePath)) {
            INTLLog.w("[" + seq_id + "] reqInfo.image_path_ is empty");
            openShareSheet(shareData, customPadInfo, observerID, methodID, seq_id);
            return;
        }

        // The answer arrives either through onNotify, with a map keyed by image path, or through
        // onResult. Both branches end by opening the sheet, so the share still goes out without
        // the image if it cannot be loaded.
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> images) {
                if (EmptyUtils.isEmpty(images)) {
                    INTLLog.w("[" + seq_id + "] query bitmap onNotify has empty result");
                } else {
                    // A map without this exact path yields a null bitmap, getFileUri then returns
                    // null, and the sheet opens without an image.
                    Bitmap bitmap = images.get(imagePath);
                    Uri imageUri = getFileUri(bitmap, seq_id);
                    if (imageUri == null) {
                        INTLLog.w("[" + seq_id + "] fail to create image Uri");
                    }
                    // 放置图片
                    shareData.setImage(imageUri);
                }
                openShareSheet(shareData, customPadInfo, observerID, methodID, seq_id);
            }

            @Override
            public void onResult(INTLResult intlResult) {
                INTLLog.i("[ " + seq_id + " ] queryBitmap onResult: " + intlResult.toString());
                // 开启分享面表
                openShareSheet(shareData, customPadInfo, observerID, methodID, seq_id);
            }
        }, imagePath);
    }

    private void openShareSheet(SystemShareData shareData, INTLSysFriendCustomPadInfo customPadInfo, int observerID, int methodID, String seq_id) {

        // With no text, link or image set, code 11 is returned and no chooser is shown.
        if (shareData.isEmpty()) {
            INTLLog.e("[" + seq_id + "] : no data to share");
            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 11), seq_id);
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The MIME type from shareData is also what queryIntentActivities below matches against,
        // so it decides which apps can appear at all.
        sendIntent.setType(shareData.getShareType());

        sendIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", shareData.getTexts()));

        // 只有当图片数据不为空时才放置
        if (shareData.getImage() != null) {
            // The read grant lets the receiving app open the content URI made by getFileUri;
            // without it the target could not read the file.
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareData.getImage());
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // 创建分享面板
        Intent shareIntent = Intent.createChooser(sendIntent, shareData.getTitle());

        PackageManager pm = INTLSDK.getActivity().getPackageManager();
        // Lists the activities that can handle this exact send intent. The filters below only pick
        // components from this list.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // 是否需要特殊处理 (rule_ 2: 仅显示列表中的应用, 1: 隐藏列表中的应用)
        if (customPadInfo != null && customPadInfo.rule_ == 2) {
            // Replaces the whole chooser. If no target matches the list, setInitIntents returns
            // the original chooser and every app is shown.
            shareIntent = setInitIntents(pm, resolveInfoList, customPadInfo, shareData, sendIntent, shareIntent);

        } else if (customPadInfo != null && customPadInfo.rule_ == 1) {
            // Android 10之后
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Excluding components keeps the system's own target list and only drops the
                // listed apps; an empty or null list adds nothing.
                List<ComponentName> disableComponent = getComponentName(pm, resolveInfoList, customPadInfo, shareData, sendIntent);
                if (disableComponent != null && disableComponent.size() > 0) {
                    shareIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, disableComponent.toArray(new Parcelable[] {}));
                }
            } else {
                // Before Android 10 the chooser is rebuilt instead, keeping only the targets that
                // are not listed.
                shareIntent = setInitIntents(pm, resolveInfoList, customPadInfo, shareData, sendIntent, shareIntent);
            }
        }

        int intentFlag = 0;
        // Android 12 requires each PendingIntent to declare its mutability. It is mutable here so
        // the system can add the chosen component when it fires. Request code 0 with
        // FLAG_UPDATE_CURRENT makes repeated shares reuse one PendingIntent and refresh its
        // extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // When the user picks a target, the chooser fires this sender, which delivers a broadcast
        // to SystemShareBroadcast with the chosen component added.
        Intent activityIntent = new Intent(INTLSDK.getActivity(), SystemShareBroadcast.class);

        // 给到回调
        shareIntent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, PendingIntent.getBroadcast(INTLSDK.getActivity().getApplicationContext(), 0, activityIntent, intentFlag).getIntentSender());


        // The chooser starts from the current activity, while the package manager and broadcast
        // context come from INTLSDK.getActivity(). Code 0 is passed right after starting, before
        // the user picks anything.
        INTLSDK.getActivityCur().startActivity(shareIntent);

        // 通用处理
        IT.onPluginRetCallback(observerID, new INTLResult(methodID, 0), seq_id);
    }

    /**
     * Example: if the filter keeps targets A, B and C, the chooser is created for A and then B and
     * C are added as initial intents, so all three appear as explicit choices.
     */
    private Intent setInitIntents(PackageManager pm, List<ResolveInfo> resolveInfoList, INTLSysFriendCustomPadInfo customPadInfo, SystemShareData shareData, Intent sendIntent, Intent shareIntent) {
        // 根据组件 构造 intent
        List<Intent> intents = getInitialIntent(pm, resolveInfoList, customPadInfo, shareData, sendIntent);
        if (intents != null && intents.size() > 0) {
            shareIntent = Intent.createChooser(intents.remove(0), shareData.getTitle());
            shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[] {}));
        }
        return shareIntent;
    }

    /**
     * 获取初始菜单列表
     */
    private List<Intent> getInitialIntent(PackageManager pm, List<ResolveInfo> resolveInfoList, INTLSysFriendCustomPadInfo customPadInfo, SystemShareData shareData, Intent sendIntent) {
        // customPadInfo must be non-null here, and openShareSheet checks that before calling. Null
        // comes back for an empty resolve list, and an empty list when nothing passes the filter;
        // setInitIntents keeps the original chooser in both cases.
        List<Intent> initialIntent = new ArrayList<>();

        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            INTLLog.i("system share get match info is null obj ");
            return null;
        }

        for (ResolveInfo resolveInfo : resolveInfoList) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;

            // Each target gets its own copy of the share content. The code below makes it explicit
            // by package and class, so the chooser launches that exact activity.
            Intent intent = getTargetIntent(resolveInfo, shareData);

            INTLLog.d("getInitialIntent all intent name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
            // 过滤 -- 仅视号
            if (customPadInfo.rule_ == 2) {
                boolean isExist = checkExist(customPadInfo, activityInfo.name, activityInfo.packageName);
                if (isExist) {
                    INTLLog.d("getInitialIntent exist intent name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
                    intent.setPackage(activityInfo.packageName);
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                    initialIntent.add(intent);
                }
            }
            // 过滤 -- 仅隐号
            else if (customPadInfo.rule_ == 1) {
                // Serves rule 1 on versions before Android 10, keeping only targets that
                // checkExist does not match.
                boolean isExist = checkExist(customPadInfo, activityInfo.name, activityInfo.packageName);
                if (!isExist) {
                    // 过滤
                    INTLLog.d("getInitialIntent not exist intent name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
                    intent.setPackage(activityInfo.packageName);
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                    initialIntent.add(intent);

                }
            }

        }

        return initialIntent;
    }

    // 获取组件名称
    private List<ComponentName> getComponentName(PackageManager pm, List<ResolveInfo> resolveInfoList, INTLSysFriendCustomPadInfo customPadInfo, SystemShareData shareData, Intent sendIntent) {
        // Collects the listed components for EXTRA_EXCLUDE_COMPONENTS. It returns null when
        // nothing resolved, which openShareSheet treats like an empty list.
        List<ComponentName> componentNames = new ArrayList<>();

        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
            INTLLog.i("system share get match info is null obj ");
            return null;
        }


        for (ResolveInfo resolveInfo : resolveInfoList) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;


            INTLLog.d("getComponentName   name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
            getTargetIntent(resolveInfo, shareData);
            boolean isExist = checkExist(customPadInfo, activityInfo.name, activityInfo.packageName);
            if (isExist) {
                INTLLog.d("getComponentName  exist  name" + activityInfo.name + " pkgName:" + activityInfo.packageName);
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                componentNames.add(componentName);
            }

        }

        return componentNames;
    }

    /**
     * Builds a fresh ACTION_SEND with the same type, text and image as the main send intent. It is
     * not aimed at resolveInfo, so callers set the package and class themselves.
     */
    private Intent getTargetIntent(ResolveInfo resolveInfo, SystemShareData shareData) {
        ActivityInfo activityInfo = resolveInfo.activityInfo;

        // 目的分享
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(shareData.getShareType());

        // 分享文字
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", shareData.getTexts()));
        // 分享图片
        if (shareData.getImage() != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareData.getImage());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return intent;
    }

    // 创建图片文件对应的 uri
    private Uri getFileUri(Bitmap bitmap, String seq_id) {
        // A null or recycled bitmap cannot be written, so no file is made and the caller shares
        // without an image.
        if (bitmap == null || bitmap.isRecycled()) {
            INTLLog.w("[" + seq_id + "] saveBitmapToFile invalid bitmap");
            return null;
        }

        Uri imageUri = null;
        // Every call passes the same directory and file name arguments, and quality 100.
        File shareImageFile = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, SYSTEM_SHARE_DIRECTORY, SYSTEM_SHARE_FILE, IMAGE_COMPRESSION_QUALITY);

        // 高版本使用 FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            INTLLog.i("[ " + seq_id + " ] providerAuth path : " + SYSTEM_PROVIDER_AUTH);
            imageUri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), SYSTEM_PROVIDER_AUTH, shareImageFile);
        }
        // 低版本兼容处理
        else {
            imageUri = Uri.fromFile(shareImageFile);
        }

        return imageUri;
    }

    /***
     * 判断应用是否在列表中：包名全称在 match_ 中，或类名包含 contains_ 中任一项
     */
    public boolean checkExist(INTLSysFriendCustomPadInfo customPadInfo, String clsName, String pkgName) {

        // Null lists are replaced in place on customPadInfo, so later calls for the same request
        // see empty lists rather than null.
        if (customPadInfo.match_ == null) {
            customPadInfo.match_ = new LinkedList<>();
        }
        if (customPadInfo.contains_ == null) {
            customPadInfo.contains_ = new LinkedList<>();
        }
        boolean existContains = false;
        // Class names match case-insensitively by substring, package names only exactly. With
        // contains_ ["share"], class com.a.QuickShareActivity matches; with match_ ["com.a"],
        // package com.a.b does not.
        for (String include : customPadInfo.contains_) {
            if (clsName.toLowerCase().contains(include.toLowerCase())) {
                existContains = true;
                break;
            }
        }
        // 如果 包名全称匹配 或者 被包含匹配都算存在
        boolean isExist = customPadInfo.match_.contains(pkgName) || existContains;
        return isExist;
    }

}
