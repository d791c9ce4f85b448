/*
 * Integer codes for device and connection states, running from 0x01 to 0x1e, plus one mutable
 * static for the selected program number.
 */
package com.brinevan.cozzia.bluetooth;

public class StateCode {
    public final static int POWER_ON = 0x01;   //开机
    public final static int POWER_OFF = 0x02;  //关机
    public final static int PAUSE = 0x03;      //暂停工作
    public final static int NOPAUSE = 0x04;    //开始工作
    public final static int START_PROGRAM = 0x05;  //开始程序
    public final static int AIRPROGRAM_MASSAGE = 0x06; //当前程序为气程序
    public final static int AIRPROGRAM_STRETCH = 0x07; //当前程序为拉升
    public final static int AIRPROGRAM_NONE = 0x08;
    public final static int BACK_HOT_ON = 0x09;         //背部加热
    public final static int BACK_HOT_OFF = 0X0A;        //关闭背部加热
    /**
     * The heat pairs follow one pattern: each ON code is odd and its OFF code is the next even
     * value.
     */
    public final static int WAIST_HOT_ON = 0x0B;
    public final static int WAIST_HOT_OFF = 0x0C;
    public final static int LEG_HOT_ON = 0x0D;
    public final static int LEG_HOT_OFF = 0x0E;
    public final static int TEMPRATURE_LOW = 0x0f;  //温度低
    public final static int TEMPRATURE_HIGH = 0x10; //温度高
    public final static int HOT_TIME = 0x11;        //加热时间
    public final static int WAIST_POWER = 0x12;     //腰部电机
    public final static int SMART_SISTING = 0x13;   //智能久坐时间
    public final static int SMART_MOTION = 0x14;    //智能运动时间

    /**
     * These codes continue after DISCONN, which is 0x15 though declared last, so all thirty values
     * stay distinct.
     */
    public final static int WORKING = 0x16;     //正在工作中的状态
    public final static int CONNTED = 0x17;             //连接上
    public final static int CONNECTFAIL = 0x18;         //连接失败
    public final static int ONZEROGRAVITY = 0x19;       //在零重状态下
    public final static int UNONZEROGRAVITY = 0x1a;     //不在零重状态下
    public final static int ONGASDISCHARGE = 0x1b;       //在排气状态下
    public final static int NOTONGASDISCHARGE = 0x1c;    //不在排气状态下
    public final static int HOT_STATE = 0X1d;            //加热状态
    public final static int SMART_STATE = 0X1e;          //智能模式的状态

    public final static int DISCONN = 0x15;     //连接断开
    /**
     * Not final, so any class can change this shared value; it starts at -1.
     */
    public static int CURRENT_PROGRAM_NUM = -1;       //用于标识当前选中的program
}
