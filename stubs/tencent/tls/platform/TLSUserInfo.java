// Stand-in for the Tencent TLS account record.
package tencent.tls.platform;

public class TLSUserInfo {
    public String identifier;
}
