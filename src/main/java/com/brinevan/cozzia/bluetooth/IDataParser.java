package com.brinevan.cozzia.bluetooth;

/**
 * 数据解析的回调接口
 */

public interface IDataParser {

    /**
     * 开关机
     * true 开机
     * false 关机
     */
    void switchStatus(boolean status);
    /**
     * 暂停或启动程序
     * @param isPause true 暂停启动
     */
    void isPause(boolean isPause);

    /**
     * 零重
     * @param isOnZeroGravity
     */
    void isOnZeroGravity(boolean isOnZeroGravity);

    /**
     * 排气
     * @param isOnGasDischarge
     */
    void isOnGasDischarge(boolean isOnGasDischarge);

    /**
     * 对指令进行回复
     * @param responeCommand 键值
     */
    void responeCommand(String responeCommand);

    /**
     * 当前程序进行中的键值
     * @param orderNum 键值
     */
    void excutingProgramOrderNum(String orderNum);

    /**
     * 选择的空气程序
     * @param s
     */
    void airProgramSelected(String s);

    /**
     * Part ids for partsAngle; heat ids below use their own range, with waist (4) before back (5).
     */
    int ANGLE_PARTS_HEAD = 1;  //头部
    int ANGLE_PARTS_BACK = 2;  //靠背
    int ANGLE_PARTS_LEG = 3;  //小腿角度
    int HOT_PARTS_BACK = 5;    //背
    int HOT_PARTS_WAIST = 4;  //腰
    int HOT_PARTS_LEG = 6;//腿

    /**
     * 头部、靠背、腿的角度查询
     * @param part   头部 ANGLE_PARTS_HEAD  靠背  ANGLE_PARTS_BACK 腿 ANGLE_PARTS_LEG
     * @param angle
     */
    void partsAngle(int part,byte angle);

    /**
     * 腰部电机到达哪个位置
     * @param pow
     */
    void waitPower(int pow);

    /**
     * 背、腰、腿是否开启了加热
     * @param part 背：HOT_PARTS_BACK  腰：HOT_PARTS_WAIST  腿：HOT_PARTS_LEG
     * @param isOpen
     */
    void partsHot(int part,boolean isOpen);

    /**
     * 是否开启加热模式
     * @param hasHot
     */
    void hotState(boolean hasHot);

    /**
     * 加热的级别
     * @param hotLevel 0，1
     */
    void hotLevel(int hotLevel);

    /**
     * 加热的累计时间
     * @param totalTime
     */
    void hotTotalTime(float totalTime);

    /**
     * 智能的倒计时
     * @param sittingTime
     */
    void SmartSittingTime(int sittingTime);
    void SmartMotionTime(int motionTime);
    /**
     * state is true when both smart times are zero.
     */
    void smartState(boolean state);

    void programTime(int time);
}
