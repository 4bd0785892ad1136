package com.daldario.kt.sdk;

/**
 * Implemented by the host app. LoveSdk keeps one static listener, so a newer one replaces the
 * older.
 */
public interface ILoveNetWork {
	
	/**
	 *  登陆和注册成功就回调此方法
	 */
	public void getNetSucceed();
	
	/**
	 * 网络IO异常：如网络不通或者没网等等
	 */
	public void netErr();
	
	/**
	 * 登陆超时
	 */
	public void netOverDute();
	
	/**
	 * 服务器的业务逻辑发生异常
	 */
	public void serverErr();
	
	/**
	 * 请求异常
	 * 
	 * @param code 错误码
	 * @param msg  提示信息
	 */
	public void requestErr(int code,String msg);
	
}
