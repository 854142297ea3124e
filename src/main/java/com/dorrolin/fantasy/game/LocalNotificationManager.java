/*
 * Schedules, replaces and cancels local notifications through AlarmManager, driven by JSON strings
 * from the game. init must run first: until s_activity is set, adding and removing alarms do
 * nothing. Each alarm broadcasts to LocalNotificationBroadcastReceiver with the message, app name
 * and icon ids as extras. It is identified by its alarm id, used both as the PendingIntent request
 * code and, after s_strSuffix, as the intent action. s_mapAlarmIDSet records which ids are active,
 * so removeAllAlarmWithJson can cancel them.
 */
package com.dorrolin.fantasy.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays") public class LocalNotificationManager {
    /**
     * Prefix of every alarm's intent action. removeAlarm rebuilds the action from the current
     * value, so the suffix must be set before alarms are scheduled; otherwise a later cancel no
     * longer matches them.
     */
    public static String s_strSuffix = "ledofantasy";
    public static Activity s_activity = null;
    public static String s_strAppName = "";
    /**
     * Maps alarm id to an active flag: true after an add, false after a remove. Entries are
     * flipped, never deleted, and the map lives only in memory, so after a process restart it
     * lists no ids even if alarms are still scheduled.
     */
    private static HashMap<Integer,Boolean> s_mapAlarmIDSet = new HashMap<Integer,Boolean>();
    
    /**
     * Stores the activity used as context and as the class the notification opens. The app name
     * comes from GameApp when it exists, otherwise from a built-in fallback.
     */
    public static void init(Activity act) {
        s_activity = act;
        
        if (GameApp.getApp() != null) {
            s_strAppName = GameApp.getApp().getString(R.string.ledo_fantasy_app_name);
        } else {
            s_strAppName = "永恒之歌";
        }
    }
    
    /**
     * One-shot RTC_WAKEUP alarm at an absolute wall-clock time in milliseconds. The same id and
     * action yield an equal PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras, so adding
     * an id again reschedules it with the new time and message instead of creating a second alarm.
     */
    private static void setAlarm(long ltimemilsec, int alarmid, String msg) {
        if (s_activity != null) {
            AlarmManager alarmMgr = (AlarmManager) s_activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(s_activity.getApplicationContext(),
                    LocalNotificationBroadcastReceiver.class);
            intent.putExtra("classname", s_activity.getClass().getCanonicalName());
            intent.putExtra("content", msg);
            intent.putExtra("appname", s_strAppName);
            // This key differs from setRepeatingAlarm, which sends largeiconid and smalliconid
            // instead.
            intent.putExtra("iconid", R.drawable.ic_launcher_fantasy);
            intent.putExtra("index", alarmid);
            intent.setAction(s_strSuffix + alarmid);
            
            PendingIntent pendIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(),
                    alarmid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, ltimemilsec, pendIntent);
        }
    }
    
    /**
     * repeatingTime is already in milliseconds; addRepeatingAlarmWithJson converts from seconds
     * before calling.
     */
    private static void setRepeatingAlarm(long ltimemilsec, long repeatingTime, int alarmid, String msg) {
        if (s_activity != null) {
            AlarmManager alarmMgr = (AlarmManager) s_activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(s_activity.getApplicationContext(),
                    LocalNotificationBroadcastReceiver.class);
            intent.putExtra("classname", s_activity.getClass().getCanonicalName());
            intent.putExtra("content", msg);
            intent.putExtra("appname", s_strAppName);
            intent.putExtra("largeiconid", R.drawable.ic_launcher_fantasy);
            // Only the platform suffixes iwag and iwad get a small icon id resolved by name; every
            // other platform sends 0.
            if (GameApp.getApp().getString(R.string.platform_suffix).equals("iwag")
                    || (GameApp.getApp().getString(R.string.platform_suffix).equals("iwad"))) {
                //iwad,iwag使用sdk_notification_smallicon名称对应的图片
                intent.putExtra("smalliconid",
                        GameApp.getApp().getUpdateResourceId("R.drawable.sdk_notification_smallicon"));
            } else {
                intent.putExtra("smalliconid",0);
            }
            intent.putExtra("index", alarmid);
            intent.setAction(s_strSuffix + alarmid);
            
            PendingIntent pendIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(),
                    alarmid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, ltimemilsec, repeatingTime, pendIntent);
        }
    }

    /**
     * Sets s_strSuffix from the suffix field. A missing or empty field resets it to the default
     * ledofantasy, and unparsable JSON leaves it unchanged.
     */
    public static void setAlarmSuffixWithJson(String strJson) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if (jsonObject != null) {
            String par_suffix = "";
            
            try {
                par_suffix = jsonObject.getString("suffix");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            try {
                if (par_suffix == null)
                    par_suffix = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (par_suffix.equals("")) {
                s_strSuffix = "ledofantasy";
            } else {
                s_strSuffix = par_suffix;
            }
        }
    }
    
    public static void addAlarmWithJson(String strJson) {
        if (s_activity != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if (jsonObject != null) {
                String par_ltimemilsec = "";
                String par_alarmid = "";
                String par_msg = "";
                
                try {
                    // All three reads share one try, and msg is read last, so any missing key
                    // leaves msg empty and the check below returns before anything is scheduled.
                    par_ltimemilsec = jsonObject.getString("ltimemilsec");
                    par_alarmid = jsonObject.getString("alarmid");
                    par_msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                try {
                    if (par_ltimemilsec == null)
                        par_ltimemilsec = "";
                    if (par_alarmid == null)
                        par_alarmid = "";
                    if (par_msg == null)
                        par_msg = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (par_msg.equals("")) {
                    return;
                }
                
                long ltimemilsec = 0;
                int alarmid = 0;
                try {
                    // A non-numeric time or id, such as "" or "3.0", throws NumberFormatException
                    // and aborts without scheduling.
                    ltimemilsec = Long.valueOf(par_ltimemilsec);
                    alarmid = Integer.valueOf(par_alarmid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }                
                
                // Marks the id active; an id that was removed earlier flips back to true, so
                // removeAllAlarmWithJson will cancel it again.
                Boolean bValue = s_mapAlarmIDSet.get(alarmid);
                if (bValue == null || bValue == false) {
                    s_mapAlarmIDSet.put(alarmid, true);
                }
                
                setAlarm(ltimemilsec, alarmid, par_msg);
            }
        }
    }
    
    /**
     * Same parsing and checks as addAlarmWithJson, with an extra intervalsec field given in
     * seconds.
     */
    public static void addRepeatingAlarmWithJson(String strJson) {
        if (s_activity != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if (jsonObject != null) {
                String par_ltimemilsec = "";
                String par_intervalsec = "";
                String par_alarmid = "";
                String par_msg = "";
                
                try {
                    par_ltimemilsec = jsonObject.getString("ltimemilsec");
                    par_intervalsec = jsonObject.getString("intervalsec");
                    par_alarmid = jsonObject.getString("alarmid");
                    par_msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                try {
                    if (par_ltimemilsec == null)
                        par_ltimemilsec = "";
                    if (par_intervalsec == null)
                        par_intervalsec = "";
                    if (par_alarmid == null)
                        par_alarmid = "";
                    if (par_msg == null)
                        par_msg = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (par_msg.equals("")) {
                    return;
                }
                
                long ltimemilsec = 0;
                long lintervalsec = 0;
                int alarmid = 0;
                try {
                    ltimemilsec = Long.valueOf(par_ltimemilsec);
                    lintervalsec = Long.valueOf(par_intervalsec);
                    alarmid = Integer.valueOf(par_alarmid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }                
                
                Boolean bValue = s_mapAlarmIDSet.get(alarmid);
                if (bValue == null || bValue == false) {
                    s_mapAlarmIDSet.put(alarmid, true);
                }
                
                // The interval is converted from seconds to milliseconds: intervalsec 86400 gives
                // a period of 86,400,000 ms.
                setRepeatingAlarm(ltimemilsec, lintervalsec * 1000, alarmid, par_msg);
            }
        }
    }
    
    /**
     * Cancels the alarm named by alarmid; a missing or non-numeric id returns without cancelling,
     * and with no s_activity removeAlarm does nothing.
     */
    public static void removeAlarmWithJson(String strJson) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if (jsonObject != null) {
            String par_alarmid = "";
            
            try {
                par_alarmid = jsonObject.getString("alarmid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            try {
                if (par_alarmid == null)
                    par_alarmid = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
         
            int alarmid = 0;
            try {
                alarmid = Integer.valueOf(par_alarmid);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            
            removeAlarm(alarmid);
        }
    }
    
    /**
     * Cancelling works by rebuilding an equal PendingIntent: same receiver class, same action of
     * s_strSuffix plus id, and same request code. Extras take no part in that match, so none are
     * added. The id is then marked inactive.
     */
    private static void removeAlarm(int alarmid) {
        if (s_activity != null) {
            try {
                AlarmManager alarmMgr = (AlarmManager) s_activity.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(s_activity.getApplicationContext(),
                        LocalNotificationBroadcastReceiver.class);
                intent.setAction(s_strSuffix + alarmid);
                
                PendingIntent pendIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(),
                        alarmid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                alarmMgr.cancel(pendIntent);
                
                Boolean bValue = s_mapAlarmIDSet.get(alarmid);
                if (bValue != null && bValue == true) {
                    s_mapAlarmIDSet.put(alarmid, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Ignores its argument and cancels every id marked true. removeAlarm only overwrites values of
     * existing keys during the loop, which leaves the map's structure unchanged, so the iterator
     * does not throw ConcurrentModificationException.
     */
    public static void removeAllAlarmWithJson(String strJson) {
        if (s_activity != null) {
            Iterator<Map.Entry<Integer, Boolean>> iter = s_mapAlarmIDSet.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer,Boolean> entry = iter.next();
                Integer key = entry.getKey();
                Boolean val = entry.getValue();
                if (val != null && val == true) {
                    removeAlarm(key);
                }
            }
        }
    }
}
