/*
 * Supplies static helpers: looping frame animations for three modes, a lookup from text ids to
 * resource ids, command strings built from a fixed header plus a two-character checksum, and five
 * default programs. The static block fills srcMap once, and getSrcRes and getSrcbigRes read it.
 * The default programs carry srcId and srcBigId values that are keys in that map.
 * initBleOrderGetUtil must run first, because addToSQL builds its ProgramDao from the static
 * context that initBleOrderGetUtil sets.
 */
package com.brinevan.cozzia.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.bluetooth.HexUtils;
import com.brinevan.cozzia.sql.ProgramDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BleOrderGetUtil {
    /**
     * Placed before every payload by getSingleOrder and fed to the checksum along with it, so the
     * checksum covers header and payload together.
     */
    public static final String SINGLEHEAD = "AA01B007";

    /**
     * Public and mutable with a default of 30; generateDefaultProgram passes the literal 30 rather
     * than reading this field.
     */
    public static int PROGRAMTIME=30;

    /**
     * Filled only by the static block below; a TreeMap orders the text keys as strings, so "10"
     * sorts before "2".
     */
    public static Map<String, Integer> srcMap = new TreeMap<>();
    /**
     * Application context stored by initBleOrderGetUtil; it stays null until that call, and
     * addToSQL depends on it.
     */
    public static Context context;

    //生成动画for自由模式
    public static AnimationDrawable createDrawble(Context context) {
        // Six frames of 300 ms give a 1.8 s cycle; the first and last frames share the base icon,
        // so each cycle starts and ends on it, with the blue frames stepping from 04 down to 01 in
        // between.
        AnimationDrawable frameA = new AnimationDrawable();
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_icon), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_blue_04), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_blue_03), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_blue_02), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_blue_01), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_icon), 300);
        return frameA;
    }

    //生成动画for 零重力模式
    public static AnimationDrawable createZeroDrawble(Context context) {
        // Same six-frame, 300 ms pattern as createDrawble, built from the zero-mode icon set.
        AnimationDrawable frameA = new AnimationDrawable();
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_zero_icon), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_zero_blue_04), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_zero_blue_03), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_zero_blue_02), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_zero_blue_01), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_zero_icon), 300);
        return frameA;
    }

    //生成动画 For 腰部
    public static AnimationDrawable createRedDrawble(Context context) {
        // Same pattern again, using the lumbar icon and its red frames 04 down to 01.
        AnimationDrawable frameA = new AnimationDrawable();
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_icon_lumbar), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_icon_lumbar_red_04), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_icon_lumbar_red_03), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_icon_lumbar_red_02), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_icon_lumbar_red_01), 300);
        frameA.addFrame(context.getResources().getDrawable(R.mipmap.bj_icon_lumbar), 300);
        return frameA;
    }

    public static int getSrcRes(String srcId) {
        // The Integer from srcMap is unboxed, so an id with no entry yields null and throws
        // NullPointerException. Name keys return string ids and numeric keys return image ids; for
        // example "2" gives R.mipmap.icon_massage_big.
        return srcMap.get(srcId);
    }
    /**
     * Same lookup as getSrcRes; a big image comes from passing a big-icon key such as "26", not
     * from a separate map.
     */
    public static int getSrcbigRes(String srcId) {
        return srcMap.get(srcId);
    }

    // Builds a single command: header + data + last byte of the hex sum as checksum
    public static String getSingleOrder(String order) {
        String originOrder = SINGLEHEAD + order;
        String hex_pairt = HexUtils.addHexString(originOrder);
        // Keeps only the last two characters of the addHexString result, so only the lowest byte
        // of the sum is kept. For example, order "0102" gives "AA01B0070102" followed by those two
        // characters.
        hex_pairt = hex_pairt.substring(hex_pairt.length() - 2, hex_pairt.length());
        return originOrder + hex_pairt;
    }

    public static void initBleOrderGetUtil(Context context) {
        // Stores the application context rather than the caller's, so this static field does not
        // keep an Activity alive.
        BleOrderGetUtil.context = context.getApplicationContext();
        ProgramDao programDao = new ProgramDao(context);
        List<CustomProgram> list = programDao.queryAllCustomProgram();
        // Seeds defaults only when the query returns null or no rows, so programs already in the
        // table are left untouched and later calls insert nothing.
        if (list == null || list.size() == 0) {
            addToSQL();
        }

    }

    static {

        // Name keys map to string resources; they match the names set in generateDefaultProgram,
        // so a program's name can be looked up directly.
        srcMap.put("zeroGraty", R.string.ZeroGraty);
        srcMap.put("message", R.string.Message);
        srcMap.put("stretch", R.string.stretch);
        srcMap.put("tv", R.string.TV);
        srcMap.put("nap", R.string.Nap);
        srcMap.put("new", R.string.add_new);
        srcMap.put("Restore", R.string.restore);
        // Numeric keys map to images. "-1" is the restore image and "0" is the background selector
        // used as bgId "0". Keys "1" to "15" are small icons, and "16" onward are larger ones.
        srcMap.put("-1", R.mipmap.restore);
        srcMap.put("0", R.drawable.selector_home_icom_bg);
        srcMap.put("1", R.mipmap.icon_zero_big);
        srcMap.put("2", R.mipmap.icon_massage_big);
        srcMap.put("3", R.mipmap.icon_stretch_big);
        srcMap.put("4", R.mipmap.icon_tv_big);
        srcMap.put("5", R.mipmap.icon_nap_big);
        srcMap.put("6", R.mipmap.icon_add_big);
        srcMap.put("7", R.mipmap.icon_cat_big);
        srcMap.put("8", R.mipmap.icon_dog_big);
        srcMap.put("9", R.mipmap.icon_heart_big);
        srcMap.put("10", R.mipmap.icon_ipad_big);
        srcMap.put("11", R.mipmap.icon_glasses_big);
        srcMap.put("12", R.mipmap.icon_doctor_big);
        srcMap.put("13", R.mipmap.icon_moon_big);
        srcMap.put("14", R.mipmap.icon_sun_big);
        srcMap.put("15", R.mipmap.icon_snow_big);
        srcMap.put("16", R.mipmap.icon_cat_bigbig);
        srcMap.put("17", R.mipmap.icon_dog_bigbig);
        srcMap.put("18", R.mipmap.icon_heart_bigest);
        srcMap.put("19", R.mipmap.icon_ipad_bigbig);
        srcMap.put("20", R.mipmap.icon_glasses_bigest);
        srcMap.put("21", R.mipmap.icon_doctor_bigbig);
        srcMap.put("22", R.mipmap.icons_moon_bigest);
        srcMap.put("23", R.mipmap.icon_sun_bigbig);
        srcMap.put("24", R.mipmap.icon_snow_bigbig);
        srcMap.put("25", R.mipmap.icon_zero_bigbig);
        srcMap.put("26", R.mipmap.icon_massage_bigbig);
        srcMap.put("27", R.mipmap.icon_stretch_bigbig);
        srcMap.put("28", R.mipmap.icon_tv_bigbig);
        srcMap.put("29", R.mipmap.icon_nap_bigbig);
        srcMap.put("30", R.mipmap.icon_add_bigbig);
        // Keys "31" to "39" point at the same resources as "16" to "24", so either id shows the
        // same image.
        srcMap.put("31", R.mipmap.icon_cat_bigbig);
        srcMap.put("32", R.mipmap.icon_dog_bigbig);
        srcMap.put("33", R.mipmap.icon_heart_bigest);
        srcMap.put("34", R.mipmap.icon_ipad_bigbig);
        srcMap.put("35", R.mipmap.icon_glasses_bigest);
        srcMap.put("36", R.mipmap.icon_doctor_bigbig);
        srcMap.put("37", R.mipmap.icons_moon_bigest);
        srcMap.put("38", R.mipmap.icon_sun_bigbig);
        srcMap.put("39", R.mipmap.icon_snow_bigbig);

    }

    public static List<CustomProgram> generateDefaultProgram() {
        // Builds five programs in a fixed order. Each case sets the name, icons, angles and smart
        // settings, and the settings after the switch apply to all five.
        List<CustomProgram> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            CustomProgram customProgram = new CustomProgram();
            switch (i) {
                case 0:
                    customProgram.setName("zeroGraty");
                    // srcId values "1" to "5" pick small icons and srcBigId values "25" to "29"
                    // pick the matching large ones. All of them are srcMap keys, so getSrcRes can
                    // resolve them.
                    customProgram.setSrcId("1");
                    customProgram.setSrcBigId("25");
                    customProgram.setAirMassage(0);
                    customProgram.setWaitPower(0);
                    customProgram.setHeadAngle(0);
                    customProgram.setBackAngle(30);
                    customProgram.setLegAngle(20);
                    customProgram.setSmartSitting(0);
                    customProgram.setSmartMotion(0);
                    break;
                case 1:
                    customProgram.setName("nap");
                    customProgram.setSrcId("5");
                    customProgram.setSrcBigId("29");
                    customProgram.setAirMassage(0);
                    customProgram.setWaitPower(0);
                    customProgram.setHeadAngle(0);
                    customProgram.setBackAngle(30);
                    customProgram.setLegAngle(30);
                    // Only nap turns smart sitting on and sets a non-zero smart motion value of
                    // 20.
                    customProgram.setSmartSitting(1);
                    customProgram.setSmartMotion(20);
                    break;
                case 2:
                    customProgram.setName("tv");
                    customProgram.setSrcId("4");
                    customProgram.setSrcBigId("28");
                    customProgram.setAirMassage(0);
                    customProgram.setWaitPower(0);
                    customProgram.setHeadAngle(7);
                    customProgram.setBackAngle(21);
                    customProgram.setLegAngle(18);
                    customProgram.setSmartSitting(0);
                    customProgram.setSmartMotion(0);
                    break;
                case 3:
                    customProgram.setName("message");
                    customProgram.setSrcId("2");
                    customProgram.setSrcBigId("26");
                    // airMassage is non-zero only here (1) and in stretch (2); the other three
                    // defaults pass 0.
                    customProgram.setAirMassage(1);
                    customProgram.setWaitPower(0);
                    customProgram.setHeadAngle(0);
                    customProgram.setBackAngle(30);
                    customProgram.setLegAngle(20);
                    customProgram.setSmartSitting(0);
                    customProgram.setSmartMotion(0);
                    break;
                case 4:
                    customProgram.setName("stretch");
                    customProgram.setSrcId("3");
                    customProgram.setSrcBigId("27");
                    customProgram.setAirMassage(2);
                    customProgram.setWaitPower(0);
                    customProgram.setHeadAngle(0);
                    customProgram.setBackAngle(30);
                    customProgram.setLegAngle(17);
                    customProgram.setSmartSitting(0);
                    customProgram.setSmartMotion(0);
                    break;
            }
            customProgram.setBgId("0");
            // orderNum runs from 1 to 5, one more than the loop index; for example, tv at i = 2
            // gets 3.
            customProgram.setOrderNum(i + 1);
            customProgram.setBackHot(0);
            customProgram.setWaistHot(0);
            customProgram.setLegtHot(0);
            customProgram.setHotLevel(0);
            // Back, waist and leg heat are all 0, yet every default still gets hotTime 0.5 and
            // programTime 30.
            customProgram.setHotTime(0.5f);
            customProgram.setProgramTime(30);
            list.add(customProgram);
        }
        return list;
    }

    private static void addToSQL() {
        // Reads the static context that initBleOrderGetUtil set just before this call, then
        // inserts the five defaults one at a time in list order.
        ProgramDao programDao = new ProgramDao(context);
        List<CustomProgram> list = generateDefaultProgram();
        for (CustomProgram customProgram : list) {
            programDao.addProgram(customProgram);
        }

    }
}
