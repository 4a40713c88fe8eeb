/*
 * Opens and saves game data in four places: the app's assets, a directory pair on external
 * storage, the device data directory and the app's private file area. createSdDirs records the
 * root and sub directory names in static fields that getSdPath, findSdFile, openDataStream and
 * openResourceStream type 1 read, so it must run first; until then the built path contains the
 * text null. Opening methods return null rather than throwing when storage or the file is missing,
 * and the caller owns and must close any returned stream.
 */
package com.cyvolia.kvm.platform;

import android.content.Context;
import android.os.Environment;

import com.cyvolia.io.stream.ByteArrayOutputStream2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStorage
{
	private static String rootDirName = null;
	private static String subDirName = null;
	
	//创建SD卡目录
	public static int createSdDirs(String rootDir, String subDir){
		// Returns 0 when external storage is not mounted or has no directory, 1 when the root or
		// sub directory is missing and mkdir fails, and 2 when both exist as directories. The root
		// is created before the sub directory because mkdir makes one level only. rootDirName is
		// stored before the root is checked, while subDirName is stored only once the root exists,
		// so a failure at the root leaves subDirName unchanged.
		int ret = 0;
		File sdFile = null;
		//判断SD卡是否正常
		String sdCardExist = Environment.getExternalStorageState();
		if(sdCardExist.equals(Environment.MEDIA_MOUNTED)){
			sdFile = Environment.getExternalStorageDirectory();
			if (sdFile != null && sdFile.exists()){
				KnightLog.log("获取SD卡内存 路径 成功"+sdFile.getPath());
				String sdPath = sdFile.getPath();
				FileStorage.rootDirName = rootDir;
				File rootPath = new File(sdPath + File.separator + rootDir);
				if((rootPath.exists() && rootPath.isDirectory()) || rootPath.mkdir() ){
					FileStorage.subDirName = subDir;
					File subPath = new File(sdPath + File.separator + rootDir + File.separator + subDir);
					if( (subPath.exists() && subPath.isDirectory()) || subPath.mkdir() ){
						ret = 2;
					}else{
						ret = 1;
					}
				}else{
					ret = 1;
				}
			}else{
				KnightLog.log("获取SD卡内存 路径失败");
			}
		}
		return ret;
	}
	
	//打开一个文件流
	public static InputStream openFileStream(String name){
		InputStream ret = null;
		File file = new File(name);
		// Returns null when no file exists at the path or when opening it fails.
		if(file.exists()){
			try {
				ret = new FileInputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	//参数1：assets脚本名，参数2：资源来源
	public static InputStream openResourceStream(String name, int type){
		InputStream ret = null;
		// The started app is checked for every type: without it the method prints an error and
		// returns null.
		if( Platform.getApp() == null ){
			System.err.println("没有起动引擎");
		}else{
			// Assets are tried through the AssetManager first, then as a classpath resource under
			// /assets/; a throw from the first attempt is printed and treated like a missing
			// stream.
			if( type == 0 ){	//assets
				try {
					InputStream is = null;
	               	try {
	               		is = Platform.getApp().getAssets().open(name);
	               	} catch (Throwable t){
	               		System.err.println("Platform.getApp().getAssets()找不到assets资源流："+name);
	               		t.printStackTrace();
	               	}
			        if( is == null ){
			        	System.err.println("open找不到assets资源流："+name);
			        	is = FileStorage.class.getResourceAsStream("/assets/"+name);
			        	if( is == null ){
			        		System.err.println("getResourceAsStream找不到assets资源流："+name);
			        		return ret;
			        	}
			        }
			        ret = is;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(type == 1){	//SD
				// Type 1 resolves the name under root/sub on external storage, so it depends on
				// createSdDirs having set both names.
				String sdPath = getSdPath();
				if( sdPath == null ){
					System.err.println("找不到sdCar资源流："+name);
					return ret;
				}
				File file = new File(sdPath+File.separator+name);
				if(file.exists()){
					try {
						ret = new FileInputStream(file);
					} catch (Exception e) {
						e.printStackTrace();
						
					}
				}
			}else if(type == 2){	//内存
				// Type 2 reads from Environment.getDataDirectory() joined with the name; open
				// failures in this branch return null without printing.
				String dataPath = null;
				File sdFile = null;
				//获取系统目录
				sdFile = Environment.getDataDirectory();
				if (sdFile != null && sdFile.exists()){
					dataPath = sdFile.getPath();
				}else{
					KnightLog.log("获得机身内容路径 失败");
				}
				if( dataPath == null ){
					System.err.println("找不到内存资源流："+name);
					return ret;
				}
				File file = new File(dataPath+File.separator+name);
				if(file.exists()){
					try {
						ret = new FileInputStream(file);
					} catch (Exception e) {
						
					}
				}	
			}else{	//未知来源：路径前缀为 "null"
				String basePath = null;
				File file = new File(basePath+File.separator+name);
				if(file.exists()){
					try {
						ret = new FileInputStream(file);
					} catch (Exception e) {
						
					}
				}
			}
		}
		return ret;
	}
	
	public static String getSdPath(){
		String ret = null;
		File sdFile = null;
		//判断SD卡是否正常
		String sdCardExist = Environment.getExternalStorageState();
		if(sdCardExist.equals(Environment.MEDIA_MOUNTED)){
			sdFile = Environment.getExternalStorageDirectory();
			if (sdFile != null && sdFile.exists()){
				KnightLog.log("获取SD卡内存 路径 成功"+sdFile.getPath());
				String sdPath = sdFile.getPath();
				// For an external storage root /sdcard after createSdDirs("game", "res"), this
				// yields /sdcard/game/res; the directories themselves are not checked here.
				ret = sdPath + File.separator + FileStorage.rootDirName + File.separator + FileStorage.subDirName;
			}else{
				KnightLog.log("获取SD卡内存 路径失败");
			}
		}else{
			KnightLog.log("获取SD卡内存 路径失败");
		}
		return ret;
	}
	
	//保存数据到指定文件
	public static boolean saveToFile(ByteArrayOutputStream2 data, String name){
		// ret starts true and turns false only on an IOException; opening the FileOutputStream
		// replaces any existing file at the path.
		boolean ret = true;
		File file = new File(name);
		byte[] arr = data.toByteArray();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				DataOutputStream outputStream = new DataOutputStream(out);
				outputStream.write(arr);
				outputStream.close();
			} finally {
				out.close();
			}
			KnightLog.log("数据成功写到："+file.getPath());
		} catch (IOException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	//打开一个文件流
	public static DataInputStream openDataStream(String name){
		DataInputStream ret = null;
		// Reads only from the external storage directory set up by createSdDirs, through
		// openResourceStream type 1.
		InputStream is = openResourceStream(name,1);
		if( is != null ){
			try {
				ret = new DataInputStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	//保存内容到应用给的内存，这是独立于外部SD卡和机身内容之外的存储
	public static boolean saveToInternal(ByteArrayOutputStream2 data, String name){
		boolean ret = false;
		try {
			// MODE_PRIVATE overwrites any existing file of this name in the app's private area;
			// ret becomes true only after writing and closing succeed.
			FileOutputStream out = Platform.getApp().openFileOutput(name, Context.MODE_PRIVATE);
			try {
				out.write(data.toByteArray());
				out.flush();
			} finally {
				out.close();
			}
			KnightLog.log("数据成功写到："+name);
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	//查找SD卡下的文件，如果有则返回该文件
	public static File findSdFile(String name){
		File ret= null;
		// Returns null when storage is unavailable or the file does not exist under root/sub.
		String sdPath = getSdPath();
		if( sdPath != null ){
			File file = new File(sdPath+File.separator+name);
			if( file.exists() ){
				ret = file;
			}
		}
		return ret;
	}
	
	//打开内存
	public static DataInputStream openInternalStream(String name){
		DataInputStream ret = null;
		FileInputStream inputStream = null;
		try {
			// A missing file raises FileNotFoundException, which yields null after printing a
			// message.
			inputStream = Platform.getApp().openFileInput(name);
			ret = new DataInputStream(inputStream);
		} catch (FileNotFoundException e) {
			System.out.println("文件为空");
		} catch (IOException e) {
			System.out.println("文件为空");
		}
		return ret;
	}
	
	// Other spellings the game calls
	/** The resource directory name given to createSdDirs, or null before that call. */
	public static String getRootDirName(){ return FileStorage.rootDirName; }
}
