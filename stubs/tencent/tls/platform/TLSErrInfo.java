// Stand-in for the Tencent TLS error report.
package tencent.tls.platform;

public class TLSErrInfo {
    public int ErrCode;
    public String Msg;

    TLSErrInfo(int errCode, String msg) {
        ErrCode = errCode;
        Msg = msg;
    }
}
