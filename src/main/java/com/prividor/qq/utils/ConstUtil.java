/*
 * Holds fixed strings shared across the app: the server base address, request paths, local folder
 * names, the default charset, a push-receiver action name and the literal result flags. Alongside
 * them sits getQrImage, which renders text as a QR code bitmap.
 */
package com.prividor.qq.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 常量类
 *
 */
public class ConstUtil {
	public static final String HOST_URL = "http://203.0.113.10/";

	// 登录
	public static final String LOGIN = "appDefaultAction_appLogin.action?";
	//开机加载
	public static final String LOADPENDING = "appDefaultAction_appLogin.action?";
	// 图片文件夹
	public static final String IMG_DIR = "/img";
	// 离线数据文件夹
	public static final String OFFLINE_DIR = "/offline";
	// 日志文件夹
	public static final String LOG_DIR = "/log";
	// 默认的字符编码
	public static final String DEFAULT_CHARSET = "UTF-8";
	// 服务器消息推送
	public static final String UMENG_SERVER_MESSAGE_RECEIVER = "UMENG.SERVER.MESSAGE.RECEIVER";
	//表示请求成功返回的结果参数值
	public static final String RESULT_SUCCESS = "true";
	//表示请求失败返回的结果参数值
	public static final String RESULT_FAIL = "false";

	/**                  
	 * @Title: getQrImage 
	 * @param url
	 * @return Bitmap    返回二维码, or null when the text can't be encoded (e.g. too long)
	 */
	public static Bitmap getQrImage(String url){
        // Side length in pixels for both the encoded matrix and the bitmap; 800×800 ARGB_8888
        // pixels take about 2.5 MB.
        final int QRHW = 800;
             Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
             // The UTF-8 hint lets non-ASCII text such as Chinese encode without loss; level H
             // below trades capacity for the most error recovery, so long text reaches the size
             // limit sooner.
             hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
             //设置二维码纠错级别
             hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
             QRCodeWriter qrCodeWriter = new QRCodeWriter();
             BitMatrix bitMatrix = null;
			try {
				bitMatrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, QRHW, QRHW, hints);
			} catch (WriterException e) {
				e.printStackTrace();
				return null;
			}
             // Filled row by row at index y*800+x: set modules become opaque black (0xff000000)
             // and the rest opaque white (0xffffffff).
             int[] pixels = new int[QRHW * QRHW];
             //下面这里按照二维码的算法，逐个生成二维码的图片，
             //两个for循环是图片横列扫描的结果
             for (int y = 0; y < QRHW; y++) {
                 for (int x = 0; x < QRHW; x++) {
                     if (bitMatrix.get(x, y)) {
                         pixels[y * QRHW + x] = 0xff000000;
                     } else {
                         pixels[y * QRHW + x] = 0xffffffff;
                     }
                 }
             }
             //生成二维码图片的格式，使用ARGB_8888
             Bitmap bitmap = Bitmap.createBitmap(QRHW, QRHW, Bitmap.Config.ARGB_8888);
             // The stride equals the width, so the pixels array maps onto the bitmap one row at a
             // time.
             bitmap.setPixels(pixels, 0, QRHW, 0, 0, QRHW, QRHW);
           return bitmap;
	}
}
