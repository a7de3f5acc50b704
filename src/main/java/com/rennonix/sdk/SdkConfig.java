/*
 * Gathers the SDK's server addresses, API paths, SharedPreferences file and key names, and package
 * key names as static fields. Many names are built from getSdkTag while the class is initialised,
 * and static initialisers run top to bottom. For that reason sdkSuffix must also stay above the
 * spFile names that append it. Every field except sdkTag is public and non-final, so it can be
 * reassigned at runtime, but the derived names keep the values they were given when the class
 * loaded.
 */
package com.rennonix.sdk;

/**
 * 配置类
 */
public class SdkConfig {
	/**
	 * Private and reachable only through getSdkTag. Each derived name below is computed from it
	 * once, when the class loads.
	 */
	private static String sdkTag = "rennonix";
	public static String getSdkTag() {
		return sdkTag;
	}

	public static String spKeyUseType = "sp_key_use_type";


	
	/**
	 * API接口域名
	 */
	public static String apiHttpsUrl = "https://api.gamesdk.example/";
	public static String apiHttpUrl = "http://api.gamesdk.example/"; 
	public static String apiBackupUrl = "http://api.gamesdk.example/"; 
	
	/**
	 * 数据云域名
	 */
	public static String dcsUrl = "http://dcs.gamesdk.example/";

	/**
	 * sdk 协议
	 */
	public static String agreementUrl = "http://www.gameportal.example/home/agreement";
	/**
	 * 自动登陆
	 */
	public static String autoLoginPath = "service/user/auto_login";
	/**
	 * 登陆
	 */
	public static String loginPath = "oauth2/login";
	
	/**
	 * 注册
	 */
	public static String regPath = "oauth2/reg";
	
	/**
	 * 支付方式信息获取
	 */
	public static String payTypePath = "service/pay/type";
	
	/**
	 * 支付获取订单号
	 */
	public static String payOrderPath = "service/pay/order";
	/**
	 * 支付获取订单信息
	 */
	public static String payResultPath = "service/pay/result";
	
	/**
	 * 当前版本信息
	 */
	public static String versionInfoPath = "service/version/get_info";

	/**
	 * These keys live inside spFileChannel and are used by ChannelPrefs for the main and raw
	 * channel ids, the modify time and the channel info.
	 */
	public static String spKeyChannelId = "sp_key_channelid";
	public static String spKeyChannelIdRaw = "sp_key_channelid_raw";
	public static String spKeyModifyTime = "sp_key_app_modify_time";
	public static String spKeyChannelInfo = "sp_key_channel_inf";
	public static String spKeyDeviceId = "sp_key_deviceid";
	public static String spKeyUid = "sp_key_uid";
	
	public static String typeNormal = "normal";
	public static String typeTemp = "temp";
	
	/**
	 * apiUrl copies apiHttpsUrl when the class loads, so a later change to apiHttpsUrl does not
	 * change apiUrl.
	 */
	public static String apiUrl = apiHttpsUrl;
	
	/**
	 * This depends on sdkTag being declared above it. Here it gives "sdk_rennonix", so the channel
	 * file is "sp_file_channel_sdk_rennonix".
	 */
	public static String sdkSuffix = "sdk_" + getSdkTag();
	public static String spFileChannel = "sp_file_channel_" + sdkSuffix;
	/**
	 * With the same suffix, this becomes "sp_file_device_sdk_rennonix".
	 */
	public static String spFileDevice = "sp_file_device_" + sdkSuffix;
	public static String spFileUid = "sp_file_uid_" + sdkSuffix;
	public static String spFileUser = "sp_file_user_" + sdkSuffix;
	public static String spFileLastPayIcon = "sp_file_last_pay_icon_" + sdkSuffix;

	public static String cacheListName = "cz_cahce_list_" + sdkSuffix;
	
	/**
	 * This gives "com.rennonix.channelId".
	 */
	public static String channelIdKey = "com."+getSdkTag()+".channelId";
	public static String packageTypeKey = "com."+getSdkTag()+".packageType";
	public static String packageHdKey = "com."+getSdkTag()+".packageHd";
	/**
	 * There is no separator here, so the prefix is "rennonixchannel_".
	 */
	public static String channelPrefix = getSdkTag()+"channel_";
}
