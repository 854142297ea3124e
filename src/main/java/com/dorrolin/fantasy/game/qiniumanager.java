/*
 * Uploads local files to Qiniu storage and downloads files over HTTP. Each outcome reaches native
 * code through GameJNILib callbacks posted with GameApp.mView.queueEvent rather than called from
 * the network thread. The upload manager, HTTP client and thread pool are static, created on first
 * use and then shared by every later call. m_downloadFiles records each pending download's target
 * path so that a failure can delete the partial file.
 */
package com.dorrolin.fantasy.game;

import android.util.Log;
import android.widget.Toast;

import com.loopj.wanmei.android.http.AsyncHttpClient;
import com.loopj.wanmei.android.http.BinaryHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public class qiniumanager {
  static ThreadPoolExecutor m_QiniuThreadPool = null;
  static UploadManager m_uploadManager = null;
  static AsyncHttpClient m_httpClient = null;
  /**
   * Maps each file name to dir + "/" + file name. Starting a second download with the same file
   * name overwrites the first entry.
   */
  static Map<String, String> m_downloadFiles = new HashMap<String, String>();
  
  public static void initQiniu(){
    Configuration config = new Configuration.Builder()
    .chunkSize(256 * 1024)  //分片上传时，每片的大小 256K
    .putThreshhold(512 * 1024)  // 启用分片上传阀值 512K
    .connectTimeout(10) // 链接超时 10秒
    .responseTimeout(60) // 服务器响应超时 60秒
    .build();
    m_uploadManager = new UploadManager(config);
  }
  
  public static void UploadFile(String path, final String key, String token){
    if (m_uploadManager == null){
      initQiniu();
    }
    // The trailing null passes no extra upload options. The completion handler reports success to
    // native code as info.isOK().
    m_uploadManager.put(path, key, token,
        new UpCompletionHandler() {
          @Override
          public void complete(final String key 
              , final ResponseInfo info, final JSONObject res) 
          {
            Log.i("qiniu", key + ",\r\n" + info + ",\r\n" + res);
            GameApp.mView.queueEvent(new Runnable() {
              @Override
              public void run() {
                GameJNILib.OnQiniuUploadResult(key, info.isOK());
              }
            });
          }
        },
        null);
  }
  
  public static void DownloadFile(String url, String dir, final String fileName, int timeout){
    // Registered before the request starts so that onFailure can find the partial file. For
    // example, dir "/data/res" and "a.zip" give "/data/res/a.zip".
    m_downloadFiles.put(fileName, dir + "/" + fileName);
    if (m_QiniuThreadPool == null)
      m_QiniuThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
    if (m_httpClient == null){
      m_httpClient = new AsyncHttpClient();
    }
    // These settings are applied to the one shared client on every call, so the timeout passed
    // last replaces any earlier one.
    m_httpClient.addHeader("Content-Type", "application/octet-stream");
    m_httpClient.setThreadPool(m_QiniuThreadPool);
    m_httpClient.setTimeout(timeout);
    m_httpClient.get(url, new BinaryHttpResponseHandler(fileName, dir + "/") {
      @Override
      public void onSuccess(final int statusCode, final String key) {
        m_downloadFiles.remove(key);
        GameApp.mView.queueEvent(new Runnable() {
          @Override
          public void run() {
            GameJNILib.OnQiniuDownloadSeccess(key, statusCode);
          }
        });
      }
      
      @Override
      public void onFailure(final Throwable error, final String key) {
        Class c = error.getClass();
        // The class is compared exactly, so only a plain IOException, not a subclass, is checked
        // for the disk-full message text.
        if( IOException.class == c ) {
            if(error.toString().indexOf("No space left on device")!=-1) {
                String strTips = "\u940e\u6d99\u00ea\u934b\u5d87\u7c9a\u5a32\ue045\uff1f\u5a11\u64b3\u79f7\u9350\u5a5a\u654d\u951f\ufffd";
                try {
                    // The localized resource string replaces the built-in fallback text. If the
                    // lookup throws, the fallback text is shown.
                    strTips = GameApp.getApp().getString(R.string.no_space_tip);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(GameApp.getApp(), strTips, Toast.LENGTH_SHORT).show();
            }
        }
        
        // With no key there is no path to clean up, and no failure callback reaches native code.
        if( key == null || key.isEmpty())
            return;

        File file = null;
        if(m_downloadFiles.get(key) != null) {
          String filename = m_downloadFiles.get(key);
           file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
        }
        m_downloadFiles.remove(key);
         NativeCrashManager.SDXLLog( "StartDownloadUrl onFailure error=" +
                error.toString() + ",key = " + key);
        GameApp.mView.queueEvent(new Runnable() {
          @Override
          public void run() {
            // Throwable does not override hashCode, so the int passed is an identity hash of this
            // error object rather than a fixed error code.
            GameJNILib.OnQiniuDownloadFail(key, error.hashCode());
          }
        });
      }
    });
  }
}
