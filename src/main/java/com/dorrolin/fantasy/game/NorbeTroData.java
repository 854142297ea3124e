/*
 * Forwards game account data and events to the NorbetroKeyData SDK through static wrappers.
 * NorbeTroUpdateUserInfo is the dispatcher. It first pushes the role fields from the map through
 * NorbeTroSetUserInfo, then maps an event name onto the register, login or logout wrapper, so the
 * SDK has the current role data before each event. The other methods are one-line pass-throughs to
 * the SDK.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.util.Log;

import com.norbetro.analysis.sdk.NorbetroKeyData;

import java.util.Map;

/**
 * Thin static wrappers that pass game login and role data to the NorbetroKeyData SDK.
 */
public class NorbeTroData {
     private static String TAG = "NorbeTroData";

     /**
      * Passes the system channel id and value through unchanged and supplies a fixed user-defined
      * channel id as the SDK's fourth argument.
      */
     public static void NorbeTroInitSDk(Context Self, int syschannelid, String syschannelvalue, int channel) {
         //自定义的渠道id
         String userdefine_chid = "10002055";
         NorbetroKeyData.InitSDK(Self, syschannelid, syschannelvalue, userdefine_chid);
     }

     public static void NorbeTroUpdateUserInfo(Context Self, String datstr ,Map<String, String> datainfo) {
        Log.e("KeyData", "Send Info to NorbeTroUpdateUserInfo!!");
        NorbeTroSetUserInfo(datainfo);
        // Event names are matched exactly and case-sensitively. "upgradeLevel" or any unknown name
        // gets the user-info update above and nothing else.
        if(datstr.equals("createRole")) {
            Log.e("KeyData", "Send Info to createRole!!");
            NorbeTroUseRegEvent(Self);
        }

        if(datstr.equals("loginGame")) {
            Log.e("KeyData", "Send Info to loginGame!!");
            //用户登录接口
            NorbeTroUserLoginEvent(Self);
        }

        if(datstr.equals("onlogout")) {
            NorbeTroUserLogoutEvent(Self);
        }

        if(datstr.equals("upgradeLevel")) {
        }

     }

    /**
     * 将用户和角色信息上报给SDK
     */
    public static void NorbeTroSetUserInfo(Map<String, String> datainfo ) {
        // An empty map skips the SDK call entirely. A non-empty map that lacks a numeric key fails
        // in the parse below instead, because parsing null throws.
        if(datainfo.size()==0) {
            return;
        }    //为空不执行
        // 数值字段需转换为int/long, 解析失败则不上报
        String userid = datainfo.get("userid");
        String roleid = datainfo.get("roleID");
        String rolename = datainfo.get("roleName");
        String rolelevel = datainfo.get("roleLevel");
        String viplevel = datainfo.get("vipLevel");
        String vipexp = datainfo.get("vipExp");
        String serverid = datainfo.get("zoneID");
        String firstcurrency = datainfo.get("firstCurrency");
        String fightpower = datainfo.get("fightpower");

        // All five numeric fields are parsed before any logging or SDK call, so one bad value, for
        // example roleLevel "12a", drops the whole update. Currency and fight power parse as long,
        // so values above 2147483647 still fit.
        try {
            int  int_rolelevel = Integer.parseInt(rolelevel );
            int 	int_viplevel= Integer.parseInt(viplevel );
            int 	int_vipexp= Integer.parseInt(vipexp );
            long 	long_firstcurrency= Long.parseLong(firstcurrency );
            long long_fightpower = Long.parseLong(fightpower);
            Log.e(TAG, "NorbeTroSetUserInfo userid:" + userid);
            Log.e(TAG, "NorbeTroSetUserInfo roleid:" + roleid);
            Log.e(TAG, "NorbeTroSetUserInfo rolename:" + rolename);
            Log.e(TAG, "NorbeTroSetUserInfo rolelevel:" + rolelevel);
            Log.e(TAG, "NorbeTroSetUserInfo viplevel:" + viplevel);
            Log.e(TAG, "NorbeTroSetUserInfo vipexp:" + vipexp);
            Log.e(TAG, "NorbeTroSetUserInfo serverid:" + serverid);
            Log.e(TAG, "NorbeTroSetUserInfo firstCurrency:" + firstcurrency);
            Log.e(TAG, "NorbeTroSetUserInfo power:" + fightpower);
            // The text fields go through unparsed, and the zoneID entry is what the SDK receives
            // as the server id.
            NorbetroKeyData.updateUserInfo(userid, roleid, rolename, int_rolelevel, int_viplevel, int_vipexp, serverid, long_firstcurrency, long_fightpower);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户注册事件
     */
    public static void NorbeTroUseRegEvent(Context gameActivit) {
        NorbetroKeyData.useRegEvent(gameActivit);
    }

     /**
      * 用户登录事件
      */
     public static void NorbeTroUserLoginEvent(Context gameActivit) {
        NorbetroKeyData.userLoginEvent(gameActivit);
     }

    /**
     * 用户退出登录事件
    */
    public static void NorbeTroUserLogoutEvent(Context gameActivit) {
        NorbetroKeyData.userLogoutEvent(gameActivit);
    }

    public static String NorbeTroGetChannel() {

        return  NorbetroKeyData.getChannel();
    }
}
