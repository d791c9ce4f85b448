/*
 * Holds the app-wide version label as a string constant.
 */
package com.brinevan.cozzia;

public class AppConstants {


    public final static String VERSION_NAME = "2017年11月06号,版本号：2.2.4";
}
