package com.brivovia.apmsdk.log.constants.mark;

/**
 *
 * 错误点code范围
 *
 */
public interface ISysLogErrCode {
	/***********系统面板存在的code*****************/
			int CORE_CODE_5000 = 5000;

			/*************SHAREPREF模块**************/
			int CORE_CODE_6000 = 6000; // 读Sharepref方法异常
			int CORE_CODE_6001 = 6001; // 读Sharepref getString异常
			int CORE_CODE_6002 = 6002; // 读Sharepref getInt异常
			int CORE_CODE_6003 = 6003; // 写Sharepref方法异常
			int CORE_CODE_6004 = 6004;
			int CORE_CODE_6005 = 6005;
			int CORE_CODE_6006 = 6006;
			int CORE_CODE_6007 = 6007;
			int CORE_CODE_6008 = 6008;
			int CORE_CODE_6009 = 6009;
			
			/*************AUTH模块*********************/
			int CORE_CODE_6010 = 6010; // 认证耗时统计异常
			int CORE_CODE_6011 = 6011; // 认证调用参数
			int CORE_CODE_6012 = 6012; // 认证成功
			int CORE_CODE_6013 = 6013; // 认证失败
			int CORE_CODE_6014 = 6014; // 认证是否返回为null
			
			/*************PAY模块**********************/
			//SMS
			int CORE_CODE_6020 = 6020; // 短代post耗时
			int CORE_CODE_6021 = 6021; // 短代listener.onSuccess
			int CORE_CODE_6022 = 6022; // 短代listener.onFailure

			//WAP
			int CORE_CODE_6030 = 6030; // 网关计费耗时
			int CORE_CODE_6031 = 6031; // 网关计费
			int CORE_CODE_6032 = 6032; // 网关计费失败
			
			/*************REFLECTION模块***************/
			int CORE_CODE_6040 = 6040; // ClassNotFound
			int CORE_CODE_6041 = 6041; // NoSuchMethod
			int CORE_CODE_6042 = 6042; // IllegalAccess
			int CORE_CODE_6043 = 6043; // IllegalArgument
			int CORE_CODE_6044 = 6044; // InvocationTarget

			/*************WEBVIEW模块*****************/
			int CORE_CODE_6050 = 6050; // 其他异常：没有可用的浏览器、无法链接到网络等
			int CORE_CODE_6051 = 6051; // 编码错误! 目标是空处理!
			int CORE_CODE_6052 = 6052; // Webview沙盒
			int CORE_CODE_6053 = 6053; // snda页面错误。 页面打开错误
			int CORE_CODE_6054 = 6054; // 其他网络错误

			
			/**************通用异常************/
			int CORE_CODE_6060 = 6060; 
			int CORE_CODE_6061 = 6061; // ASYNCTASK异常，java.lang.RuntimeException
			int CORE_CODE_6062 = 6062; // 分级分包下载异常。
			int CORE_CODE_6063 = 6063;
			int CORE_CODE_6064 = 6064;
			int CORE_CODE_6065 = 6065;
			int CORE_CODE_6066 = 6066;
			int CORE_CODE_6067 = 6067;
			int CORE_CODE_6068 = 6068; // rsleaf 所有异常捕获
			int CORE_CODE_6069 = 6069; // rsresource 所有异常捕获
			int CORE_CODE_6070 = 6070; // rsplugin 所有异常捕获
			int CORE_CODE_6071 = 6071; // upgrade 所有异常捕获
			int CORE_CODE_6072 = 6072; // SocketTimeoutException
			int CORE_CODE_6073 = 6073; 
			int CORE_CODE_6074 = 6074;
			
			/*************后台反馈问题提问的模块*******/
			int CORE_CODE_6075 = 6075;  //IM getLocalDataSourceImpl().savePassportId异常
			int CORE_CODE_6076 = 6076;  //1、IM最后check收到的新消息空指针异常  2、passport token错误
}
