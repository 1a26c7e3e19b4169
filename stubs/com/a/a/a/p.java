// Stand-in for the network request library's request queue (shortened name p): runs each request on a
// background thread and delivers its result on the main looper.
package com.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.a.aa;

import org.json.JSONArray;

public final class p {
    private static p queue;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private p() {
    }

    public static synchronized p a(Context context) {
        if (queue == null) {
            queue = new p();
        }
        return queue;
    }

    public void a(final m request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = request.perform();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof JSONArray) {
                            request.listener.a((JSONArray) result);
                        } else {
                            request.errorListener.a((aa) result);
                        }
                    }
                });
            }
        }, "request-queue").start();
    }
}
