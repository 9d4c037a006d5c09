// Stand-in for CameraView's ClickListener: a plain click callback.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
