package com.brivovia.apmsdk.iface;

/**
 *请求服务器的通信协议的预定义KEY
 */
public class SDKProtocolKeys {
	/**
	 * 应用id
	 */
	public static final String APP_ID = "app_id";
	/**
	 * 应用名称
	 */
	public static final String APP_NAME = "app_name";
	/**
	 * 游戏id
	 */
	public static final String GAME_ID = "game_id";
	/**
	 * 合作渠道
	 */
	public static final String CHANNEL_ID = "channel_id";
	/**
	 * CP渠道
	 */
	public static final String BIZ_ID = "biz_id"; 
	/**
	 * 用户ID
	 */
	public static final String USER_ID = "user_id";
	/**
	 * 游戏sdk版本号
	 */
	public static final String GAME_SDK_VER = "game_sdk_ver";
	/**
	 * 原始包名
	 */
	public static final String ORIGINAL_PACKNAME = "original_packname";
	/**
	 * 集成模式
	 */
	public static final String INTEGRATION_MODE = "integration_mode";
	/**
	 * 界面风格
	 */
	public static final String GUI_STYLE = "gui_style";
	/**
	 * 调试模式
	 */
	public static final String DEBUG_MODE = "debug_mode";
	
    /**
     * 用户票据
     */
    public static final String SERVICE_TICKET = "service_ticket";
    /**
     * 会话标识
     */
    public static final String SESSION_ID = "session_id";
    /**
     * 商家订单号
     */
    public static final String CP_ORDER_ID = "cp_order_id";
    /**
     * 商品名称
     */
    public static final String PRODUCT_NAME = "product_name";
    /**
     * 支付的金额
     */
    public static final String AMOUNT = "order_amount";
    /**
     * 透传信息
     */
    public static final String ATTACH_INFO = "attach_info";    
    /**
     * 商户异步接收支付结果的服务URL
     */
    public static final String NOTIFY_URL = "notify_url";
}
