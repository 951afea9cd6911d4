// Stand-in for Toaster (com.github.getActivity:Toaster, not served here): shows a text as an Android toast.
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

public final class ToastUtils {

    private static Application sApplication;
    private static Toast sToast;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        cancel();
        // Unlike Toaster, this does not switch to the main thread itself.
        sToast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void show(int id) {
        show(sApplication.getString(id));
    }

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
        }
    }
}
