/*
 * Checks and unpacks server replies for the push and in-app library. Every reply must first pass
 * isValidAPIResponse, which needs a JSON body whose status field marks success; most parsers also
 * require HTTP 200 before reading payload fields. Chat sync and image upload turn the body into
 * UnifiedInboxMessage objects. Campaign parsing turns each campaign_info entry into an
 * InAppMessage through parseInAppCampaign and hands the list to MoEDAO. Trigger events and the
 * in-app delay are saved through ConfigurationProvider, and the debug flag goes to MoEHelper.
 */
package com.moe.pushlibrary.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.exceptions.APIFailedException;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.models.UnifiedInboxMessage;
import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.config.ConfigurationProvider;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MoEParser {
    /**
     * Read once when the class is first loaded; as a static final, later changes to the debug
     * setting do not reach these log calls.
     */
    private static final boolean DEBUG = MoEHelperUtils.isDebugEnabled();

    //Private constructor.
    private MoEParser() {
    }

    /**
     * Only 200 counts as success, so other 2xx codes such as 201 or 204 return false.
     */
    static boolean isHttpStatusOk(int responseCode) {
        if (HttpURLConnection.HTTP_OK == responseCode) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for null or empty text, unparsable JSON, or a missing status key, since
     * getString throws and the catch falls through. For V1, {"result":"OK"} is true; every other
     * version needs {"status":"success"}. The match is case sensitive, so "Success" fails.
     */
    static boolean isValidAPIResponse(String response, MoERestClient.API_VERSION apiVersion) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }

        try {
            JSONObject jsonResponse = new JSONObject(response);
            String result;
            if (apiVersion == MoERestClient.API_VERSION.V1) {
                result = jsonResponse.getString("result");
                if ("OK".equals(result)) {
                    return true;
                }
            } else {
                result = jsonResponse.getString("status");
                if ("success".equals(result)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            if (DEBUG) Log.e(MoEHelper.TAG, "Error parsing json : isValidAPIResponse", e);
        }

        return false;
    }

    /**
     * Succeeds only with a non-empty body, HTTP 200 and a success status; no other body fields are
     * read.
     */
    static boolean parseRegistrationResponse(String response, int responseCode,
                                             MoERestClient.API_VERSION apiVersion) {
        if (TextUtils.isEmpty(response) || !isHttpStatusOk(responseCode)) {
            return false;
        } else {
            return isValidAPIResponse(response, apiVersion);
        }
    }

    /**
     * Same three checks as registration, and no further fields are read.
     */
    static boolean parseGeoFenceHitResponse(String response, int responseCode,
                                            MoERestClient.API_VERSION apiVersion) {
        if (TextUtils.isEmpty(response) || !isHttpStatusOk(responseCode)) {
            return false;
        } else {
            return isValidAPIResponse(response, apiVersion);
        }
    }

    /**
     * An empty body returns false before the code is checked, so an empty 500 reply yields false.
     * A non-empty body with a non-200 code throws APIFailedException carrying the code, e.g.
     * "Getting : 500", so callers can tell a server error from an invalid body.
     */
    static boolean parseReportAddResponse(String response, int responseCode,
                                          MoERestClient.API_VERSION apiVersion) throws APIFailedException {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        if (!isHttpStatusOk(responseCode)) {
            throw new APIFailedException("Getting : " + responseCode);
        }

        if (!isValidAPIResponse(response, apiVersion)) {
            return false;
        }
        if (DEBUG)
            Log.d(MoEHelper.TAG, "MoEParser:parseReportAddResponse:Valid response From server.. stored report");
        return true;
    }

    /**
     * No explicit empty-body check here; isValidAPIResponse returns false for empty text.
     */
    static boolean parseChatResponse(String response, int responseCode, MoERestClient.API_VERSION apiVersion) {
        if (!isHttpStatusOk(responseCode)) {
            return false;
        }
        return isValidAPIResponse(response, apiVersion);
    }


    /**
     * Writes the upload's url and id into the passed message and returns that same instance. Null
     * covers a non-200 code, a failed status, or a missing key; if id is missing after url was
     * read, serverUri on the passed message has already changed.
     */
    static UnifiedInboxMessage parseImageUploadResponse(String response, int responseCode, MoERestClient.API_VERSION apiVersion, UnifiedInboxMessage message) {
        if (!isHttpStatusOk(responseCode)) {
            return null;
        }
        try {
            if (isValidAPIResponse(response, apiVersion)) {
                JSONObject jsonResponse = new JSONObject(response);
                message.serverUri = jsonResponse.getString("url");
                message.blobId = jsonResponse.getString("id");
                return message;
            }
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEParser: parseImageUploadResponse", e);
        }

        return null;
    }

    /**
     * Null covers every failure and also a reply with no ChatMessages key or an empty array. A
     * JSON error in any single message drops the whole batch, because the catch sits outside the
     * loop.
     */
    static ArrayList<UnifiedInboxMessage> parseChatSyncResponse(String response, int responseCode, Context context, MoERestClient.API_VERSION apiVersion) {
        if (!isHttpStatusOk(responseCode)) {
            return null;
        }
        try {
            if (isValidAPIResponse(response, apiVersion)) {
                JSONObject jsonResponse = new JSONObject(response);
                if (!jsonResponse.has("ChatMessages")) {
                    return null;
                }
                JSONArray msgs = jsonResponse.getJSONArray("ChatMessages");
                if (msgs == null) {
                    return null;
                }
                int length = msgs.length();
                if (length == 0) {
                    return null;
                }
                ArrayList<UnifiedInboxMessage> missedChat = new ArrayList<>();
                UnifiedInboxMessage unified;
                for (int i = 0; i < length; i++) {
                    unified = new UnifiedInboxMessage();
                    JSONObject obj = msgs.getJSONObject(i);

                    if (DEBUG) Log.d(MoEHelper.TAG, "MoEParser:parsing: " + obj.toString());
                    //Default variables
                    unified.msg_id = obj.getString("msg_id");
                    unified.messageType = obj.getInt("message_type");
                    // The timestamp arrives as a string of seconds, e.g. "1500000000" becomes
                    // 1500000000000 ms. A non-numeric value throws NumberFormatException, which
                    // the JSONException catch does not cover, so it leaves this method.
                    unified.gtime = Long.parseLong(obj.getString("timestamp")) * 1000L;


                    //Chat specific variable parsed
                    if (unified.messageType == 2) //IMAGE
                    {
                        // Type 2 keeps its media in pics and type 3 in voicenotes, and only the
                        // first entry's id and url are kept. A missing array throws and aborts the
                        // whole sync.
                        JSONArray picsArray = obj.getJSONArray("pics");
                        if (picsArray != null && picsArray.length() > 0) {
                            JSONObject picObj = picsArray.getJSONObject(0);
                            unified.blobId = picObj.getString("id");
                            unified.serverUri = picObj.getString("url");
                        }

                    } else if (unified.messageType == 3) {
                        JSONArray voiceArray = obj.getJSONArray("voicenotes");
                        if (voiceArray != null && voiceArray.length() > 0) {
                            JSONObject voiceObj = voiceArray.getJSONObject(0);
                            unified.blobId = voiceObj.getString("id");
                            unified.serverUri = voiceObj.getString("url");
                        }

                    } else {
                        // Other types keep the entire message object as JSON text rather than
                        // picking fields out.
                        unified.details = obj.toString();
                    }


                    //The linkification instructions
                    if (obj.has("linkify")) {
                        // The has() guard leaves linkify unset for messages without it; when
                        // present, it is stored as raw JSON text.
                        JSONObject linkify = obj.getJSONObject("linkify");
                        if (linkify != null) {
                            unified.linkify = linkify.toString();
                        }
                    }

                    // The 90-day offset is 7,776,000 seconds computed in int, then times 1000L as
                    // a long, giving 7,776,000,000 ms; the ms product would not fit in an int.
                    unified.setTimestamp(unified.gtime);
                    // messages expire 90 days after their timestamp
                    unified.msgTtl = unified.gtime + (90 * 24 * 60 * 60) * 1000L;
                    unified.author = obj.getString("author");
                    missedChat.add(unified);

                }

                // Recorded only once every message parsed, so a JSON error leaves the sync time
                // alone and the batch is fetched again.
                ConfigurationProvider.getInstance().setLastChatUpdatedNow(context);
                return missedChat;
            }
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEParser: parseChatSyncResponse", e);
        }
        return null;
    }

    /**
     * The optional blocks are applied one after another: events, delay and debug are each saved
     * when present, before campaigns are read. Returns true only when campaign_info exists, even
     * if it is empty. A reply without it returns false although earlier settings were already
     * saved, and any exception leaves those saves in place and skips the DAO write.
     */
    static boolean parseAndSaveCampaignInfo(JSONObject responseObj, Context context) {
        try {

            if (responseObj.has("event_list")) {
                String eventList = parseEventsInfo(responseObj);
                // Null from a parse failure or an empty joined string leaves the stored trigger
                // list as it was.
                if (!TextUtils.isEmpty(eventList)) {
                    ConfigurationProvider.getInstance().saveSmartTriggerList(context, eventList);
                }


            }

            if (responseObj.has("minimum_delay_bw_inapps")) {
                // The server value is multiplied by 60 before saving, e.g. 5 is stored as 300.
                ConfigurationProvider.getInstance().setInAppDelayDuration(context,
                        responseObj.getInt("minimum_delay_bw_inapps") * 60);


            }

            if(responseObj.has("debug")){
                // Sets a static flag shared across the library, so one campaign reply switches
                // debug for the whole process.
                MoEHelper.APP_DEBUG = responseObj.getBoolean("debug");
            }

            if (responseObj.has("campaign_info")) {
                JSONArray campaignArray = responseObj.getJSONArray("campaign_info");

                // An empty list still counts as success but skips the DAO, leaving stored in-apps
                // as they were.
                if (campaignArray == null || campaignArray.length() <= 0) {
                    return true;
                }

                int length = campaignArray.length();
                InAppMessage campaignInfo;
                ArrayList<InAppMessage> campaignList = new ArrayList<>();

                for (int i = 0; i < length; i++) {
                    JSONObject campaignObj = campaignArray.getJSONObject(i);
                    // A campaign that fails to parse comes back null and is skipped, so one bad
                    // entry does not discard the rest.
                    campaignInfo = parseInAppCampaign(campaignObj);
                    if (campaignInfo != null)
                        campaignList.add(campaignInfo);
                }
                // Called even when every entry failed and the list is empty.
                MoEDAO.getInstance(context).addOrUpdateInApps(campaignList, context);

                return true;
            }
        } catch (Exception e) {
            //Returning false if we have error while parsing the response
            if (DEBUG) Log.e(MoEHelper.TAG, "MoEParser: parseAndSaveCampaignInfo error ", e);
        }

        return false;
    }

    /**
     * cid and status are required because getString throws when they are absent; every other key
     * is optional and keeps the model default when missing. Any exception, including a wrong type
     * for an optional key, returns null rather than a partly filled message.
     */
    @Nullable
    static InAppMessage parseInAppCampaign(@NonNull JSONObject campaignObj) {
        try {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "MoEParser: parseInAppCampaign : parsing campaign: " + campaignObj.toString());
            InAppMessage r = new InAppMessage();

            r.rules.campaignId = campaignObj.getString("cid");

            // content wins when both keys exist; widgets are kept as the array's JSON text.
            if (campaignObj.has("content"))
                r.content = campaignObj.getString("content");
            else if (campaignObj.has("widgets"))
                r.content = campaignObj.getJSONArray("widgets").toString();

            // optString gives an empty string for a missing key, so these setters get "" rather
            // than null.
            r.setAlignType(campaignObj.optString("align"));

            r.setInAppType(campaignObj.optString("type"));

            r.status = campaignObj.getString("status");

            if (campaignObj.has("ttl"))
                r.rules.ttl = campaignObj.getLong("ttl");

            if (campaignObj.has("max_times"))
                r.rules.maxTimes = campaignObj.getInt("max_times");

            // Seconds to milliseconds in int arithmetic, e.g. 30 becomes 30000; inputs above
            // 2,147,483 exceed int range.
            if (campaignObj.has("interval"))
                r.rules.minmumDelay = campaignObj.getInt("interval") * 1000;

            if (campaignObj.has("persistent"))
                r.rules.persistent = campaignObj.getBoolean("persistent");

            if (campaignObj.has("priority"))
                r.rules.priority = campaignObj.getInt("priority");

            if (campaignObj.has("context"))
                r.rules.context = campaignObj.getString("context");

            if (campaignObj.has("auto_dismiss"))
                r.rules.autoDismiss = campaignObj.getLong("auto_dismiss");

            if (campaignObj.has("cancellable"))
                r.rules.cancelable = campaignObj.getBoolean("cancellable");

            if (campaignObj.has("show_only_screen")) {
                r.rules.showOnlyIn = campaignObj.getString("show_only_screen");

                // A JSON null read with getString comes back as the text "null", which is turned
                // into a real null here.
                if (r.rules.showOnlyIn.equals("null")) {
                    r.rules.showOnlyIn = null;
                }
            }

            if (campaignObj.has("max_times"))
                r.rules.maxTimes = campaignObj.getInt("max_times");

            if (campaignObj.has("properties")) {
                JSONObject style = campaignObj.getJSONObject("properties");
                if (style != null) {
                    // The properties object is kept as raw JSON text.
                    r.dimStyle = style.toString();
                }
            }

            if (campaignObj.has("status"))
                r.status = campaignObj.getString("status");

            if (campaignObj.has("last_updated"))
                r.rules.lastUpdatedTime = campaignObj.getLong("last_updated");

            return r;
        } catch (Exception e) {
            if (DEBUG)
                Log.e(MoEHelper.TAG, "MoEParser: parseInAppCampaign error ", e);
            return null;
        }
    }

    /**
     * Only the first campaign_info entry is parsed. Returns null when the key is missing, the
     * array is empty, or parsing fails.
     */
    public static InAppMessage parseSmartTriggerResponse(JSONObject responseObj) {
        try {

            if (responseObj.has("campaign_info")) {

                JSONArray campaignArray = responseObj.getJSONArray("campaign_info");

                if (campaignArray.length() > 0) {
                    JSONObject jsonObject = campaignArray.getJSONObject(0);
                    return parseInAppCampaign(jsonObject);
                }
            }

        } catch (Exception e) {
            if (DEBUG) Log.e(MoEHelper.TAG, "MoEParser:parseSmartTriggerResponse ", e);
        }
        return null;
    }

    /**
     * Joins the entries with ';', e.g. ["a","b"] gives "a;b". Only a JSONException returns null; a
     * non-string entry throws ClassCastException, which reaches the caller's catch.
     */
    private static String parseEventsInfo(JSONObject jsonResponse) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONArray events = jsonResponse.getJSONArray("event_list");

            for (int i = 0; i < events.length(); i++) {
                builder.append((String) events.get(i));
                if (i != events.length() - 1)
                    builder.append(";");
            }

        } catch (JSONException e) {
            if (DEBUG) Log.e(MoEHelper.TAG, "MoEParser: parseEventsInfo", e);
            return null;
        }
        return builder.toString();
    }
}
