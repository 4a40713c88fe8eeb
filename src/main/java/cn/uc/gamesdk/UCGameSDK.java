/*
 * Exposes the game SDK's public API as one lazily created singleton whose methods mostly follow
 * the same path: record a stat event, reject a null listener by throwing, pack the arguments into
 * a Bundle, then look up an IDispatcher for the command in DispatcherRegistry. When a dispatcher
 * is found the call is forwarded to its invoke method; when none is registered, the method logs a
 * warning and, if it has a listener, calls it back with -10. initSDK writes the game parameters,
 * context, flag and orientation into SharedState and then starts a background thread. The static
 * fields mOrientation, defaultUcid and debugConfig are shared across calls. SdkCallbackRouter
 * holds the listeners and handlers that later callbacks need.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.support.SharedState;
import cn.uc.gamesdk.ui.LoginLayoutMode;
import cn.uc.gamesdk.dispatch.DispatcherRegistry;
import cn.uc.gamesdk.log.SdkLog;
import cn.uc.gamesdk.io.StringUtil;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

public class UCGameSDK {
	private static final String CLASS_NAME = "UCGameSDK";
	private static final String LOG_SRC = "sdk"; //用于上报统计 日志的 src时使用，表示当前的日志来自哪个模块。
	/**
	 * Null until the first defaultSDK call creates the single instance.
	 */
	private static UCGameSDK _instance = null;
	/**
	 * initSDK copies this into SharedState.orientation, so a setOrientation call only reaches that
	 * shared state if it is made before initSDK.
	 */
	static UCOrientation mOrientation = UCOrientation.PORTRAIT;
	/**
	 * Static; set only by the three-argument login and read by the four-argument one. A value of 0
	 * means no UCID is sent, and a nonzero value stays in effect for every later login until it is
	 * overwritten.
	 */
	private static int defaultUcid=0;
	/**
	 * Static Bundle filled only by setAlternateDebugHost and setDebugConfig, under the keys
	 * debugHost, rexInitEnable, rexUpdateEnable and initRexConfigOption.
	 */
	static Bundle debugConfig=new Bundle();
	/**
	 * Null until setLogLevel is called; initSDK takes its own logLevel argument instead of reading
	 * this field.
	 */
	UCLogLevel ucLogLevel = null;
	/**
	 * Starts as USE_WIDGET and is replaced only through setLoginUISwitch.
	 */
	UCLoginFaceType loginFaceType = UCLoginFaceType.USE_WIDGET;
	
	/**
	 * Private, so instances can come only from defaultSDK.
	 */
	private UCGameSDK() {
	}
	
	/**
	 * 获取UCGameSDK唯一实例。
	 * @return UCGameSDK的实例。
	 */
	public static synchronized UCGameSDK defaultSDK(){
		// The method is synchronized, so threads racing on the first call still end up sharing one
		// instance.
		if(null==_instance){
			_instance = new UCGameSDK();
		}
		return _instance;
	}

	/**
	 * 游客激活，接口回调由UCCallbackListener返回
	 * @param listener	游客激活回调接口。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void bindGuest(UCCallbackListener listener) throws UCCallbackListenerNullException{
		// The stat event is recorded before the listener check, so it is sent even when the call
		// then throws.
		SdkLog.logStatNow("activateGuest", "enter", "");//统计上报调用
		if(null==listener)
		{
			throw new UCCallbackListenerNullException("游客激活侦听器 (listener) 为空！");
		}
		// A null lookup result is treated as the SDK not being initialized yet, and the caller is
		// answered with -10 below.
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.BindGuest);
		if(null == dispatcher)
		{
			SdkLog.logWarnMessage(CLASS_NAME, "bindGuest","尚未初始化，不能调用bindGuest接口");
			// 通知游戏SDK未初始化
			listener.callback(-10, "尚未初始化，不能调用bindGuest接口");
			
		}else{
			// No params or activity are passed; the dispatcher reports back through the caller's
			// listener directly.
			dispatcher.invoke(Commands.BindGuest, null, null, listener);
		}
	}

	/**
	 * 创建悬浮球:SDK内浮动菜单的创建。
	 * @param activity	游戏当前显示的ACTIVIITY。
	 * @param sdkListener	SDK界面消息侦听器。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void createFloatButton(Activity activity,final UCCallbackListener sdkListener) throws UCCallbackListenerNullException {
		if ( null == sdkListener) {
			throw new UCCallbackListenerNullException("SDK界面消息侦听器 (sdkListener) 为空！");
		}
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.CreateFloatButton);
		if ( null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "createFloatButton","尚未初始化，不能调用createFloatButton接口");
			// Unlike bindGuest, this failure callback carries a null message.
			sdkListener.callback(-10, null);
			return;
		} else {
			// The activity is the only extra argument, and params are null.
			dispatcher.invoke(Commands.CreateFloatButton, null, activity, sdkListener);
		}
	}
	
	/**
	 * 移除悬浮球
	 * @param activity 游戏当前显示的ACTIVIITY。
	 */
	public void destoryFloatButton(Activity activity) {
		// There is no listener here, so when nothing is registered the call only logs and the game
		// gets no notice.
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.DestroyFloatButton);
		if( null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "destroyFloatButton","尚未初始化，不能调用destroyFloatButton接口");
		} else {
			dispatcher.invoke(Commands.DestroyFloatButton, null, activity, null);
		}
	}

	/**
	 * 进入业务接口。
	 * @param ctx	应用上下文对象。
	 * @param business	用于进行统计的业务名称。
	 * @param listener	业务侧回调函数。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void enterUI( Context ctx, String business, UCCallbackListener listener) throws UCCallbackListenerNullException{
		// The business name doubles as the stat event name, so each business is counted under its
		// own key.
		SdkLog.logStatNow(business, "enter", "");//统计上报调用
		// The prefix puts the business name into the exception text, which shows which business
		// call lacked a listener.
		String prefix = "业务(" + business + " )";
		if(null==listener){
			throw new UCCallbackListenerNullException(prefix + "回调侦听器（listener）为空！");
		}
		Bundle params = new Bundle();
		// The only parameter sent is the business name under the key business; ctx is not passed
		// on.
		params.putString("business", business);
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.EnterUI);
		if(null == dispatcher)
		{
			SdkLog.logWarnMessage(CLASS_NAME, "enterUI","尚未初始化，不能调用enterUI接口");
			listener.callback(-10, "尚未初始化，请初始化后再调用enterUI接口");
		}else{
			dispatcher.invoke(Commands.EnterUI, params, null, listener);
		}
	}

	/**
	 * 进入用户中心
	 * @param ctx		应用上下文对象。
	 * @param listener		社区回调函数。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void enterUserCenter(Context ctx,UCCallbackListener listener) throws UCCallbackListenerNullException{
		SdkLog.logStatNow("userCenter", "enter", "");//统计上报调用
		if(null==listener){
			throw new UCCallbackListenerNullException("九游社区回调侦听器（listener）为空！");
		}
		// ctx must be non-null because getApplicationContext is called on it unconditionally. The
		// application context, not the given one, is stored on the router before the lookup, so it
		// is stored even when no dispatcher exists.
		SdkCallbackRouter.getInstance().setContext(ctx.getApplicationContext());
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.EnterUserCenter);
		if(null == dispatcher){
			SdkLog.logWarnMessage(CLASS_NAME, "enterUserCenter","尚未初始化，不能调用enterUserCenter接口");
			listener.callback(-10, null);
		}else{
			dispatcher.invoke(Commands.EnterUserCenter, null, null, listener);
		}
	}

	/**
	 * 进入用户中心，附加信息目前不做处理
	 * @param ctx		应用上下文对象。
	 * @param listener		社区回调函数。
	 * @param exInfo	附加信息
	 * @throws UCCallbackListenerNullException 当回调侦听器为空时，抛出该异常
	 */
	public void enterUserCenter(Context ctx, UCCallbackListener listener, ExInfo exInfo) throws UCCallbackListenerNullException {
		// Delegates to the two-argument version, so the same listener check and failure callback
		// apply.
		this.enterUserCenter(ctx, listener);
	}
	
	/**
	 * 退出SDK接口。
	 */
	public void exitSDK() {
		// Without a listener, the only sign of a failed exit is the warning log.
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.ExitSdk);
		if (null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "exitSDK","尚未初始化，不能调用exitSDK接口");
		} else {
			dispatcher.invoke(Commands.ExitSdk, null, null, null);
		}
	}
	
	/**
	 * 返回会话id。尚未初始化时返回null,获取失败时返回空串,否则返回该会话的id
	 * @return sid
	 */
	public String getSid() {
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.GetSid);
		if(null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "getsid", "尚未初始化，不能调用getsid功能");
			return null;
		} else {
			String sid = "";
			// The call is synchronous: the result Bundle comes straight back from invoke, and
			// status 0 is the only value read as success.
			Bundle result = dispatcher.invoke(Commands.GetSid, null, null, null);
			int status = result.getInt("status");
			if (0 == status) {
				// For example, status 0 with sid "abc" returns "abc", while status 1 returns the
				// empty string set above.
				sid = result.getString("sid");
			}
			return sid;
		}
	}

	/**
	 * 获取九游会员信息
	 * @param ctx		应用上下文对象。
	 * @param listener	获取九游会员信息回调函数。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void getUCVipInfo(Context ctx,final UCCallbackListener listener) throws UCCallbackListenerNullException{
		SdkLog.logStatNow("getUCVipInfo", "enter", "");//统计上报调用
		if(null==listener){
			throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
		}
		// The dispatcher receives this wrapper built around the caller's listener, while the
		// not-initialized path below calls the caller's listener directly.
		final UCCallbackListener vipCallback = new VipInfoAdapter(this, listener);
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.GetUCVipInfo);
		if(null == dispatcher){
			SdkLog.logWarnMessage(CLASS_NAME, "getUCVipInfo","尚未初始化，不能调用getUCVipInfo接口");
			listener.callback(-10, null);
		}else{
			dispatcher.invoke(Commands.GetUCVipInfo, null, null, vipCallback);
		}
	}

	/**
	 * 获取九游会员信息
	 * @param ctx		应用上下文对象。
	 * @param listener	获取九游会员信息回调函数。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */

	public void getVipInfo(Context ctx, UCCallbackListener listener) throws UCCallbackListenerNullException {
		// Alias that delegates to getUCVipInfo, so it keeps the same checks and callbacks.
		this.getUCVipInfo(ctx, listener);
	}

	/**
	 * 取好友列表
	 * @param ctx		应用上下文对象。
	 * @param pageIndex	好友列表的页号。
	 * @param pageSize	每页的好友个数。
	 * @param type		好友的在线类型
	 * @param listener	回调函数。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void getUCZoneFriendList(Context ctx, int pageIndex, int pageSize, final int type, UCCallbackListener listener) throws UCCallbackListenerNullException {
		SdkLog.logStatNow("getUCZoneFriendList","enter","");//统计上报调用
		if (null == listener) {
			throw new UCCallbackListenerNullException("好友关系回调侦听器（listener）为空！");
		}
		// Wrapped in the same way as the VIP call; the failure path below bypasses the wrapper.
		final UCCallbackListener friendCallback = new FriendListAdapter(this, listener);
		Bundle params = new Bundle();

		// The paging values and type are passed through without range checks; their meaning is
		// left to the dispatcher.
		params.putInt("pageIndex", pageIndex);
		params.putInt("pageSize", pageSize);
		params.putInt("type", type);
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.GetUCZoneFriendList);
		if (null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "getUCZoneFriendList","尚未初始化，不能调用getUCZoneFriendList接口");
			listener.callback(-10, null);
		} else {
			dispatcher.invoke(Commands.GetUCZoneFriendList, params, null, friendCallback);
		}
	}

	/**
	 * 初始化接口。
	 * @param ctx		应用上下文对象。
	 * @param logLevel	日志级别
	 * @param doDangerousAction 危险行为处理标记
	 * @param gameParamInfo	游戏参数信息
	 * @param listener	回调函数
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void initSDK(final Context ctx, final UCLogLevel logLevel, final boolean doDangerousAction, GameParamInfo gameParamInfo, final UCCallbackListener listener)
			throws UCCallbackListenerNullException {
		// 对回调监听器进行判空处理
		if (null == listener) 
		{
			// The listener is checked before ctx, so a call with both null reports the listener.
			throw new UCCallbackListenerNullException("初始化回调侦听器（listener）为空！");
		}

		// 对应用程序上下文环境进行判空处理
		if (null == ctx) 
		{
			throw new UCCallbackListenerNullException("应用上下文（ctx）不能为空！");
		}

		// 注册游戏参数
		SharedState.gameParamInfo = gameParamInfo;

		// 设置应用程序上下文环境
		SharedState.mAppContext = ctx;

		// 记录危险行为处理标记
		SharedState.enabled = doDangerousAction;

		// This is a snapshot of the static orientation; a later setOrientation call does not
		// update SharedState.
		SharedState.orientation = mOrientation;
		
		// The rest of initialization runs on a new thread, so initSDK returns before init finishes
		// and the result arrives only through the listener.
		SdkLog.setLogPrefix(LOG_SRC); //对src字段单独的设置。

		// 开启线程去加载初始化SDK
		new Thread(new SdkInitTask(this, ctx, gameParamInfo, doDangerousAction, logLevel, listener)).start();
	}
	
	/**
	 * 检查游戏用户是否是UC会员
	 * @param ctx			应用上下文对象。
	 * @param listener		检查游戏玩家是否是UC会员的回调接口。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void isUCVip(final Context ctx, final UCCallbackListener listener) throws UCCallbackListenerNullException {
		SdkLog.logStatNow("isUCVip", "enter", "");//统计上报调用
		if (null == listener) {
			throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
		}
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.IsUCVip);
		if (null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "isUCVip","尚未初始化，不能调用isUCVip接口");
				// Here the caller's listener gets -10 directly; on the success path the same
				// unwrapped listener is handed to the dispatcher.
				listener.callback(-10, null);
		} else {
			dispatcher.invoke(Commands.IsUCVip, null, null, listener);
		}
	}

		
	/**
	 * 检查游戏用户是否是UC会员
	 * @param ctx			应用上下文对象。
	 * @param listener		检查游戏玩家是否是UC会员的回调接口。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void isVip(Context ctx, UCCallbackListener listener) throws UCCallbackListenerNullException{
		// Alias of isUCVip.
		this.isUCVip(ctx, listener);
	}


	/**
	 * 用户登录接口。参见 {@link cn.uc.gamesdk.UCGameSDK#login(Activity activity, UCCallbackListener listener, IGameUserLogin ngHandler, String hintMessage)}
	 * @param activity		用户登录的窗口容器。
	 * @param defaultUcid		默认登录的UCID，0表示不指定。
	 * @param  listener		登录完成后的回调函数。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void login(Activity activity, int defaultUcid, UCCallbackListener listener) throws UCCallbackListenerNullException{
		// Writes the static field, so this UCID is also sent by later login calls that do not pass
		// one.
		UCGameSDK.defaultUcid = defaultUcid;
		this.login(activity, listener);
	}

	/**
	 * 用户登录接口。参见 {@link cn.uc.gamesdk.UCGameSDK#login(Activity activity, UCCallbackListener listener, IGameUserLogin ngHandler, String hintMessage)}
	 * @param activity		用户登录的窗口容器。
	 * @param  listener		登录完成后的回调函数。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void login(Activity activity, UCCallbackListener listener) throws UCCallbackListenerNullException{
		// Passes no old-account handler and no title, so the title check in the full login never
		// fails for this overload.
		this.login(activity, listener, null, null);
	}

	/**
	 * 用户登录接口。
	 * @param activity		用户登录的窗口容器。
	 * @param listener		登录完成后的回调函数。
	 * @param ngHandler 	游戏侧的用户账号登录处理函数，参见{@link cn.uc.gamesdk.IGameUserLogin}
	 * @param ngAccountTitle  需要支持游戏老帐号登录时，游戏老帐号的标题
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void login(Activity activity, UCCallbackListener listener, IGameUserLogin ngHandler, String ngAccountTitle) throws UCCallbackListenerNullException {
		SdkLog.logStatNow("login", "enter", "");//统计上报调用
		if (null == listener) {
			throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}

		// A handler without a title is rejected, but a title without a handler is still accepted
		// and sent.
		if (null!=ngHandler && StringUtil.isEmpty(ngAccountTitle)) {
			// 指定了游戏侧的处理函数时，需要设置游戏老帐号的标题
			throw new UCCallbackListenerNullException("需要支持游戏老账号登录时，游戏老帐号的标题不可为空！");
		}
		// Called even with null, so a later login without a handler clears one registered by an
		// earlier call.
		SdkCallbackRouter.getInstance().setLoginHandler(ngHandler);
		Bundle params = new Bundle();

		// 如果不为空，则需要对当前的游戏老帐号进行设置
		if (!StringUtil.isEmpty(ngAccountTitle)) {
			// The title is sent under gameAccountTitle only when it is non-empty.
			params.putString("gameAccountTitle", ngAccountTitle);
		}
		// Reads the static value left by the latest three-argument login; for example, login(a,
		// 123, l) followed by login(a, l) still sends 123.
		if (defaultUcid!=0) {
			params.putInt("defaultUcid", defaultUcid);
		}
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.Login);
		if (null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "login","尚未初始化，不能调用登录功能");
				listener.callback(-10,"尚未初始化，请初始化后再调用登录接口");
		} else {
			dispatcher.invoke(Commands.Login, params, null, listener);
		}
	}

	/**
	 * 游客登录。
	 * @param ctx	游戏上下文，Activity 或者 Context
	 * @param listener	游客登录回调接口。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 *
	 */
	public void loginGuest(Context ctx, UCCallbackListener listener) throws UCCallbackListenerNullException {
		SdkLog.logStatNow("loginGuest", "enter", "");//统计上报调用
		if ( null == listener) {
			throw new UCCallbackListenerNullException(
					"游客登录回调侦听器 (listener) 为空！");
		}
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.LoginGuest);
		if(null == dispatcher)
		{
			SdkLog.logWarnMessage(CLASS_NAME, "loginGuest","尚未初始化，不能调用loginGuest接口");
			// 通知游戏SDK未初始化
			listener.callback(-10, "尚未初始化，不能调用loginGuest接口");
		}
		else
		{
			dispatcher.invoke(Commands.LoginGuest, null, null, listener);
		}
	}

	/**
	 * 注销接口。
	 */
	public void logout(){
		// No path in this method notifies a listener; the listener stored by logout(listener) or
		// setLogoutNotifyListener is held on the router.
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.Logout);
		if(null == dispatcher){
			SdkLog.logWarnMessage(CLASS_NAME, "logout","尚未初始化，不能调用logout接口");
		} else if (dispatcher != null) {
			dispatcher.invoke(Commands.Logout, null, null, null);
		}
	}

	/**
	 * 注销退出接口
	 * @param listener 等待回调函数响应进行注销退出
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void logout(final UCCallbackListener listener) throws UCCallbackListenerNullException{
		if(null==listener){
			throw new UCCallbackListenerNullException("退出登录回调侦听器（listener）为空！");
		}
		// Stored on the router before dispatching, so it is in place when the logout command runs.
		// setLogoutNotifyListener uses the same router setter.
		SdkCallbackRouter.getInstance().setCallbackListener(listener);
		logout();
	}

	/**
	 * Reports the current zone and role. The values go into the Bundle as given, nulls included,
	 * and the caller is not told when no dispatcher is registered.
	 */
	public void notifyZone(String zoneName, String roleId, String roleName) {
		Bundle params = new Bundle();

		params.putString("zoneName", zoneName);
		params.putString("roleId", roleId);
		params.putString("roleName", roleName);
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.NotifyZone);
		if (null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "notifyZone","尚未初始化，不能调用notifyZone接口");
		} else {
			dispatcher.invoke(Commands.NotifyZone, params, null, null);
		} 
	}

	/**
	 * 支付接口。
	 * @param ctx	游戏上下文，Activity 或者 Context
	 * @param paymentInfo 待支付的订单信息。
	 * @param listener 支付完成后的回调函数。
	 * @throws UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void pay(Context ctx, PaymentInfo paymentInfo, final UCCallbackListener listener) throws UCCallbackListenerNullException{
		SdkLog.logStatNow("pay","enter","");//统计上报调用
		if (null == listener) {
			throw new UCCallbackListenerNullException("充值回调侦听器（listener）为空！");
		}
		Bundle params = new Bundle();

		// Optional text fields are added only when non-empty, so the dispatcher sees absent keys
		// rather than empty strings. paymentInfo itself must be non-null because its getters are
		// called unconditionally.
		if (StringUtil.isNotEmpty(paymentInfo.getRoleId())) {
			params.putString("roleId", paymentInfo.getRoleId());
		}

		if (StringUtil.isNotEmpty(paymentInfo.getRoleName())) {
			params.putString("roleName", paymentInfo.getRoleName());
		}

		if (StringUtil.isNotEmpty(paymentInfo.getGrade())) {
			// The grade is sent under the key roleGrade, not grade.
			params.putString("roleGrade", paymentInfo.getGrade());
		}

		if (StringUtil.isNotEmpty(paymentInfo.getCustomInfo())) {
			params.putString("customInfo", paymentInfo.getCustomInfo());
		}

		// Numeric and boolean fields are always sent, even when they are zero or false.
		params.putFloat("amount", paymentInfo.getAmount());
		params.putInt("serverId", paymentInfo.getServerId());
		params.putBoolean("allowContinuousPay", paymentInfo.isAllowContinuousPay());
		// The dispatcher gets this wrapper around the caller's listener instead of the listener
		// itself.
		final UCCallbackListener payCallback = new OrderResultAdapter(this, listener);
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.Pay);
		if (null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "pay","尚未初始化，不能调用支付功能");
			// The not-initialized path calls the caller's listener with -10, bypassing
			// payCallback.
			listener.callback(-10, null);
		} else {
			dispatcher.invoke(Commands.Pay, params, null, payCallback);
		}
	}
	
	/**
	 * 设置调试用的备用host
	 * @param ip		domain或者ip
	 */
	public void setAlternateDebugHost(String ip){
		// Stored under debugHost with no validation; a null value is stored as well.
		debugConfig.putString("debugHost", ip);
	}
	
	/**
	 * 设置账号绑定操作对象.
	 * @param guest 账号绑定操作，IUCBindGuest接口的实现类实例.
	 * @throws UCBindGuestNullException UCBindGuestNullException
	 */
	public void setBindOperation(IUCBindGuest guest) throws UCBindGuestNullException {
		if(guest==null)
			throw new UCBindGuestNullException("游客账号绑定操作对象（ucBindGuest参数）为空!");
		SdkCallbackRouter.getInstance().setBindGuestHandler(guest);
	}
	
	/**
	 * 远程调试配置
	 * @param debugOpt rexInitEnable,rexUpdateEnable,initRexConfigOption 
	 */
	public void setDebugConfig(JSONObject debugOpt){
		// Null input is ignored, and only keys present in debugOpt overwrite debugConfig, so
		// earlier values for absent keys remain.
		if (debugOpt!=null) {
			if (debugOpt.has("rexInitEnable")) {
				// The default true applies only when the key exists but optBoolean cannot read its
				// value as a boolean.
				debugConfig.putBoolean("rexInitEnable", debugOpt.optBoolean("rexInitEnable", true));
			}
			
			if (debugOpt.has("rexUpdateEnable")) {
				debugConfig.putBoolean("rexUpdateEnable", debugOpt.optBoolean("rexUpdateEnable", true));
			}
			if (debugOpt.has("initRexConfigOption")) {
				// Non-string values are converted to text by optString before being stored.
				debugConfig.putString("initRexConfigOption", debugOpt.optString("initRexConfigOption",""));
			}
		}
	}
	
	public void setFullScreen(boolean fullScreen) {
	}
	
	/**
	 * 设置日志级别 
	 * @param logLevel 设备日志级别,参见 {@link cn.uc.gamesdk.UCLogLevel}
	 */
	public void setLogLevel(UCLogLevel logLevel) {
		ucLogLevel = logLevel;
	}
	
	/**
	 * 设置横屏登录还是竖屏登录界面
	 * @param ctx 上下文
	 * @param mode 屏幕模式，参见 {@link cn.uc.gamesdk.ui.LoginLayoutMode}
	 */
	public void setLoginLayoutMode(Context ctx, LoginLayoutMode mode) {
	}

	/**
	 * 设置登录方式
	 * @param uiStyle 登录方式，参见{@link cn.uc.gamesdk.UCLoginFaceType}
	 */
	public void setLoginUISwitch(UCLoginFaceType uiStyle) {
		loginFaceType = uiStyle;
	}
	/**
	 * 设置接收退出通知的侦听器
	 * @param listener	接收退出通知的侦听器
	 * @throws  UCCallbackListenerNullException UCCallbackListenerNullException
	 */
	public void setLogoutNotifyListener(UCCallbackListener listener) throws UCCallbackListenerNullException{
		SdkLog.logStatNow("userCenter", "enter", "");//统计上报调用
		if ( null == listener) {
			throw new UCCallbackListenerNullException("接收退出通知的侦听器（logoutListener）为空！");
		}
		// Uses the same router setter as logout(listener) but does not start a logout.
		SdkCallbackRouter.getInstance().setCallbackListener(listener);
	}
	
	/**
	 * 设置支持屏幕横竖屏切换
	 * @param orientation 屏幕横竖屏切换
	 */
	public void setOrientation(UCOrientation orientation) {
		// Static and copied into SharedState only during initSDK, so it must be called before
		// initSDK to have effect there.
		UCGameSDK.mOrientation = orientation;
	}
	/**
	 * 设置界面风格，主题样式
	 * @param mode	界面风格
	 */
	public void setUIStyle(UCUIStyle mode) {
	}
	
	/**
	 * 显示悬浮球
	 * @param activity 浮动框所属窗口
	 * @param percentX x轴百分比
	 * @param percentY y轴百分比
	 * @param show 是否显示
	 */
	public void showFloatButton(Activity activity, double percentX, double percentY, boolean show) {
		// Unlike most methods here, the params Bundle is built only after a dispatcher is found.
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.ShowFloatButton);
		if(null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "showFloatButton","尚未初始化，不能调用showFloatButton接口");
		} else {
			Bundle params = new Bundle();
			// percentX and percentY are stored under x and y as given; no range is enforced here,
			// so for example 0.5 and 1.2 are both passed unchanged.
			params.putDouble("x", percentX);
			params.putDouble("y", percentY);
			params.putBoolean("visible", show);
			dispatcher.invoke(Commands.ShowFloatButton, params, activity, null);
		}
	}
	
	/**
	 * 上报玩家的扩展数据
	 * @param flag  数据类型
	 * @param data  json对象
	 */
	public void submitExtendData(String flag,JSONObject data){
		Bundle params = new Bundle();
		params.putString("type", flag);

		// The JSON goes out as its string form under data. data must be non-null because toString
		// is called before the dispatcher check.
		params.putString("data", data.toString());
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.SubmitExtendData);
		if(null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "submitExtendData","尚未初始化，不能调用submitExtendData接口");
		} else {
			dispatcher.invoke(Commands.SubmitExtendData, params, null, null);
		}
	}
	
	/**
	 * U点充值
	 * @param activity 当前activity
	 * @param serverID  区服id
	 * @param listener  UCCallbackListener
	 */
	public void uPointCharge(Activity activity,int serverID,UCCallbackListener listener)throws UCCallbackListenerNullException{
		SdkLog.logStatNow("uCharge", "enter", "");//统计上报调用
		if (null == listener) {
			throw new UCCallbackListenerNullException("U点充值回调侦听器（listener）为空！");
		}
		Bundle params = new Bundle();
		// Only the server id goes into params; the activity is passed to invoke alongside them.
		params.putInt("serverId", serverID);
		IDispatcher dispatcher = DispatcherRegistry.getInstance().getDispatcher(Commands.UPointCharge);
		if(null == dispatcher) {
			SdkLog.logWarnMessage(CLASS_NAME, "uPointCharge","尚未初始化，不能调用uPointCharge接口");
			listener.callback(-10, "尚未初始化，不能调用uPointCharge接口");
		}else{
			dispatcher.invoke(Commands.UPointCharge, params, activity, listener);
		}
	}
}
