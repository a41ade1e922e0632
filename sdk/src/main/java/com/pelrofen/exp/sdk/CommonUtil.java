/*
 * Gathers diagnostic text about the running app and SDK setup, writes it to a log file under
 * external storage, and turns numeric result codes into Chinese messages. getPkgSigKeyLog builds
 * the report. It reads the package name and MD5-hashes the first signing certificate through
 * getPkgSignature and toMd5Hex. It asks AppkeySDK for an expiry date and adds the static
 * webLoginfo and code values when they hold data. It then hands the text to writeEror_to_txt.
 * Those two static fields are process-wide, so the report shows whatever last assigned them.
 */
package com.pelrofen.exp.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;

import com.pelrofen.exp.sdk.key.AppkeySDK;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;

/**
 * 工具类
 */
public class CommonUtil {

    public final static String DIR_LOG_RESULT = Environment.getExternalStorageDirectory() + "/ExampleLog/";

    public static String webLoginfo = "";
    /**
     * -100 means no init code has been recorded; any other value adds the code and its commentMsg
     * text to the report.
     */
    public static int code = -100;

    /** 创建文件并写入 */
    public static void writeEror_to_txt(String et_input) throws IOException 
    {
		File fo = new File(DIR_LOG_RESULT);
		if (!fo.exists()) 
        {
			fo.mkdirs();
		}
	    File f = new File(DIR_LOG_RESULT + "ExampleLog.txt");
	    if (!f.exists()) 
        {
            f.createNewFile();
		}
	    FileWriter fileWriter = null;
	    String text = "时间:" + CommonUtil.get_nowDate() + "---"
				+ "error:" + et_input;
	    try 
        {
	        // append is false, so each call replaces the file's contents with one line; write
	        // errors are printed and swallowed, while a failing file creation or close reaches the
	        // caller.
	        fileWriter = new FileWriter(f, false);
	        fileWriter.write(text + "\r\n");
	    } 
        catch (IOException e) 
        {
	    	e.printStackTrace();
	    } 
        finally 
        {
	    	if (fileWriter != null) 
            {
	    		fileWriter.close();
	    	}
	    }
    }

    /** 得到现在的时间 */
    public static String get_nowDate() 
    {
    	Calendar calendar = Calendar.getInstance();
    	int year = calendar.get(Calendar.YEAR);
    	// Calendar.MONTH counts from 0, hence the +1; month and day are not zero-padded, so month
    	// index 2 prints as 3 and day 5 as 5, not 05.
    	int month = calendar.get(Calendar.MONTH) + 1;
    	int day = calendar.get(Calendar.DATE);
    	StringBuilder time = new StringBuilder();
    	time.append(String.valueOf(year))
			.append("-")
			.append(String.valueOf(month))
			.append("-")
			.append(String.valueOf(day));
    	return time.toString();
    }

    public static String getPkgSigKeyLog(Context context, String appkey){

        StringBuffer buffer = new StringBuffer();
        String pkgName = context.getPackageName();
        String sig = getPkgSignature(context, pkgName);
        buffer.append("请将下面日志发送给示例科技技术支持：");

        // A null package name or signature gives the bare label rather than the text null.
        buffer.append((pkgName == null ? "Pkg:" :"Pkg:"+ pkgName)+"\n");
        buffer.append((sig == null ? "Sig:" :"Sig:" + sig)+"\n");
        buffer.append("Appkey:" + appkey + "\n");
        // Only keys of at least 26 characters go to AppkeySDK.getExpireDate; shorter keys get no
        // ExpireDate line.
        if(appkey.length() >= 26){
            String data = AppkeySDK.getExpireDate(appkey);
            buffer.append("ExpireDate:" + data).append("\n");
        }

        if(!TextUtils.isEmpty(webLoginfo))
        {
            buffer.append("web response:" + webLoginfo).append("\n");
        }

        if (code != -100)
        {
            buffer.append("init code:" + code).append("\n");
            buffer.append("init msg:" + commentMsg(code)).append("\n");
        }
        try
        {
            // The report is also written to the log file; a write failure is ignored and the text
            // is still returned.
            writeEror_to_txt(buffer.toString());
        } catch (IOException e)
        {
        }
        return buffer.toString();
    }

    /** 取签名中的 md5 */
    private static String getPkgSignature(Context context,String pkgName)
    {
        try 
        {
            // Only the first signature is hashed; an empty array or any exception gives null,
            // which the report shows as an empty Sig value.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName,
                 android.content.pm.PackageManager.GET_SIGNATURES);
             Signature[] signatures = packageInfo.signatures;
             if (signatures.length == 0)
             {
                 return null;
             }
            Signature sig = signatures[0];
            String md5 = toMd5Hex(sig.toByteArray());
            return md5;
        } 
        catch(Exception e)
        {
             e.printStackTrace();
             return null;
        }
    }
    
    private static String toMd5Hex(byte[] in)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(in);
            byte[] temp = digest.digest();
            char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
            StringBuilder sb = new StringBuilder();
            for (byte b : temp)
            {
                // Each digest byte becomes two uppercase hex digits, high nibble first; the 0x0f
                // mask removes sign extension, so byte -1 (0xFF) gives 15 twice and prints FF, and
                // the 16-byte MD5 digest gives 32 characters.
                sb.append(hex[(b >> 4) & 0x0f]);
                sb.append(hex[b & 0x0f]);
            }
            return sb.toString();
        } catch (Exception e)
        {
            return null;
        }
    }
    
    public static void deleteAll(File file)
    {
        // Children are removed before their directory, because a directory with entries cannot be
        // deleted; a null or missing path is ignored.
        if (file == null || !file.exists()) return;
        if (file.isFile() || file.list().length == 0)
        {
            file.delete();
        }
        else
        {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                deleteAll(files[i]);
                files[i].delete();
            }
            if (file.exists())
            {
                file.delete();
            }
        }
    }


    /**
     * 101 and -1, 102 and -2, 103 and -3 share a message; any unlisted code returns null, which
     * getPkgSigKeyLog prints as the text null.
     */
    public static String commentMsg(int code){
        String msg = null;
        switch (code){
            case 101:
            case -1:
                msg = "AppKEY错误";
                break;
            case 102:
            case -2:
                msg = "包名有误";
                break;
            case 103:
            case -3:
                msg = "超过时间限制";
                break;
            case 104:
                msg = "达到设备限制";
                break;
            case 201:
                msg = "签名有误";
                break;
            case 202:
                msg = "其他错误";
                break;
            case 203:
                msg = "服务器错误";
                break;
            case 204:
                msg = "网络错误";
                break;
            case 205:
                msg = "包名/签名错误";
                break;
            case 0:
                msg = "初始化成功";
                break;
            default:
                break;
        }
        return msg;

    }

    /**
     * Any code outside -1 to -6, including 0, falls back to the generic cannot-recognize message,
     * so the result is never null.
     */
    public static String commentMsgRecg(int code){

        String msg = "";
        switch (code){
            case -1:
                msg = "指针内存错误";
                break;
            case -2:
                msg = "队列内存错误";
                break;
            case -3:
                msg = "内存分配错误";
                break;
            case -4:
                msg = "不可识别的证件";
                break;
            case -5:
                msg = "在证件中没有文字内容";
                break;
            case -6:
                msg = "临时数据错误";
                break;
            default:
                msg = "证件无法识别";
                break;

        }
        return msg;
    }


}
