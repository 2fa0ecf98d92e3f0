/*
 * Sends a multipart HTTP POST as a Runnable and reports the outcome through a Handler. A
 * constructor supplies either one file with its form key, or parallel lists of paths and keys,
 * plus text fields. run() builds the entity from these and sends it. On success it reads the body
 * as a string, then posts a Message whose what is SUCCESS or FAIL. When a task flag was given, it
 * goes into the message data under TAG_TASKFLAG, so one handler can tell several tasks apart.
 */
package com.example.cmp.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/** 
 * 使用多线程post多个文件及与文件名(包含参数)<br> 
 *  
 */
public class HttpClientUploadTask implements Runnable{


	/**
	 * Receives the single Message that each run() ends by sending, on both the status paths and
	 * the exception path.
	 */
	private Handler handler;
	//任务标记
	public static final String TAG_TASKFLAG = "taskflag";
	InputStream ins = null;
	/**
	 * Set only by the constructor that takes taskFlag; it stays null otherwise, so no Bundle is
	 * attached to the result.
	 */
	private 	String mTaskFlag;
	private String filepath;
	private HashMap<String, String> mapParams;
	private String fileKey;
	private String url;
	//上传多个文件
	private ArrayList<String> mFilePathList;
	/**
	 * Paired with mFilePathList by index: entry i is the form key for path i, so this list must be
	 * at least as long as the path list.
	 */
	private ArrayList<String> mFileKeyList;

	/**
	 * Values written to Message.what so the handler can branch on the result.
	 */
	public static interface HttpClientUploadResponse{
		public static final int FAIL =0;
		public static final int SUCCESS =1;
	}

	public HttpClientUploadTask(Handler handler, String url, String filepath,String fileKey,
			HashMap<String, String> mapParams){
		this.handler = handler;
		this.url= url;
		this.filepath = filepath;
		this.fileKey = fileKey;
		this.mapParams = mapParams;
	}

	public HttpClientUploadTask(Handler handler, String url, String filepath,String fileKey,
			HashMap<String, String> mapParams,String taskFlag){
		this.handler = handler;
		this.url= url;
		this.filepath = filepath;
		this.fileKey = fileKey;
		this.mapParams = mapParams;
		this.mTaskFlag= taskFlag;
	}

	/**
	 * Leaves filepath null, which makes run() take the list branch instead of the single-file
	 * branch.
	 */
	public HttpClientUploadTask(Handler handler, String url,ArrayList<String> filepaths,ArrayList<String> fileKeys,
			HashMap<String, String> mapParams){
		this.handler = handler;
		this.url= url;
		mFilePathList = filepaths;
		mFileKeyList = fileKeys;
		this.mapParams = mapParams;
	}

	@Override
	public void run() {
		HttpClient client = HttpClientHelper.getHttpClient(); 
		HttpParams httpParams = client.getParams();
		// With Expect: 100-continue turned off, the body is sent at once rather than after waiting
		// for an interim server reply.
		httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("mysessionid", "");
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, Charset.defaultCharset());
		Message message;
		try { 
			MultipartEntity mutiEntity = new MultipartEntity();
			// A non-empty single filepath takes precedence; the lists are used only when filepath
			// is empty and the path list has entries.
			if(!TextUtils.isEmpty(filepath)){
				File file = new File(filepath); 
				ContentBody fileBody = new FileBody(file); 

				// 添加文件
				mutiEntity.addPart(fileKey, fileBody);
			}else if(mFilePathList != null && mFilePathList.size() >0){
				for (int i =0 ; i< mFilePathList.size();i++) {
					File file = new File(mFilePathList.get(i)); 
					ContentBody fileBody = new FileBody(file); 
					mutiEntity.addPart(mFileKeyList.get(i),fileBody);
				}
			}

			// mapParams must be non-null; a null map throws here and the task reports FAIL. Each
			// entry becomes a text part encoded in the platform default charset.
			Set<String> set = mapParams.keySet();
			for (String key : set) {
				StringBody stringBody = new StringBody(mapParams.get(key), Charset.defaultCharset());
				mutiEntity.addPart(key, stringBody);
			}
			httpPost.setEntity(mutiEntity);
			HttpResponse response =client.execute(httpPost);

			// 处理返回的响应,即把response中的数据以流输出，用以处理前一步获得的并转化为字符串数据，并做出相应的处理！
			message = handler.obtainMessage();
			int statuscode = response.getStatusLine().getStatusCode();

			// Only a status equal to Constant.STATE.REQUEST_SUCCESS counts as success; any other
			// status gives FAIL without reading the body.
			if(statuscode == Constant.STATE.REQUEST_SUCCESS){
				HttpEntity refEntity = response.getEntity();
				// The body is decoded as UTF-8 whatever charset the response declares, and is read
				// one char at a time until read() returns -1.
				InputStreamReader input = new InputStreamReader(refEntity.getContent(), "UTF-8");
				StringBuilder sb = new StringBuilder();
				int charValue = -1;
				while(true){
					charValue= input.read();
					if (charValue==  -1) {
						break;
					}
					sb.append( (char)charValue);
				}
				String responsStr = sb.toString();
				message.what = HttpClientUploadResponse.SUCCESS;  //成功	
				message.obj = responsStr;
				// The flag is copied only when it is non-empty, so handlers must allow getData()
				// to lack TAG_TASKFLAG.
				if(!TextUtils.isEmpty(mTaskFlag)){
					Bundle bundle = new Bundle();
					bundle.putString(TAG_TASKFLAG, mTaskFlag);
					message.setData(bundle);
				}
			}else{
				message.what = HttpClientUploadResponse.FAIL;  //失败	
				if(!TextUtils.isEmpty(mTaskFlag)){
					Bundle bundle = new Bundle();
					bundle.putString(TAG_TASKFLAG, mTaskFlag);
					message.setData(bundle);
				}
			}
			handler.sendMessage(message);

		} catch (Exception ex) {
			// Any exception, such as a missing file or a network error, ends here as FAIL. This
			// message has no body string and no task-flag bundle.
			message = handler.obtainMessage();
			message.what = HttpClientUploadResponse.FAIL;  //失败	
			handler.sendMessage(message);
			ex.printStackTrace();			
		} 
	}
}
