/*
 * Builds one request from an action name, parameters, headers and an optional body or file upload,
 * sends it through NetUtils, and turns the JSON reply into a result of type T. dai runs on the
 * calling thread and throws on failure. fai wraps dai and returns null on failure instead. vai
 * runs the work on an AsyncTask and posts callbacks to the main thread: a cached result first,
 * then the fresh one. Subclasses supply the URI, cache rule, secure flag and JSON post-processing,
 * which dai uses in the order getUri, getJson, handleResponse, proc.
 */
package com.brirenex.cavagrande;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.brirenex.cavagrande.utils.NetUtils;
import com.brirenex.cavagrande.utils.NetUtils.Method;
import com.brirenex.cavagrande.utils.NetUtils.Origin;
import com.brirenex.cavagrande.utils.NetUtils.RequestListener;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseDo<T> {

    /**
     * An empty action makes dai return null without sending any request.
     */
    String action = "";
    ArrayMap<String, String> par = new ArrayMap<>();
    ArrayMap<String, String> headers = new ArrayMap<>();
    protected Method method = Method.POST;
    /**
     * Holds the origin last passed to fai or dai, after dai has downgraded it when caching does
     * not apply.
     */
    protected Origin origin = Origin.CACHE_OR_WEB;
    private NetUtils.RequestListener callback;
    private NetUtils.UploadProgressListener uploadProgressListener;
    private String body;
    private JSONObject response;
    /**
     * Set by vai and cleared when that task finishes or is cancelled; cancelRequest uses it to
     * stop the running task.
     */
    AsyncTask pendingRequest;
    boolean cancelled = false;
    private InputStream file;
    private String file_param;
    private String file_name;
    private int responseStatusCode;
    private Map<String, List<String>> responseHeaders;

    /**
     * extraParam runs here, before a subclass's own field initializers, so an override must not
     * rely on subclass fields.
     */
    public BaseDo(String action) {
        this.action = action;
        extraParam();
    }

    protected RequestListener getCallback() {
        return callback;
    }

    public BaseDo<T> put(String key, String value) {
        // Repeated array keys get numbers: put("ids[]","a") stores "ids[]", a second
        // put("ids[]","b") finds "ids[1]" free and stores there, and a third stores under
        // "ids[2]". Any other key is stored as given and replaces an earlier value.
        if (key.endsWith("[]") && par.containsKey(key)) {
            int arrayIdx = 1;
            while (par.containsKey(key.replace("[]", "[" + arrayIdx + "]"))) {
                arrayIdx++;
            }
            key = key.replace("[]", "[" + arrayIdx + "]");
        }
        par.put(key, value);
        return this;
    }

    public BaseDo<T> putHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Scans the keys in order and returns the value of the first equal key, or null when none
     * matches.
     */
    public String get(String key) {
        String value = null;
        for(int i = 0;i < par.size(); i++){
            if(par.keyAt(i).equals(key)){
                value=par.valueAt(i);
                break;
            }
        }
        return value;
    }
    public ArrayMap<String, String> getParams() {
        return par;
    }

    public String getBody()
    {
        return body;
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    public BaseDo<T> setMethod(Method method) {
        this.method=method;
        return this;
    }

    public T fai() {
        return fai(Origin.CACHE_OR_WEB);
    }

    public T fai(Origin origin, Method method) {
        setMethod(method);
        return fai(origin);
    }

    /**
     * Any exception from dai is logged and turned into a null result, so a failure and a null
     * reply look the same to the caller.
     */
    public T fai(Origin origin) {
        this.origin = origin;
        try {
            return dai(origin);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("err: "+e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Defaults to CACHE_AND_WEB, so a cacheable action is reported twice.
     */
    public void vai(RequestListener<T> callback) {
        vai(Origin.CACHE_AND_WEB,callback);
    }

    public void vai() {
        // Without a callback the request still runs, but the posted results are dropped.
        vai(null);
    }

    /**
     * Posted runnables read the callback field when they run, so clearing it here also drops
     * deliveries already queued on the main thread.
     */
    public void cancelRequest() {
        if(pendingRequest!=null) pendingRequest.cancel(true);
        callback = null;
        cancelled = true;
    }
    public boolean isCancelled(){
        return cancelled;
    }

    /**
     * Runs the request on a background thread and reports to the callback on the main thread,
     * first with the cached result when caching applies, then with the fresh result.
     */
    public void vai(final Origin origin, final RequestListener<T> callback) {
        // The runnables below read this field, not the parameter, so a later vai or cancelRequest
        // changes who receives results still pending.
        this.callback = callback;
        //noinspection deprecation
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                T result;
                // The cache pass runs only for origins other than MANUAL and WEB_NO_CACHE, and
                // only when toCache accepts the action and parameters.
                if(origin!=Origin.MANUAL) {
                    if (origin != Origin.WEB_NO_CACHE) {
                        if (toCache(action, BaseDo.this.par)) {
                            // A cache miss or error gives null here, and the callback then gets
                            // onPreExecute(CACHE) without onComplete.
                            final T cachedResult = fai(Origin.CACHE);
                            // All posts go to the main looper in order, so the cache delivery
                            // comes before the second pass's onPreExecute and result.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (BaseDo.this.callback != null) {
                                        BaseDo.this.callback.setOrigin(Origin.CACHE);
                                        BaseDo.this.callback.onPreExecute(Origin.CACHE);
                                        if (cachedResult != null)
                                            BaseDo.this.callback.onComplete(cachedResult);
                                    }
                                }
                            });
                        }
                    }
                }
                // MANUAL and WEB_NO_CACHE keep their value; every other origin, CACHE included,
                // becomes WEB for the second pass.
                final Origin secondPassOrigin = origin == Origin.MANUAL ? origin
                        : origin == Origin.WEB_NO_CACHE ? Origin.WEB_NO_CACHE : Origin.WEB;
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseDo.this.callback != null) {
                                BaseDo.this.callback.onPreExecute(secondPassOrigin);
                            }
                        }
                    });
                    // dai, not fai, so a failed web call reaches onFail instead of becoming null.
                    result = dai(secondPassOrigin);
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseDo.this.callback != null) {
                                BaseDo.this.callback.setOrigin(secondPassOrigin);
                                BaseDo.this.callback.onFail(e);
                            }
                        }
                    });
                    // After a failure the onComplete post below still runs, delivering null after
                    // onFail.
                    result = null;
                }
                final T finalResult = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseDo.this.callback != null) {
                            BaseDo.this.callback.setOrigin(secondPassOrigin);
                            BaseDo.this.callback.onComplete(finalResult);
                        }
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Cleared so cancelRequest no longer targets a finished task.
                pendingRequest=null;
            }

            @Override
            protected void onCancelled() {
                pendingRequest=null;
            }
        };
        // Stored before execution so cancelRequest can reach the task at once.
        pendingRequest=task;
        // From API 11, execute() runs tasks one at a time on a serial executor; the thread pool
        // lets several requests run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void [])null);
        else
            task.execute((Void [])null);
    }

    public void vai(Origin origin, Method method ,RequestListener<T> callback) {
        this.method = method;
        vai(origin,callback);
    }

    public T dai() throws Exception {
        return dai(Origin.WEB_NO_CACHE);
    }

    public T dai(Origin origin, Method method) throws Exception {
        setMethod(method);
        return dai(origin);
    }

    private JSONObject setResponse(JSONObject response)
    {
        this.response=response;
        return response;
    }
    public T dai(Origin origin) throws Exception {
        // Cache-based origins are downgraded when toCache rejects the request: CACHE_OR_WEB with
        // toCache false becomes WEB_NO_CACHE. CACHE itself is left unchanged.
        if(origin != Origin.MANUAL)
            if(! toCache(action,par) && (origin==Origin.CACHE_AND_WEB || origin==Origin.CACHE_OR_WEB))
                origin = Origin.WEB_NO_CACHE;
        this.origin = origin;
        if( ! "".equals(action)) {
            URI uri = null;
            // MANUAL builds no URI, and getJson then takes its JSON from manualJSON.
            if(origin != Origin.MANUAL) uri=getUri(action);
            JSONObject json = getJson(uri, origin);
            // The raw reply is stored for getResponse before handleResponse and proc see it.
            return proc(handleResponse(setResponse(json)));
        }
        return null;
    }
    public BaseDo<T> putBody(String body)
    {
        this.body = body;
        return this;
    }
    public BaseDo<T> putFile(String file_name,String file_param,InputStream file)
    {
        putFile(file_name,file_param,file,null);
        return this;
    }
    /**
     * A non-null file switches getJson to the multipart path on the next request.
     */
    public BaseDo<T> putFile(String file_name,String file_param,InputStream file,NetUtils.UploadProgressListener uploadProgressListener)
    {
        this.file_name = file_name;
        this.file_param = file_param;
        this.file = file;
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    protected JSONObject getJson(URI uri, Origin origin) throws Exception {
        if(origin==Origin.MANUAL)
            return manualJSON(getAction(),getParams());
        // The multipart call gets only the URI, file, headers, parameters and progress listener.
        // Method, body, origin and secure() do not reach it, and status and response headers are
        // not recorded.
        if(file!=null) {
            return NetUtils.doMultipart(uri, file, file_name, file_param, getHeaders(), getParams(), uploadProgressListener);
        } else
            return NetUtils.doRequest(secure(), method, uri, getHeaders(), getParams(), body, origin,new NetUtils.RequestHeaderResponseListener(){

                // Status and headers land in fields read by getResponseHttpStatusCode and
                // getResponseHeaders; onBody ignores the text.
                @Override
                public void onHeaders(Map<String, List<String>> headers) {
                    BaseDo.this.responseHeaders=headers;
                }

                @Override
                public void onBody(String body) {

                }

                @Override
                public void onStatus(int status) {
                    BaseDo.this.responseStatusCode=status;
                }
            });
    }
    /**
     * Stays 0 until a non-multipart request reports a status, then keeps the last one reported.
     */
    public int getResponseHttpStatusCode() {return responseStatusCode;}
    public Map<String, List<String>> getResponseHeaders() {return responseHeaders;}

    protected abstract URI getUri(String action);

    protected abstract T proc(JSONObject jsonObject);

    protected abstract JSONObject handleResponse(JSONObject response);

    protected abstract boolean secure();

    /**
     * Decides per action and parameters whether cached data may be used; both dai and vai consult
     * it.
     */
    protected abstract boolean toCache(String action,ArrayMap<String, String> param);

    public String getAction() {
        return action;
    }

    public JSONObject getResponse() {
        return response;
    }

    /**
     * Called once from the constructor; subclasses can add fixed parameters here with put.
     */
    protected void extraParam() {

    }

    /**
     * Supplies the JSON for MANUAL requests; this default returns null, which is still passed on
     * to handleResponse.
     */
    protected JSONObject manualJSON(String action,ArrayMap<String, String> params) throws Exception {
        return null;
    }
}
