/*
 * Runs a camera scan screen that turns preview frames into phone and barcode text and hands it to
 * a static listener. onCreate reads the keep-preview and beep flags from the intent, then starts
 * the recognizer on a background thread. If init returns a non-zero code, that code goes to the
 * listener and the screen closes. In recognizeCard, a result counts only when two recognitions in
 * a row return the same string. It then either goes to showResult, which splits it and closes the
 * screen, or is added to a set and reported while scanning goes on.
 */
package com.pelrofen.exp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.pelrofen.exp.sdk.key.ISBaseScanActivity;

import java.util.HashSet;
import java.util.Set;

public class ISCardScanActivity extends ISBaseScanActivity {
	/**
	 * Shared by all instances and used without a null check, so setListener must be called before
	 * the activity starts.
	 */
	public static OnCardResultListener listenerStatic;
	private ExpScannerCardUtil expScannerCardUtil = null;
	/**
	 * Defaults to true, so recognition keeps going after each confirmed result unless the intent
	 * turns it off.
	 */
	private boolean boolAllTimePreview = true;
	public static final String EXTRA_KEY_BOOL_KEEP_PREVIEW = "EXTRA_KEY_BOOL_KEEP_PREVIEW";
	public static final String EXTRA_KEY_RESULT_ERROR_CODE = "EXTRA_KEY_RESULT_ERROR_CODE";
	public static final String EXTRA_KEY_BOOL_OPEN_VOICE = "EXTRA_KEY_BOOL_OPEN_VOICE";
	
	private boolean boolOpenVoice = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		expScannerCardUtil = new ExpScannerCardUtil();
		Intent intent = getIntent();
		boolAllTimePreview = intent.getBooleanExtra(EXTRA_KEY_BOOL_KEEP_PREVIEW, true);
		boolOpenVoice = intent.getBooleanExtra(EXTRA_KEY_BOOL_OPEN_VOICE, true);
		final String appkey = intent.getStringExtra("EXTRA_KEY_APP_KEY");
		new AsyncTask<Void, Void, Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params) {
				int ret = expScannerCardUtil.initRecognizer(getApplication(), appkey);
				return ret;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				// Zero means the recognizer is ready; any other value is passed on as an error
				// code and the screen closes.
				if(result != 0){
					listenerStatic.resultErrorCallBack(result);
					finish();
				}
			}   
        }.execute();
	}
	
	@Override
	protected void onDestroy() {
		if(expScannerCardUtil != null){
			expScannerCardUtil.releaseRecognizer();
		}
		// The tone is only created when the first beep plays, so it may still be null here.
		if(tone != null){
			tone.release();
		}
		super.onDestroy();
	}

	void showResult(String result,int type){
		Log.e("showResult result:", result);
		// For example, "A\nB\nC" gives phone "C" and barcode "A B " with a trailing space, and
		// "A\nB" gives barcode "A" and phone "B".
		String[] resultArray = result.split("\n");
		String phone = "",barcode = "";
		if(resultArray.length == 2){
			phone = resultArray[1].trim();
			barcode = resultArray[0].trim();
			listenerStatic.resultSuccessCallback(phone, barcode);
		}else if(resultArray.length > 2){
			phone=resultArray[resultArray.length-1].trim();
			for (int i = 0; i < resultArray.length-1; i++) {
				barcode+=resultArray[i].trim()+" ";
			}
			listenerStatic.resultSuccessCallback(phone, barcode);
		}else{
			// type 2 is a barcode
			if(type == 2){
				barcode = result;
			}else{
				phone = result;
			}
			listenerStatic.resultSuccessCallback(phone, barcode);
		}
		finish();
	}
	
	void showKeepPreviewResult(final String result , final String resultComment,final int type){
		Log.e("showKeepPreviewResult result:", result);
		// Posts the callback to the UI thread so the listener can work with views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listenerStatic.resultSuccessKeepPreviewCallback(result, resultComment, type);
			}
		}); 
	}

	
	public static void setListener(OnCardResultListener listener){
		listenerStatic = listener;
	}

	
	public interface OnCardResultListener{
		/**
		 * 更新预览界面
		 * @param activity
		 * @param rootview
		 * @param camera
		 */
		void updatePreviewUICallBack(Activity activity,RelativeLayout rootview,Camera camera);
		
		/**
		 * 识别成功回调
		 * @param phone 识别出来的号码
		 * @param barcode 识别出来的条码
		 */
		void resultSuccessCallback(String phone,String barcode);
		
		/**
		 * 得到结果但是需要保留预览的界面，仅适用于连续识别条码的模式下
		 * @param result 当前识别出来的结果
		 * @param resultComment 当前识别的结果集合
		 * @param type 识别类型
		 */
		void resultSuccessKeepPreviewCallback(String result,
				String resultComment, int type);
		
		/**
		 * 回调错误码
		 * @param errorCode 错误码
		 */
		void resultErrorCallBack(int errorCode);
	}

	/**
	 * Keeps the distinct results from keep-preview mode; as a HashSet it drops repeats and has no
	 * fixed order.
	 */
	private Set<String> setResultSet = new HashSet<String>();
	ToneGenerator tone;
	/**
	 * The previous frame's result, held so the next frame can confirm it.
	 */
	String lastRecgResultString = null;

	@Override
	public void updatePreviewUI(RelativeLayout rootview, Camera camera) {
		listenerStatic.updatePreviewUICallBack(this,rootview, camera);
	}
	
	/**
	 * 返回值为-1时，表示识别已停止
	 */
	@Override
	public int recognizeCard(byte[] data, int width, int height,int[] borderLeftAndRight,boolean boolRecognize) {
		// The reported time covers only this frame's recognition, not the earlier frame that
		// matched it.
		long starttime = System.currentTimeMillis();
		String result = null;
		if(boolRecognize){
			result = expScannerCardUtil.recognizeExpress(data,width,height,borderLeftAndRight,true);
		}else{
			result = expScannerCardUtil.recognizeExpress(data,width,height,borderLeftAndRight,false);
		}
		if(result != null){//表示对比成功
				// For frames "X", "Y", "Y": X is stored, Y replaces it, and the third frame
				// confirms Y.
				if(lastRecgResultString == null){//第一次识别到
					lastRecgResultString = result;
				}else if (result.equals(lastRecgResultString)) {//两次识别到
					long endtime = System.currentTimeMillis();
					if(boolOpenVoice){
						if(tone == null){
							tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
						}
						tone.startTone(ToneGenerator.TONE_PROP_BEEP);
					}
					
					int type = expScannerCardUtil.getRecognizeType();
					// In this mode the method returns 0, so scanning continues; keeping the result
					// here means the next identical frame confirms it again.
					if(boolAllTimePreview){//如果是连续识别条码
						
						setResultSet.add(result);
						showView(result, (endtime - starttime) + "ms",setResultSet);
						StringBuffer sb = new StringBuffer();
						for (String s : setResultSet) {
							sb.append(s+"  ");
						}
						showKeepPreviewResult(result, "当前识别结果集："+sb.toString()+"\n"+"耗时："+(endtime - starttime)+"ms",type);
						lastRecgResultString = result;
					}else{
						showResult(result,type);
						// -1 tells the caller that recognition has stopped, because showResult has
						// already finished the activity.
						return -1;
					}
				}else {
					// A different result replaces the stored one, so confirmation starts again
					// from this frame.
					lastRecgResultString = result;
				}
		}
		return 0;
	}
	
}
