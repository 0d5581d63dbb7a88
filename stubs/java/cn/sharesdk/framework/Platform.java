// Stands in for a ShareSDK platform: nothing is installed here, so sign-in and share report onError to the listener.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;

public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** No account is ever signed in. */
    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount() {
    }

    /** The signed-in user's data; there is none. */
    public Map<String, String> getDb() {
        return Collections.emptyMap();
    }

    public void showUser(String account) {
        fail(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE);
    }

    private void fail(int action) {
        PlatformActionListener l = listener;
        if (l != null) {
            Exception e = new IllegalStateException(getClass().getSimpleName() + " is not available");
            new Handler(Looper.getMainLooper()).post(() -> l.onError(this, action, e));
        }
    }

    public static class ShareParams {
        public void setShareType(int shareType) {
        }
    }
}
