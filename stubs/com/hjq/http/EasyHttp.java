// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not served here): requests tied to a
// LifecycleOwner; OkHttp does the transport, callbacks come on the main thread and are dropped once
// the owner is destroyed.
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;
import com.hjq.http.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;

public final class EasyHttp {

    private static final Map<LifecycleOwner, List<Call>> CALLS = new WeakHashMap<>();

    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }

    /** Cancels every request of this owner */
    public static void cancel(LifecycleOwner owner) {
        List<Call> calls;
        synchronized (CALLS) {
            calls = CALLS.remove(owner);
        }
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    /**
     * EasyHttp cancels an owner's requests once it is destroyed; this stub only drops their
     * callbacks.
     */
    public static void track(LifecycleOwner owner, Call call) {
        synchronized (CALLS) {
            List<Call> calls = CALLS.get(owner);
            if (calls == null) {
                calls = new ArrayList<>();
                CALLS.put(owner, calls);
            }
            calls.add(call);
        }
    }

    /** Runs on the main thread, unless the owner is destroyed by then */
    public static void post(LifecycleOwner owner, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                runnable.run();
            }
        });
    }
}
