// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not served here): downloads a URL into a file.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class DownloadRequest {

    private final LifecycleOwner mOwner;
    private HttpMethod mMethod = HttpMethod.GET;
    private File mFile;
    private String mUrl;
    private OnDownloadListener mListener;

    public DownloadRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        mMethod = method;
        return this;
    }

    public DownloadRequest file(File file) {
        mFile = file;
        return this;
    }

    public DownloadRequest url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        Request request = new Request.Builder().url(mUrl)
                .method(mMethod.name(), mMethod == HttpMethod.POST ? RequestBody.create(new byte[0]) : null).build();
        Call call = EasyConfig.getInstance().getClient().newCall(request);
        EasyHttp.track(mOwner, call);
        EasyHttp.post(mOwner, () -> mListener.onStart(mFile));
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                EasyHttp.post(mOwner, () -> {
                    mListener.onError(mFile, e);
                    mListener.onEnd(mFile);
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response; InputStream in = r.body().byteStream();
                     OutputStream out = new FileOutputStream(mFile)) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    long total = r.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        EasyHttp.post(mOwner, () -> mListener.onProgress(mFile, progress));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                EasyHttp.post(mOwner, () -> {
                    mListener.onComplete(mFile);
                    mListener.onEnd(mFile);
                });
            }
        });
    }
}
