/*
 * Handles the app's files on external storage: it builds the folder tree named in Constant.DIR,
 * creates, copies, deletes and unpacks files, and saves or loads serialized lists. In
 * generateFile, the TYPE codes choose an image or voice root, and DateUtil.makeDateForDir names a
 * sub-folder for each day under it. Most methods report failure by printing the stack trace and
 * returning null, false, or a File that may not exist; only unzipFile and uf_DelTree declare
 * exceptions.
 */
package com.example.cmp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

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

/**
 * 文件操作类
 */
public class FileUtil {


    /**
     * 初始化应用程序依赖目录
     */
    public static void initAppDir() {
        // 创建文件目录
        File base_dir = new File(Constant.DIR.BASE_DIR);
        // mkdirs also creates missing parents, so each folder can be made whether or not BASE_DIR
        // already exists.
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
     * 解压文件到指定目录
     *
     * @param zipFileString 压缩包的名字
     * @param outPathString 解压到的目录
     * @throws IOException
     */
    @SuppressWarnings("rawtypes")
    public static void unzipFile(String zipFileString, String outPathString)
            throws IOException {
        ZipFile zipFile = new ZipFile(zipFileString);
        Enumeration en = zipFile.entries();
        ZipEntry zipEntry = null;
        byte[] buf = new byte[8192];
        int readLen = 0;
        while (en.hasMoreElements()) {
            zipEntry = (ZipEntry) en.nextElement();
            // Directory entries are skipped; the folders they name are made later, when a file
            // inside needs its parent.
            if (zipEntry.isDirectory()) {
                // 是目录
            } else {
                // 是文件
                // 读取压缩包中的文件
                InputStream in = zipFile.getInputStream(zipEntry);
                // 解压到指定目录
                File file = new File(outPathString, zipEntry.getName());
                // 条目路径不得跳出指定目录
                String destPath = new File(outPathString).getCanonicalPath() + File.separator;
                // Comparing canonical paths resolves ".." and links, so an entry such as "../x"
                // falls outside destPath and stops the whole unpack with an IOException, after
                // both the entry stream and the archive are closed. The trailing separator keeps a
                // sibling folder whose name merely starts with the target's name from matching.
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    in.close();
                    zipFile.close();
                    throw new IOException("Zip entry outside target dir: " + zipEntry.getName());
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // An existing file at the entry's path is overwritten.
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                while ((readLen = in.read(buf)) != -1) {
                    bos.write(buf, 0, readLen);
                }
                bos.close();
                in.close();
            }
        }
        zipFile.close();
    }

    /**
     * 当文件不存在时创建文件
     *
     * @param path
     */
    public static File generateFileWhenNoExist(String path) {
        // The File is returned even if creation fails, and missing parent folders are not made.
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 拷贝文件
     *
     * @param in
     * @param dest 目的地
     */
    public static void copyTo(InputStream in, String dest) {
        // Copies only when dest does not already exist; otherwise the input stream is neither read
        // nor closed. A failed copy closes both streams and removes the partial dest.
        File destFile = new File(dest);
        if (!destFile.exists()) {
            FileOutputStream out = null;
            try {
                destFile.createNewFile();
                out = new FileOutputStream(destFile);
                byte[] buffer = new byte[8192];
                int len = -1;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (out != null) {
                        out.close();
                    }
                    in.close();
                } catch (IOException closing) {
                    closing.printStackTrace();
                }
                // Removing the partial file matters because this method skips any dest that
                // already exists, so a later call can copy again.
                destFile.delete();
            }
        }
    }

    /**
     * 删除指定路径的文件
     *
     * @param path
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除文件
     *
     * @param file
     */
    public static void deleteAll(File file) {
        // Plain files and empty folders are deleted at once; otherwise the children are removed
        // depth first and the folder last, since File.delete fails on a folder that still has
        // contents.
        if (!file.isDirectory() || file.list().length == 0) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteAll(f);
                f.delete();
            }
            file.delete();
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean isExist(String path) {
        File file = new File(path);
        return file.exists();
    }


    @SuppressLint("NewApi")
    public static File getExternalCacheDir(Context context) {
        // Froyo is API level 8; on older systems the same path is built by hand under the storage
        // root.
        if (hasExternalCacheDir()) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName()
                + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath()
                + cacheDir);
    }

    /**
     * 系统是否提供 Context.getExternalCacheDir()
     *
     * @return
     */
    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }


    /**
     * 生成新文件
     *
     * @param fileType  文件类型
     * @param extension 文件后缀
     * @return 生成的新文件, 文件已存在或创建失败时为 null
     */
    public static File generateFile(int fileType, String extension) {
        File file = null;
        File subDir = null;

        // 判断生成的文件是图片文件/语音文件
        switch (fileType) {
            // Both types put the file under a yyyyMMdd sub-folder of their root, so files from one
            // day share a folder.
            case TYPE.IMAGE_JPG:
                subDir = new File(Constant.DIR.DIR_IMAGE
                        + "/"
                        + DateUtil.makeDateForDir(System.currentTimeMillis()));
                break;
            case TYPE.VOICE_AMR:
                subDir = new File(Constant.DIR.DIR_VOICE
                        + "/"
                        + DateUtil.makeDateForDir(System.currentTimeMillis()));
                break;
        }

        // 创建文件目录
        if (subDir != null && !subDir.exists()) {
            subDir.mkdirs();
        }

        // The name is the current milliseconds plus the extension, e.g. "amr" gives <millis>.amr;
        // any other fileType leaves subDir null, which makes the name relative to the process's
        // working folder.
        file = new File(subDir, System.currentTimeMillis() + "." + extension);
        // If a file with that name already exists, e.g. from a second call in the same
        // millisecond, or if creation fails, the result is null.
        if (!file.exists()) {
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
     * 将输入流转换成字符串
     *
     * @param in
     * @return
     */
    public static String streamToString(InputStream in) {
        try {
            // Uses the platform default charset; readLine strips line ends, so "a\nb" becomes
            // "ab". The stream is left open for the caller to close.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 覆盖原文件生成新文件
     *
     * @param path 新文件所在路径
     * @return 生成的新文件
     */
    public static File generateNewFile(String path) {
        File file = new File(path);
        // Deleting and then creating leaves an empty file at path when both steps succeed; a
        // failure is only printed.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 删除文件夹及其内容
     *
     * @param as_Path          文件夹路径
     * @param ab_IsIncludeRoot 是否删除文件夹本身
     * @throws Exception 路径不存在或并非目录
     */
    public static void uf_DelTree(String as_Path, boolean ab_IsIncludeRoot)
            throws Exception {
        File lo_sFile = new File(as_Path);
        Log.i("lo_sFile", "" + lo_sFile);
        // Unlike deleteAll, a missing path or a plain file is an error here.
        if (!lo_sFile.exists()) {
            throw new Exception("路径并不存在。");
        }

        if (!lo_sFile.isDirectory()) {
            throw new Exception("路径存在但并非目录。");
        }

        File[] lo_Files = lo_sFile.listFiles();
        for (int ii = 0; ii < lo_Files.length; ii++) {
            File lo_File = lo_Files[ii];
            String ls_Name = lo_File.getName();

            if (lo_File.isDirectory() == true) {
                // Sub-folders are always removed together with their own root; only the top folder
                // follows ab_IsIncludeRoot, so passing false empties it but keeps it.
                uf_DelTree(as_Path + "/" + ls_Name, true);
            } else {
                lo_File.delete();
            }
        }

        if (ab_IsIncludeRoot) {
            lo_sFile.delete();
        }

    }

    /**
     * 将对象列表序列化保存到文件
     *
     * @param data     要保存的列表
     * @param location 文件路径
     */
    public static boolean saveObject(List<? extends Serializable> data,
            String location) {
        boolean flag = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(new File(location));
            oos = new ObjectOutputStream(fos);
            // The whole list is written as one object, so readObject must read it back as one
            // List.
            oos.writeObject(data);
            oos.flush();
            // Becomes true only once both the write and the flush have succeeded.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening failed, oos or fos is still null here, and the resulting
                // NullPointerException is absorbed by the empty catch.
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return flag;
    }

    /**
     * 判断是否出现缓存
     *
     * @param cachefile
     */
    private static boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        File data = new File(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }

    public static List<? extends Serializable>  readObject(String locationPath) {
        List<? extends Serializable> data1 = null;
        // A missing cache file yields null without opening anything.
        if (!isExistDataCache(locationPath))
            return data1;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(new File(locationPath));
            ois = new ObjectInputStream(fis);
            // The cast is unchecked; the element types are not verified until the caller uses
            // them.
            data1 = (List<? extends Serializable>) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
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
        return data1;
    }

    /**
     * 文件类型
     */
    public interface TYPE {
        /**
         * These are the codes generateFile switches on to choose the image or voice folder.
         */
        public static final int IMAGE_JPG = 1;
        public static final int VOICE_AMR = 2;
    }
}
