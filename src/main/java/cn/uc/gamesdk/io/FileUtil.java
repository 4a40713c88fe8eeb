/*
 * Static helpers that move bytes between streams and files in local storage: saving a stream,
 * copying, writing bytes or encrypted text, unpacking zip archives, and creating, renaming,
 * measuring and deleting files and directories. Most methods first check their arguments and
 * whether the paths exist, then do the I/O. They report success as a boolean or null instead of
 * throwing, and send caught exceptions to SdkLog under TAG. unzip opens the archive and hands the
 * stream to unzipStream, createFile relies on createDir, getPathSize on calculateSize, and
 * clearDirectory on the recursive delete. No state is shared between calls apart from the two
 * constants.
 */
package cn.uc.gamesdk.io;

import android.app.Activity;

import cn.uc.gamesdk.security.SecurityUtil;
import cn.uc.gamesdk.log.SdkLog;
import cn.uc.gamesdk.support.LogConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 系统文件操作工具类
 * 
 */
public class FileUtil {

    /**
     * Tag passed as the first argument of every SdkLog.logError call in this class.
     */
    public static final String  TAG         = "FileUtil";

    /**
     * Copy buffer size in bytes for saveStream, unzipStream and copyFile; a 20000-byte entry is
     * therefore written in chunks of 8192, 8192 and 3616 bytes.
     */
    public static final int     BUFFER_SIZE = 8192;

    /**
     * 读取输入流的数据， 保存至指定路径， 如果文件已经存在且允许覆盖则覆盖写入。
     * 
     * @param is 输入流
     * @param savePath 保存路径
     * @param mIsOverwrite 文件已经存在时是否覆盖
     * @return 保存文件，未保存时返回null
     * @throws IOException 上层捕获异常
     */
    public static File saveStream(InputStream is, String savePath, boolean mIsOverwrite) throws IOException  {
        // 校验参数
        if (is == null || savePath == null) {
            // Bad arguments give the same null as an existing file that was kept, so a null result
            // alone does not say which case happened.
            return null;
        }
        // 创建目标文件
        File saveFile = new File(savePath);
        // Writing happens when overwriting is allowed or the file is absent; an existing file with
        // mIsOverwrite false skips to the final return null.
        if (mIsOverwrite || !saveFile.exists()) {
            if (!saveFile.exists()) {
                // createNewFile returns false if the file appeared after the exists check, and the
                // method then gives up with null.
                boolean result = saveFile.createNewFile();
                if (!result) {
                    return null;
                }
            }
            // 写入文件
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            // Opening a FileOutputStream truncates an existing file, so an overwrite replaces the
            // old contents rather than appending to them.
            FileOutputStream fos = new FileOutputStream(saveFile);
            try {
            // The loop ends when read returns -1 at end of stream, and also on a read of zero
            // bytes.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            // The caller's stream is closed here as well, so it cannot be read again after a file
            // is returned.
            is.close();
            } finally {
                fos.close();
            }
            
            // 返回保存文件
            return saveFile;
        }
        // 文件存在， 立即返回
        return null;
    }
    
    public static String readFileToString(File file) throws IOException {
        // The file is read into a buffer sized by available(), then decoded with the platform
        // default charset.
        InputStream is = new FileInputStream(file);
        byte[] buffer = new byte[is.available()];
        int total = 0;
        int n;
        while (total < buffer.length && (n = is.read(buffer, total, buffer.length - total)) != -1) {
            total += n;
        }
        is.close();
        String result = new String(buffer, 0, total);
        
        return result;
    }

    /**
     * 解压文件到指定SD卡
     * 
     * @param activity
     * @param unZipFileName
     * @param savePath
     */
    public static void unzip(Activity activity, String unZipFileName, String savePath) {

        {
            // The archive must exist as a file; activity is used only in the null check below.
            File unZipFile = new File(unZipFileName);
            // 校验参数
            if (activity == null || !unZipFile.exists()) {
                return;
            }
            // 执行解压开始
            try {
                InputStream is = new FileInputStream(unZipFileName);

                // No callback is passed and the boolean result is ignored; failures inside
                // unzipStream are logged there, and only a failure to open the archive is logged
                // below.
                unzipStream(is, savePath, null);
            } catch (Exception e) {
                SdkLog.logError(TAG, "unzip", "io",
                    "unzip failed, should check whether declared WRITE_EXTERNAL_STORAGE permission",
                    e, 2, LogConfig.MODULE);
            }
        }
    }

    /**
     * 解压文件到指定SD卡
     * 
     * @param is
     * @return 解压成功返回true，失败返回false
     */
    public static boolean unzipStream(InputStream is, String savePath, FileCallback callback) {

        // Stays false unless every entry is read and every written file is closed without an
        // exception.
        boolean result = false;

        try {
            File storeFile = new File(savePath);
            if (!storeFile.exists()) {
                // The mkdirs result is not checked here; if the directory cannot be created,
                // opening an entry for writing later throws and is logged.
                storeFile.mkdirs();
            }
            // 解压目录的规范路径，用于过滤指向目录之外的条目
            String storePath = storeFile.getCanonicalPath();
            // The trailing separator makes the prefix test exact: with a store path of /data/out,
            // a target in /data/outside would pass startsWith, but the prefix /data/out/ rejects
            // it.
            if (!storePath.endsWith(File.separator)) {
                storePath = storePath + File.separator;
            }
            ZipInputStream inZip = new ZipInputStream(is);
            try {
            ZipEntry zipEntry;
            String szName = "";

            // getNextEntry positions inZip at the start of each entry's data, so the reads below
            // return only the current entry's bytes.
            while ((zipEntry = inZip.getNextEntry()) != null)
            {

                szName = zipEntry.getName();

                if (zipEntry.isDirectory())
                {

                    // strip the trailing separator to get the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    // The entry name is joined onto savePath, and getCanonicalPath resolves any ..
                    // segments so the prefix check sees the real target.
                    File folder = new File(savePath + File.separator + szName);
                    // Entries that resolve outside the store directory are skipped silently; for
                    // example ../x.txt under /data/out resolves to /data/x.txt and is not created.
                    if (!folder.getCanonicalPath().startsWith(storePath)) {
                        continue;
                    }
                    folder.mkdirs();

                }
                else
                {

                    // Canonicalising resolves .. parts of the file entry's name before the same
                    // prefix check as for folders.
                    File mkDir = new File(savePath + File.separator + szName);
                    if (!mkDir.getCanonicalPath().startsWith(storePath)) {
                        continue;
                    }
                    // An existing file at the target is removed first so that the entry's contents
                    // replace it.
                    if (mkDir.exists()) {
                        mkDir.delete();
                    }
                    mkDir.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(mkDir);
                    try {

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = 0;
                    while ((len = inZip.read(buffer)) > 0) out.write(buffer, 0, len);
                    out.flush();
                    // flush followed by getFD().sync() pushes the bytes to the storage device
                    // before close, so the file is complete on disk when the callback receives it.
                    out.getFD().sync();
                    } finally {
                        out.close();
                    }

                    // 文件关闭后再回调
                    if (callback != null) {
                        // Runs once for each file written, never for directory entries or for
                        // entries that were skipped.
                        callback.onFileSaved(mkDir);
                    }
                }

            }
            } finally {
                // Closing the ZipInputStream also closes the stream passed in by the caller.
                inZip.close();
            }

            result = true;
        } catch (Exception e) {
            // A failure partway through leaves result false, and the files already written stay on
            // disk.
            SdkLog.logError(TAG, "unzip", "io",
                "unzip2 failed, should check whether declared WRITE_EXTERNAL_STORAGE permission", e,
                2, LogConfig.MODULE);
        }

        return result;
    }

    /**
     * 判断目录或文件是否存在
     * 
     * @param fileName 目录或文件名字
     * @return 如果存在，返回true, 不存在返回false
     */
    public static boolean exists2(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * 创建文件，先创建所在目录
     */
    public static boolean createFile(String dirPath, String filePath) {
        // Returns false when filePath already exists, when its directory is neither there nor
        // made, or when an exception occurs.
        boolean result = false;
        File file = new File(filePath);
        if (file.exists()) {
            return result;
        }
        try {
            // The directory is prepared before createNewFile, because the parent must exist for
            // the file to be created; one already there serves (createDir gives false for it).
            result = createDir(dirPath) || new File(dirPath).isDirectory();
            if (!result) {
                return false;
            }
            result = file.createNewFile();
        } catch (Exception e) {
            SdkLog.logError(TAG, "createFile", "io", "create file error： "
                + "dirPath = " + dirPath + " filePath = " + filePath, e, 2,
                LogConfig.MODULE);
            result = false;
        }
        return result;
    }

    /**
     * 复制文件

     * @param srcFileName 源文件
     * @param descFileName 目标文件
     * @param isOverWrite 如果目标文件存在，是否覆盖写入
     * @return 操作成功与否
     */
    public static boolean copyFile(String srcFileName, String descFileName, boolean isOverWrite) {
        boolean result = false;

        // 校验参数，检查文件是否存在
        {
            if (srcFileName == null || descFileName == null) {
                return result;
            }

            File srcFile = new File(srcFileName);
            if (!srcFile.exists()) {
                return result;
            }
        }

        // 复制文件
        try {
            File descFile = new File(descFileName);
            // With isOverWrite false, an existing target is left untouched and false is returned.
            if (!isOverWrite && descFile.exists()) {
                return result;
            }
            // An existing target counts as ready; otherwise createNewFile must succeed before
            // copying starts.
            result = descFile.exists() || descFile.createNewFile();
            if (!result) {
                return result;
            }
            InputStream is = new FileInputStream(srcFileName);
            try {
            // Opening the output truncates the target, so a shorter source fully replaces a longer
            // old file.
            OutputStream os = new FileOutputStream(descFile);
            try {
            byte[] buffer = new byte[BUFFER_SIZE];

            // 读取源文件
            int readCount = 0;
            while ((readCount = is.read(buffer)) > 0) {
                os.write(buffer, 0, readCount);
            }

            // 关闭流
            } finally {
                os.close();
            }
            } finally {
                is.close();
            }
            result = true;
        } catch (Exception e) {
            SdkLog.logError(TAG, "copyFile", "io",
                "copyFile failed, should check whether declared WRITE_EXTERNAL_STORAGE permission",
                e, 2, LogConfig.MODULE);
            // Any I/O error during the copy turns the earlier true from the creation step back
            // into false.
            result = false;
        }
        return result;
    }

    /**
     * 保存文件
     * 
     * @param data 文件数据
     * @param descFileName 目标文件路径
     * @param isOverWrite 如果文件已经存在， 是否覆写
     * @return boolean
     */
    public static boolean writeBytesToFile(byte[] data, String descFileName, boolean isOverWrite) {
        boolean result = false;
        // 校验参数
        if (data == null || descFileName == null) {
            return result;
        }

        try {
            File descFile = new File(descFileName);
            if (!isOverWrite && descFile.exists()) {
                return result;
            }
            // An existing file counts as ready; otherwise createNewFile must succeed. The whole
            // array is then written in one call over the truncated file.
            if (descFile.exists() || descFile.createNewFile()) {
                FileOutputStream fos = new FileOutputStream(descFile);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                result = true;
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, "copyFile", "io",
                "copyFile3 error, should check whether declared WRITE_EXTERNAL_STORAGE permission",
                e, 2, LogConfig.MODULE);
        }

        return result;
    }

    /**
     * 获得指定目录下所有文件及子目录的大小
     * 
     * @param file 目录
     * @return size 大小
     */
    public static long calculateSize(File file) {
        long size = 0;
        // Files add their length and directories add their own length() plus their contents,
        // recursively. Example: a folder holding files of 100 and 50 bytes and a subfolder of
        // length 4096 with one 10-byte file gives 100 + 50 + 4096 + 10 = 4256. A null or
        // non-directory argument gives 0.
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return size;
            }
            for (File childFile : files) {
                if (childFile.isFile()) {
                    size = size + childFile.length();
                } else if (childFile.isDirectory()) {
                    size = size + childFile.length() + calculateSize(childFile);
                }
            }
        }
        return size;
    }
    
    /**
     * 将指定内容写入指定文件
     * 
     * @param path
     * @param content
     */
    public static void writeStringToFile(String path, String content) {

        try {
            File file = new File(path);
            if (file.exists()) {
                // Deleting and recreating the file leaves none of the old bytes in place.
                file.delete();
            }
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(path);
            // The bytes stored are the output of SecurityUtil.encrypt, not the plain text of
            // content.
            fos.write(SecurityUtil.encrypt(content));
            fos.close();
        } catch (Exception e) {
            SdkLog.logError(TAG, "writeContentToFile", "io",
                "无法将 " + content + " 写入到" + path + "的文件中", e, 2,
                LogConfig.MODULE);

        }

    }

    /**
     * 创建目录
     * 
     * @param dirPath 目录
     * @return 是否创建成功
     */
    public static boolean createDir(String dirPath) {
        // Returns true only when mkdirs creates the directory during this call; a directory that
        // already exists gives false.
        boolean result = false;
        File dirFile = new File(dirPath);
        if (dirFile.exists()) {
            if (dirFile.isDirectory()) {
                return result;
            } else {
                // A plain file at dirPath is deleted so the directory can be created in its place.
                dirFile.delete();
            }
        }

        try {
            result = dirFile.mkdirs();
        } catch (Exception e) {
            SdkLog.logError(TAG, "createDir", "io", "create path error: " + "dirPath = " + dirPath, e, 2, LogConfig.MODULE);
            result = false;
        }

        return result;
    }

    /**

     * 重命名文件
     * 
     * @param oldFilePath 原名
     * @param newFilePath 新名
     * @return void
     */
    public static void renameFile(String oldFilePath, String newFilePath) {
        if (oldFilePath == null || newFilePath == null) {
            return;
        }

        File file = new File(oldFilePath);
        if (file.exists()) {
            // The result of renameTo is discarded, so the caller receives no indication whether
            // the rename worked.
            file.renameTo(new File(newFilePath));
        }
    }

    /**
     * 创建一个空文件， 如果指定路径存在， 则不创建
     * 
     * @param filePath 目标文件
     * @return boolean，成功创建返回true,失败false
     */
    public static boolean createNewFile(String filePath) {
        boolean result = false;

        File file = new File(filePath);
        // An existing path gives false, whether it is a file or a directory.
        if (file.exists()) {
            return result;
        }
        try {
            result = file.createNewFile();
        } catch (Exception e) {
            SdkLog.logError(TAG, "createFile", "io", "create file2 error： "
                + " filePath = " + filePath, e, 2, LogConfig.MODULE);
            result = false;
        }
        return result;
    }

    /**
     * 删除文件/目录
     * 
     * @param fileName 要删除的文件名或目录名
     * @return void
     */
    public static void delete(String fileName) {
        if (fileName != null) {
            File file = new File(fileName);
            if (file.exists()) {
                // Children are deleted depth-first, because File.delete removes a directory only
                // once it is empty.
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        delete(files[i].toString());
                    }
                }
            } else {
                return;
            }
            file.delete();
        }
    }

    /**
     * 清空目录
     * 
     * @param dirName 目录名
     * @return void
     */
    public static void clearDirectory(String dirName) {
        if (dirName != null) {
            File dir = new File(dirName);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    // Every child goes through the recursive delete, while dir itself is kept.
                    delete(files[i].toString());
                }
            } else {
                return;
            }
        }
    }

    /**
     * 获取文件修改时间
     * @param path
     * @return
     */
    public static long getLastModified(String path) {
        File file = new File(path);
        if(file.exists())
            return file.lastModified();
        // 0 stands for a missing path, the same value File.lastModified gives for an absent file.
        return 0;
    }
    
    /**
     * 获取文件/文件夹大小
     * @param path
     * @return
     */
    public static long getPathSize(String path) {
        File file = new File(path);
        if(file.exists())
            return calculateSize(file);
        return 0;
    }

}
