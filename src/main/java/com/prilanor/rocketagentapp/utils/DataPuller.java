/*
 * Runs one network request per call on a new background thread and reports the outcome through a
 * Handler.Callback. Each variant wraps a different HTTPUtil routine: raw JSON post, typed parse,
 * typed parse with the DMT fallback, or a form post. The result goes in Message.obj, and the
 * caller's task code goes in arg1 so one callback can tell requests apart.
 */
package com.prilanor.rocketagentapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;

public class DataPuller {

    /**
     * Holds only the most recently started worker. Each call replaces it, and earlier threads keep
     * running without a reference.
     */
    private volatile Thread thread;

    private Context fContext;

    public DataPuller(Context ctxt) {
        fContext = ctxt;
    }

    /**
     * Posts requestObject as JSON, or sends a GET when it is null, and delivers the raw response
     * string, which is "-" on any failure. A null callback is rejected before any thread starts.
     */
    public void executeTask(final int taskCode, final Handler.Callback callback, final String url, final Object requestObject) {
        if (callback == null) {
            throw new UnsupportedOperationException("Handler Callback can't be null!");
        }
        this.thread = null;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HTTPUtil.postUrl(url, requestObject);
                Message msg = Message.obtain();
                msg.obj = response;
                msg.arg1 = taskCode;
                // handleMessage runs on the worker thread, not the main thread, so the callback
                // itself must move any UI work to the main looper.
                callback.handleMessage(msg);
            }
        });
        this.thread.start();
    }

    public void executeTask(final int taskCode, final Handler.Callback callback, final String url, final Object requestObject, final TypeToken typeToken) {
        if (callback == null) {
            throw new UnsupportedOperationException("Handler Callback can't be null!");
        }
        this.thread = null;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Object response = HTTPUtil.fetchAndSerializeToList(url, requestObject, typeToken);
                Message msg = Message.obtain();
                msg.obj = response;
                msg.arg1 = taskCode;
                callback.handleMessage(msg);
            }
        });
        this.thread.start();
    }

    /**
     * Same flow as the typed variant, but the parser adds a plain DMT response fallback before
     * returning the generic error object.
     */
    public void executeTaskDmt(final int taskCode, final Handler.Callback callback, final String url, final Object requestObject, final TypeToken typeToken) {
        if (callback == null) {
            throw new UnsupportedOperationException("Handler Callback can't be null!");
        }
        this.thread = null;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Object response = HTTPUtil.fetchAndSerializeDmt(url, requestObject, typeToken);
                Message msg = Message.obtain();
                msg.obj = response;
                msg.arg1 = taskCode;
                callback.handleMessage(msg);
            }
        });
        this.thread.start();
    }


    /**
     * Sends the URL's query string as a form body, with no separate request object.
     */
    public void executeFormPost(final int taskCode, final Handler.Callback callback, final String url, final TypeToken typeToken) {
        if (callback == null) {
            throw new UnsupportedOperationException("Handler Callback can't be null!");
        }
        this.thread = null;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Object response = HTTPUtil.fetchAndSerialize(url, typeToken);
                Message msg = Message.obtain();
                msg.obj = response;
                msg.arg1 = taskCode;
                callback.handleMessage(msg);
            }
        });
        this.thread.start();
    }

    /**
     * Only clears the stored reference. A running thread is not interrupted and still invokes its
     * callback.
     */
    public void cancelTask() {
        try {
            this.thread = null;
        } catch (Exception exception) {
        }
    }
}
