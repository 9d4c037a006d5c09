/*
 * Holds the robot member settings for a live room. The package-private fields are set only by the
 * constructor and are read directly within this package.
 */
package com.brarador.buddhas.tencent;

/**
 * 机器人配置
 */
public class LiveRobot {
    //进入的最少人数
    int minMember;
    //进入的最多人数
    int maxMember;
    //增加的间隔(秒)
    int addMember;

    //虚拟人数
    int virtualMember;
    //退出的人数
    int exitMember;

    public LiveRobot(int minMember, int maxMember, int addMember, int virtualMember, int exitMember) {
        this.minMember = minMember;
        this.maxMember = maxMember;
        this.addMember = addMember;
        this.virtualMember = virtualMember;
        this.exitMember = exitMember;
    }
}
