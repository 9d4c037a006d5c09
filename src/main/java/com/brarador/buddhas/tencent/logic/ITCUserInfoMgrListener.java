/*
 * Callbacks for user info query and update results, each with a code and message.
 */
package com.brarador.buddhas.tencent.logic;

public interface ITCUserInfoMgrListener {
    void OnQueryUserInfo(int code, String msg);
    void OnSetUserInfo(int code, String msg);
}
