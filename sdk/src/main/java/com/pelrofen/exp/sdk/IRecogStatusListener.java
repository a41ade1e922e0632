package com.pelrofen.exp.sdk;

/**
 * 识别结果回调
 */
public interface IRecogStatusListener
{
    /**
     * 识别成功
     * @param result 识别结果
     * @param type 结果类型
     */
    public void onRecognizeExp(String result, int type);

    /**
     * 识别失败
     * @param errorCode 错误码
     */
    public void onRecognizeError(int errorCode);
}
