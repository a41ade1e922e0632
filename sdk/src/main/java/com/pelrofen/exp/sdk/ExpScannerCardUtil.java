/*
 * Wraps the native ExpScanner library to read courier waybill numbers from camera frames or image
 * files and to decode QR codes. Each waybill method gives the native call a 200-byte result
 * buffer. It decodes the buffer's first 60 bytes as GB2312 text for the number and reads byte 199
 * as the result type, reporting type 0 as 2. Listener-based methods report through onRecognizeExp
 * or onRecognizeError(-1), while recognizeExpress returns the number and leaves its type in
 * recognizeType for getRecognizeType. initExpRecognizer and releaseExpRecognizer act on the shared
 * static instance, not on the object they are called on.
 */
package com.pelrofen.exp.sdk;

import android.app.Application;
import android.util.Log;

import com.pelrofen.exp.sdk.key.ISBaseSDK;
import com.pelrofen.nativelib.ExpScanner;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 实现扫描相关的功能类
 * 
 */
public class ExpScannerCardUtil extends ISBaseSDK
{
    private static ExpScannerCardUtil instance = new ExpScannerCardUtil();

	/**
	 * Set only by recognizeExpress on a successful read; it starts at 0, and a failed read leaves
	 * the previous value in place.
	 */
	private int recognizeType = 0;
	
    /* 根据buffer的图像解码并生成相同大小的灰度图 */
    public byte[] DecodeJpegToGray(byte[] jpegBuf)
    {
        // The gray buffer returned here has the form DetectQRCode takes as its first argument.
        return ExpScanner.DecodeJpegToGray(jpegBuf);
    }

    /*
         检测和解码QR码（一维或二维）
         @param GrayBuf Gray图像
         @param dwImgWidth 图像的宽度
         @param dwImgHeight 图像的高度
         @param listener 识别结果回调
     */
    public void DetectQRCode(byte[] GrayBuf, int dwImgWidth, int dwImgHeight,IRecogStatusListener listener)
    {
        // A null string from the native decoder is reported as error -1; any decoded text is
        // passed on with type 0.
        String result = ExpScanner.DetectQRCode(GrayBuf, dwImgWidth, dwImgHeight);
        if(result != null){
            listener.onRecognizeExp(result, 0);
        }else{
            listener.onRecognizeError(-1);
        }
    }

    /**
     * 反初始化，销毁资源
     */

    public void releaseExpRecognizer()
    {
    	instance.releaseRecognizer();
    }


    /**
     * 初始化，申请资源
     * @param app
     * @param appkey
     * @return 初始化结果码
     */
    public int initExpRecognizer(Application app, String appkey){
       return instance.initRecognizer(app,appkey);
    }



  
    /**
     * 识别快递单号
     * @param image jpg格式图片数据
     * @param width 图片宽
     * @param height 图片高
     * @param border 图片预览框区域，int数组包含四个元素，顺序为left,top,right,bottom
     * @param listener 识别结果回调
     */
    public void recognizeExp(final byte[] image, final int width, final int height, final int[] border, IRecogStatusListener listener)
    {
       // With no listener there is nowhere to report, so the method returns before any native
       // work.
       if(listener == null) return;
        byte []result = new byte[200];
        if (null == border || border.length != 4)
        {
            listener.onRecognizeError(-1);
            Log.e("border","border 参数不对，参考文档");
            return ;
        }
        // The border holds edges and is turned into an origin plus a size: {100, 200, 500, 400}
        // becomes a region at (100, 200) that is 400 wide and 200 high.
        int left =border[0]; int top=border[1];  int right=border[2];  int bottom=border[3];  int roiwidth=right-left;  int roiheight=bottom-top;

       boolean r=ExpScanner.DetectExpressBillBarCodeAndNumberROI(image, width, height, left,  top,roiwidth,  roiheight, result  , 0);

       if (r)
       {
           // Java bytes are signed, so a type value above 127 comes out negative.
           int type=result[199];
           String mNum = null;
           byte[] by = new byte[60];
           System.arraycopy(result, 0, by, 0, 60);
           try
           {
               mNum = new String(by, "gb2312");
           } catch (UnsupportedEncodingException e)
           {
               e.printStackTrace();
           }
           // Zero bytes in the unused part of the 60-byte slice decode to U+0000, which trim
           // removes along with spaces; a slice holding nothing else becomes empty and is reported
           // as error -1.
           mNum = mNum.trim();
           if (null == mNum || mNum.equals(""))
           {
               Log.e("ccc", "cc");
               listener.onRecognizeError(-1);
               return;
           }
           if(type==0)
           {
        	   type=2;
           }
           Log.e("mNum0", mNum + "");
           listener.onRecognizeExp(mNum,type);
           return;
       }else{
           listener.onRecognizeError(-1);
           return;
       }

    }

    /**
     * 识别快递单号
     * @param path 图片路径
     * @param listener 识别结果回调
     */
    public void recognizeExpSelect(String path,IRecogStatusListener listener)
    {
        if(listener == null) return;


        byte []result = new byte[200];

        // A negative return means failure; zero or more means the buffer is filled with the same
        // layout as for camera frames.
        int r=ExpScanner.RecognizeSelect(path, result);
        if(r<0)
        {
            listener.onRecognizeError(-1);
            return;

        }else{
            int type=result[199];
            String mNum = null;
            byte[] by = new byte[60];
            System.arraycopy(result, 0, by, 0, 60);
            try
            {
                mNum = new String(by, "gb2312");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            mNum = mNum.trim();
            if (null == mNum || mNum.equals(""))
            {
                Log.e("ccc", "cc");
                listener.onRecognizeError(-1);
                return;
            }
            if(type==0)
            {
                type=2;
            }
            Log.e("mNum0", mNum + "");
            listener.onRecognizeExp(mNum,type);
            return;
        }
    }

    /**
     * 按竖屏的屏幕坐标识别快递单号
     * @param image jpg格式图片数据
     * @param width 图片宽
     * @param height 图片高
     * @param screenWidth 屏幕宽
     * @param screenHeight 屏幕高
     * @param roiWidthScreen 屏幕预览框宽
     * @param roiHeightScreen 屏幕预览框高
     * @param leftScreen 屏幕左边距
     * @param topScreen 屏幕上边距
     * @param listener 识别结果回调
     */
    public void recognizeScreenExp( byte[] image,  int width,  int height,  int screenWidth,  int screenHeight,  int roiWidthScreen,  int roiHeightScreen,  int leftScreen,  int topScreen
    ,IRecogStatusListener listener){
        // Logged before the listener check, so the inputs appear even when no listener is given.
        Log.e("Exp：","客户输入竖屏模式输入分辨率坐标：w:"+width+",h:"+height+"" +","+"屏幕坐标：sw"+screenWidth+",sh:"+screenHeight + "" +",屏幕预览框，leftScreen:"+leftScreen+",topScreen:"+topScreen +",roiWidthScreen:"+roiWidthScreen+",roiHeightScreen:"+roiHeightScreen);
        if(listener == null) return;
        byte []result = new byte[200];
        //客户应该提供的参数有图片像素宽度w，像素高度h及以下参数。

        float scale_W=(float)width/(float)screenWidth;//根据分辨率与屏幕宽度比
        // The ratios map the on-screen preview box into frame pixels: a 1080x1920 frame on a
        // 540x960 screen gives 2.0 on both axes, so a box at (20, 300) sized 500x200 becomes (40,
        // 600) sized 1000x400.
        float scale_H=(float)height/(float)screenHeight;//根据分辨率与屏幕高度比

        //横屏转换
        int r_left=(int)(leftScreen*scale_W);
        int r_top=(int)(topScreen*scale_H);
        int r_width=(int)(roiWidthScreen*scale_W);
        int r_height=(int)(roiHeightScreen*scale_H);

        //以下是竖屏转换
        if(width<height&&screenWidth<screenHeight&&roiWidthScreen>roiHeightScreen)
        {
            Log.e("Exp：","横屏模式输入坐标：w:"+height+",h:"+width+","+"预览框，roileft:"+r_top+",roitop:"+r_left+",roiwidth:"+r_height+",roiheight:"+r_width);
            // The native call receives the frame size and every coordinate with x and y swapped,
            // so the example above is passed as a 1920x1080 image with a box at (600, 40) sized
            // 400x1000.
            boolean  r=ExpScanner.DetectExpressBillBarCodeAndNumberROI(image, height, width, r_top , r_left , r_height, r_width, result, 0);
            if(r)
            {  int type=result[199];
                byte[] by = new byte[60];
                System.arraycopy(result, 0, by, 0, 60);
                String mNum = new String(by, Charset.forName("gb2312"));
                mNum = mNum.trim();
                if (null == mNum || mNum.equals(""))
                {
                    Log.e("ccc", "cc");
                    listener.onRecognizeError(-1);
                    return;
                }
                if(type==0)
                {
                    type=2;
                }
                Log.e("mNum0", mNum + "");
                listener.onRecognizeExp(mNum,type);
            }else{
                listener.onRecognizeError(-1);
            }
        }else{
            // Any other mix of orientations is rejected with error -1 without calling native code.
            listener.onRecognizeError(-1);
            Log.e("border","参数不对,参考这些参数都是竖屏的屏幕坐标：width<height and screenwidth<screenheight and roiWidthScreen>roiHeightScreen" +
                    ",另外leftScreen是竖屏左边距，topScreen是竖屏上边距");
            return ;
        }
    }

    /**
     * 返回当前识别结果类型
     */
    public int getRecognizeType(){
    	return recognizeType;
    }
    
    /**
     * Returns null on any failure and stores the type as a side effect; a caller must read
     * getRecognizeType after a non-null result.
     * @param btw true to detect through DetectExpressBillBarCodeAndNumberROIBtw
     */
    protected final String recognizeExpress(byte[] image, int width, int height, int[] border, boolean btw)
    {
        byte[] result = new byte[200];
        if (null == border || border.length != 4)
        {
            Log.e("border","border 参数不对，参考文档");
            return null;
        }
        int l=border[0]; int t=border[1];  int r=border[2];  int b=border[3];  int w=r-l;  int h=b-t;
        // Both native detectors take the same region and fill the same 200-byte layout; btw only
        // picks which one runs.
        boolean r1=btw ? ExpScanner.DetectExpressBillBarCodeAndNumberROIBtw(image, width, height, l, t, w, h, result, 0)
                : ExpScanner.DetectExpressBillBarCodeAndNumberROI(image, width, height, l, t, w, h, result, 0);
        Log.e("r",r1+"");
        if (r1)
        { 
        	int type=result[199];
            byte[] by = new byte[60];
            System.arraycopy(result, 0, by, 0, 60);
            String mNum = new String(by, Charset.forName("gb2312")).trim();
            if (null == mNum || mNum.equals(""))
            {
                Log.e("ccc", "cc");
                return null;
            }
            if(type==0)
            {
            	type=2;
            }
            this.recognizeType = type;
            Log.e("mNum0", mNum + ""); 
            return mNum;
        }
        return null;
    }



    
}
