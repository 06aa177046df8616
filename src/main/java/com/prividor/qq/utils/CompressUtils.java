/*
 * Shrinks local images into a working folder. getPathAndCompressedImage decodes a file at the
 * sample rate from getBitmapSize, undoes the EXIF rotation read by getPicRotate and re-encodes it
 * as JPEG through compressImage until it fits a KB limit. It writes the result as "small_<name>"
 * in the folder from getStorageDirectory and returns that path, or an empty string on failure. The
 * list and comma-string helpers pass each path through it and join the results with commas.
 */
package com.prividor.qq.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompressUtils {
	private static final String FOLDER_NAME = "/AndroidImage";
	private static String mSdRootPath = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Set only by the constructor, so the cache-directory fallback depends on an instance having
	 * been created first; being static, it is shared by every call.
	 */
	private static String mDataRootPath = null;


	/** 构造函数
	* @param context
	 */
	public CompressUtils(Context context) {
		this.mDataRootPath = context.getCacheDir().getPath();
	}



	/** 得到存储路径
	 * @Title: getStorageDirectory
	 * @return String
	 */
	private static String getStorageDirectory() {
		// External storage is used only when its state is MEDIA_MOUNTED; otherwise the folder goes
		// under the app cache directory.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? mSdRootPath + FOLDER_NAME : mDataRootPath + FOLDER_NAME;
	}


	/**
	 * @Title: getPathAndCompressedImage
	 * @param imgpath    原图路径
	 * @return String    压缩后的文件路径
	 */
	public static String getPathAndCompressedImage(String imgpath) {
		// On an IOException, or a source that doesn't decode, the path stays empty and no
		// compressed file is reported.
		String returnpath = "";
		String path = getStorageDirectory();
		File folderFile = new File(path);
		if (!folderFile.exists()) {
			// mkdir creates only the final folder level; if the folder cannot be made,
			// createNewFile below throws and an empty path is returned.
			folderFile.mkdir();
		}
		FileOutputStream fos = null;
		try {
			File imageFile = new File(imgpath);
			String filename = imageFile.getName();//得到文件名
			// Any "small_" in the name is stripped before the prefix is added, so compressing
			// "small_a.jpg" again targets "small_a.jpg" rather than "small_small_a.jpg"; an
			// earlier file of that name is deleted first.
			File compressedFile = new File(path + File.separator + "small_" + filename.replace("small_", ""));
			if(compressedFile.exists()){
				compressedFile.delete();
			}

			// Read from the original file before decoding, since the decoded bitmap carries no
			// EXIF data.
			int degree = getPicRotate(imgpath);
			compressedFile.createNewFile();
			fos = new FileOutputStream(compressedFile);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The sample rate is the file length divided by 512,000 bytes, e.g. a 2,048,000-byte
			// file gives 4, so each side is decoded at a quarter; the decoder rounds other values
			// down to a power of two, so 3 acts as 2.
			options.inSampleSize = getBitmapSize(imageFile,512000);
			options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(imgpath, options);
			if (bitmap == null) {
				throw new IOException("cannot decode " + imgpath);
			}
			if(degree != 0){
				Matrix matrix = new Matrix();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				matrix.setRotate(degree);
				// With a 90 or 270 degree matrix, createBitmap swaps width and height; the filter
				// flag smooths the resampled pixels.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
			// 200 KB is this overload's fixed limit; the two-argument overload takes the limit
			// from the caller.
			ByteArrayOutputStream baos = compressImage(bitmap,200);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			baos.flush();
			baos.close();
			bitmap.recycle();

			returnpath = path + File.separator + "small_" + filename.replace("small_", "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return returnpath;
	}

	/**
	 * @Title: getPathAndCompressedImage
	 * @param imgpath    原图路径
	 * @param imgsize    压缩后大小上限 kb
	 * @return String    压缩后的文件路径
	 */
	public static String getPathAndCompressedImage(String imgpath,int imgsize) {
		// Same steps as the one-argument overload, except that the JPEG size limit is imgsize KB
		// instead of 200; sampling still uses the fixed 512,000-byte divisor.
		String returnpath = "";
		String path = getStorageDirectory();
		File folderFile = new File(path);
		if (!folderFile.exists()) {
			folderFile.mkdir();
		}
		FileOutputStream fos = null;
		try {
			File imageFile = new File(imgpath);
			String filename = imageFile.getName();//得到文件名
			File compressedFile = new File(path + File.separator + "small_" + filename.replace("small_", ""));
			if(compressedFile.exists()){
				compressedFile.delete();
			}

			int degree = getPicRotate(imgpath);
			compressedFile.createNewFile();
			fos = new FileOutputStream(compressedFile);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = getBitmapSize(imageFile,512000);
			options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(imgpath, options);
			if (bitmap == null) {
				throw new IOException("cannot decode " + imgpath);
			}
			if(degree != 0){
				Matrix matrix = new Matrix();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				matrix.setRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			}
			ByteArrayOutputStream baos = compressImage(bitmap,imgsize);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			baos.flush();
			baos.close();
			bitmap.recycle();

			returnpath = path + File.separator + "small_" + filename.replace("small_", "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return returnpath;
	}

    /**
     * 对图片进行二次按大小压缩
     * @param image
     * @param size 大小     kb
     * @return
     */
    private static ByteArrayOutputStream compressImage(Bitmap image,int size) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，把压缩后的数据存放到baos中
            int options = 100;
            // Size is measured in whole KB by integer division, so up to size*1024+1023 bytes
            // still pass. Quality steps through 100, 90, 80 and so on until the data fits; at
            // quality 0 the data is returned even if it is still larger.
            while ( baos.toByteArray().length / 1024>size && options > 0) {  //循环判断如果压缩后图片是否大于size kb,大于继续压缩
                    options -= 10;//每次都减少10
                    baos.reset();//重置baos即清空baos
                    image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            }
            return baos;
    }

    /**        
     * 按文件大小计算采样率
     * @Title: getBitMapSize 
     * @param file
     * @param picsize
     * @return int    
     */
	private static int getBitmapSize(File file,int picsize) {
		// A missing file reports length 0, which is below the threshold and yields 1, full size.
		Long count = file.length();
		if(count < picsize){
			return 1;
		}else{
			// Integer division truncates: 1,023,999 bytes gives 1 and 1,024,000 gives 2.
			return (int)(count / picsize);
		}
	}

	/**
	 * @Title: getListPathAndCompressedImage
	 * @param dataList
	 * @return List<String>
	 */
	public static List<String> getListPathAndCompressedImage(List<String> dataList) {
        // One entry per input, in the same order; an image that fails contributes an empty string
        // rather than leaving a gap.
        List<String> returnlist = new ArrayList<>();
        for(int i = 0;i<dataList.size();i++){
			returnlist.add(getPathAndCompressedImage(dataList.get(i)));
        }
		return returnlist;
	}


    
    /** 处理List<String>接口参数
     * @Title: getStringPathAndCompressedImage 
     * @param dataList
     * @return String  xx.xxx.xxx,xxx.xxx.
     */
	public static String getStringPathAndCompressedImage(List<String> dataList) {
		String returnstring="";
        for(int i = 0;i<dataList.size();i++){
        	// The extension match is case-sensitive, so ".JPG" or ".jpeg" paths pass through
        	// uncompressed, as do paths with no dot.
        	String lastName = dataList.get(i).substring(Math.max(dataList.get(i).lastIndexOf("."), 0));
        	if(".jpg".equals(lastName) || ".png".equals(lastName)){//本地图片---压缩
        		returnstring+=getPathAndCompressedImage(dataList.get(i))+",";
        	}else{//其他---不压缩
        		returnstring += dataList.get(i)+",";
        	}
        }
        if(returnstring.length()!=0){
        	// Drops the final comma, e.g. ["a.jpg", "b.gif"] becomes "<folder>/small_a.jpg,b.gif".
        	returnstring = returnstring.substring(0,returnstring.length()-1);
        }
		return returnstring;
	}

	/** 处理String接口参数
	 * @Title: getStringPathAndCompressedImage
	 * @param datastr
	 * @return String  xx.xxx.xxx,xxx.xxx.
	 */
	public static String getStringPathAndCompressedImage(String datastr) {
		String returnstring="";
        // Unlike the list overload, this one compresses every piece whatever its extension; a
        // piece that fails adds an empty field, so "a.jpg,x" ends as "<folder>/small_a.jpg,".
        String[] dataarray = datastr.split(",");
        for(int i = 0;i<dataarray.length;i++){
        	returnstring+=getPathAndCompressedImage(dataarray[i])+",";
        }
        if(returnstring.length()!=0){
        	returnstring = returnstring.substring(0,returnstring.length()-1);
        }
		return returnstring;
	}


    public static int getPicRotate(String path) {
        int degress = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转角度
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure-rotation tags map to degrees; normal, mirrored and transposed
            // orientations, a missing tag and a read error all return 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                	degress = 90;
                	break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                	degress = 180;
                	break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                	degress = 270;
                	break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degress;
    }
}
