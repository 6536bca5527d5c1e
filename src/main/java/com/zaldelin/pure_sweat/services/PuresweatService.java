/*
 * Runs resource requests sent as intents on the IntentService worker thread: each intent names a
 * method, an integer resource type and a bundle of params, and ResourceProcessorFactory supplies
 * the processor for that type. Reads go straight to the processor. Writes on a synchronized
 * processor first stage a pending local record, then executeSyncAction sends it and passes the
 * status code to the processor's success or failure hooks; other processors take their async
 * methods instead. Results go back to the caller's ResultReceiver through callbacks from
 * makeBasicCallback, together with the request intent, which onHandleIntent stores in a field
 * before dispatching.
 */
package com.zaldelin.pure_sweat.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.zaldelin.pure_sweat.api.v1.rest.RestMethodResult;
import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat.processors.BasicProcessorCallback;
import com.zaldelin.pure_sweat.processors.ResourceProcessor;
import com.zaldelin.pure_sweat.processors.ResourceProcessorFactory;
import com.zaldelin.pure_sweat.providers.QueueProviderContract;
import com.zaldelin.pure_sweat.providers.ResourceUriFactory;

import java.util.HashMap;
import java.util.Map;

public class PuresweatService extends IntentService {
    /**
     * Keys for the request intent's extras, except ORIGINAL_INTENT_EXTRA, which keys the request
     * intent inside the result bundle.
     */
    public final static String METHOD_EXTRA = "com.zaldelin.pure_sweat.service.METHOD_EXTRA";
    public final static String RESOURCE_TYPE_EXTRA = "com.zaldelin.pure_sweat.service.RESOURCE_TYPE_EXTRA";
    public final static String PARAMS_EXTRA = "com.zaldelin.pure_sweat.service.PARAMS_EXTRA";
    public final static String RESOURCE_SERVICE_CALLBACK = "com.zaldelin.pure_sweat.service.SERVICE_CALLBACK";
    public final static String ERRORS_EXTRA = "com.zaldelin.pure_sweat.service.ERRORS_EXTRA";
    public final static String ORIGINAL_INTENT_EXTRA = "com.zaldelin.pure_sweat.service.ORIGINAL_INTENT_EXTRA";

    /**
     * Compared case-insensitively with the METHOD_EXTRA value, so "get" selects the same branch as
     * GET.
     */
    public final static String METHOD_GET = "GET";
    public final static String METHOD_GET_MULTI = "GETMULTI";
    public final static String METHOD_POST = "POST";
    public final static String METHOD_PUT = "PUT";
    public final static String METHOD_POST_DELAYED = "POST_DELAYED";
    public final static String METHOD_DELETE = "DELETE";

    /**
     * Serves both as the default resource type when the extra is absent and as the result code
     * sent back for an unknown processor or method.
     */
    public final static int REQUEST_INVALID = -1;

    /**
     * In milliseconds, so the retry wait after a server error is one minute.
     */
    public final static int ATTEMPT_PERIOD = 60000;

    /**
     * Both fields are overwritten at the start of each intent; callbacks and
     * getOriginalIntentBundle read them when they run.
     */
    private ResultReceiver mCallback;
    private Intent mOriginalRequestIntent;

    public PuresweatService() {
        super("PuresweatService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mOriginalRequestIntent = intent;
        String method  = intent.getStringExtra(METHOD_EXTRA);
        int resourceType = intent.getIntExtra(RESOURCE_TYPE_EXTRA, REQUEST_INVALID);
        mCallback = intent.getParcelableExtra(RESOURCE_SERVICE_CALLBACK);
        Map<String, String> params = getParams(intent);
        ResourceProcessor processor = ResourceProcessorFactory.
                getProcessor(resourceType, this);

        // A null processor for the type, or one that rejects the method, gets REQUEST_INVALID sent
        // back and nothing else runs.
        if ((processor == null) || !processor.supportsMethod(method)) {
            makeBasicCallback().send(REQUEST_INVALID);
        } else {
            // GET and GETMULTI go to the processor directly; the write methods go through the
            // helpers below, which choose between the synchronized and async paths.
            if (method.equalsIgnoreCase(METHOD_GET)) {
                processor.getResource(params, makeBasicCallback());
            } else if (method.equalsIgnoreCase(METHOD_GET_MULTI)) {
                processor.getResources(params, makeBasicCallback());
            } else if (method.equalsIgnoreCase(METHOD_POST)) {
                postResource(processor, params, makeBasicCallback());
            } else if (method.equalsIgnoreCase(METHOD_POST_DELAYED)) {
                postDelayedResource(processor, params, makeBasicCallback());
            } else if (method.equalsIgnoreCase(METHOD_PUT)) {
                putResource(processor, params, makeBasicCallback());
            } else if (method.equalsIgnoreCase(METHOD_DELETE)) {
                deleteResource(processor, params, makeBasicCallback());
            } else {
                makeBasicCallback().send(REQUEST_INVALID);
            }
        }
    }

    private void postDelayedResource(ResourceProcessor processor, Map<String, String> params,
                                BasicProcessorCallback callback) {
        // Only stages the record as pending and reports 0 without any network call; for a
        // processor that is not synchronized nothing is staged and no result is sent.
        if (processor.isSynchronized()) {
            processor.insertPending(params);
            callback.send(0);
        }
    }

    private void postResource(ResourceProcessor processor, Map<String, String> params,
                                BasicProcessorCallback callback) {
        // The "_id" param picks the local row: if the query finds none the record is inserted as
        // pending, otherwise the pending row is updated, and then the create is sent.
        if (processor.isSynchronized()) {
            String resourceType = processor.getResourceType();
            String resourceId = params.get("_id");

            Uri resourceUri = ResourceUriFactory.getResourceUri(resourceType, resourceId);
            Cursor cursor = getContentResolver().query(
                    resourceUri, new String[] {"_id"}, null, null, null);

            if (cursor.getCount() == 0) {
                processor.insertPending(params);
            } else {
                processor.updatePending(params);
            }
            int lastResultCode = executeCreate(resourceType, resourceId, params);
            // Closed only after executeCreate, which runs its own query on the same URI.
            cursor.close();
            callback.send(lastResultCode);
        } else {
            processor.postResourceAsync(params, callback);
        }
    }

    private void putResource(ResourceProcessor processor, Map<String, String> params,
                              BasicProcessorCallback callback) {
        if (processor.isSynchronized()) {
            // updatePending returns the id of the record it changed, and that id selects the row
            // executeUpdate sends.
            String resourceId = processor.updatePending(params);
            String resourceType = processor.getResourceType();
            int lastResultCode = executeUpdate(resourceType, resourceId);
            callback.send(lastResultCode);
        } else {
            processor.putResourceAsync(params, callback);
        }
    }

    private void deleteResource(ResourceProcessor processor, Map<String, String> params,
                                 BasicProcessorCallback callback) {
        if (processor.isSynchronized()) {
            // deletePending returns the id that selects the row executeDelete sends.
            String resourceId = processor.deletePending(params);
            String resourceType = processor.getResourceType();
            int lastResultCode = executeDelete(resourceType, resourceId);
            callback.send(lastResultCode);
        } else {
            processor.deleteResourceAsync(params, callback);
        }
    }

    /**
     * All three wrappers pass -1 for status and lastAttempt, and only executeCreate passes params,
     * since only syncCreate takes them.
     */
    protected int executeCreate(String resourceType, String resourceId,
                                     Map<String, String> params) {
        return executeSyncAction("create", resourceType, resourceId, -1, -1, params);
    }

    protected int executeUpdate(String resourceType, String resourceId) {
        return executeSyncAction("update", resourceType, resourceId, -1, -1, null);
    }

    protected int executeDelete(String resourceType, String resourceId) {
        return executeSyncAction("delete", resourceType, resourceId, -1, -1, null);
    }

    protected int executeSyncAction(String actionType, String resourceType, String resourceId,
                                int status, int lastAttempt, Map<String, String> params) {
        int resultCode;
        ResourceProcessor processor = ResourceProcessorFactory.getProcessor(resourceType, this);
        Uri resourceUri = ResourceUriFactory.getResourceUri(resourceType, resourceId);
        // One cursor over the processor's sync columns for this resource is reused for the first
        // send and every resend below.
        Cursor resourceCursor = getContentResolver().query(
                resourceUri, processor.getSyncSelection(), null, null, null);
        switch(status) {
            case QueueProviderContract.STATUS_507:
            case QueueProviderContract.STATUS_500:
            case QueueProviderContract.STATUS_506:
                // After a server error, wait ATTEMPT_PERIOD before trying again
                if (System.currentTimeMillis() - lastAttempt < ATTEMPT_PERIOD) {
                    // While still waiting, the earlier status is returned and nothing is sent.
                    resultCode = status;
                    break;
                }
            // Reached by fall-through once the wait has passed, or directly for any other status.
            default:
                RestMethodResult result;
                if (actionType.equals("create")) {
                    result = processor.syncCreate(resourceCursor, params);
                } else if (actionType.equals("update")) {
                    result = processor.syncUpdate(resourceCursor);
                } else {
                     result = processor.syncDelete(resourceCursor);
                }
                int attemptCount = 0;
                resultCode = result.getStatusCode();
                // At most three passes. Only 506 and 409 loop; every other code returns or records
                // failure inside the switch. A third conflict in a row returns 409.
                while (attemptCount < 3) {

                    switch (resultCode) {
                        case 200:
                        case 201:
                            processor.syncSuccess(actionType, resourceUri, resultCode);
                            return resultCode;
                        case 403:
                        case 401:
                            // Both 401 and 403 here log the user out before returning, unlike the
                            // callback, which logs out only on 401.
                            AuthorizationManager.getInstance(getApplicationContext()).logout();
                            return resultCode;
                        case 500:
                        case 507:
                            processor.syncFailureServerError(actionType, resourceUri, resultCode);
                            return resultCode;
                        // Example: the first send returns 506, count 1, online, so it resends; 506
                        // again, count 2, resend; a third 506 makes count 3, the failure is
                        // recorded and the loop ends, returning 506 after three sends. Offline, a
                        // 506 returns at once with no failure recorded.
                        case 506:
                            attemptCount++;
                            if (attemptCount >= 3) {
                                processor.syncFailureServerError(actionType, resourceUri, resultCode);
                            } else if (isOnline()) {
                                if (actionType.equals("create")) {
                                    result = processor.syncCreate(resourceCursor, params);
                                } else if (actionType.equals("update")) {
                                    result = processor.syncUpdate(resourceCursor);
                                } else {
                                    result = processor.syncDelete(resourceCursor);
                                }
                                resultCode = result.getStatusCode();
                            } else {
                                return resultCode;
                            }
                            break;
                        case 400:
                            // Passes the error list from this result to the processor.
                            processor.syncFailureRecordInvalid(actionType, resourceUri, result.getErrors());
                            return resultCode;
                        // A conflict resends the record as an update, whatever the original
                        // action, and the switch re-checks the new code. Each conflict counts as
                        // one attempt.
                        case 409:
                            // Example: a create answered 409 is resent as an update; a 200 then
                            // reaches syncSuccess still with actionType "create". 506 and 409
                            // share attemptCount, so each uses up the other's passes.
                            attemptCount++;
                            result = processor.syncUpdate(resourceCursor);
                            resultCode = result.getStatusCode();
                            break;
                        default:
                            // Any other code is returned without notifying the processor.
                            return resultCode;
                    }
                }
        }
        // When the loop ends because attemptCount reached 3, the code from the last send is
        // returned as it stands.
        return resultCode;
    }

    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network counts as offline; a network still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * A 401 logs out before the result is forwarded; a 403 here refuses one resource, such as a
     * protected plan, and is only forwarded. With no ResultReceiver in the intent, the result is
     * dropped.
     */
    private BasicProcessorCallback makeBasicCallback() {
        BasicProcessorCallback callback = new BasicProcessorCallback() {
            @Override
            public void send(int resultCode) {
                if (mCallback != null) {
                    if (resultCode == 401) {
                        AuthorizationManager.getInstance(getApplicationContext()).logout();
                    }
                    mCallback.send(resultCode, getOriginalIntentBundle());
                }
            }
        };
        return callback;
    }

    /**
     * Wraps the request intent so the receiver can tell which request a result code answers.
     */
    protected Bundle getOriginalIntentBundle() {
        Bundle originalRequest = new Bundle();
        originalRequest.putParcelable(ORIGINAL_INTENT_EXTRA, mOriginalRequestIntent);
        return originalRequest;
    }

    /**
     * Each bundle value becomes its toString() form, so an int 5 arrives as "5"; null values stay
     * null and a missing bundle gives an empty map.
     */
    protected Map<String, String> getParams(Intent intent) {
        Map<String, String> params = new HashMap<>();
        Bundle bparams = intent.getBundleExtra(PuresweatService.PARAMS_EXTRA);
        if (bparams != null) {
            for (String key : bparams.keySet()) {
                params.put(key, bparams.get(key) == null ? null : bparams.get(key).toString());
            }
        }
        return params;
    }

}
