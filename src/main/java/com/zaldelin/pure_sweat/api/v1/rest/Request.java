/*
 * Holds an HTTP verb, a target URI and string parameters, and turns them into an Apache HttpClient
 * request in getRawRequest. POST and PUT carry the parameters as a UTF-8 form body, while GET and
 * DELETE append them to the URI as an encoded query string. Calling sign before getRawRequest
 * stores consumer credentials, and each raw request built after that is signed with OAuth through
 * signpost. Without a call to sign, the request is built unsigned.
 */
package com.zaldelin.pure_sweat.api.v1.rest;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Request {

    public static final String TAG = "Request";

    private RestMethodFactory.Method mMethod;
    private URI mRequestUri;
    private Map<String, List<String>> mHeaders;
    /**
     * When the constructor is given a map, that same object is kept, so addParameter also writes
     * into the caller's map.
     */
    private Map<String, String> mParams;
    /**
     * Stays null until sign is called, and doSign checks this field to decide whether to sign at
     * all.
     */
    private String mConsumerKey;
    private String mConsumerSecret;

    /**
     * A null params argument becomes an empty map, so getRawRequest and addParameter never see a
     * null map.
     */
    public Request(RestMethodFactory.Method method, URI requestUri, Map<String, String> params) {
        mMethod = method;
        mRequestUri = requestUri;
        mHeaders = new HashMap<String, List<String>>();

        if (params != null) {
            mParams = params;
        } else {
            mParams = new HashMap<String, String>();
        }
    }

    public RestMethodFactory.Method getMethod() {
        return mMethod;
    }

    public URI getRequestUri() { return mRequestUri; }

    public Map<String, List<String>> getHeaders() { return mHeaders; }

    public Map<String, String> getParams() { return mParams; }

    /**
     * Each call builds a fresh raw request from the current fields. Signing comes last so the
     * signature covers the final URI and body.
     */
    public HttpRequestBase getRawRequest() {
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();
        for (String key : mParams.keySet()) {
            lParams.add(new BasicNameValuePair(key, mParams.get(key)));
        }

        HttpRequestBase rawRequest;
        if (mMethod.equals(RestMethodFactory.Method.POST) || mMethod.equals(RestMethodFactory.Method.PUT)) {
            if (mMethod.equals(RestMethodFactory.Method.POST)) {
                rawRequest = new HttpPost(getRequestUri());
            } else {
                rawRequest = new HttpPut(getRequestUri());
            }

            try {
                ((HttpEntityEnclosingRequestBase) rawRequest).setEntity(new UrlEncodedFormEntity(lParams, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                //no op
            }
        } else {
            // If params is {q: "a b"}, URLEncodedUtils form-encodes it to "?q=a+b". An empty map
            // adds no "?" at all.
            String paramsString = "";
            if (!mParams.isEmpty()) {
                paramsString = "?" + URLEncodedUtils.format(lParams, "UTF-8");
            }

            // Only GET and DELETE reach this branch, so anything that is not DELETE is sent as a
            // GET.
            if (mMethod.equals(RestMethodFactory.Method.DELETE)) {
                rawRequest = new HttpDelete(getRequestUri().toString() + paramsString);
            } else {
                rawRequest = new HttpGet(getRequestUri().toString() + paramsString);
            }
        }

        doSign(rawRequest);
        return rawRequest;
    }

    /**
     * Only stores the credentials. They take effect the next time getRawRequest runs.
     */
    public void sign(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }

    /**
     * If signing throws, the exception is logged at debug level and the request goes on unsigned.
     */
    private void doSign(HttpRequestBase rawRequest) {
        if (mConsumerKey != null) {
            CommonsHttpOAuthConsumer choConsumer = new CommonsHttpOAuthConsumer(mConsumerKey,
                    mConsumerSecret);
            try {
                choConsumer.sign(rawRequest);
            } catch (OAuthMessageSignerException e) {
                Log.d(TAG, "Oauth message signer exception", e);
            } catch (OAuthCommunicationException e) {
                Log.d(TAG, "Oauth communication exception", e);
            } catch (OAuthExpectationFailedException e) {
                Log.d(TAG, "Oauth expectation failed exception", e);
            }
        }
    }

    /**
     * A second call with the same key replaces the earlier list rather than adding to it.
     */
    public void addHeader(String key, List<String> value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, List<String>>();
        }

        mHeaders.put(key, value);
    }

    /**
     * A repeated key overwrites the earlier value, because each name holds only one string.
     */
    public void addParameter(String key, String value) {
        mParams.put(key, value);
    }
}
