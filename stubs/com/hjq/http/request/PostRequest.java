// Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not served here): a POST of an api object's own
// fields (form, multipart when a field is a file, or JSON as its IRequestType says) to the server + its path.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.BodyType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class PostRequest {

    private final LifecycleOwner mOwner;
    private IRequestApi mApi;

    public PostRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public PostRequest api(IRequestApi api) {
        mApi = api;
        return this;
    }

    public void request(OnHttpListener listener) {
        EasyConfig config = EasyConfig.getInstance();
        Call call = config.getClient().newCall(createRequest(config));
        EasyHttp.track(mOwner, call);
        Type type = listenerType(listener);
        EasyHttp.post(mOwner, () -> listener.onStart(call));
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try (Response r = response) {
                    result = config.getHandler().requestSuccess(mApi, r, type);
                } catch (Exception e) {
                    // The exception reaches onFail exactly as it was thrown. EasyHttp's
                    // IRequestHandler also has requestFail, which maps a failure before the
                    // listener sees it, and this stub has no such step.
                    fail(call, e);
                    return;
                }
                EasyHttp.post(mOwner, () -> {
                    listener.onSucceed(result, false);
                    listener.onEnd(call);
                });
            }

            private void fail(Call call, Exception e) {
                EasyHttp.post(mOwner, () -> {
                    listener.onFail(e);
                    listener.onEnd(call);
                });
            }
        });
    }

    private Request createRequest(EasyConfig config) {
        Map<String, Object> params = new LinkedHashMap<>();
        boolean multipart = false;
        for (Class<?> c = mApi.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields are taken under their own names and no annotation is read; EasyHttp skips
                // fields marked @HttpIgnore and renames those marked @HttpRename.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(mApi);
                    if (value != null) {
                        params.put(field.getName(), value);
                        multipart |= value instanceof File;
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        RequestBody body;
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() instanceof File) {
                    File file = (File) e.getValue();
                    builder.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(file, MediaType.parse("application/octet-stream")));
                } else {
                    builder.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            body = builder.build();
        } else if (mApi instanceof IRequestType && ((IRequestType) mApi).getBodyType() == BodyType.JSON) {
            body = RequestBody.create(JSON.toJSONString(params), MediaType.parse("application/json; charset=utf-8"));
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                builder.add(e.getKey(), String.valueOf(e.getValue()));
            }
            body = builder.build();
        }
        Request.Builder builder = new Request.Builder().url(config.getServer() + mApi.getApi()).post(body);
        for (Map.Entry<String, String> e : config.getHeaders().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    /** The type argument that the listener gives OnHttpListener, Object when it gives none */
    static Type listenerType(Object listener) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            List<Type> supers = new ArrayList<>(Arrays.asList(c.getGenericInterfaces()));
            supers.add(c.getGenericSuperclass());
            for (Type t : supers) {
                if (t instanceof ParameterizedType
                        && OnHttpListener.class.isAssignableFrom((Class<?>) ((ParameterizedType) t).getRawType())) {
                    Type argument = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (!(argument instanceof TypeVariable)) {
                        return argument;
                    }
                }
            }
        }
        return Object.class;
    }
}
