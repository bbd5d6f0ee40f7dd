/*
 * Reads this app's recorded process exits on API 30 and above through reflection and turns them
 * into one JSON string. getApplicationExitInfo checks the SDK level, calls
 * getHistoricalProcessExitReasons for its own package and passes the list to buildExitInfoJson.
 * That method reads each record through its getters, adds a reason name and, for ANR records, adds
 * the first app-looking frame and the first 100 trace lines. Failures caught as exceptions become
 * an errorResponse object with success false and a message, so callers parse a JSON string instead
 * of handling exceptions. All members are static, and no state is shared between calls.
 */
package com.miterix.CrashANRLogging;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApplicationExitInfo 반사 호출 헬퍼 (Android API 30+)
 *
 * 컴파일타임에 ApplicationExitInfo 클래스를 참조하지 않고
 * 런타임에 Build.VERSION.SDK_INT >= 30 이면 리플렉션으로 호출한다.
 * API 30 미만이면 에러 JSON을 반환한다.
 */
public class ApplicationExitInfoPlugin {

    // ── Exit Reason 코드→문자열 매핑 ───────────────────────────────────────
    // ApplicationExitInfo.REASON_* 값
    private static String exitReasonName(int reason) {
        // Any code outside 0–16 maps to "UNDEFINED". The numeric reason is still stored beside the
        // name, so the record is not lost.
        switch (reason) {
            case 0:  return "UNKNOWN";
            case 1:  return "EXIT_SELF";
            case 2:  return "SIGNALED";
            case 3:  return "LOW_MEMORY";
            case 4:  return "CRASH";
            case 5:  return "CRASH_NATIVE";
            case 6:  return "ANR";
            case 7:  return "INITIALIZATION_FAILURE";
            case 8:  return "PERMISSION_CHANGE";
            case 9:  return "EXCESSIVE_RESOURCE_USAGE";
            case 10: return "USER_REQUESTED";
            case 11: return "USER_STOPPED";
            case 12: return "DEPENDENCY_DIED";
            case 13: return "OTHER";
            case 14: return "FREEZER";
            case 15: return "PACKAGE_STATE_CHANGE";
            case 16: return "PACKAGE_UPDATED";
            default: return "UNDEFINED";
        }
    }

    // ── InputStream → String 읽기 ────────────────────────────────────────────

    private static String readStream(InputStream stream) {
        if (stream == null) return null;
        // The "\\A" delimiter only matches at the start of input, so next() returns the whole
        // stream as one token. Closing the Scanner also closes the stream.
        try (Scanner scanner =
                new Scanner(stream).useDelimiter("\\A")) {
            // An empty stream has no token, so this returns "" instead of letting next() throw
            // NoSuchElementException.
            return scanner.hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            return null;
        }
    }

    // ── 에러 응답 JSON 생성 ──────────────────────────────────────────────────

    private static String errorResponse(String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("success", false);
            json.put("error", message);
            return json.toString();
        } catch (JSONException e) {
            // This literal keeps the same two keys as the normal path, so callers still get
            // parseable JSON with success false.
            return "{\"success\":false,\"error\":\"JSON error\"}";
        }
    }

    // ── ApplicationExitInfo 목록을 JSON으로 직렬화 ───────────────────────────

    /**
     * List&lt;ApplicationExitInfo&gt;를 반사로 읽어 JSON 문자열로 변환한다.
     * 어느 항목이든 파싱에 실패하면 에러 JSON을 반환한다.
     */
    private static String buildExitInfoJson(List<?> exitList) {
        try {
            JSONObject root = new JSONObject();
            JSONArray arr = new JSONArray();

            // A null list throws here, and the outer catch turns that into an error response.
            for (Object info : exitList) {
                JSONObject item = new JSONObject();
                Class<?> cls = info.getClass();

                // One missing getter throws NoSuchMethodException and drops the whole list, not
                // just this record.
                Method mReason      = cls.getMethod("getReason");
                Method mTimestamp   = cls.getMethod("getTimestamp");
                Method mPid         = cls.getMethod("getPid");
                Method mProcessName = cls.getMethod("getProcessName");
                Method mDescription = cls.getMethod("getDescription");
                Method mImportance  = cls.getMethod("getImportance");
                Method mPss         = cls.getMethod("getPss");   // API 30+
                Method mRss         = cls.getMethod("getRss");   // API 30+

                // invoke returns a boxed Object, and each cast unboxes it. A getter whose return
                // type differs would throw ClassCastException into the outer catch.
                int reason       = (int) mReason.invoke(info);
                long timestamp   = (long) mTimestamp.invoke(info);
                int pid          = (int) mPid.invoke(info);
                String processName = (String) mProcessName.invoke(info);
                String description = (String) mDescription.invoke(info);
                int importance   = (int) mImportance.invoke(info);
                long pss         = (long) mPss.invoke(info);
                long rss         = (long) mRss.invoke(info);

                item.put("reason", reason);
                item.put("reasonString", exitReasonName(reason));
                item.put("timestamp", timestamp);
                item.put("pid", pid);
                item.put("processName", processName);
                // A null description is stored as "" so that the key is present in every item.
                item.put("description", description != null ? description : "");
                item.put("importance", importance);
                item.put("pss", pss);
                item.put("rss", rss);

                // ANR 정보 추출 (REASON_ANR = 6 일 때만)
                if (reason == 6) {
                    // The inner try confines trace failures to this record, which then gets
                    // "Unknown ANR" and an empty trace.
                    try {
                        Method mTraceStream = cls.getMethod("getTraceInputStream");
                        InputStream traceStream = (InputStream) mTraceStream.invoke(info);
                        String fullStackTrace = readStream(traceStream);

                        String anrName = findAnrName(fullStackTrace);
                        String truncated = truncateStackTrace(fullStackTrace);
                        item.put("anrName", anrName);
                        item.put("anrStackTrace", truncated);
                    } catch (Exception e) {
                        item.put("anrName", "Unknown ANR");
                        item.put("anrStackTrace", "");
                    }
                } else {
                    // Non-ANR records get empty ANR fields, so every item carries the same set of
                    // keys.
                    item.put("anrName", "");
                    item.put("anrStackTrace", "");
                }

                arr.put(item);
            }

            root.put("success", true);
            root.put("exitInfoList", arr);
            return root.toString();

        } catch (Exception e) {
            // A failure on any record discards the items already built, and the message is
            // appended as text.
            return errorResponse("JSON parsing error: " + e.getMessage());
        }
    }

    /**
     * Returns the first trimmed line that starts with "at " and contains "com.", with that prefix
     * removed. For example, "  at com.example.Foo.run(Foo.java:12)" yields
     * "com.example.Foo.run(Foo.java:12)".
     */
    private static String findAnrName(String fullStackTrace) {
        if (fullStackTrace == null || fullStackTrace.isEmpty()) return "Unknown ANR";
        String[] lines = fullStackTrace.split("\n");
        for (String line : lines) {
            line = line.trim();
            // "com." can appear anywhere in the line, so the first matching frame may belong to
            // any package with that prefix, not only this app's.
            if (line.startsWith("at ") && line.contains("com.")) {
                int atIndex = line.indexOf("at ");
                if (atIndex != -1) {
                    return line.substring(atIndex + 3).trim();
                }
            }
        }
        return "Unknown ANR";
    }

    /** ANR 스택 트레이스 최대 100줄 제한 */
    private static String truncateStackTrace(String fullStackTrace) {
        // Both null and empty input give "", which is what the ANR item stores.
        if (fullStackTrace == null || fullStackTrace.isEmpty()) return "";
        String[] lines = fullStackTrace.split("\n");
        StringBuilder sb = new StringBuilder();
        int limit = Math.min(100, lines.length);
        for (int i = 0; i < limit; i++) {
            // The separator goes before every line except the first, so the result has no trailing
            // newline.
            if (i > 0) sb.append("\n");
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    // ── public 진입점 ─────────────────────────────────────────────────────────

    /**
     * 프로세스 종료 정보를 JSON 문자열로 반환한다.
     *
     * @param context          Application Context (또는 Activity Context)
     * @param maxNumOfReasons  최대 읽을 항목 수
     * @return JSON 문자열. API 30 미만이면 에러 JSON 반환.
     */
    public static String getApplicationExitInfo(Context context, int maxNumOfReasons) {
        // API 30 미만 → 빈 에러 응답 (크래시 없음)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // This check runs before any reflection, because the exit-info methods only exist from
            // API 30 (R).
            return errorResponse("ApplicationExitInfo API requires Android API 30+");
        }

        try {
            // ActivityManager 획득
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // getHistoricalProcessExitReasons(String packageName, int pid, int maxNum) 반사 호출
            Method mGetExitReasons = am.getClass()
                    .getMethod("getHistoricalProcessExitReasons", String.class, int.class, int.class);

            // A pid of 0 asks for records from every process of this package. maxNumOfReasons caps
            // how many of the most recent records come back, and 0 asks for all of them.
            @SuppressWarnings("unchecked")
            List<?> exitList = (List<?>) mGetExitReasons.invoke(am, context.getPackageName(), 0, maxNumOfReasons);

            return buildExitInfoJson(exitList);

        } catch (Exception e) {
            // Lookup, invocation and cast failures all end here. An exception without a message
            // produces text ending in "null".
            return errorResponse("Error retrieving exit info: " + e.getMessage());
        }
    }
}
