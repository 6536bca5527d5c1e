/*
 * Sends app requests to PuresweatService as intents and reports each outcome back as a broadcast
 * tagged with a request id. Every request method puts a params Bundle, a method constant, a
 * resource type, a ResultReceiver and the id into one intent, starts the service and returns
 * without waiting. Most request methods are synchronized and keep at most one pending request per
 * key in pendingRequests, so a repeat call while one is out returns the same id and sends nothing.
 * createWorkoutPlan, createAllocation and loadCanonicalWorkoutPlans skip that check, and
 * createAllocation returns 0. The receiver calls handleResponse, which drops the key when it still
 * holds that id and broadcasts ACTION_REQUEST_RESULT with the id, result code and errors for
 * callers to match.
 */
package com.zaldelin.pure_sweat.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.zaldelin.pure_sweat.api.v1.security.AuthorizationManager;
import com.zaldelin.pure_sweat.models.Allocation;
import com.zaldelin.pure_sweat.models.Bookmark;
import com.zaldelin.pure_sweat.models.Run;
import com.zaldelin.pure_sweat.models.Workout;
import com.zaldelin.pure_sweat.models.WorkoutPlan;
import com.zaldelin.pure_sweat.processors.ResourceProcessorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * pendingRequests is read and written only inside methods synchronized on the instance, so a check
 * and the put that follows it in a request method cannot interleave with handleResponse.
 */
public class PuresweatServiceHelper {
	/**
	 * These are the public names a listener uses. It registers for ACTION_REQUEST_RESULT and reads
	 * the id, result code and error map from these extras of each broadcast that handleResponse
	 * sends.
	 */
	public static final String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
	public static final String EXTRA_ERRORS = "EXTRA_ERRORS";
	public static final String ACTION_REQUEST_RESULT = "REQUEST_RESULT";
	public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";

	/**
	 * Lazily created single instance. It is set once under sLock and never cleared.
	 */
	private static PuresweatServiceHelper sInstance;
	/**
	 * A separate static monitor guards creation, because there is no instance yet to lock on. Once
	 * the instance exists, its methods lock on the instance itself.
	 */
	private static Object sLock = new Object();
	/**
	 * These are keys into pendingRequests. A method that uses one of them unchanged allows one
	 * pending request of that kind at a time. loadWorkoutPlan and the bookmark methods append an
	 * id, so each plan or bookmark gets its own slot.
	 */
	private static final String CONSUMER_HASH_KEY = "CONSUMER_HASH_KEY"; 
	private static final String LOAD_RUNS_HASH_KEY = "LOAD_RUNS_HASH_KEY"; 
	private static final String LOAD_BOOKMARKS_HASH_KEY = "LOAD_BOOKMARKS_HASH_KEY"; 
	private static final String ACCESS_TOKEN_HASH_KEY = "ACCESS_TOKEN_HASH_KEY"; 
	private static final String LOAD_WORKOUT_PLAN_HASH_KEY = "LOAD_WORKOUT_PLAN_HASH_KEY"; 
	private static final String LOAD_WORKOUT_PLANS_HASH_KEY = "LOAD_WORKOUT_PLANS_HASH_KEY"; 
	private static final String CREATE_ALLOCATION_HASH_KEY = "CREATE_ALLOCATION_HASH_KEY"; 
	private static final String CREATE_WORKOUT_HASH_KEY = "CREATE_WORKOUT_HASH_KEY"; 
	private static final String CREATE_WORKOUT_PLAN_HASH_KEY = "CREATE_WORKOUT_PLAN_HASH_KEY"; 
	private static final String CREATE_RUN_HASH_KEY = "CREATE_RUN_HASH_KEY"; 
	private static final String PERSIST_WORKOUT_PLAN_HASH_KEY = "PERSIST_WORKOUT_PLAN_HASH_KEY"; 
	private static final String AUTHORIZE_WORKOUT_PLAN_HASH_KEY = "AUTHORIZE_WORKOUT_PLAN_HASH_KEY"; 
	private static final String LOAD_MINE_HASH_KEY = "LOAD_BOOKMARKS_HASH_KEY";
	private static final String LOAD_DRILLS_HASH_KEY = "LOAD_DRILLS_HASH_KEY";
	/**
	 * Intent extra that carries the request id to the service. handleResponse reads it back from
	 * the original intent the service returns, which is how a response is tied to its id.
	 */
	private static final String REQUEST_ID = "REQUEST_ID";
	private static final String PERSIST_WORKOUT_HASH_KEY = "PERSIST_WORKOUT_HASH_KEY";
	private static final String PERSIST_BOOKMARK_HASH_KEY = "PERSIST_BOOKMARK_HASH_KEY";
	private static final String CREATE_BOOKMARK_HASH_KEY = "CREATE_BOOKMARK_HASH_KEY";
	private static final String DELETE_BOOKMARK_HASH_KEY = "DELETE_BOOKMARK_HASH_KEY";
	/**
	 * Holds the application context rather than the caller's, so the long-lived singleton does not
	 * hold on to an Activity. It is used to build intents, start the service and send broadcasts.
	 */
	private Context mContext;
	/**
	 * Maps a request key to the id of the request in flight for it. An entry is put just before
	 * the intent is sent. handleResponse removes it only when the response carries the same id, so
	 * an entry outlives its request if no original intent comes back.
	 */
	private Map<String, Long> pendingRequests;
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private PuresweatServiceHelper(Context context) {
		pendingRequests = new HashMap<String, Long>();
		this.mContext = context.getApplicationContext();
	}
	
	/**
	 * Only the first caller's context is used. Later calls ignore their argument and get the
	 * existing instance.
	 */
	public static PuresweatServiceHelper getInstance(final Context context) {
		synchronized(sLock) {
			if (sInstance == null) {
				sInstance = new PuresweatServiceHelper(context);
			}
			
		}
		// Reading sInstance after leaving the block still sees the written value, because every
		// caller has just passed through the same lock.
		return sInstance;
	}
	
	/**
	 * Meant for the ids returned by the request methods. It is true while the key that produced an
	 * id still maps to that id. The lookup scans every entry, so its cost grows with the number of
	 * pending requests.
	 */
	public synchronized boolean isRequestPending(Long requestId) {
		// pending request ids are stored as the map's values
		return this.pendingRequests.containsValue(requestId);
	}
	
	/**
	 * The key is fixed. A second login while one is pending returns the first id even if the email
	 * or password differ, and the new credentials are not sent.
	 */
	public synchronized long logInUser(String email, String password) {
		long requestID;
		// Dedup step. An existing entry means a request of this kind is already out, so its id is
		// returned and no intent is built.
		if (this.pendingRequests.containsKey(ACCESS_TOKEN_HASH_KEY)) {
			requestID = this.pendingRequests.get(ACCESS_TOKEN_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(ACCESS_TOKEN_HASH_KEY, requestID);
			// The receiver captures the key it was registered under, so handleResponse clears the
			// right entry. Because the Handler is null, the callback is not posted to the main
			// thread.
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, ACCESS_TOKEN_HASH_KEY);
				}				
			};
			// Explicit intent to PuresweatService. The service reads the params, method, resource
			// type, receiver and id from these extras.
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("email", email);
			requestArgs.putString("password", password);
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_ACCESS_TOKEN);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			// startService only queues the intent and returns. The id therefore goes back to the
			// caller before any response exists, and the result arrives later as a broadcast.
			this.mContext.startService(intent);
		}
		return requestID;
	}
	
	/**
	 * Deduplication is per plan. A call for another plan while the first is pending starts its
	 * own load.
	 */
	public synchronized long loadWorkoutPlan(String id) {
		// Appending the id gives each plan its own slot. For example, id "42" uses
		// "LOAD_WORKOUT_PLAN_HASH_KEY42", and a second call for "42" returns that pending id.
		final String hashKey = LOAD_WORKOUT_PLAN_HASH_KEY + id;
		long requestID;
		if (this.pendingRequests.containsKey(hashKey)) {
			requestID = this.pendingRequests.get(hashKey);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(hashKey, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("id", id);
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_WORKOUT_PLAN);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}

	/**
	 * Not synchronized and with no pendingRequests check, so each call sends a new request with a
	 * new id. CREATE_WORKOUT_PLAN_HASH_KEY is never put in the map, so handleResponse removes
	 * nothing for it but still broadcasts. isRequestPending reports false for the returned id from
	 * the start.
	 */
	public long createWorkoutPlan(WorkoutPlan workoutPlan) {
		long requestID = this.generateRequestID();
		ResultReceiver resultReceiver = new ResultReceiver(null){
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				handleResponse(resultCode, resultData, CREATE_WORKOUT_PLAN_HASH_KEY);
			}				
		};
		final Intent intent = new Intent(mContext, PuresweatService.class);
		Bundle requestArgs = new Bundle();
		requestArgs.putString("_id", workoutPlan.getId());
		requestArgs.putString("name", workoutPlan.getName());
		requestArgs.putString("publicity", workoutPlan.getPublicity());
		requestArgs.putString("password", workoutPlan.getPassword());
		// The user id is read from AuthorizationManager at send time, so it reflects whoever is
		// signed in when this call is made.
		requestArgs.putString("user_id", AuthorizationManager.getInstance(this.mContext).getUserId());
		intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
		intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
		intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_USER_WORKOUT_PLAN);
		intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
		intent.putExtra(REQUEST_ID, requestID);
		this.mContext.startService(intent);
		return requestID;
	}
	
	/**
	 * Puts no entry in pendingRequests and generates no id. The receiver's "nonesuch" key matches
	 * no entry, so handleResponse only broadcasts. The method returns 0.
	 */
	public long createAllocation(final Allocation allocation) {
		ResultReceiver resultReceiver = new ResultReceiver(null){
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				handleResponse(resultCode, resultData, "nonesuch");
			}				
		};
		final Intent intent = new Intent(mContext, PuresweatService.class);
		Bundle requestArgs = new Bundle();
		requestArgs.putString("_id", allocation.getId());
		requestArgs.putString("workout_plan_id", allocation.getWorkoutPlanId());
		requestArgs.putString("drill_id", allocation.getDrillId());
		// getPos() must be non-null, because toString is called on it directly.
		requestArgs.putString("pos", allocation.getPos().toString());
        intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
		intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
		intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_ALLOCATION);
		intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
		// The request id extra here is a String, not a long. getLongExtra in handleResponse
		// therefore yields its default of 0 in this request's broadcast.
		intent.putExtra(REQUEST_ID, "nonesuch");
		this.mContext.startService(intent);
		return 0;
	}
	
	/**
	 * The key includes neither id. While one create is pending, a call for any other plan or
	 * workout returns the pending id, and its ids are not sent.
	 */
	public synchronized long createWorkout(String workoutPlanId, String workoutId) {
		long requestID;
		if (this.pendingRequests.containsKey(CREATE_WORKOUT_HASH_KEY)) {
			requestID = this.pendingRequests.get(CREATE_WORKOUT_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(CREATE_WORKOUT_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, CREATE_WORKOUT_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("_id", workoutId);
			requestArgs.putString("workout_plan_id", workoutPlanId);
			// Start time in whole seconds since the epoch, taken when the request is sent. Integer
			// division drops the milliseconds, so 5,250 ms becomes "5".
			requestArgs.putString("started_at", Long.toString(System.currentTimeMillis() / 1000));
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_WORKOUT);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}
	
	/**
	 * Sends only the bookmark's _id, as a METHOD_POST on the bookmark resource. The pending key
	 * includes that id.
	 */
	public synchronized long persistBookmark(Bookmark bookmark) {
		// One call at a time for each bookmark or plan; other bookmark calls go out at once.
		final String hashKey = PERSIST_BOOKMARK_HASH_KEY + bookmark.getId();
		long requestID;
		if (this.pendingRequests.containsKey(hashKey)) {
			requestID = this.pendingRequests.get(hashKey);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(hashKey, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("_id", bookmark.getId());
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_BOOKMARK);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}

	/**
	 * Sends two intents under one request id. The first carries the new bookmark id and the plan
	 * id with METHOD_POST_DELAYED; the second carries just the same id with METHOD_POST. Both
	 * share one receiver, so handleResponse can run twice. The first response with the matching id
	 * clears the key, and each response broadcasts, so a listener may see two broadcasts with the
	 * same id.
	 */
	public synchronized long createBookmark(String workoutPlanId) {
		// One call at a time for each bookmark or plan; other bookmark calls go out at once.
		final String hashKey = CREATE_BOOKMARK_HASH_KEY + workoutPlanId;
		long requestID;
		if (this.pendingRequests.containsKey(hashKey)) {
			requestID = this.pendingRequests.get(hashKey);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(hashKey, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}				
			};
			final Intent insertIntent = new Intent(mContext, PuresweatService.class);
			Bundle insertArgs = new Bundle();
			// The bookmark id is made here from a random UUID, so both intents below name the same
			// record.
			String id = UUID.randomUUID().toString();
			insertArgs.putString("_id", id);
			insertArgs.putString("workout_plan_id", workoutPlanId);
			insertIntent.putExtra(PuresweatService.PARAMS_EXTRA, insertArgs);
			insertIntent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
			insertIntent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_BOOKMARK);
			insertIntent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			insertIntent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(insertIntent);
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("_id", id);
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_BOOKMARK);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}	
	
	/**
	 * The key includes the bookmark id. Deletes of different bookmarks can be pending at once,
	 * while a repeat delete of the same one returns the pending id.
	 */
	public synchronized long deleteBookmark(String id) {
		// One call at a time for each bookmark or plan; other bookmark calls go out at once.
		final String hashKey = DELETE_BOOKMARK_HASH_KEY + id;
		long requestID;
		if (this.pendingRequests.containsKey(hashKey)) {
			requestID = this.pendingRequests.get(hashKey);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(hashKey, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, hashKey);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("_id", id);
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_DELETE);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_BOOKMARK);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}	
	
	/**
	 * One fixed key. A second run submitted while one is pending returns the pending id, and that
	 * run's data is not sent.
	 */
	public synchronized long createRun(Run run) {
		long requestID;
		if (this.pendingRequests.containsKey(CREATE_RUN_HASH_KEY)) {
			requestID = this.pendingRequests.get(CREATE_RUN_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(CREATE_RUN_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, CREATE_RUN_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("_id", run.getId());
			requestArgs.putString("workout_id", run.getWorkoutId());
			requestArgs.putString("drill_id", run.getDrillId());
			// getStartedAt, getFinishedAt and getTime must be non-null, because toString is called
			// on each without a check.
			requestArgs.putString("started_at", run.getStartedAt().toString());
			requestArgs.putString("finished_at", run.getFinishedAt().toString());
			requestArgs.putString("time", run.getTime().toString());
			// The optional counts are added only when set. A null field leaves its key out of the
			// bundle rather than sending a "null" string.
			if (run.getSets() != null) {
				requestArgs.putString("sets", run.getSets().toString());
			}
			if (run.getReps() != null) {
				requestArgs.putString("reps", run.getReps().toString());
			}
			if (run.getMakes() != null) {
				requestArgs.putString("makes", run.getMakes().toString());
			}
			if (run.getNumber() != null) {
				requestArgs.putString("number", run.getNumber().toString());
			}
			if (run.getWeight() != null) {
				requestArgs.putString("weight", run.getWeight().toString());
			}
			if (run.getDistance() != null) {
				requestArgs.putString("distance", run.getDistance().toString());
			}
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST_DELAYED);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_RUN);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}	
	
	/**
	 * Sends only the plan's _id as METHOD_POST on the user workout plan resource. The fixed key
	 * means one persist at a time across all plans.
	 */
	public synchronized long persistWorkoutPlan(WorkoutPlan workoutPlan) {
		long requestID;
		if (this.pendingRequests.containsKey(PERSIST_WORKOUT_PLAN_HASH_KEY)) {
			requestID = this.pendingRequests.get(PERSIST_WORKOUT_PLAN_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(PERSIST_WORKOUT_PLAN_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, PERSIST_WORKOUT_PLAN_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("_id", workoutPlan.getId());
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_USER_WORKOUT_PLAN);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}
	
	/**
	 * Fixed key. While one authorization is pending, a call for another plan or password returns
	 * the pending id and sends nothing.
	 */
	public synchronized long authorizeWorkoutPlan(String id, String password) {
		long requestID;
		if (this.pendingRequests.containsKey(AUTHORIZE_WORKOUT_PLAN_HASH_KEY)) {
			requestID = this.pendingRequests.get(AUTHORIZE_WORKOUT_PLAN_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(AUTHORIZE_WORKOUT_PLAN_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, AUTHORIZE_WORKOUT_PLAN_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("id", id);
			requestArgs.putString("password", password);
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_AUTHORIZATION);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}

	/**
	 * Fixed key, so only one persist can be pending at a time across all workouts. getFinishedAt()
	 * must be non-null, because toString is called on it.
	 */
	public synchronized long persistWorkout(final Workout workout) {
		long requestID;
		if (this.pendingRequests.containsKey(PERSIST_WORKOUT_HASH_KEY)) {
			requestID = this.pendingRequests.get(PERSIST_WORKOUT_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(PERSIST_WORKOUT_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, PERSIST_WORKOUT_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("_id", workout.getId());
			requestArgs.putString("finished_at", workout.getFinishedAt().toString());
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_WORKOUT);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}

	/**
	 * Uses METHOD_GET_MULTI with an empty params bundle, so no filter is passed from this side.
	 */
	public synchronized long loadBookmarks() {
		long requestID;
		if (this.pendingRequests.containsKey(LOAD_BOOKMARKS_HASH_KEY)) {
			requestID = this.pendingRequests.get(LOAD_BOOKMARKS_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(LOAD_BOOKMARKS_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, LOAD_BOOKMARKS_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_BOOKMARK);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	};

	/**
	 * Follows the same steps as loadBookmarks, but for the drill resource and under its own key.
	 */
	public synchronized long loadDrills() {
		long requestID;
		if (this.pendingRequests.containsKey(LOAD_DRILLS_HASH_KEY)) {
			requestID = this.pendingRequests.get(LOAD_DRILLS_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(LOAD_DRILLS_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, LOAD_DRILLS_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_DRILL);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	};
	
	/**
	 * Loads the run resource under LOAD_RUNS_HASH_KEY with no parameters, so it shares no slot
	 * with loadDrills.
	 */
	public synchronized long loadCompletedDrills() {
		long requestID;
		if (this.pendingRequests.containsKey(LOAD_RUNS_HASH_KEY)) {
			requestID = this.pendingRequests.get(LOAD_RUNS_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(LOAD_RUNS_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, LOAD_RUNS_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_RUN);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	};
	
	/**
	 * The key does not include userId. While one load is pending, a call for another user returns
	 * the pending id, and that user's plans are not requested.
	 */
	public synchronized long loadUserWorkoutPlans(String userId) {
		long requestID;
		if (this.pendingRequests.containsKey(LOAD_WORKOUT_PLANS_HASH_KEY)) {
			requestID = this.pendingRequests.get(LOAD_WORKOUT_PLANS_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(LOAD_WORKOUT_PLANS_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, LOAD_WORKOUT_PLANS_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("user_id", userId);
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_USER_WORKOUT_PLAN);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	}
	
	/**
	 * Not synchronized and without a pendingRequests check, so each call sends a request with a
	 * fresh id.
	 */
	public long loadCanonicalWorkoutPlans(String age, String category, String subcategory) {
		long requestID;
			requestID = this.generateRequestID();
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					// The receiver reuses LOAD_WORKOUT_PLANS_HASH_KEY, the slot that
					// loadUserWorkoutPlans fills. handleResponse removes a key only when its
					// stored id equals the response's, so this response leaves a pending
					// user-plans entry in place.
					handleResponse(resultCode, resultData, LOAD_WORKOUT_PLANS_HASH_KEY);
				}				
			};
			final Intent intent = new Intent(mContext, PuresweatService.class);
			Bundle requestArgs = new Bundle();
			requestArgs.putString("age", age);
			requestArgs.putString("category", category);
			requestArgs.putString("subcategory", subcategory);
			intent.putExtra(PuresweatService.PARAMS_EXTRA, requestArgs);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_GET_MULTI);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_CANONICAL_WORKOUT_PLAN);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		return requestID;
	}
	
	public synchronized long registerConsumer() {
		long requestID;
		if (this.pendingRequests.containsKey(CONSUMER_HASH_KEY)) {
			requestID = this.pendingRequests.get(CONSUMER_HASH_KEY);
		} else {
			requestID = this.generateRequestID();
			this.pendingRequests.put(CONSUMER_HASH_KEY, requestID);
			ResultReceiver resultReceiver = new ResultReceiver(null){
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					handleResponse(resultCode, resultData, CONSUMER_HASH_KEY);
				}				
			};
			// No PARAMS_EXTRA is attached, so the service gets no parameter bundle for this
			// request.
			final Intent intent = new Intent(mContext, PuresweatService.class);
			intent.putExtra(PuresweatService.METHOD_EXTRA, PuresweatService.METHOD_POST);
			intent.putExtra(PuresweatService.RESOURCE_TYPE_EXTRA, ResourceProcessorFactory.RESOURCE_TYPE_CONSUMER);
			intent.putExtra(PuresweatService.RESOURCE_SERVICE_CALLBACK, resultReceiver);
			intent.putExtra(REQUEST_ID, requestID);
			this.mContext.startService(intent);
		}
		return requestID;
	};
	
	/**
	 * Takes the low 64 bits of a random UUID. For these UUIDs the top two of those bits are the
	 * variant bits 1 and 0, so every id is negative and carries 62 random bits. An id is never 0,
	 * the value handleResponse falls back to when no id is found. Ids are not checked against
	 * pending ones, so a repeat is possible but unlikely.
	 */
	private long generateRequestID() {
		return UUID.randomUUID().getLeastSignificantBits();
	}
	
	/**
	 * Every receiver here is built with a null Handler, so this runs on whatever thread the
	 * service sends the result from, not on the main thread; it and the request methods take
	 * turns on pendingRequests. resultData must not be null, because
	 * it is read before any check. If the original intent is absent, nothing is broadcast and the
	 * key stays in pendingRequests. Later calls with that key then keep returning the old id
	 * without sending a new request.
	 */
	private synchronized void handleResponse(int resultCode, Bundle resultData, String hashKey){
		// The service is expected to return the intent it was started with. That intent's
		// REQUEST_ID extra is the only link from this response back to a request id.
		Intent origIntent = resultData.getParcelable(PuresweatService.ORIGINAL_INTENT_EXTRA);
		// Unchecked cast of the error map. If the service put none, errors is null and the
		// broadcast carries a null extra.
		HashMap<String, List<String>> errors = (HashMap<String, List<String>>)resultData.getSerializable(PuresweatService.ERRORS_EXTRA);
		if (origIntent != null) {
			// Falls back to 0 when the extra is absent or is not a long, as for createAllocation.
			long requestId = origIntent.getLongExtra(REQUEST_ID, 0);
			// The key is cleared, if it still holds this request's id, before the broadcast goes
			// out; a newer request under the same key stays pending. A listener that checks
			// isRequestPending with the received id already sees false, so it can repeat the same
			// call and get a fresh request.
			if (Long.valueOf(requestId).equals(this.pendingRequests.get(hashKey))) {
				this.pendingRequests.remove(hashKey);
			}
			// sendBroadcast reaches every receiver registered for this action. Each listener must
			// compare EXTRA_REQUEST_ID with an id it holds to know the broadcast is its own.
			final Intent intent = new Intent(PuresweatServiceHelper.ACTION_REQUEST_RESULT);
			intent.putExtra(PuresweatServiceHelper.EXTRA_REQUEST_ID, requestId);
			intent.putExtra(PuresweatServiceHelper.EXTRA_RESULT_CODE, resultCode);
			intent.putExtra(PuresweatServiceHelper.EXTRA_ERRORS, errors);
			// This runs for success and failure alike. Listeners read the outcome from the result
			// code and the error map.
			this.mContext.sendBroadcast(intent);
		}		
	}
}
