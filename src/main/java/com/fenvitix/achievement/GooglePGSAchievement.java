/*
 * Sends achievement requests to Google Play Games Services and reports each outcome as an
 * INTLAchievementResult through IT.onPluginRetCallback, tagged with the caller's seq_id_. Public
 * methods first check their own arguments where they have any, then go through
 * withAuthenticatedActivity. That method fetches the current Activity, asks PGS whether the player
 * is signed in, and only then hands an AchievementsClient to the action. Each action starts one
 * PGS Task and turns its completion into a success, optionally with JSON in extra_json_, or a
 * failure whose ApiException status is translated by mapPgsStatusCodeToIntl. Argument and Activity
 * failures are reported before the method returns; other outcomes arrive later from Task
 * listeners, and the class keeps no mutable state between calls.
 */
package com.fenvitix.achievement;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.achievement.INTLAchievementResult;
import com.fenvitix.core.INTLErrorCode;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google PGS Achievement implementation
 *
 * Unlock, increment, set steps, reveal, query and show UI via Play Games Services.
 */
public class GooglePGSAchievement {
    /**
     * Log prefix; most messages also carry the seq id in brackets so one request can be followed
     * across its asynchronous callbacks.
     */
    private static final String TAG = "GooglePGSAchievement";
    /**
     * Copied into platform_ of every result this class builds.
     */
    private static final String PLATFORM = "GooglePGS";

    /**
     * Passed as the request code to startActivityForResult when the achievements screen is opened;
     * nothing in this class reads it back.
     */
    private static final int REQUEST_CODE_SHOW_ACHIEVEMENTS_UI = 9001;

    /**
     * Holds no state; each call fetches the Activity and clients afresh, so one instance can serve
     * any number of requests.
     */
    public GooglePGSAchievement() {
        INTLLog.i("[GooglePGSAchievement] GooglePGSAchievement initialized");

    }

    /**
     * @param third_msg_ 由调用方准备，勿在此写死。
     */
    private void sendError(int method_id_, int ret_code_, String third_msg_, String seq_id_) {
        // Builds a failure result with ret_msg_ from INTLErrorCode for ret_code_ and third_code_
        // fixed at 0, because no PGS status is attached. Callers here use 11 for bad arguments, 17
        // for a missing Activity or an IllegalStateException, 10 for not signed in, and -1 for
        // unexpected exceptions.
        INTLAchievementResult result = new INTLAchievementResult();
        result.method_id_ = method_id_;
        result.ret_code_ = ret_code_;
        result.ret_msg_ = INTLErrorCode.get(ret_code_);
        result.third_code_ = 0;
        result.third_msg_ = third_msg_;
        result.platform_ = PLATFORM;
        result.seq_id_ = seq_id_;
        // The first argument stays 2701 for every method; requests are told apart by method_id_
        // inside the result, and seq_id_ ties the reply to its request.
        IT.onPluginRetCallback(2701, result, seq_id_);
    }
    /** PGS {@code Task} 失败时从 {@link ApiException} 映射。 */
    private void sendPgsImmediateFailure(int method_id_, Exception e, String seq_id_) {
        // pgsCode stays 0 unless the exception is an ApiException, so third_code_ is 0 for plain
        // or null exceptions. Example: an ApiException with status 26504 gives ret_code_ 4,
        // third_code_ 26504 and third_msg_ from GamesClientStatusCodes.getStatusCodeString(26504).
        // A RuntimeException with message "x" gives ret_code_ -1, third_code_ 0 and third_msg_
        // "x".
        int pgsCode = 0;
        String thirdMsg;
        int intlRet;
        if (e instanceof ApiException) {
            pgsCode = ((ApiException) e).getStatusCode();
            intlRet = mapPgsStatusCodeToIntl(pgsCode);
            thirdMsg = GamesClientStatusCodes.getStatusCodeString(pgsCode);
        } else {
            // A cancelled Task reports failure with a null exception, and messages can be null
            // too; both cases fall back to a fixed text instead of throwing.
            thirdMsg = e != null && e.getMessage() != null ? e.getMessage()
                    : "PGS immediate task failed";
            intlRet = -1;
        }
        INTLLog.e("[" + TAG + "][" + seq_id_ + "] PGS immediate failure: retCode=" + intlRet
                + ", thirdCode=" + pgsCode + ", thirdMsg=" + thirdMsg);
        INTLAchievementResult result = new INTLAchievementResult();
        result.method_id_ = method_id_;
        result.ret_code_ = intlRet;
        result.ret_msg_ = INTLErrorCode.get(intlRet);
        result.third_code_ = pgsCode;
        result.third_msg_ = thirdMsg;
        result.platform_ = PLATFORM;
        result.seq_id_ = seq_id_;
        IT.onPluginRetCallback(2701, result, seq_id_);
    }

    /**
     * Success results always carry ret_code_ 0 and third_code_ 0. extra_json_ is assigned only
     * when a payload exists, so unlock, reveal and show-UI replies leave that field as
     * INTLAchievementResult initialises it.
     */
    private void sendSuccess(int method_id_, String extra_json_, String seq_id_) {
        INTLAchievementResult result = new INTLAchievementResult();
        result.method_id_ = method_id_;
        result.ret_code_ = 0;
        result.ret_msg_ = INTLErrorCode.get(0);
        result.third_code_ = 0;
        result.platform_ = PLATFORM;
        result.seq_id_ = seq_id_;
        if (extra_json_ != null) {
            result.extra_json_ = extra_json_;
        }
        IT.onPluginRetCallback(2701, result, seq_id_);
    }

    /**
     * Action run with an authenticated Activity and its achievements client
     */
    @FunctionalInterface
    private interface AuthenticatedAction {
        /**
         * Runs only after sign-in is confirmed, inside the isAuthenticated listener.
         * Implementations must send their own success or failure, since withAuthenticatedActivity
         * reports only the failures it detects or catches.
         */
        void run(Activity activity, AchievementsClient client);
    }

    /**
     * 验证 PGS 认证 → 获取 Activity → 获取客户端 → 执行动作的公共流程。
     */
    private void withAuthenticatedActivity(int methodId, String seqId,
                                           String methodName, AuthenticatedAction action) {
        // Resolves the Activity synchronously, then checks sign-in asynchronously and runs action
        // only once the player is authenticated. Each failure path here sends one error result; on
        // the success path the action is responsible for the reply.
        Activity activity = INTLSDK.getActivity();
        // Without an Activity no PGS client can be built, so the request fails immediately with 17
        // and nothing asynchronous is started.
        if (activity == null) {
            INTLLog.e("[" + TAG + "][" + seqId + "] no activity for " + methodName);
            sendError(methodId, 17, "no activity", seqId);
            return;
        }

        // This outer catch covers only an IllegalStateException thrown while requesting the
        // sign-in client or its task; anything thrown later inside the listener is handled by the
        // inner catches.
        try {
            PlayGames.getGamesSignInClient(activity)
                    .isAuthenticated()
                    .addOnCompleteListener(authTask -> {
                        try {
                            // A failed task, a null result and a result reporting
                            // not-authenticated are all treated alike. As a result, an error in
                            // the sign-in check itself is reported as code 10 rather than through
                            // the PGS status mapping.
                            boolean isAuthenticated = authTask.isSuccessful()
                                    && authTask.getResult() != null
                                    && authTask.getResult().isAuthenticated();
                            if (!isAuthenticated) {
                                Throwable e = authTask.getException();
                                INTLLog.e("[" + TAG + "][" + seqId + "] PGS not authenticated"
                                        + (e != null ? ": " + e.getMessage() : ""));
                                sendError(methodId, 10,
                                        "PGS is not authenticated", seqId);
                                return;
                            }

                            // The client is created only after the sign-in check passes, from the
                            // same Activity the check used.
                            AchievementsClient client = PlayGames.getAchievementsClient(activity);
                            action.run(activity, client);
                        } catch (IllegalStateException e) {
                            INTLLog.e("[" + TAG + "][" + seqId + "] PlayGames SDK not initialized: "
                                    + e.getMessage());
                            sendError(methodId, 17,
                                    e.getMessage(), seqId);
                        } catch (Exception e) {
                            INTLLog.e("[" + TAG + "][" + seqId + "] " + methodName + " error: "
                                    + (e.getMessage() != null ? e.getMessage() : "unknown"));
                            sendError(methodId, -1,
                                    e.getMessage() != null ? e.getMessage() : methodName + " failed", seqId);
                        }
                    });
        } catch (IllegalStateException e) {
            INTLLog.e("[" + TAG + "][" + seqId + "] PlayGames SDK not initialized: "
                    + e.getMessage());
            sendError(methodId, 17, e.getMessage(), seqId);
        }
    }

    /**
     * PGS 状态码映射为 INTL 应用层错误码，未单独列出者返回 9999。
     */
    private static int mapPgsStatusCodeToIntl(int pgsStatusCode) {
        // Several PGS codes can map onto one INTL code. Example: 7, 15, 26504 and 26506 all become
        // 4, while 17 passes through unchanged. The original PGS value still reaches third_code_
        // through sendPgsImmediateFailure, so no detail is lost by the mapping.
        switch (pgsStatusCode) {
            case 26507:
                return 7;
            case 7:
            case 15:
            case 26504:
            case 26506:
                return 4;
            case 17:
                return 17;
            case 4:
            case 26703:
                return 10;
            case 26560:
            case 26561:
            case 26562:
                return 11;
            default:
                return 9999;
        }
    }

    /**
     * Unlocks one achievement through unlockImmediate and replies with method id 2701 and no extra
     * JSON.
     */
    public void unlockAchievement(String achievementId, String extra_json_, String seq_id_) {
        INTLLog.i("[" + TAG + "] unlockAchievement id=" + achievementId
                + ", seq=" + seq_id_);

        // A null or empty id is rejected with 11 before any Activity or sign-in work, so this
        // reply is sent synchronously on the caller's thread.
        if (achievementId == null || achievementId.isEmpty()) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] achievementId is empty");
            sendError(2701, 11, "achievementId is empty", seq_id_);
            return;
        }

        withAuthenticatedActivity(2701, seq_id_,
                "unlockAchievement", (activity, client) -> {
                    // Only this Task's outcome is reported. A failure goes through
                    // sendPgsImmediateFailure, so its PGS status reaches third_code_.
                    client.unlockImmediate(achievementId).addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                sendSuccess(2701, null, seq_id_);
                            } else {
                                sendPgsImmediateFailure(2701, task.getException(), seq_id_);
                            }
                        } catch (Exception e) {
                            INTLLog.e("[" + TAG + "][" + seq_id_ + "] unexpected error in unlockAchievement: "
                                    + (e.getMessage() != null ? e.getMessage() : "unknown"));
                            sendError(2701, -1,
                                    e.getMessage() != null ? e.getMessage() : "unlockAchievement failed", seq_id_);
                        }
                    });
                });
    }

    /**
     * Opens the PGS achievements screen over the current Activity and replies with method id 2703.
     */
    public void showAchievementsUI(String extra_json_, String seq_id_) {
        INTLLog.i("[" + TAG + "] showAchievementsUI seq=" + seq_id_);

        withAuthenticatedActivity(2703, seq_id_,
                "showAchievementsUI", (activity, client) -> {
                    // getAchievementsIntent only produces the Intent; the screen is shown by
                    // launching it from the same Activity the sign-in check used.
                    client.getAchievementsIntent().addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                Intent achievementsIntent = task.getResult();
                                if (achievementsIntent != null) {
                                    // Success is sent as soon as the Intent is launched, not when
                                    // the user closes the screen, so the reply says nothing about
                                    // what the user did there.
                                    activity.startActivityForResult(achievementsIntent,
                                        REQUEST_CODE_SHOW_ACHIEVEMENTS_UI);
                                    INTLLog.i("[" + TAG + "][" + seq_id_ + "] achievements UI shown");
                                    sendSuccess(2703, null, seq_id_);
                                } else {
                                    INTLLog.e("[" + TAG + "][" + seq_id_ + "] achievements intent is null");
                                    sendError(2703, -1, "achievements intent is null", seq_id_);
                                }
                            } else {
                                INTLLog.e("[" + TAG + "][" + seq_id_ + "] failed to show achievements UI: "
                                    + task.getException());
                                sendPgsImmediateFailure(2703, task.getException(), seq_id_);
                            }
                        } catch (Exception e) {
                            INTLLog.e("[" + TAG + "][" + seq_id_ + "] unexpected error in showAchievementsUI: "
                                + (e.getMessage() != null ? e.getMessage() : "unknown"));
                            sendError(2703, -1,
                                e.getMessage() != null ? e.getMessage() : "showAchievementsUI failed", seq_id_);
                        }
                    });
                });
    }

    /**
     * Loads the player's achievements and replies with method id 2704 and a JSON payload holding
     * an "achievements" array and an "is_stale" flag.
     */
    public void queryAchievementList(String extraJson, String seq_id_) {
        INTLLog.i("[" + TAG + "] queryAchievementList extraJson=" + extraJson + ", seq=" + seq_id_);

        boolean forceReload = false;
        // extraJson is optional: null, empty, malformed JSON, or a force_reload value that cannot
        // be read as a boolean all leave forceReload false. Example: {"force_reload":true} leads
        // to load(true); {} or abc leads to load(false).
        if (extraJson != null && !extraJson.isEmpty()) {
            try {
                JSONObject params = new JSONObject(extraJson);
                if (params.has("force_reload")) {
                    forceReload = params.getBoolean("force_reload");
                }
            } catch (JSONException e) {
                INTLLog.w("[" + TAG + "][" + seq_id_ + "] failed to parse force_reload, using default false");
            }
        }
        // Copied into a final local because the lambdas below may capture only effectively final
        // variables, and forceReload is reassigned above.
        final boolean finalForceReload = forceReload;

        withAuthenticatedActivity(2704, seq_id_,
                "queryAchievementList", (activity, client) -> {
                    client.load(finalForceReload).addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                // annotated or its buffer may be null; then an empty array is
                                // still sent as success. is_stale is true only when annotated is
                                // present and reports stale data.
                                AnnotatedData<AchievementBuffer> annotated =
                                        task.getResult();
                                AchievementBuffer buffer =
                                        annotated == null ? null : annotated.get();

                                JSONObject payload = new JSONObject();
                                JSONArray achievementsArray = new JSONArray();
                                boolean isStale = (annotated != null) && annotated.isStale();

                                if (buffer != null) {
                                    try {
                                        for (Achievement a : buffer) {
                                            // A JSONException drops only this achievement and the
                                            // rest are still serialized, so the logged count is
                                            // the number of items written, which may be below the
                                            // buffer size.
                                            try {
                                                JSONObject item = new JSONObject();
                                                item.put("id", a.getAchievementId());
                                                int state = a.getState();
                                                // State codes outside the three known constants
                                                // become "UNKNOWN", and every non-incremental type
                                                // is reported as "STANDARD". Example: an incremental
                                                // revealed achievement at 3 of 10 steps yields state
                                                // "REVEALED", type "INCREMENTAL", current_steps 3
                                                // and total_steps 10.
                                                String stateStr = state == Achievement.STATE_UNLOCKED
                                                    ? "UNLOCKED"
                                                    : state == Achievement.STATE_REVEALED
                                                        ? "REVEALED"
                                                        : state == Achievement.STATE_HIDDEN
                                                            ? "HIDDEN"
                                                            : "UNKNOWN";
                                                item.put("state", stateStr);

                                                int type = a.getType();
                                                String typeStr = type == Achievement.TYPE_INCREMENTAL
                                                    ? "INCREMENTAL"
                                                    : "STANDARD";
                                                item.put("type", typeStr);

                                                if (type == Achievement.TYPE_INCREMENTAL) {
                                                    // Step counts are added only for incremental
                                                    // achievements; standard ones have no current_steps
                                                    // or total_steps keys at all.
                                                    item.put("current_steps", a.getCurrentSteps());
                                                    item.put("total_steps", a.getTotalSteps());
                                                }

                                                long lastUpdatedTs = a.getLastUpdatedTimestamp();
                                                // A timestamp of 0 is treated as absent and its key
                                                // is omitted; name is likewise omitted when null, so
                                                // receivers must treat both keys as optional.
                                                if (lastUpdatedTs != 0) {
                                                    item.put("last_updated_timestamp", lastUpdatedTs);
                                                }
                                                if (a.getName() != null) {
                                                    item.put("name", a.getName());
                                                }
                                                achievementsArray.put(item);
                                            } catch (JSONException e) {
                                                INTLLog.w("[" + TAG + "][" + seq_id_
                                                    + "] failed to serialize achievement: " + e.getMessage());
                                            }
                                        }
                                    } finally {
                                        // Runs in finally so the buffer is released even if
                                        // iteration throws. Every field is copied into JSON inside
                                        // the loop because the buffer's entries must not be used
                                        // after release.
                                        buffer.release();
                                    }
                                }

                                // If these puts fail, the payload may lack keys, but success is
                                // still reported with whatever was built.
                                try {
                                    payload.put("achievements", achievementsArray);
                                    payload.put("is_stale", isStale);
                                } catch (JSONException e) {
                                    INTLLog.w("[" + TAG + "][" + seq_id_ + "] failed to build achievements json: "
                                        + e.getMessage());
                                }

                                INTLLog.i("[" + TAG + "][" + seq_id_ + "] queryAchievementList success, count="
                                    + achievementsArray.length());
                                sendSuccess(2704, payload.toString(), seq_id_);
                            } else {
                                INTLLog.e("[" + TAG + "][" + seq_id_ + "] queryAchievementList failed: "
                                    + task.getException());
                                sendPgsImmediateFailure(2704, task.getException(), seq_id_);
                            }
                        } catch (Exception e) {
                            INTLLog.e("[" + TAG + "][" + seq_id_ + "] unexpected error in queryAchievementList: "
                                + (e.getMessage() != null ? e.getMessage() : "unknown"));
                            sendError(2704, -1,
                                e.getMessage() != null ? e.getMessage() : "queryAchievementList failed", seq_id_);
                        }
                    });
                });
    }

    /**
     * Adds numSteps to an incremental achievement and replies with method id 2702 and a
     * newly_unlocked flag.
     */
    public void incrementAchievement(String achievementId, int numSteps, String extraJson, String seq_id_) {
        INTLLog.i("[" + TAG + "] incrementAchievement id=" + achievementId
            + ", steps=" + numSteps + ", seq=" + seq_id_);

        if (achievementId == null || achievementId.isEmpty()) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] achievementId is empty");
            sendError(2702, 11, "achievementId is empty", seq_id_);
            return;
        }
        // Zero and negative step counts are rejected locally with 11 before any PGS call. Example:
        // numSteps 0 fails here, while numSteps 1 proceeds.
        if (numSteps <= 0) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] numSteps must be > 0, got " + numSteps);
            sendError(2702, 11,
                    "numSteps must be greater than 0", seq_id_);
            return;
        }

        withAuthenticatedActivity(2702, seq_id_,
                "incrementAchievement", (activity, client) -> {
                    client.incrementImmediate(achievementId, numSteps).addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                String extra = null;
                                try {
                                    JSONObject data = new JSONObject();
                                    // The Task yields a Boolean; Boolean.TRUE.equals turns a null
                                    // result into false instead of throwing on unboxing. Example:
                                    // a result of true gives {"newly_unlocked":true}.
                                    data.put("newly_unlocked", Boolean.TRUE.equals(task.getResult()));
                                    extra = data.toString();
                                } catch (JSONException e) {
                                    INTLLog.w("[" + TAG + "][" + seq_id_
                                        + "] failed to build newly_unlocked json: " + e.getMessage());
                                }
                                sendSuccess(2702, extra, seq_id_);
                            } else {
                                sendPgsImmediateFailure(2702, task.getException(), seq_id_);
                            }
                        } catch (Exception e) {
                            INTLLog.e("[" + TAG + "][" + seq_id_ + "] unexpected error in incrementAchievement: "
                                + (e.getMessage() != null ? e.getMessage() : "unknown"));
                            sendError(2702, -1,
                                e.getMessage() != null ? e.getMessage() : "incrementAchievement failed", seq_id_);
                        }
                    });
                });
    }

    /**
     * Sets the step count to numSteps through setStepsImmediate and replies with method id 2705.
     * It uses the same validation, newly_unlocked payload and error paths as incrementAchievement.
     */
    public void setSteps(String achievementId, int numSteps, String extraJson, String seq_id_) {
        INTLLog.i("[" + TAG + "] setSteps id=" + achievementId + ", steps=" + numSteps
            + ", seq=" + seq_id_);

        if (achievementId == null || achievementId.isEmpty()) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] achievementId is empty");
            sendError(2705, 11, "achievementId is empty", seq_id_);
            return;
        }
        if (numSteps <= 0) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] numSteps must be > 0, got " + numSteps);
            sendError(2705, 11,
                    "numSteps must be greater than 0", seq_id_);
            return;
        }

        withAuthenticatedActivity(2705, seq_id_,
                "setSteps", (activity, client) -> {
                    // Only this Task's failure, or an exception while building the reply, yields
                    // an error; a null or false Task result still counts as success, with
                    // newly_unlocked false.
                    client.setStepsImmediate(achievementId, numSteps).addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                String extra = null;
                                try {
                                    JSONObject data = new JSONObject();
                                    data.put("newly_unlocked", Boolean.TRUE.equals(task.getResult()));
                                    extra = data.toString();
                                } catch (JSONException e) {
                                    INTLLog.w("[" + TAG + "][" + seq_id_
                                        + "] failed to build newly_unlocked json: " + e.getMessage());
                                }
                                sendSuccess(2705, extra, seq_id_);
                            } else {
                                sendPgsImmediateFailure(2705, task.getException(), seq_id_);
                            }
                        } catch (Exception e) {
                            INTLLog.e("[" + TAG + "][" + seq_id_ + "] unexpected error in setSteps: "
                                + (e.getMessage() != null ? e.getMessage() : "unknown"));
                            sendError(2705, -1,
                                e.getMessage() != null ? e.getMessage() : "setSteps failed", seq_id_);
                        }
                    });
                });
    }

    /**
     * Reveals one achievement through revealImmediate and replies with method id 2706 and no
     * payload. The flow matches unlockAchievement apart from the method id and the PGS call.
     */
    public void revealAchievement(String achievementId, String extra_json_, String seq_id_) {
        INTLLog.i("[" + TAG + "] revealAchievement id=" + achievementId
            + ", seq=" + seq_id_);

        if (achievementId == null || achievementId.isEmpty()) {
            INTLLog.e("[" + TAG + "][" + seq_id_ + "] achievementId is empty");
            sendError(2706, 11, "achievementId is empty", seq_id_);
            return;
        }

        withAuthenticatedActivity(2706, seq_id_,
                "revealAchievement", (activity, client) -> {
                    client.revealImmediate(achievementId).addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                sendSuccess(2706, null, seq_id_);
                            } else {
                                sendPgsImmediateFailure(2706, task.getException(), seq_id_);
                            }
                        } catch (Exception e) {
                            INTLLog.e("[" + TAG + "][" + seq_id_ + "] unexpected error in revealAchievement: "
                                + (e.getMessage() != null ? e.getMessage() : "unknown"));
                            sendError(2706, -1,
                                e.getMessage() != null ? e.getMessage() : "revealAchievement failed", seq_id_);
                        }
                    });
                });
    }
}
