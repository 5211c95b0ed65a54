/*
 * RequestManager is a process-wide singleton that builds Volley requests for GET, POST (form
 * fields, an HttpEntity or JSON), PUT, DELETE and PATCH. Each request wraps an ApiCallback:
 * success passes on the parsed object, and failure passes the caller's session together with the
 * VolleyError. Most request types add headers built from AppController state: the login cookie,
 * the selected mount user id and the connection id. The send methods enqueue through
 * AppController. This class's own queue is used only by its addToRequestQueue methods and
 * cancelAllRequest. Whichever of getInstance or setTestInstance runs first fixes the instance.
 */
package com.zendavel.mobile.qnotes3.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.OkHttpHurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.yolanda.nohttp.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class RequestManager {
    /**
     * The field is volatile so that double-checked locking never hands another thread a partly
     * built instance.
     */
    private static volatile RequestManager instance = null;
    private RequestQueue queue;

    /**
     * private constructor
     */
    private RequestManager() {
        // The queue is built with AppController.getInstance(), so that call must already return a
        // usable instance before the first getInstance.
        queue = Volley.newRequestQueue(AppController.getInstance(), new OkHttpHurlStack());
    }


    private RequestManager(RequestQueue requestQueue) {
        // A null queue falls back to the same default queue that the private no-argument
        // constructor builds.
        if (requestQueue == null) {
            queue = Volley.newRequestQueue(AppController.getInstance(), new OkHttpHurlStack());
            return;
        }
        queue = requestQueue;
    }


    public static RequestManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check repeats the
        // test under the lock, so two threads racing here create only one instance.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * This only has effect while no instance exists. If getInstance ran first, requestQueue is
     * ignored and the existing instance is returned.
     */
    public static RequestManager setTestInstance(RequestQueue requestQueue) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(requestQueue);
                }
            }
        }
        return instance;
    }


    public RequestQueue getRequestQueue() {
        return queue;
    }


    /**
     * The session is not sent with the request. It is only handed back to onError, so the caller
     * can tell which session failed.
     */
    public <T> void sendGet(String url, final QCL_Session session, Class<T> mClass, final ApiCallback<T> listener) {
        Request<T> request = new ApiRequest<T>(url, mClass,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T data) {
                        listener.onSuccess(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(session, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls getHeaders when it performs the request, so the cookie and token
                // are read at that moment and not when the request is enqueued.
                return getHeaderData();
            }

        };
        // This uses AppController's queue, not the queue field of this class.
        AppController.getInstance().addToRequestQueue(request);
    }

    public void sendGetWithStringRequest(String url, final QCL_Session session, final ApiCallback<String> listener) {
        // The response body comes back as a raw String with no Gson parsing. getHeaders is not
        // overridden, so neither the cookie nor the auth headers are sent.
        Request stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    listener.onSuccess(response);
                }, error -> {
            listener.onError(session, error);
        });

        AppController.getInstance().addToLongWaitRequestQueue(stringRequest);
    }


    /**
     * getHeaders is not overridden here, so this POST carries no cookie or auth headers. Volley
     * form-encodes params into the body, and a null or empty map sends no body.
     */
    public <T> void sendPost(String url, final QCL_Session session, Class<T> mClass, final HashMap<String, String> params, final ApiCallback<T> listener) {
        Request request = new ApiRequest<T>(Request.Method.POST, url, mClass,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T data) {
                        listener.onSuccess(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(session, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The body content type is taken from the entity, and the whole entity is written into memory
     * before sending.
     */
    public <T> void sentPostFile(String url, final QCL_Session session, Class<T> mClass, final HttpEntity httpEntity, final ApiCallback<T> listener) {
        Request request = new ApiRequest<T>(Request.Method.POST, url, mClass,
                response -> {
                    listener.onSuccess(response);
                },
                error -> {
                    listener.onError(session, error);
                }) {
            @Override
            public String getBodyContentType() {
                return httpEntity.getContentType().getValue();
            }

            @Override
            public Map<String, String> getHeaders() {
                // An empty header map means the file upload sends no cookie or auth headers.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public byte[] getBody() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // When writeTo fails, the request is failed and no partial body is sent.
                try {
                    httpEntity.writeTo(bos);
                } catch (IOException e) {
                    Logger.e("IOException writing to ByteArrayOutputStream");
                    // getBody cannot throw a checked exception, so the IOException is wrapped in
                    // an unchecked one to leave this method.
                    throw new RuntimeException(e);
                }
                return bos.toByteArray();
            }

        };

        AppController.getInstance().addToRequestQueue(request);
    }

    public <T> void sentPostWithJson(String url, final QCL_Session session, Class<T> mClass, String json, final ApiCallback<T> listener) {
        // The JSON string is passed unchanged to JsonApiRequest, and the headers come from
        // getHeaderData.
        Request request = new JsonApiRequest<T>(Request.Method.POST, url, json, mClass,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T data) {
                        listener.onSuccess(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(session, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getHeaderData();
            }
        };


        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * This DELETE has no body; sentDeleteWithJson is the variant that sends a JSON body.
     */
    public <T> void sendDelete(String url, final QCL_Session session, Class<T> mClass, final ApiCallback<T> listener) {
        Request request = new ApiRequest<T>(Request.Method.DELETE, url, mClass,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T data) {
                        listener.onSuccess(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(session, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getHeaderData();
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The PUT, the JSON DELETE and the PATCH below match sentPostWithJson in every way except the
     * HTTP method passed to JsonApiRequest.
     */
    public <T> void sentPutWithJson(String url, final QCL_Session session, Class<T> mClass, String json, final ApiCallback<T> listener) {
        Request request = new JsonApiRequest<T>(Request.Method.PUT, url, json, mClass,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T data) {
                        listener.onSuccess(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(session, error);
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getHeaderData();
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    public <T> void sentDeleteWithJson(String url, final QCL_Session session, Class<T> mClass, String json, final ApiCallback<T> listener) {
        Request request = new JsonApiRequest<T>(Request.Method.DELETE, url, json, mClass,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T data) {
                        listener.onSuccess(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(session, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getHeaderData();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    public <T> void sentPatchWithJson(String url, final QCL_Session session, Class<T> mClass, String json, final ApiCallback<T> listener) {
        Request request = new JsonApiRequest<T>(Request.Method.PATCH, url, json, mClass,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T data) {
                        listener.onSuccess(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(session, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return getHeaderData();
            }
        };


        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * The Cookie value is the literal prefix Set-Cookie: followed by the stored login cookie. For
     * example, a cookie of sid=42 gives the value Set-Cookie:sid=42. A null cookie becomes the
     * text null through string concatenation.
     */
    private Map<String, String> getHeaderData() {
        Map<String, String> params = new HashMap<>();
        String session = AppController.getInstance().getLoginCookie();
        params.put("Cookie", "Set-Cookie:" + session);
        String userName = AppController.getInstance().getSelectMountUserID();
        String token = AppController.getInstance().getSelectConnectionID();
        // The two auth headers are added together or not at all. If either the user id or the
        // connection id is null, both are left out.
        if (userName != null && token != null) {
            params.put("X-Auth-Token", token);
            params.put("X-Auth-Userid", userName);
        }
        return params;
    }

    /**
     * Adds the specified request to the queue with a 30 second timeout
     * and one retry.
     *
     * @param req
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // With a backoff multiplier of 1, the single retry gets a timeout of 30000 + 30000 × 1 =
        // 60000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        req.setServerId(AppController.getInstance().getServerId());
        getRequestQueue().add(req);
    }

    /**
     * Adds the specified request to the queue with an unlimited timeout
     * and one retry.
     *
     * @param req
     */
    public <T> void addToRequestQueueLongWait(Request<T> req) {
        // This request goes into the same queue as addToRequestQueue and differs only in its retry
        // policy.
        req.setRetryPolicy(new DefaultRetryPolicy(Integer.MAX_VALUE, 1, 1));
        req.setServerId(AppController.getInstance().getServerId());
        getRequestQueue().add(req);
    }

    // Cancel all requests in the queue
    public void cancelAllRequest() {
        // The predicate accepts every request, so each request still in this class's queue is
        // cancelled. Volley skips delivery for cancelled requests, so their ApiCallbacks are not
        // called.
        getRequestQueue().cancelAll((r) -> true);
    }

}
