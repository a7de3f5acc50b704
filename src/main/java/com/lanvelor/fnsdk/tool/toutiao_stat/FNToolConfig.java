package com.lanvelor.fnsdk.tool.toutiao_stat;

public class FNToolConfig {
    public static String fn_pluginId = "84";
    public static String fn_pluginTag = "toutiao_stat";

    public static String gameTag = "qjns";
    public static int aid = 178082;


    public static boolean isLogRegAuto = true;
    public static boolean isLogLoginAuto = false; // 手动上报登录事件
    public static boolean isLogPayAuto = false; // 手动上报充值事件
    public static boolean useCreateRoleReplaceRegister = false; // 创角事件当作注册事件上报

    public static boolean isTest = false;
    public static String testHost = "10.1.102.23:10304";

    /**
     * Can apply together with isLogPayJustOenCount, whose limit is one posted pay.
     */
    public static boolean isLogPayJustFirstDay = false;//是否只在首次登陆日当天上报充值
    public static boolean isLogPayJustOenCount = false; //是否只上报首次充值，在first day的基础上在删减一次

    public static String upRegByLevel = "";
    public static String upLevelChangeYD = "";//要上报level change的等级

    /**
     * Percent chance, decided once per device by PluginControl. Values outside 0..100 enable the
     * plugin.
     */
    public static String openPluginRate = "100";//开启插件的概率

    /**
     * Pay is posted only when the price, parsed as a number, is strictly greater than this.
     */
    public static String upPayByPrice = "0";

    public static int initDomain = 0;
}
