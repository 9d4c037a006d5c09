package com.brarador.buddhas;

import java.util.List;

/**
 * 运行权限处理接口
 */
public interface PermissionListener {
    //授权
    void onGranted();
    //拒绝
    void onDenied(List<String> deniedPermission);
}
