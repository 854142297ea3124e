/*
 * Sends analytics reports to a server as raw string POST bodies through a shared Volley queue,
 * with offline retry. InitSDK checks the channel, stores settings in SdkConfig, creates the queue,
 * opens LocalDatabase and starts replaying cached rows; a background thread reads device ids and
 * then sends the start report. Each live report goes through postReport, then retrySecondUpload if
 * the first try fails, then cacheReport, which writes the failed report to LocalDatabase.
 * postOldData, uploadOldData and retryHandler form a loop: cached rows are re-sent one by one, and
 * each success deletes its row. The report methods need a successful InitSDK first, because
 * requestQueue stays null until then.
 */
package com.norbetro.analysis.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norbetro.analysis.config.SdkConfig;
import com.norbetro.analysis.config.api.url.ProductionUrls;
import com.norbetro.analysis.config.api.url.SandboxUrls;
import com.norbetro.analysis.util.ChannelChecker;
import com.norbetro.analysis.util.DeviceInfo;
import com.norbetro.analysis.util.IdInfoReader;
import com.norbetro.analysis.util.LocalDatabase;
import com.norbetro.analysis.util.Logger;
import com.norbetro.analysis.util.UploadRecord;
import com.norbetro.analysis.util.ValueChecker;

import java.util.ArrayList;

import org.json.JSONObject;

public class NorbetroKeyData
{
	public static void setLogShow(boolean logShow)
	{
		SdkConfig.getInstance().setLogShow(logShow);
	}
	static String TAG = "NorbetroKeyData";

	/**
	 * Holds the replay thread; each uploadOldData call replaces it with a new thread.
	 */
	private static Thread reportThread;
	/**
	 * With an invalid channel only a warning is logged: no config is stored, no queue is created
	 * and no cached data is replayed.
	 */
	public static void InitSDK(Context context, int appId, String appKey, String channel)
	{
		if (ChannelChecker.isValidChannel(channel) == false)
		{
			Logger.warn(TAG,"( -_- )....Init NorbetroKeyData SDK failed,please check if channel is right!");
		}
		else
		{
			Logger.info(TAG,"==================   Init NorbetroKeyData SDK 2.1.1.8  Success    ==================");
			ChannelChecker.setContext(context);
			SdkConfig.getInstance().setAppId(appId);
			SdkConfig.getInstance().setAppKey(appKey);
			SdkConfig.getInstance().setChannel(channel);
			// The application context is used so the long-lived static queue does not keep an
			// Activity alive.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
			// Runs asynchronously, so InitSDK returns before the start report is sent.
			loadIdInfo(context);
			// Must come before postOldData, which queries this database.
			LocalDatabase.init(context, "AppFameDatabase.db",  1);

			postOldData();
		}
	}

	/**
	 * Shared by postReport, uploadSqlite and retrySecondUpload.
	 */
	static RequestQueue requestQueue = null;

	/**
	 * The first attempt counts as success only when the JSON reply has result equal to 1. optInt
	 * gives 0 for a missing field, so a reply of {} or {"result":0} leads to retrySecondUpload, as
	 * do an unparsable body and a network error.
	 */
	private static void postReport(Context context,final String url, final String contentString,
	                               final String errorLabel)
	{


		Logger.info(TAG, "start: "+errorLabel+":".concat("\nurl:").concat(url));

		StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>()
		{
			public void onResponse(String response)
			{
				try
				{
					JSONObject object = new JSONObject(response);
					int ret = object.optInt("result");
					if (ret == 1)
					{
						Logger.warn(TAG,"first  post success");
					}
					else
					{
						retrySecondUpload(url,contentString,errorLabel);
					}
				}
				catch (Exception e)
				{
					retrySecondUpload(url,contentString,errorLabel);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Logger.warn(TAG,"first post data error");
				retrySecondUpload(url,contentString,errorLabel);
			}
		})
		{
			@Override
			public byte[] getBody()
			{
				byte[] byteArray=null;
				try
				{
					// The string is sent as the raw body in Volley's params encoding, not as form
					// fields; if encoding throws, the body is null.
					byteArray = contentString.getBytes(getParamsEncoding());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return byteArray;
			}
		};
		request.setShouldCache(false);
		// 10 s timeout, one extra Volley attempt, backoff multiplier 1, so the retry also waits 10
		// s. One report can therefore take up to four HTTP tries across both stages.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		requestQueue.add(request);
	}

	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that first
	 * initializes this class; uploadOldData posts to it from the replay thread.
	 */
	static Handler delayHandler = new Handler();

	/**
	 * Checks run in order, and only the first failing parameter is logged; nothing is stored or
	 * sent in that case. changeType must be 0 or 1, and itemNumber may be 0.
	 */
	@Deprecated
	public static void costracking(Context context, String actionID, String actionIDDes,
	                               int itemNumber, int changeType)
	{
		if (ValueChecker.isEmpty(actionID))
		{
			logUnqualified("actionID");
		}
		else if (ValueChecker.isEmpty(actionIDDes))
		{
			logUnqualified("actionIDDes");
		}
		else if (itemNumber < 0)
		{
			logUnqualified("itemNumber");
		}
		else if (changeType != 0 && changeType != 1)
		{
			logUnqualified("changeType");
		}
		else
		{
			//当以上条件均满足分析SDK执行动作
			SdkConfig.getInstance().setActionId(actionID);
			SdkConfig.getInstance().setActionIdDes(actionIDDes);
			SdkConfig.getInstance().setItemNumber(String.valueOf(itemNumber));
			SdkConfig.getInstance().setChangeType(String.valueOf(changeType));
			postRoleLogin(context, isTestChannel() ? SandboxUrls.costUrl : ProductionUrls.costUrl, "Cost Report");
		}
	}
	/**
	 * missionName needs at least 5 characters and must start with "Main". For example, "Main1"
	 * passes, "Main" fails on length and "Side01" fails on prefix. missCostTime may be -1 but not
	 * less.
	 */
	@Deprecated
	public static void missionInfo(Context context, String missionID, String missionName,
	                               int missionStatu, int missionStar, int missCostTime)
	{
		if (ValueChecker.isEmpty(missionID))
		{
			logUnqualified("missionId");
		}
		else if (ValueChecker.isEmpty(missionName) || missionName.length() < 5
		                                              || !missionName.substring(0, 4).equals("Main"))
		{
			logUnqualified("missionType");
		}
		else if (missionStatu != 1 && missionStatu != 2)
		{
			logUnqualified("missionStatu");
		}
		else if (missionStar < 0)
		{
			logUnqualified("missionStar");
		}
		else if (missCostTime < -1)
		{
			logUnqualified("missCostTime");
		}
		else
		{
			SdkConfig.getInstance().setMissionId(missionID);
			SdkConfig.getInstance().setMissionName(missionName);
			SdkConfig.getInstance().setMissionStatus(String.valueOf(missionStatu));
			SdkConfig.getInstance().setMissionStar(String.valueOf(missionStar));
			SdkConfig.getInstance().setMissCostTime(String.valueOf(missCostTime));
			postRoleLogin(context, isTestChannel() ? SandboxUrls.missionUrl : ProductionUrls.missionUrl, "Mission Report");
		}
	}
	private static void logUnqualified(String param)
	{
		Logger.warn(TAG,String.format("parameters %s is unqualified, Please check the input.", param));
	}
	// 上报时的标签固定为 "Role Login Report"，errorLabel 不使用
	private static void postRoleLogin(Context context,final String url, final String errorLabel)
	{
		if (ValueChecker.isEmpty(SdkConfig.getInstance().getAccountId()))
		{
			Logger.warn(TAG,"NorbetroKeyData.setUserInfo() must be called before.");
		}
		else
		{
			String contentString = DeviceInfo.getInfo(context);
			postReport(context, url, contentString, "Role Login Report");
		}

	}
	/**
	 * Login status "2" is set before the post. clearUserInfo runs as soon as the request is
	 * queued, not when it completes.
	 */
	@Deprecated
	public static void userLogoutEvent(Context context)
	{
		SdkConfig.getInstance().setLoginStatus("2");
		postRoleLogin(context, isTestChannel() ? SandboxUrls.loginUrl : ProductionUrls.loginUrl, "Role Logout Report");
		SdkConfig.clearUserInfo();
	}
	@Deprecated
	public static String getChannel()
	{
		Logger.info(TAG,"What channel you get is" + SdkConfig.getInstance().getChannel());
		return SdkConfig.getInstance().getChannel();
	}
	/**
	 * Sandbox URLs are used for channel id 1000 or 5001–5999. For example, 5500 is sandbox, while
	 * 5000 and 6000 are production.
	 */
	private static boolean isTestChannel()
	{
		return SdkConfig.getInstance().getChannelId() == 1000 || (SdkConfig.getInstance()
		                                                              .getChannelId() > 5000 && SdkConfig
			                                                                                        .getInstance()
			                                                                                        .getChannelId() < 6000);
	}
	/**
	 * Both the success path and the exception path call startReport, so the start report is sent
	 * even when reading the id info fails.
	 */
	private static void loadIdInfo(final Context context)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					DeviceInfo.idInfo = IdInfoReader.create(context).read();
					Log.e("id",""+DeviceInfo.idInfo);
					startReport(context);
				} catch (Exception e)
				{
					Logger.warn(TAG,"read idInfo error: " + e);
					startReport(context);
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	private static void startReport(Context context)
	{
		postReport(context,isTestChannel() ? SandboxUrls.startUrl : ProductionUrls.startUrl, DeviceInfo.getInfo(context), "Start Report");
	}

	/**
	 * Validation is all-or-nothing. On the first failing check only a warning is logged, and any
	 * earlier stored user info stays unchanged. Before the checks, values that ValueChecker calls
	 * empty are replaced with 0 or "".
	 */
	@Deprecated
	public static void setUserInfo(String accountId, String roleId, String roleName, int roleSex,
	                               String roleJob, int roleLV, int vipLV, int vipExp,
	                               String serverId, String serverName, long firstCurrency,
	                               long secondCurrency, long fightingPower)
	{

		if (ValueChecker.isEmpty(roleSex))
			roleSex = 0;
		if (ValueChecker.isEmpty(roleJob))
			roleJob = "";
		if (ValueChecker.isEmpty(roleLV))
			roleLV = 0;
		if (ValueChecker.isEmpty(vipLV))
			vipLV = 0;
		if (ValueChecker.isEmpty(vipExp))
			vipExp = 0;
		if (ValueChecker.isEmpty(fightingPower))
			fightingPower = 0;
		if (ValueChecker.isEmpty(accountId) || accountId.length() > 100)
		{
			logUnqualified("accountId");
		}
		else if (ValueChecker.isEmpty(roleId) || roleId.length() > 100)
		{
			logUnqualified("roleId");
		}
		else if (ValueChecker.isEmpty(roleName) || roleName.length() > 100)
		{
			logUnqualified("roleName");
		}
		else if (roleSex != 1 && roleSex != 2 && roleSex != 0)
		{
			logUnqualified("roleSex");
		}
		else if (ValueChecker.isJobInvalid(roleJob))
		{
			//当传入的角色职业不合法时，sdk会忽略本次赋值
			logUnqualified("roleJob");
		}
		else if (roleLV < 0 || String.valueOf(roleLV).length() > 16)
		{
			logUnqualified("roleLevel");
		}
		else if (vipLV < 0 || String.valueOf(vipLV).length() > 16)
		{
			logUnqualified("vipLevel");
		}
		else if (vipExp < 0 || String.valueOf(vipExp).length() > 16)
		{
			logUnqualified("vipExp");
		}
		else if (ValueChecker.isEmpty(serverId) || serverId.length() > 100)
		{
			logUnqualified("serverId");
		}
		else if (String.valueOf(firstCurrency).length() > 16)
		{
			logUnqualified("firstCurrency");
		}
		else if (String.valueOf(secondCurrency).length() > 16)
		{
			logUnqualified("secondCurrency");
		}
		else if (String.valueOf(fightingPower).length() > 16)
		{
			logUnqualified("fightingPower");
		}
		else
		{
			SdkConfig.getInstance().setAccountId(accountId);
			SdkConfig.getInstance().setRoleId(roleId);
			SdkConfig.getInstance().setRoleName(roleName);
			SdkConfig.getInstance().setRoleSex(String.valueOf(roleSex));
			SdkConfig.getInstance().setRoleJob(roleJob);
			SdkConfig.getInstance().setRoleLevel(String.valueOf(roleLV));
			SdkConfig.getInstance().setServerId(serverId);
			SdkConfig.getInstance().setServerName(serverName);
			SdkConfig.getInstance().setVipExp(String.valueOf(vipExp));
			SdkConfig.getInstance().setVipLevel(String.valueOf(vipLV));
			SdkConfig.getInstance().setFirstCurrency(String.valueOf(firstCurrency));
			SdkConfig.getInstance().setSecondCurrency(String.valueOf(secondCurrency));
			SdkConfig.getInstance().setFightingPower(String.valueOf(fightingPower));
		}
	}

	/**
	 * Passes fixed defaults (sex 0, job "", serverName "", secondCurrency 0), so a successful call
	 * overwrites those fields stored by an earlier setUserInfo.
	 */
	public static void updateUserInfo(String accountId, String roleId, String roleName,
	                                  int roleLevel, int vipLevel, int vipExp, String serverId,
	                                  long firstCurrency, long fightingPower)
	{
		setUserInfo(accountId, roleId, roleName, 0, "", roleLevel, vipLevel, vipExp, serverId, "", firstCurrency, 0, fightingPower);
	}
	/**
	 * Unlike the postRoleLogin path, this sends even when no accountId has been stored.
	 */
	public static void useRegEvent(Context context)
	{
		postReport(context,isTestChannel() ? SandboxUrls.regUrl : ProductionUrls.regUrl, DeviceInfo.getInfo(context), "Role reg Report");
	}

	public static void userLoginEvent(Context context)
	{
		// Status and login time are set before the post; like registration, this does not require
		// an accountId.
		SdkConfig.getInstance().setLoginStatus("1");//登录为1
		SdkConfig.getInstance().setLoginTime(System.currentTimeMillis());//更新登陆时间
		postReport(context,isTestChannel() ? SandboxUrls.loginUrl : ProductionUrls.loginUrl, DeviceInfo.getInfo(context), "Role Login Report");
	}

	/**
	 * A report with an empty URL is dropped. Rows are stored with status "no", and only when the
	 * stored channel is still valid.
	 */
	private static void cacheReport(Context context, String url, String contentString, String errorLabel)
	{
		if (!ValueChecker.isEmpty(url))
		{
			if (ChannelChecker.isValidChannel(SdkConfig.getInstance().getChannel()))
			{
				LocalDatabase.insert(url, contentString,errorLabel,"no");
			}
			else
			{
				Logger.warn(TAG,"( -_- )....Init NorbetroKeyData SDK failed,please check if channel is right!");
			}
		}
	}

	/**
	 * Only onRecords acts; onRecord does nothing.
	 */
	private static void postOldData()
	{
		Logger.warn(TAG,"start ---postOldDate---");
		LocalDatabase.DataListener dataListener = new LocalDatabase.DataListener()
		{
			@Override
			public void onRecord(String url, String content, String label)
			{
			}

			@Override
			public void onRecords(ArrayList<UploadRecord> userDatas)
			{
				// The uploadIdle flag stops a second replay pass from starting while one is
				// running; it is cleared before a pass or wait begins.
				if (uploadIdle)
				{
					if (userDatas == null)
					{
						uploadIdle = false;
						Logger.debug(TAG,"userdatas ==null ");
						// If no list came back, the query is tried again after sendIntervalMs (5
						// minutes).
						retryHandler.sendEmptyMessageDelayed(11, sendIntervalMs);
					}
					else
					{
						uploadIdle = false;
						Logger.warn(TAG,"list size :" + userDatas.size());
						uploadOldData(userDatas);
					}
				}

			}
		};
		LocalDatabase.query(dataListener);

	}

	/**
	 * Bound to the main looper. Message 11 is the only one handled: it marks the uploader idle and
	 * queries the database again, which keeps the replay loop going.
	 */
	static Handler retryHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 11)
			{
				uploadIdle = true;
				postOldData();
			}
		}
	};

	/**
	 * 300000 ms is 5 minutes. It is both the wait before each cached record is sent and the wait
	 * after an empty query.
	 */
	private static int sendIntervalMs = 300000;//发送间隔
	private static Boolean uploadIdle = true;

	/**
	 * The thread built here has not been started yet, so isAlive is false and it is always
	 * started; an existing reportThread is only logged.
	 */
	private static void uploadOldData(final ArrayList<UploadRecord> list)
	{
		if (reportThread != null)
		{
			Logger.warn(TAG,"Thread is not null");
		}
		reportThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isStillTry = false;
				if (list != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						try
						{
							// The sleep comes before every send, so a list of 3 rows takes about
							// 15 minutes. An interrupt skips the rest of that wait, and the row is
							// still sent.
							Thread.sleep(sendIntervalMs);
							Logger.warn(TAG,"------: " + i);
							uploadSqlite(list.get(i).getUrl(),list.get(i).getBody(),list.get(i).getLabel(),1);

						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}

				// After the pass, delayHandler waits 1 s and retryHandler waits 1 more, so the
				// next query runs about 2 s later.
				uploadIdle = true;
				delayHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Logger.warn(TAG,"--postDelayed----:end ");
						retryHandler.sendEmptyMessageDelayed(11, 1000);
					}
				},1000);
			}
		});
		if (!reportThread.isAlive())
		{
			Logger.warn(TAG,"thread start");
			reportThread.start();
		}
	}

	/**
	 * A single replay attempt (plus Volley's one retry). On result 1 the row is deleted by
	 * matching its content string; any other outcome leaves the row for the next pass.
	 */
	private static void uploadSqlite( final String url, final String contentString,
	                                  final String errorLabel, final int position)
	{

		Logger.info(TAG,"---sqlite post---" );
		StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>()
		{
			public void onResponse(String response)
			{
				try
				{
					JSONObject object = new JSONObject(response);
					int ret = object.optInt("result");
					if (ret == 1)
					{
						LocalDatabase.delete(contentString);
						Logger.warn(TAG,"upLoadData post success");
					}
				}

				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Logger.warn(TAG,"sqlite post still error: "+errorLabel);
			}
		})
		{
			@Override
			public byte[] getBody()
			{
				byte[] body=null;
				try {
					body=contentString.getBytes(getParamsEncoding());
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				return body;
			}
		};

		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		requestQueue.add(request);
	}
	/**
	 * Second stage of a live report. A network error, an unparsable reply or a result other than 1
	 * caches the report, using the context stored by ChannelChecker.setContext in InitSDK.
	 */
	private static void retrySecondUpload(final String url, final String contentString, final String errorLabel)
	{
		Logger.warn(TAG,"---content-secondupload---");
		StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>()
		{
			public void onResponse(String response)
			{
				try
				{
					JSONObject object = new JSONObject(response);
					int ret = object.optInt("result");
					if (ret == 1)
					{
						Logger.warn(TAG,"second post success");
					}
					else
					{
						cacheReport(ChannelChecker.getContext(),url,contentString,errorLabel);
					}
				}

				catch (Exception e)
				{
					cacheReport(ChannelChecker.getContext(),url,contentString,errorLabel);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Logger.warn(TAG,"second post error ");
				cacheReport(ChannelChecker.getContext(),url,contentString,errorLabel);

			}
		})
		{
			@Override
			public byte[] getBody()
			{
				byte[] body=null;
				try {
					body=contentString.getBytes(getParamsEncoding());
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				return body;
			}
		};
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		requestQueue.add(request);
	}
}
