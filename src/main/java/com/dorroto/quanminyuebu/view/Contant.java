/*
 * Holds server endpoint URLs and a few short key strings as public static fields that other code
 * reads directly. None of the fields is final, so any caller can reassign one, and every later
 * reader then sees the new value.
 */
package com.dorroto.quanminyuebu.view;

public class Contant {
	
	public static String HONGBAOZHIFU = "https://api.example/api/hongbaozhifu/zhifu"; // 红包支付
	/**
	 * Same URL as SHOUHBLIST, so both names reach one endpoint.
	 */
	public static String HONGBAO_LIST = "https://api.example/api/hongbao/shou_hongbao" ; // 收到的红包列表
	public static String LOGIN = "https://api.example/api/login/login";
	/**
	 * Same URL as carry_list below; they are separate fields, so reassigning one leaves the other
	 * unchanged.
	 */
	public static String CARRY_LIST = "https://api.example/api/money/carry_list"; // 提现记录
	public static String SHOUHBLIST =  "https://api.example/api/hongbao/shou_hongbao"; // 抢到的红包
	public static String FAHBLIST = "https://api.example/api/hongbao/fasong_hongbao";
	public static String POST_HB = "https://api.example/api/hongbao/hongbao_add";
	public static String Person="https://api.example/api/user/userinfo";
	public static String WCJD="https://api.example/api/yuebu/yuebu_join_list";
	public static String Add_yuebu="https://api.example/api/yuebu/yuebu_add";
	public static String yuebu_join="https://api.example/api/yuebu/yuebu_join";
	public static String MINE_YUEBU="https://api.example/api/yuebu/yuebu_list";
	public static String CARRY_MONEY="https://api.example/api/money/carry_money";
	public static String carry_list="https://api.example/api/money/carry_list";
	public static String money_info="https://api.example/api/money/money_info";
	public static String get_hongbao="https://api.example/api/hongbao/get_hongbao";
	public static String bushu = "https://api.example/api/yuebu/bushu";
	public static String open_hongbao = "https://api.example/api/hongbao/open_hongbao";
	/**
	 * Not a URL: this and the login fields below hold bare key names such as "fileName", "token"
	 * and "avator" rather than addresses.
	 */
	public static String CONFIG_FILE_NAME = "fileName";

	/**登录后获取到的信息**/
    public static String Token="token";  //登录后获取到的信息
    public static String Avator="avator";  //用户头像
    public static String Name="name";  //用户昵称
    public static String openid = "openid";
    public static String Money = "money" ; //用户金额
}
