/*
 * Runs a camera scanning screen whose preview UI and results go to a static OnCardResultListener.
 * That listener must be set through setListener before the activity starts, because every callback
 * uses it without a null check. onCreate reads the keep-preview flag and app key from the Intent
 * and initialises the recognizer on a background task, finishing with an error callback if that
 * fails. recognizeCard accepts a waybill number only once it matches the previous read, then
 * beeps. It then either keeps scanning while gathering distinct numbers or reports once and
 * closes. onDestroy releases the recognizer and the tone generator.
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
import java.util.Iterator;
import java.util.Set;

/**
 *实现预览界面完全自定义
 */
public class ISCardScanActivity extends ISBaseScanActivity {

    /** OnResultListener回调callback型key，默认为true*/
    public final static String EXTRA_KEY_BOOL_KEEP_PREVIEW = "EXTRA_KEY_BOOL_KEEP_PREVIEW";
    /** ERROR_CODE型key*/
    public final static String EXTRA_KEY_RESULT_ERROR_CODE = "EXTRA_KEY_RESULT_ERROR_CODE";

    /** 是否保持预览，一直识别快递单不退出 */
    private boolean keepPreview = true;
    /** 识别接口ExpScanner */
    ExpScannerCardUtil scanner = null;
    /** 预览结果引用 */
    public static OnCardResultListener listenerStatic;
    /** 保持扫描结果 */
    private Set<String> resultSet = new HashSet<String>();
    /**提示音生成器*/
    private ToneGenerator toneGenerator;
    /**
     * Holds the last non-null read; a frame that reads nothing leaves it unchanged, so reads A,
     * nothing, A still confirm A.
     */
    private String lastResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanner = new ExpScannerCardUtil();
        Intent data = getIntent();
        keepPreview = data.getBooleanExtra(
                EXTRA_KEY_BOOL_KEEP_PREVIEW, true);
        // A missing extra gives null, which is passed to initRecognizer as is.
        final String aps  = data.getStringExtra("EXTRA_KEY_APP_KEY");
        new AsyncTask<Void, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Void... params)
            {
                return scanner.initRecognizer(getApplication(), aps);
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                // onPostExecute runs on the main thread, so the error callback and finish happen
                // there; a code of 0 leaves the screen scanning.
                if (result != 0)
                {
                    listenerStatic.resultErrorCallBack(result);
                    finish();
                }
            }
        }.execute();

    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer this activity set up in onCreate through its own scanner object.
        if (scanner != null) {
            scanner.releaseRecognizer();
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }

    /**
     * 设置识别结果回调
     * @param listener OnCardResultListener
     */
    public static void setListener(OnCardResultListener listener) {
        listenerStatic = listener;
    }

    @Override
    public void updatePreviewUI(RelativeLayout rl_container, Camera cam) {

        //添加自定义界面回调
        listenerStatic.updatePreviewUICallBack(this,rl_container,cam);
    }



    @Override
    public int recognizeCard(byte[] image, int w, int h, int[] border) {
        // Only this frame's recognition is timed, so the reported time covers the confirming
        // frame, not the earlier matching one.
        long t1 = System.currentTimeMillis();
        String result = scanner.recognizeExpress(image, w, h,
                border, false);

        // Reads A, B, B accept B on the third frame, since the first B only becomes lastResult.
        if(result!=null)
        {
            //连续两次识别结果相同
            if(lastResult!=null&&result.equals(lastResult))
            {

                long t2 = System.currentTimeMillis();

                //播放提示音
                if(toneGenerator==null)
                	toneGenerator= new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                // The tone generator is created on first use and reused; onDestroy releases it.
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                //返回结果类型
                int type = scanner.getRecognizeType();

                // The HashSet keeps each distinct number once, in no set order, and lastResult
                // stays equal, so the same number on the next frame beeps and reports again.
                if (keepPreview) {
                    resultSet.add(result);
                    showView(result, "" + (t2 - t1) + "ms", resultSet);

                    StringBuffer sb = new StringBuffer();
                    Iterator<String> it = resultSet.iterator();
                    while (it.hasNext()) {
                        String str = it.next();
                        sb.append(str + "  ");
                    }
                    String showResult = "当前识别结果集：" + sb.toString() + "\n耗时：" + (t2
                            - t1)
                            + "ms";
                    showKeepPreviewResult(result, showResult,type);
                    lastResult = result;
                    return 0;
                }
                else
                {
                    Log.e("showResult result:", result);
                    listenerStatic.resultSuccessCallback(result,type);
                    finish();
                    // -1 is returned only on this finishing path; every other path returns 0.
                    return -1;
                }
            }
            else
            {
                lastResult = result;//保存本次结果
            }
        }
        return 0;
    }

    /** 在主线程回调保持预览模式下的识别结果 */
    private void showKeepPreviewResult(final String result, final String showResult, final int type) {
        Log.e("showKeepPreviewResult result:", result);
        // runOnUiThread lets the listener update views whatever thread recognizeCard ran on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listenerStatic.resultSuccessKeepPreviewCallback(result, showResult, type);
            }
        });
    }


    /**
     * 识别结果回调
     */
    public interface OnCardResultListener{

        /**
         * 此方法为适配Activity切换风格
         * @param activity
         * @param root_layout
         */
        public void updatePreviewUICallBack(Activity activity,RelativeLayout root_layout,Camera camera);


        /**
         * ISCardScanActivity.EXTRA_KEY_BOOL_KEEP_PREVIEW 设置为false有效
         * @param result
         * @param resultType
         */
        public void resultSuccessCallback(String result,int resultType);

        /**
         * ISCardScanActivity.EXTRA_KEY_BOOL_KEEP_PREVIEW 设置为true有效
         * @param result 识别成功的单个结果
         * @param showResult 当前成功结果集
         * @param resultType 结果类型
         */
        public void resultSuccessKeepPreviewCallback(String result, String showResult, int resultType);

        /**
         * 初始化失败时回调错误码，随后退出Activity
         * @param error_code
         */
        public void resultErrorCallBack(int error_code);


    }

}
