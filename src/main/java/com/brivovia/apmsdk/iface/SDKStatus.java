package com.brivovia.apmsdk.iface;

/**
 * SDKStatus.java 
 * 定义了SDK中的返回码，负数为错误编码
 */
public interface SDKStatus {
	int SUCCESSFUL = 1;// 接口调用执行成功

	// 用户处理
	int FAILURE = 0; // 接口调用失败
	int SERVER_CHECK = 2;
	int SID_VERRIFY_FAILED = 3; // sid验证错误
	int NO_INIT = -1; // SDK未初始化

	// 服务器错误
	int NETWORK_ERROR = -257;// 网络异常
	int PARSE_DATA_ERROR = -258;// 解析报文错误
	int SERVER_SYSTEM_ERROR = -1;// 系统错误
	int SERVER_INVALID_REQUEST_IP = -2;// 请求IP没有报备的
	int SERVER_INVALID_REQUEST_PARAM = -3;// 请求参数校验错误
	int SERVER_INVALID_SERVICE = -4;// 请求的接口不存在
	int SERVER_INVALID_VERSION = -5;// 无效的接口版本号
	int SERVER_INVALID_APP = -6;//未知的APP_ID
	int SERVER_INVALID_OPEN_INFO = -7;//使用了未开通的信息
	int SERVER_INVALID_SECURE_MODE = -8;//请求的安全模式不存在
	int SERVER_INVALID_SIGN = -9;//报文验签错误
	int SERVER_PARTNER_ERROR = -10;//合作方服务返回错误

	// 返回时错误
	int UNSUPPORT_ENCODING = -256;// 不支持的编码方式
	int SIGNATURE_ERROR = -263;// 签名错误
	int VERIFY_ERROR = -259;// 签名校验错
	int UNSUPPORT_SIGNATURE_METHOD = -260;// 不支持的签名方式

	int ERROR_CODE_AUTHRIZE_ERROR = 4098; //异步登录出错
	int ERROR_CODE_UNINITIALIZED = 4095; //SDK未初始化

	int ERROR_CODE_UNAUTHRIZE = 4097; //SDK没有授权
	int ERROR_CODE_PARAMS_INVALID = 4096; // 参数不合法

	// 客户端错误信息
	int ERROR_CODE_PAY_CANCLE = 4; //取消支付
	int ERROR_CODE_NULL_CALLBACK_METHOD = 4100; //Callback为空
	int ERROR_CODE_PRODUCT_ID_INVALID = 4099; //无效的产品ID
	int ERROR_CODE_CONTEXT_IS_NULL = 4101; //上下文为null
	int ERROR_CODE_INTENT_IS_NULL = 4102;

	int ERROR_CODE_PARAMS_IS_NULL = 4103;
	int ERROR_CODE_PAY_FAIL = 4104;
	int ERROR_CODE_MCC_FILE_ERROR = 4105;
	int ERROR_CODE_SDK_RESOURCE_ERROR = 4106; // 资源错误
	int ERROR_CODE_SDK_INVALID_GAME_ID = 4107; //无效的游戏

	int ERROR_CODE_DUPLICATE_TRADE_ID_ERROR = 4108;//商户订单号重复
	int ERROR_CODE_LOAD_NATIVE_LIBRARY = 4110;//加载动态库错误

	int ERROR_CODE_LOAD_SECURITY_FILE = 4109;//读取 SECURITY_FILE 错误

    //参数为空
    int AUTHORIZE_BODY_EMPTY = -261;//授权错误信息

    int AUTHORIZE_TYPE_EMPTY = -262;//授权方式错误

}
