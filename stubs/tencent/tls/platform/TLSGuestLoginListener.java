// Stand-in for the Tencent TLS guest-login listener.
package tencent.tls.platform;

public interface TLSGuestLoginListener {
    void OnGuestLoginSuccess(TLSUserInfo userInfo);

    void OnGuestLoginFail(TLSErrInfo errInfo);

    void OnGuestLoginTimeout(TLSErrInfo errInfo);
}
