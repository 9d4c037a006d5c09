/*
 * Produces welcome notices for members entering a live room and schedules made-up members who
 * appear over time, reporting both through an OnVirtualListener. setMemberEnter and setMemberExit
 * turn a real entry or exit into a chat entity and an adjusted member count. setMinuteEnter queues
 * randomly named VirtualData entries with target seconds in virtuallist. startVirtual runs a timer
 * that advances virtualSecond and sends each due entry to the listener, so entries must be queued
 * and a listener set for anything to be reported. The queue, counter, timer and listener live in
 * one shared instance that release tears down.
 */
package com.brarador.buddhas.tencent;

import android.app.Activity;

import com.brarador.buddhas.App;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tencent.logic.TCSimpleUserInfo;
import com.brarador.buddhas.tools.TimerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VirtualHelper {

    /**
     * A queued virtual member: memberTime is the virtualSecond value at or after which the timer
     * announces it.
     */
    public class VirtualData {

        public String nickname;
        public long memberTime;

        public VirtualData(String nickName, long memberTime) {
            this.nickname = nickName;
            this.memberTime = memberTime;
        }

    }

    /**
     * The shared instance, created by getInstance and cleared by release so that the next
     * getInstance call builds a fresh one.
     */
    static VirtualHelper instance = null;

    private VirtualHelper(Activity activity) {
        currentActivity = activity;
        appDefault = (App) currentActivity.getApplication();
        mRandom = new Random();
    }

    /**
     * The Activity is only used on the first call; later calls return the existing instance and
     * ignore act until release has run.
     */
    public static VirtualHelper getInstance(Activity act) {
        if (instance == null) {
            instance = new VirtualHelper(act);
        }
        return instance;
    }

    interface OnVirtualListener {
        void onMemberEnterListener(TCChatEntity chat, int memberTotal);

        void onMemberExitListener(TCSimpleUserInfo userInfo, TCChatEntity chat, int memberTotal);

        void onVirtualEnterListener(TCSimpleUserInfo userInfo, TCChatEntity chat, int memberTotal);
    }

    // Characters used to build random nicknames for virtual members
    String nameChat[] = {"\u798f", "\u6167", "\u667a", "\u5b50", "\u89c9", "\u4e86", "\u672c", "\u5706", "\u53ef",
            "\u609f", "\u5468", "\u6d2a", "\u666e", "\u5e7f", "\u5b97", "\u9053", "\u5e86", "\u540c", "\u7384",
            "\u7956", "\u6e05", "\u51c0", "\u771f", "\u5982", "\u6d77", "\u6e5b", "\u5bc2", "\u6df3", "\u8d1e",
            "\u7d20", "\u5fb7", "\u884c", "\u6c38", "\u5ef6", "\u6052", "\u5999", "\u5e38", "\u575a", "\u56fa",
            "\u5fc3", "\u6717", "\u7167", "\u5e7d", "\u6df1", "\u6027", "\u660e", "\u9274", "\u5d07", "\u795a",
            "\u8877", "\u6b63", "\u5584", "\u79a7", "\u7985", "\u8c28", "\u60ab", "\u539f", "\u6d4e", "\u5ea6",
            "\u96ea", "\u5ead", "\u4e3a", "\u5bfc", "\u5e08", "\u5f15", "\u6c5d", "\u5f52", "\u94c9", "\u8def",
            "\u8bcd", "\u5ba3", "\u884d", "\u5927", "\u5174", "\u6212", "\u9f0e", "\u99a8", "\u904d", "\u4e94",
            "\u5206", "\u65b0", "\u7130", "\u5f25", "\u5e03", "\u6c99", "\u754c", "\u9999", "\u4e91", "\u836b",
            "\u707f", "\u53e4", "\u4eca", "\u6148", "\u60b2", "\u4e16", "\u613f", "\u65e0", "\u5c3d", "\u5149",
            "\u662d", "\u65e5", "\u6708", "\u592a", "\u632f", "\u542f", "\u62c8", "\u82b1", "\u5b8f", "\u6ca9",
            "\u4e0a", "\u76f8", "\u706f", "\u660c", "\u6f14", "\u8000", "\u4e7e", "\u5764", "\u865a", "\u6000",
            "\u5370", "\u5bb9", "\u60ac", "\u955c\u3000", "\u7cbe", "\u878d", "\u820d", "\u559c", "\u5316", "\u5f00",
            "\u7eed", "\u4f20", "\u7ee7", "\u95e8", "\u5173", "\u4e00", "\u65e8", "\u60e0", "\u6cfd", "\u82cd",
            "\u751f", "\u6cd5", "\u96e8", "\u9686", "\u9759", "\u901a", "\u6e90", "\u80fd", "\u4ec1", "\u5723",
            "\u679c", "\u5bbd", "\u60df", "\u4f1a", "\u6301", "\u5b9a", "\u80dc", "\u7ef4", "\u65b9", "\u7965",
            "\u6f84", "\u7a7a", "\u4e58", "\u8fdc", "\u4e07", "\u83b2"};

    VirtualHelper.OnVirtualListener mListener;
    /**
     * Pending virtual members, appended by getMinuteMember and removed one by one by the timer
     * once they are due.
     */
    List<VirtualHelper.VirtualData> virtuallist = new ArrayList<>();
    Activity currentActivity;
    App appDefault;
    Random mRandom;
    TimerHelper timerHelper;
    /**
     * Elapsed-second counter: seeded by startVirtual, raised by one on each timer tick, reset to 0
     * by stopVirtual.
     */
    long virtualSecond;

    /**
     * When false, startVirtual starts no timer and setMinuteEnter queues nothing.
     */
    boolean isShow = true;

    /**
     * Passing null also drops the Activity reference.
     */
    public void setOnVirtualListener(VirtualHelper.OnVirtualListener listener) {
        if (listener == null) {
            currentActivity = null;
        }
        mListener = listener;
    }

    public void setMemberEnter(TCSimpleUserInfo userInfo, int member) {
        int memberTotal;
        // The special id adds only 1; otherwise the band adds a fixed amount, e.g. member 250
        // falls under 300 and gives 255.
        if ("00000000000".equals(userInfo.userid)) {
            memberTotal = member + 1;
        } else if (member < 100) {
            memberTotal = member + 3;
        } else if (member < 300) {
            memberTotal = member + 5;
        } else if (member < 600) {
            memberTotal = member + 3;
        } else if (member < 1000) {
            memberTotal = member + 2;
        } else {
            memberTotal = member + 2;
        }
        TCChatEntity entity = new TCChatEntity();
        entity.setUserRole(userInfo.userrole);
        entity.setRoomrole(userInfo.roomrole);
        entity.setChatLevel(userInfo.userlevel);
        entity.setGrade(userInfo.grade);
        entity.setGradeicon(userInfo.gradeicon);
        entity.setIdentifier(userInfo.userid);
        entity.setSenderName("通知");
        entity.setNickName(userInfo.nickname);
        entity.setHeadpic(userInfo.headpic);
        entity.setContext("欢迎" + userInfo.nickname + "进入直播间");
        entity.setType(2);

        if (mListener != null) {
            mListener.onMemberEnterListener(entity, memberTotal);
        }

    }

    /**
     * Same notice as the two-argument form, but the increase comes from the first matching robot
     * band; if no band matches or the list is null or empty, memberTotal stays 0 and 0 is
     * reported.
     */
    public void setMemberEnter(TCSimpleUserInfo userInfo, int member, List<LiveRobot> robotList) {
        int memberTotal = 0;
        if ("00000000000".equals(userInfo.userid)) {
            memberTotal = member + 1;
        } else if (robotList != null && robotList.size() > 0) {
            for (LiveRobot robot : robotList) {
                // A maxMember of -1 marks an open-ended band that ends the loop whether or not
                // member reaches minMember; e.g. bands {0–100, +3} and {100–-1, +2} with member
                // 150 give 152.
                if (robot.maxMember == -1) {
                    if (member >= robot.minMember) {
                        memberTotal = member + robot.addMember;
                    }
                    break;
                } else if (robot.maxMember > robot.minMember) {
                    if (member >= robot.minMember && member < robot.maxMember) {
                        memberTotal = member + robot.addMember;
                        break;
                    }
                }
            }
        }

        TCChatEntity entity = new TCChatEntity();
        entity.setUserRole(userInfo.userrole);
        entity.setRoomrole(userInfo.roomrole);
        entity.setChatLevel(userInfo.userlevel);
        entity.setGrade(userInfo.grade);
        entity.setGradeicon(userInfo.gradeicon);
        entity.setIdentifier(userInfo.userid);
        entity.setSenderName("通知");
        entity.setNickName(userInfo.nickname);
        entity.setHeadpic(userInfo.headpic);
        entity.setContext("欢迎" + userInfo.nickname + "进入直播间");
        entity.setType(2);

        if (mListener != null) {
            mListener.onMemberEnterListener(entity, memberTotal);
        }
    }

    public void setMemberExit(TCSimpleUserInfo userInfo, int member) {
        if (mListener != null) {
            // Exit reports no chat entity and a total one lower than the count given.
            mListener.onMemberExitListener(userInfo, null, member - 1);
        }
    }

    public void startVirtual(long second) {
        virtualSecond = second;
        if (isShow) {
            // Each process call handles at most one virtual member, so two entries due in the same
            // second are announced on consecutive ticks.
            timerHelper = new TimerHelper(1000, 1000, new TimerHelper.TimerProcessor() {

                public void process() {

                    virtualSecond++;
                    if (virtuallist.size() > 0) {
                        // Only the head is checked, so a later entry with an earlier memberTime
                        // waits until every entry ahead of it is gone.
                        VirtualData data = virtuallist.get(0);
                        if (data.memberTime - virtualSecond <= 0) {

                            TCChatEntity entity = new TCChatEntity();
                            entity.setUserRole(0);
                            entity.setRoomrole(0);
                            entity.setChatLevel(1);
                            entity.setGrade(1);
                            entity.setGradeicon(1);
                            entity.setIdentifier("00000000000");
                            entity.setSenderName("通知");
                            entity.setNickName(data.nickname);
                            entity.setHeadpic("");
                            entity.setContext("欢迎" + data.nickname + "进入直播间");
                            entity.setType(2);

                            if (mListener != null) {
                                // Virtual entries always report a member total of 1 and carry an
                                // empty head picture.
                                mListener.onVirtualEnterListener(new TCSimpleUserInfo("00000000000", data.nickname, "", 1, 1, 1, 0, 0), entity, 1);
                            }

                            // Removing the announced entry lets the next one be checked on the
                            // following tick.
                            virtuallist.remove(data);
                        }
                    }
                }

            });
            timerHelper.startTimer();
        }
    }

    public void stopVirtual() {
        // The counter is reset only when a timer has been created.
        if (timerHelper != null) {
            timerHelper.stopTimer();
            virtualSecond = 0;
        }
    }

    public void setVirtualShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Members per minute drop as the room grows (5 under 100, down to 1 under 1000); at 1000 or
     * more nothing is queued.
     */
    public void setMinuteEnter(long second, int member) {
        if (isShow) {
            if (member < 100)
                getMinuteMember(second, 5);
            else if (member < 300)
                getMinuteMember(second, 3);
            else if (member < 600)
                getMinuteMember(second, 2);
            else if (member < 1000)
                getMinuteMember(second, 1);
        }
    }

    public void setMinuteEnter(long second, int member, List<LiveRobot> robotList) {
        if (isShow && robotList != null && robotList.size() > 0) {
            for (LiveRobot robot : robotList) {
                // As in setMemberEnter, an open-ended band ends the loop; a bounded band with
                // virtualMember 0 is skipped even when member is inside it.
                if (robot.maxMember == -1) {
                    if (member >= robot.minMember) {
                        if (robot.virtualMember > 0) {
                            getMinuteMember(second, robot.virtualMember);
                            break;
                        }
                    }
                    break;
                } else if (robot.maxMember > robot.minMember) {
                    if (robot.virtualMember > 0) {
                        if (member >= robot.minMember && member < robot.maxMember) {
                            getMinuteMember(second, robot.virtualMember);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the queue, drops the listener, stops the timer and clears the shared instance.
     */
    public void release() {
        if (virtuallist != null)
            virtuallist.clear();
        currentActivity = null;
        mListener = null;
        stopVirtual();
        instance = null;
    }

    /**
     * Picks charNum random entries; when a pick equals the last character, the neighbouring entry
     * is used instead (one lower above index 2, one higher otherwise), so a name has no two
     * identical adjacent picks.
     */
    private String getRandomChar(int charNum) {
        String charString = "";
        for (int i = 0; i < charNum; i++) {
            int iChat = mRandom.nextInt(nameChat.length);
            if (charString.length() > 0 && charString.substring(charString.length() - 1, charString.length()).equals(nameChat[iChat])) {
                if (iChat > 2) {
                    iChat -= 1;
                } else {
                    iChat += 1;
                }
                charString += nameChat[iChat];
            } else {
                charString += nameChat[iChat];
            }
        }
        return charString;
    }

    private void getMinuteMember(long second, int iMember) {

        // Splits a minute into iMember slots; iMember must be 1 to 60, since 0 divides by zero and
        // above 60 makes step 0, which Random.nextInt rejects.
        int step = 60 / iMember;

        for (int i = 0; i < iMember; i++) {
            // nextInt(4) gives 0–3, and mod 3 maps that to 0,1,2,0, so names are 2 characters half
            // the time and 3 or 4 a quarter each.
            int k = mRandom.nextInt(4) % 3 + 2;
            // Each entry lands in its own slot, e.g. second 100 with 5 members gives step 12 and
            // entry 2 a time from 124 to 135, so one batch is queued in rising order.
            VirtualData data = new VirtualData(getRandomChar(k), step * i + second + mRandom.nextInt(step));
            virtuallist.add(data);
        }
    }
}
