/*
 * Persists one custom program as an ORMLite table row keyed by OrderNum, and carries per-screen
 * display state that is not stored. ProgramsAdapter reads the name, image ids and pause, power and
 * current flags to draw its rows. toString turns the stored settings into a hex command string
 * made of a fixed header, one converted value per setting in a set order, one byte packed from
 * four heating flags, and a two-character tail taken from HexUtils.addHexString of everything
 * before it.
 */
package com.brinevan.cozzia.bean;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;

import com.brinevan.cozzia.bluetooth.HexUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName =  "CustomProgram" )
public class CustomProgram {
    /**
     * Prefix placed at the start of every string toString produces.
     */
    private static final String CUSTOMHEAD = "AA01B110";
    private boolean isPause;
    private boolean isCerrentPosition;
    private AnimationDrawable animationDrawable;
    private int position;
    private boolean isPower;

    /**
     * id = true makes OrderNum the primary key, so two programs with the same number map to one
     * row.
     */
    @DatabaseField(id = true, columnName = "OrderNum")
    private int OrderNum;
    @DatabaseField(columnName = "AirMassage")
    private int AirMassage;//按摩
    @DatabaseField(columnName = "HeadAngle")
    private int HeadAngle;//头部角度
    @DatabaseField(columnName = "BackAngle")
    private int BackAngle;//背部角度
    @DatabaseField(columnName = "LegAngle")
    private int LegAngle;//腿部角度
    @DatabaseField(columnName = "WaitPower")
    private int WaitPower;//待机功能
    @DatabaseField(columnName = "BackHot")
    private int BackHot;//背部加热
    @DatabaseField(columnName = "WaistHot")
    private int WaistHot;//腰部加热
    @DatabaseField(columnName = "LegtHot")
    private int LegtHot;//腿部加热
    /**
     * Sent by toString as HotTime * 12 cut to an int, so 1.5 becomes 18 and 0.1 becomes 1.
     */
    @DatabaseField(columnName = "HotTime")
    private float HotTime;//加热时间
    /**
     * HotLevel and the three heating fields become digits of a binary string in toString, so each
     * must be 0 or 1; a value such as 2 makes Integer.parseInt(radix 2) throw
     * NumberFormatException.
     */
    @DatabaseField(columnName = "HotLevel")
    private int HotLevel;
    @DatabaseField(columnName = "SmartSitting")
    private int SmartSitting;//坐姿提醒
    @DatabaseField(columnName = "SmartMotion")
    private int SmartMotion;//久坐震动
    @DatabaseField(columnName = "ProgramTime")
    private int ProgramTime;//程序时间


    public boolean isPower() {
        return isPower;
    }

    public void setPower(boolean power) {
        isPower = power;
    }

    public String getSrcBigId() {
        return srcBigId;
    }

    public void setSrcBigId(String srcBigId) {
        this.srcBigId = srcBigId;
    }

    @DatabaseField(columnName = "Name")
    private String name;
    @DatabaseField(columnName = "BgId")
    private String bgId;
    @DatabaseField(columnName = "SrcId")
    private String srcId;
    @DatabaseField(columnName = "SrcBigId")
    private String srcBigId;

    /**
     * Uses the same HexUtils conversion toString applies to every single-value field.
     */
    public String getOrderNumHex() {
        return HexUtils.algorismToHex(OrderNum, 1);
    }

    public int getOrderNumTen() {
        return OrderNum;
    }

    public int getAirMassage() {
        return AirMassage;
    }

    public int getSmartMotion() {
        return SmartMotion;
    }

    public int getSmartSitting() {
        return SmartSitting;
    }

    public float getHotTime() {
        return HotTime;
    }

    public int getHotLevel() {
        return HotLevel;
    }

    public int getLegtHot() {
        return LegtHot;
    }

    public int getWaistHot() {
        return WaistHot;
    }

    public int getBackHot() {
        return BackHot;
    }

    public int getWaitPower() {
        return WaitPower;
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    public int getProgramTime() {
        return ProgramTime;
    }

    public void setAnimationDrawable(AnimationDrawable animationDrawable) {
        this.animationDrawable = animationDrawable;
    }

    /**
     * When true and the item is not paused, ProgramsAdapter shows the looping border animation.
     */
    public boolean isCerrentPosition() {
        return isCerrentPosition;
    }

    public void setCerrentPosition(boolean cerrentPosition) {
        isCerrentPosition = cerrentPosition;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHotLevel(int hotLevel) {
        HotLevel = hotLevel;
    }

    public void setOrderNum(int orderNum) {
        OrderNum = orderNum;
    }

    public void setAirMassage(int airMassage) {
        AirMassage = airMassage;
    }

    public void setHeadAngle(int headAngle) {
        HeadAngle = headAngle;
    }

    public void setBackAngle(int backAngle) {
        BackAngle = backAngle;
    }

    public void setLegAngle(int legAngle) {
        LegAngle = legAngle;
    }

    public void setWaitPower(int waitPower) {
        WaitPower = waitPower;
    }

    public void setBackHot(int backHot) {
        BackHot = backHot;
    }

    public void setWaistHot(int waistHot) {
        WaistHot = waistHot;
    }

    public void setLegtHot(int legtHot) {
        LegtHot = legtHot;
    }

    public void setHotTime(float hotTime) {
        HotTime = hotTime;
    }

    public void setSmartSitting(int smartSitting) {
        SmartSitting = smartSitting;
    }

    public void setSmartMotion(int smartMotion) {
        SmartMotion = smartMotion;
    }

    public void setProgramTime(int programTime) {
        ProgramTime = programTime;
    }

    /**
     * ORMLite needs a no-argument constructor to build objects from query results.
     */
    public CustomProgram() {
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBgId() {
        return bgId;
    }

    public void setBgId(String bgId) {
        this.bgId = bgId;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    private String toHex(int bin){
        return HexUtils.algorismToHex(bin, 1);
    }

    /**
     * 二进制转十六进制
     * @param a 二进制字符串
     */
    private String ToHex2(String a){
        Log.e("toHex2","---------a----->"+a+"----byte7----->"+HexUtils.algorismToHex(Integer.parseInt(a,2), 1));
        // Parses the digit string as base 2 before converting, so "01011" gives 11.
        return HexUtils.algorismToHex(Integer.parseInt(a,2), 1);
    }

    @Override
    public String toString() {
        // Packs four flags into one binary string in the order HotLevel, LegtHot, WaistHot,
        // BackHot after a leading 0; for example 1, 0, 1, 1 gives "01011".
        String HOT = "0" + HotLevel + LegtHot + WaistHot + BackHot;
        // The order of these terms is the order of values in the output; HeadAngle, BackAngle and
        // LegAngle have no getters, so this is the only place their values are read.
        String REAL = CUSTOMHEAD + toHex(OrderNum) + toHex(AirMassage) + toHex(HeadAngle) + toHex(BackAngle) + toHex(LegAngle) + toHex(WaitPower) + ToHex2(HOT) + toHex((int) (HotTime * 12)) + toHex(SmartSitting) + toHex(SmartMotion) + toHex(ProgramTime);
        String sum = HexUtils.addHexString(REAL);
        // Only the last two hex characters of the sum are appended; a sum such as "1A3" yields
        // "A3", and a sum shorter than two characters would make substring throw.
        String REAL_TAIL = sum.substring(sum.length() - 2, sum.length());
        return REAL + REAL_TAIL;
    }


}
