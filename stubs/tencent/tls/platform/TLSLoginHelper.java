// Stand-in for the Tencent TLS account login: there is no account server, so every login fails with "not signed in" and no user is ever cached.
package tencent.tls.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TLSLoginHelper {
    private static final TLSLoginHelper sInstance = new TLSLoginHelper();
    private static final int ERR_NOT_SIGNED_IN = -1;

    public static TLSLoginHelper getInstance() {
        return sInstance;
    }

    public TLSLoginHelper init(Context context, long sdkAppId, int accountType, String appVer) {
        return this;
    }

    /**
     * This setter and the two below it ignore their arguments in this stub, so neither timeout
     * callback is ever called; only the fail callbacks are posted.
     */
    public void setTimeOut(int millis) {
    }

    public void setLocalId(int localId) {
    }

    public void setTestHost(String host, boolean bUseTestHost) {
    }

    public void TLSGuestLogin(final TLSGuestLoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnGuestLoginFail(new TLSErrInfo(ERR_NOT_SIGNED_IN, "not signed in"));
            }
        });
    }

    public void TLSPwdLogin(String identifier, byte[] password, final TLSPwdLoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnPwdLoginFail(new TLSErrInfo(ERR_NOT_SIGNED_IN, "not signed in"));
            }
        });
    }

    public TLSUserInfo getLastUserInfo() {
        return null;
    }

    public List<TLSUserInfo> getAllUserInfo() {
        return null;
    }

    public boolean needLogin(String identifier) {
        return true;
    }

    public String getUserSig(String identifier) {
        return null;
    }

    public void clearUserInfo(String identifier) {
    }
}
