/*
 * Connects a Unity game to the ValroVan SDK from one Android activity. onCreate obtains and
 * initialises the SDK and registers listeners that forward login, logout and generic JSON events
 * to the Unity object "ClientMain" through UnitySendMessage. After that, each lifecycle callback
 * is relayed to the same SDK instance. Unity calls the public ln* methods to start login, account
 * switch, exit, payment and role reporting, and several of them post the SDK call to the UI
 * thread. Payment and role reporting parse a JSON string from Unity, and a parse failure is only
 * logged.
 */
package com.valrovan.lmcq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.common.CommonActivity;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that bridges Unity and the ValroVan SDK: Unity calls the public ln* methods, and SDK
 * results return through UnityPlayer.UnitySendMessage to the "ClientMain" object.
 */
public class MainActivity extends CommonActivity{

	/**
	 * Static, so the value is shared across activity instances; lnLogin sets 0 and lnwxLogin sets
	 * 1.
	 */
	private static int LOGIN_TYPE=0;
	private Context context;
	public Callback mCallback;
	private ValroVanSdk mValroVanSdk;
	boolean isActive = true;
	boolean ReYunChannelisActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this.getApplicationContext();

		// 获取SDK实例
		mValroVanSdk = ValroVanSdk.getInstance(this);
		// mValroVanSdk is assigned only here, so every lifecycle relay and ln* method relies on
		// onCreate having already run.
		mValroVanSdk.onCreate(this);
		
		AppInfo mAppinfo = new AppInfo();
		mAppinfo.setAppId("YOUR_APP_ID");	// 游戏的id，由乐牛平台分配
		mAppinfo.setAppSeceret("YOUR_APP_SECRET"); 

		// 初始化SDK
		mValroVanSdk.valroVanInit(MainActivity.this, mAppinfo, new CallbackHandler.OnInitListener() {

			@Override
			public void onSuccess() {
			}
			@Override
			public void onFailure(int errorCode, String errMsg) {
				// Success is empty, so Unity gets no message when initialisation succeeds; only a
				// failure shows a toast.
				Toast.makeText(MainActivity.this, "初始化失败" + errorCode +","+ errMsg , Toast.LENGTH_SHORT).show();
			}
		});
		
		// 将SDK的用户回调转发给Unity
		CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
			// 从SDK返回登录成功的状态
			@Override
			public void onLoginSuccess(String account, String unionUid, String loginToken) {
				// The three values are joined with commas, so account "a", uid "u" and token "t"
				// arrive as "a,u,t". A comma inside any value would shift the fields Unity splits
				// out.
				UnityPlayer.UnitySendMessage("ClientMain","lnsdk_loginSucessful",account+","+unionUid+","+loginToken);
			}

			// 从SDK返回登录失败的状态
			@Override
			public void onLoginFailure(int errCode, String errMsg) {
				// Failure and logout reuse the login-success method and are told apart only by the
				// literal payload "error" or "logout".
				UnityPlayer.UnitySendMessage("ClientMain","lnsdk_loginSucessful","error");
			}

			// 从SDK返回的注销的状态
			@Override
			public void onLogout() {
				UnityPlayer.UnitySendMessage("ClientMain","lnsdk_loginSucessful","logout");
			}
		});
		
		CallbackHandler.setCompatListener(new CallbackHandler.ValroVanCompatListener(){
			@Override
			public Object callback(String jsonParams) {
				UnityPlayer.UnitySendMessage("ClientMain","lnsdkCallBackWithJson",jsonParams);
				// Every JSON event returns null to the SDK, so no value flows back from Unity
				// through this path.
				return null;
			}
		});
	}
	/**
	 * Each lifecycle override calls super first and then passes the event and this activity to the
	 * SDK.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mValroVanSdk.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mValroVanSdk.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mValroVanSdk.onRestart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mValroVanSdk.onPause(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		mValroVanSdk.onStop(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mValroVanSdk.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mValroVanSdk.onNewIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Every result is forwarded without filtering, so the SDK also sees request codes it did
		// not start.
		mValroVanSdk.onActivityResult( requestCode,resultCode, data);
	}
	
	//登录
	public void lnLogin(){
		LOGIN_TYPE=0;
		Log.d("Unity", "lnLogin");
		// If the caller is already on the UI thread, runOnUiThread runs the Runnable at once;
		// otherwise it is queued.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mValroVanSdk.valroVanLogin(MainActivity.this);	
			}
		});
	}
	public void lnwxLogin(){
		LOGIN_TYPE=1;
	}
	//切换账号
	public void lnSwitchAccount(){
		Log.d("Unity", "lnSwitchAccount");
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Switching account is done as a logout; the outcome reaches Unity as "logout"
				// through onLogout.
				mValroVanSdk.valroVanLogout(MainActivity.this);
			}
		});
	}
	/**
	 * Unlike lnLogin, this calls the SDK on the caller's thread. A game exit leaves the decision
	 * to Unity, while a channel exit finishes the activity directly.
	 */
	public void lnQuit(){
		// 调用SDK的退出功能
		mValroVanSdk.ValroVanExit(this, new CallbackHandler.OnExitListener() {
			@Override
			public void onGameExit() {
				Log.d("Unity", "onGameExit");
				UnityPlayer.UnitySendMessage("ClientMain","lnsdkCallBack","exit" );
			}
			@Override
			public void onChannelExit() {
				Log.d("Unity", "onChannelExit");
				finish();
			}
		});
	}
	public void lnPay(String jsonData){
		try{
			Log.d("Unity", jsonData);
			// Each getString, getLong or getBoolean throws JSONException on a missing key or wrong
			// type. In that case no charge starts and Unity gets no pay callback.
			JSONObject jsonObj = new JSONObject(jsonData);
			//组装参数向SDK发起支付请求  （必填）
			String serverid = jsonObj.getString("serverid"); //服务器id（必填） 
			String roleid = jsonObj.getString("roleid"); //角色id（必填）
			String productname =jsonObj.getString("productname");  //商品名称 (不能为空)
			String productdesc = jsonObj.getString("productdesc");
			long amount = jsonObj.getLong("amount");
			boolean isQuota = jsonObj.getBoolean("isQuota");
			String appOrderId=jsonObj.getString("appOrderId");
			String lev=jsonObj.getString("lev");
			
			Log.d("Unity", "java_lnPay");
			
			mValroVanSdk.valroVanCharge(this, 
				appOrderId,
				productname, 
				amount, 
				serverid, 
				roleid, 
				lev, 
				isQuota,
				null, 
				new CallbackHandler.OnChargeListener() {
					
					@Override
					public void onSuccess(PayResult result) {
						UnityPlayer.UnitySendMessage("ClientMain","lnsdk_PayCallback","ok");
						Toast.makeText(MainActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onFailure(int errCode, String errMsg) {
						// A failure is sent as "code,message", so errCode 3 with errMsg "x"
						// reaches Unity as "3,x"; success sends the literal "ok".
						UnityPlayer.UnitySendMessage("ClientMain","lnsdk_PayCallback",errCode+","+errMsg );
						Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}
				});
			// This is logged once the request is handed to the SDK, not when the payment finishes;
			// the outcome arrives later through the listener.
			Log.d("Unity", "java_lnPay ok");
		}catch(JSONException ex){
			Log.d("Unity", ex.toString());
			ex.printStackTrace();
		}
			
	}
	/**
	 * 上传角色信息	
	 * 
	 */
	public void lnSubmitInfo(String jsonData) {

		JSONObject jsonObj;
		try {
			// All fourteen keys below are required, and one missing key aborts before any role
			// data reaches the SDK.
			jsonObj = new JSONObject(jsonData);

			String roleId=jsonObj.getString("roleId"); //String
			String name=jsonObj.getString("name"); //String
			String lev=jsonObj.getString("lev"); //String 
			String serverId=jsonObj.getString("serverId");
			String serverName=jsonObj.getString("serverName");
			String balance=jsonObj.getString("balance");
			String channel=jsonObj.getString("channel");
			String mount=jsonObj.getString("mount");
			String partyname=jsonObj.getString("partyname");
			String sex=jsonObj.getString("sex");
			String sword=jsonObj.getString("sword");
			String type=jsonObj.getString("type");
			String vip=jsonObj.getString("vip");
			String roleCreateTime=jsonObj.getString("roleCreateTime");
			
			// Declared final so the Runnable below can capture it after parsing on the calling
			// thread.
			final GameRoleBean gameRole=new GameRoleBean();
			gameRole.setBalance(balance);
			gameRole.setChannel(channel);
			gameRole.setLevel(lev);
			gameRole.setMount(mount);
			gameRole.setPartyname(partyname);
			gameRole.setRoleid(roleId);
			gameRole.setRolename(name);
			gameRole.setServer_id(serverId);
			gameRole.setSex(sex);
			gameRole.setSword(sword);
			gameRole.setType(type);
			gameRole.setVip(vip);
			gameRole.setRoleCreateTime(roleCreateTime);
			gameRole.setServer_name(serverName);
			
			// 记录角色数据
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					mValroVanSdk.setRoleData(MainActivity.this, gameRole);
				}
				
			});
			
		} catch (JSONException e) {
			Log.d("error", e.toString());
			e.printStackTrace();
		}	
	}
	
	public void lnUserCenter(){
	}
	
	public void lnRealNameRegister()
	{
	}

	public void lnAntiAddictionQuery()
	{
	}
	
	@Override
	public void openWeb(String uri){
		// Runs on the caller's thread, unlike the UI-thread posting used by valrovanInvokeMethod.
		mValroVanSdk.valrovanOpenWeb(this, uri);
	}
	
	/**
	 * The method name and JSON reach the SDK unchanged. The parameters are final so the Runnable
	 * can capture them.
	 */
	public void valrovanInvokeMethod(final String methodName,final String json){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mValroVanSdk.valroVanInvokeMethod(MainActivity.this,methodName,json);
			}
		});
	}
	
}
