/*
 * Holds constants shared by the app: storage paths under the external storage root, server and
 * messaging endpoints, request action names, Intent extra and broadcast keys, the
 * SharedPreferences file name with the keys stored in it, and network timeouts. Tools passes
 * KMZYF_SHAREPREFER on every preference access and uses the SHARE_* names when saving login data.
 * Literal constants are inlined into calling classes at compile time, so changing one needs those
 * callers rebuilt, while SDCARDPATH and the paths joined to it are computed once when the class
 * first loads.
 */
package com.sellalor.kmzyf.common;

import android.os.Environment;

/**
 * 存放接口动作的类
 */
public class ZYFConfig {

	/**
	 * 临时图片位置
	 */
	public static final String SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Built from SDCARDPATH at class load, so it isn't a compile-time constant and is read from
	 * this class at run time. It sits inside the km_tempPhoto folder that SAVEPATHSTRING names,
	 * with "temp" as its last path element.
	 */
	public final static String TEMP_SAVEPATHSTRING = SDCARDPATH + "/km_tempPhoto/temp";

	/**
	 * 长久保存图片位置
	 */
	public static final String SAVEPATHSTRING = SDCARDPATH + "/km_tempPhoto";

	/**
	 * 指定MQTT服务器地址
	 */
	public static final String MQTT_HOST = "broker.example";

	/**
	 * MQTT 端口
	 */
	public static final int MQTT_BROKER_PORT_NUM = 8193;

	/**
	 * 请求服务器地址
	 */
	public static final String REQUEST_ADDRESS = "http://api.example:8182/svc";
	/**
	 * 中医课堂地址
	 */
	public static final String CLASSROOM_URL = "http://classroom.example";
	/**
	 * 获取accessToken
	 */
	public static final String GET_ACCESS_TOKEN = "/weixintoken.action";
	
	/**
	 * Like GET_ACCESS_TOKEN, ALIPAY_PAY and GET_PROTOCOL_INFOR_LIST, this value begins with a
	 * slash, while action names such as LOGIN or GET_HERBS_DETAIL_INFO do not, so each constant
	 * must be used in the form it is written.
	 */
	public static final String WEIXIN_PAY = "/weixinpay.action";
	
	/**
	 * 支付宝支付
	 */
	public static final String ALIPAY_PAY = "/pay.action";

	/**
	 * 货到付款
	 */
	public static final String CASH_ON_DELIVERY = "cashOnDelivery";

	/**
	 * 保存accessToken
	 */
	public static final String ACCESS_TOKEN = "access_token";
	/**
	 * token计算时间
	 */
	public static final String ACCESS_TOKEN_TIME = "access_token_time";
	/**
	 * 注册用户
	 */
	public static final String REGISTEREDUSER = "registeredUser";
	/**
	 * 登录
	 */
	public static final String LOGIN = "login";
	/**
	 * 得到处方详细信息
	 */
	public static final String GET_HERBS_DETAIL_INFO = "getHerbsDetailInfo";
	/**
	 * 处方加料后得到处方详细信息
	 */
	public static final String GETHERBSINCREDETAILINFO = "getHerbsIncreDetailInfo";
	/**
	 * 获取加料药材
	 */
	public static final String GETINCREMEDIMATER = "getIncreMediMater";
	/**
	 * 得到会话列表
	 */
	public static final String GET_MSG_NOTICE = "getMsgNotice";
	/**
	 * 我要签到
	 */
	public static final String SIGNFORMSG = "signForMsg";
	/**
	 * 物流查询
	 */
	public static final String LOGISTICS_QUERY = "logisticsQuery";
	/**
	 * 根据订单编号查询物流信息
	 */
	public static final String GET_LOGISTICS_INFO_BY_ORDER_ID = "getLogisticsInfoByOrderId";
	/**
	 * 插入收货地址信息
	 */
	public static final String INSERT_SHOP_ADDR = "insertShopAddr";
	/**
	 * 改变收货地址信息
	 */
	public static final String UPDATE_SHOP_ADDR_INFO = "updateShopAddrInfo";
	/**
	 * 插入新增用户处方信息
	 */
	public static final String INSERTPRESCRIPTION2 = "insertPrescription2";
	/**
	 * 插入新增用户处方和照片信息
	 */
	public static final String INSERT_PHOTO_ORDER = "insertPhotoOrder";
	/**
	 * 插入手动录入的订单
	 */
	public static final String INSERT_MANUAL_ORDER = "insertManualOrder";

	/**
	 * 根据当前必填数据，处方类型，实时调用
	 */
	public static final String GET_CONFIRM_ORDER_SUM = "getConfirmOrderSum";
	/**
	 * 确认订单
	 */
	public static final String MAKE_SURE_ORDER = "makeSureOrder";
	/**
	 * 查询用户处方订单
	 */
	public static final String GET_ORDER_DETAIL_INFO_BY_ID = "getOrderDetailInfoByID";
	/**
	 * 查询某段时间内订单
	 */
	public static final String GET_DEAL_ORDER_LIST_BY_TIME = "getDealOrderListByTime";
	/**
	 * 验证用户名是否重名
	 */
	public static final String CHECKUSERNAME = "checkUserName";

	/**
	 * 用户更改订单
	 */
	public static final String UPDATE_ORDER = "updateOrder";
	/**
	 * 用户放弃支付
	 */
	public static final String GIVE_UP_ORDER = "giveUpOrder";
	/**
	 * 插入用户
	 */
	public static final String INSERTUSER = "insertUser";

	/**
	 * 完善用户信息
	 */
	public static final String UPDATEUSERINFO = "updateUserInfo";
	/**
	 * 忘记密码
	 */
	public static final String FORGETPASSWORD = "forgetPassword";
	/**
	 * 更新用户密码
	 */
	public static final String UPDATEUSERPASSWORD = "updateUserPassword";

	/**
	 * 查询某段时间内已完成订单
	 */
	public static final String GET_HISTORY_ORDER_LIST = "getHistoryOrderList";

	/**
	 * 查询更新版本
	 */
	public static final String GET_QUERY_VERSION = "queryVersion";

	/**
	 * 广播获得和地址相关的
	 */
	public static final String BROADCAST_ADDORUPDATEADDRESS = "broadcast_addorupdateaddress";
	/**
	 * 取得用户本地存储的全部地址
	 */
	public static final String FIND_ADDR_BY_UID = "findAddrByUserUid";
	/**
	 * 获得城市联动省级
	 */
	public static final String GET_URBAN_LINKAGE = "getUrbanLinkage";
	/**
	 * 协议页面
	 */
	public static final String GET_PROTOCOL_INFOR_LIST = "/protocol.html";
	/**
	 * 进行再次提交动作
	 */
	public static final String ACTION_COMMIT_AGAIN = "action_commit_again";
	/**
	 * intent传递过来的地址数据，前提是选择地址
	 */
	public static final String INTENT_ADDRESSCHOOSE_DATA = "intent_addresschoose_data";
	/**
	 * intent传递过来的处方ID
	 */
	public static final String INTENT_PRESCRI_ID = "intent_prescri_id";
	/**
	 * 自定义SharedPreference
	 */
	public static final String KMZYF_SHAREPREFER = "kmzyf_shareprefer";

	/**
	 * 分享用户注册名
	 */
	public static final String SHARE_USERNAME = "share_username";
	/**
	 * 分享用户id
	 */
	public static final String SHARE_UID = "share_uid";
	/**
	 * 分享设备号
	 */
	public static final String SHARE_DEVICEID = "share_deviceid";
	/**
	 * 分享品牌
	 */
	public static final String SHARE_BRAND = "share_brand";
	/**
	 * 分享出生日期
	 */
	public static final String SHARE_BDAY = "share_bday";
	/**
	 * 分享性别
	 */
	public static final String SHARE_GENDER = "share_gender";
	/**
	 * 分享真实名字
	 */
	public static final String SHARE_REALNAME = "share_real_name";
	/**
	 * 分享手机号
	 */
	public static final String SHARE_TEL = "share_tel";
	/**
	 * 分享当前是否登录状态
	 */
	public static final String SHARE_ISLOGIN = "share_islogin";
	/**
	 * 分享默认地址名称、地址、电话
	 */
	public static final String SHARE_STAND_NAME_TEL_ADDR = "share_stand_addr";
	/**
	 * 分享默认地址ID
	 */
	public static final String SHARE_STAND_ADDR_id = "share_stand_addr_id";

	/**
	 * 分享stringsql拼接成中药
	 */
	public static final String SHARE_SQL_NUM_ZY = "share_sql_num_zy";
	/**
	 * 分享stringsql拼接成西药
	 */
	public static final String SHARE_SQL_NUM_XY = "share_sql_num_xy";

	/**
	 * 广东省省代码
	 */
	public static final String PROVINCES_CODE_GUANGDONG = "2822";
	/**
	 * 超时时间默认30s
	 */
	public static final int connectTimeout = 30000;
	/**
	 * 读取数据的超时时间60s
	 */
	public static final int readTimeOut = 60000;

	/**
	 * 退出登录广播
	 */
	public static final String BROADCAST_EXIT_LOGIN = "broadcast_exit_login";
	
}
