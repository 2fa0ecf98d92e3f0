/*
 * File helpers for the app. They create the app directories, unzip archives while refusing entries
 * that resolve outside the target, copy streams to files, and delete files and directory trees.
 * They also make time-named files per media type, read streams into strings, and save or load a
 * serialized List. Most methods report failures by printing the stack trace and returning null,
 * false or a possibly uncreated File, rather than throwing.
 */
package com.example.cmp.volley;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.example.cmp.util.Constant;
import com.example.cmp.util.DateUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
	/**
	 * Creates each app directory that is missing, using mkdirs so any absent parents are made too;
	 * directories that already exist are left untouched.
	 */
	public static void initAppDir() {  
		File base_dir = new File(Constant.DIR.BASE_DIR);  
		File image_dir = new File(Constant.DIR.DIR_IMAGE);  
		File voice_dir = new File(Constant.DIR.DIR_VOICE); 
		File download_dir = new File(Constant.DIR.DIR_DOWNLOAD); 
		File db_dir = new File(Constant.DIR.DIR_DB); 
		File db_collect = new File(Constant.DIR.DIR_COLLECT); 
		if (!base_dir.exists()) {  
			base_dir.mkdirs();  
		} 
		if (!image_dir.exists()) {  
			image_dir.mkdirs();  
		} 
		if (!voice_dir.exists()) {  
			voice_dir.mkdirs();  
		} 
		if (!download_dir.exists()) {  
			download_dir.mkdirs();  
		} 
		if (!db_dir.exists()) {  
			db_dir.mkdirs();  
		} 

		if (!db_collect.exists()) {  
			db_collect.mkdirs();  
		} 
	}  

	/**
	 * @description  将zipFile解压到destination地址
	 * @param zipFile
	 *            zip文件地址
	 * @param destination
	 *            解压的文件目录
	 * @throws IOException
	 * */
	public static void unzipFile(String zipFile, String destination)
			throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		Enumeration<? extends ZipEntry> en = zip.entries();

		final int BUFFER = 8192;
		byte[] buffer = new byte[BUFFER];

		// The canonical destination ends with a separator so the prefix check below can't match a
		// sibling; for example /data/out would otherwise accept /data/outside.
		String basePath = new File(destination, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}

		while (en.hasMoreElements()) {
			ZipEntry entry = en.nextElement();
			if (entry.isDirectory()) {
				// 这里表明一个目录
				continue;
			}

			File file = new File(destination, entry.getName()); // 拷贝文件到手机中
			// An entry name that resolves outside the destination, such as one with ../, closes
			// the archive and aborts with an IOException. Files written before it stay in place.
			if (!file.getCanonicalPath().startsWith(basePath)) {
				zip.close();
				throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
			}
			InputStream input = zip.getInputStream(entry);
			// Directory entries are skipped, so a file's parent folders are created here on
			// demand.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			int length;
			while ((length = input.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			bos.close();
			input.close();
		}

		zip.close();
	}

	/**
	 * @description 文件不存在时创建文件
	 * */
	public static File generateFileWhenNoExist(String file){
		// Returns the File whether or not creation worked; a failed createNewFile is only logged.
		File mFile = new File(file);
		if(!mFile.exists()){
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mFile;
	}


	/**
	 * @description 拷贝文件到本地
	 * */
	public static void copyTo(InputStream is , String dest){
		File file = new File(dest);

		// Copies only when dest does not exist yet. Otherwise nothing is written and is is left
		// unread. A failed copy closes both streams and removes the partial dest.
		if(!file.exists()){
			FileOutputStream fos = null;
			try {
				file.createNewFile();
				fos = new FileOutputStream(file);
				int len = -1;
				byte[] buffer = new byte[1024*8];
				while((len = is.read(buffer)) != -1){
					fos.write(buffer, 0, len);
				}


				fos.flush();
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if(fos != null){
						fos.close();
					}
					is.close();
				} catch (IOException closing) {
					closing.printStackTrace();
				}
				file.delete();
			}
		}
	}

	public static void deleteFile(String file){
		File f = new File(file);
		if(f.exists()){
			f.delete();
		}
	}

	/**
	 * @description 递归删除文件夹所有文件及文件夹
	 * */
	public static void deleteAll(File file){
		// Deletes a plain file or an empty directory directly; otherwise it recurses into each
		// child first and then removes the emptied directory.
		if(!file.isDirectory() || file.list().length == 0){
			file.delete();
		}else{
			File[] files = file.listFiles();
			for(File f : files){
				deleteAll(f);
				f.delete();
			}
			file.delete();
		}
	}
	/**
	 * 是否存在
	 * 
	 * @param path path
	 * @return 已存在返回true
	 */
	public static boolean isExist(String path) {
		File file = new File(path);
		return file.exists();
	}
	/**
	 * TYPE
	 * 类型管理
	 */
	public interface TYPE{
		/**
		 * IMAGE_JPG
		 * 图片类型
		 */
		int IMAGE_JPG = 1;
		/**
		 * VOICE_AMR
		 * 声音类型
		 */
		int VOICE_AMR = 2; 
	}

	public static File getExternalCacheDir(Context context) {  
		if (hasExternalCacheDir()) {  
			return context.getExternalCacheDir();  
		}  
		// Before Froyo we need to construct the external cache dir ourselves  
		final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";  
		// Fallback path built under external storage from the package name; taken only when the
		// SDK is older than Froyo.
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);  
	}  

	public static boolean hasExternalCacheDir() {  
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;  
	}  

	/**
	 * @description 根据类型生成文件
	 * @param type 参照
	 * @param endWith 格式
	 * */
	public static File generateFile(int type, final String endWith){
		// An unknown type leaves dir null, so the File below is built from the bare name.
		File dir = null;
		switch (type) {
		case TYPE.IMAGE_JPG:
			dir = new File(Constant.DIR.DIR_IMAGE + "/" + DateUtil.makeDateForDir(System.currentTimeMillis()));
			break;

		case TYPE.VOICE_AMR:
			dir = new File(Constant.DIR.DIR_VOICE + "/" + DateUtil.makeDateForDir(System.currentTimeMillis()));
			break;
		}
		if(dir != null){
			if(!dir.exists()){
				dir.mkdirs();
			}
		}
		// The name is the current millisecond count plus the extension, for example endWith "jpg"
		// gives a name like 1700000000000.jpg. Null is returned if that file already exists or
		// can't be created.
		File file = new File(dir, System.currentTimeMillis() + "." + endWith);
		if(!file.exists()){
			try {
				file.createNewFile();
				return file;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * @description 转换 InputStream 为String 
	 * */
	public static String streamToString(InputStream in) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer buffer = new StringBuffer();
			String str;
			// readLine drops line breaks, so the lines are joined with no separator; "a\nb"
			// becomes "ab". Bytes are decoded with the platform default charset.
			while ((str = reader.readLine()) != null) {
				buffer.append(str);
			}
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}

	/**
	 * @description 创建新文件
	 * */
	public static File generateNewFile(String file){
		File mFile = new File(file);
		// Any existing file is removed first, so the result is a new empty file; a create failure
		// is only logged.
		if(mFile.exists()){
			mFile.delete();
		}

		try {
			mFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mFile;

	}

	public static void uf_DelTree(String as_Path, 
			boolean ab_IsIncludeRoot)
					throws Exception
					{
		String ls_Name;
		File lo_sFile  = new File(as_Path);
		File lo_File;
		File[] lo_Files;
		// Throws when the path is missing or not a directory. Subdirectories are always removed,
		// while the root is removed only when ab_IsIncludeRoot is true.
		if (!lo_sFile.exists())
		{throw new Exception("路径并不存在。");}
		if (!lo_sFile.isDirectory())
		{throw new Exception("路径存在但并非目录。");}

		lo_Files = lo_sFile.listFiles();
		for (int ii=0; ii<lo_Files.length; ii++)
		{
			lo_File=lo_Files[ii];
			ls_Name = lo_File.getName();

			if (lo_File.isDirectory())
			{               
				uf_DelTree(as_Path + "/" + ls_Name, 
						true);
			}
			else
			{
				lo_File.delete();
			}
		}

		if (ab_IsIncludeRoot)
		{
			lo_sFile.delete();
		}   
					}

	/**
	 * 保存对象
	 * 
	 * @param ser
	 * 保存对象
	 * @param location
	 * @return
	 */
	public static boolean saveObject(List<? extends Serializable> ser,
			String location) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {

			// Overwrites location. The finally block tries to close both streams, and either may
			// still be null if opening failed, which the empty catches absorb.
			fos = new FileOutputStream(new File(location));
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}finally{
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}

		return true;
	}
	/**
	 * 是否是已经存在的数据缓存
	 * 
	 * @return true 存在，false 不存在
	 */
	private static boolean isExistDataCache(String cachefile) { 
		boolean exist = false; 
		File data = new File(cachefile); 
		if (data.exists()) exist = true; 
		return exist; 
	} 
	/**
	 * 读取对象
	 * 
	 * @param locationPath
	 * @return
	 */
	public static List<? extends Serializable> readObject(String locationPath) {
		// Returns null when the file is absent, when it can't be read, or when deserialization
		// fails.
		if(!isExistDataCache(locationPath)){
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(new File(locationPath));
			ois = new ObjectInputStream(fis);
			return (List<? extends Serializable>) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			//反序列化失败 - 删除缓存文件
			if(e instanceof InvalidClassException){
				File data = new File(locationPath); 
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
}
