/*
 * Static file helpers for external storage. They cover fixed folder paths under the storage root,
 * creating directories and files, deleting single files or whole trees, copying, and writing an
 * InputStream to a new file. Directory arguments are normalized by appending a separator when one
 * is missing, before the file name is joined on. Results are reported as booleans or simply
 * logged, with exceptions caught inside. copyFile makes its target through createFile, which
 * replaces any existing file, while writeFileFromStream never overwrites.
 */
package com.gallano.djdriver.entity;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String Tag = "FileUtils";
    public static final String AvatarFileName = "avatar.jpg";
    public static final String TempAvatarFileName = "temp_avatar.jpg";
    public static final String CardFileName = "card.jpg";
    public static final String TempCardFileName = "temp_card.jpg";

    /**
     * These paths are computed once, when the class loads, from the external storage root.
     */
    public static final String AppBroadcastAudioFilePath = Environment
            .getExternalStorageDirectory() + "/gallano/broadcast";
    public static final String AppAudioFilePath = Environment
            .getExternalStorageDirectory() + "/gallano/audio";
    public static final String AppPhotoFilePath = Environment
            .getExternalStorageDirectory() + "/gallano/photo";
    public static final String AppTempFilePath = Environment
            .getExternalStorageDirectory() + "/gallano/temp";

    public static final String BaiduOfflineMapRootPath =
            Environment.getExternalStorageDirectory() + "/BaiduMapSdk";

    /**
     * 在SD卡上创建一个文件
     */
    public static boolean createFile(String path, String fileName) {
        boolean bool = false;
        // createDir fails only when storage is not mounted. Any existing file with the same name
        // is then deleted so that a new empty file is created.
        if (!createDir(path)) {
            Log.d("createFile", "创建目录失败");
            return bool;
        }

        String destDirName = path;
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }

        File file = new File(destDirName + fileName);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        try {
            Log.d("createFile", "创建文件成功");
            // createNewFile returns false if the file still exists, for example when the delete
            // above did not succeed.
            bool = file.createNewFile();
        } catch (IOException e) {
            Log.d("createFile", "创建文件失败");
        }
        return bool;
    }

    /**
     * 在SD卡上创建目录
     * 
     * @param dirName
     */
    public static boolean createDir(String dirName) {

        boolean bool = false;

        // Returns true whenever storage is mounted, whether or not mkdirs actually created
        // anything. When storage is not mounted, no directory is attempted and the result is
        // false.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            File file = new File(dirName);
            file.mkdirs();
            bool = true;
        }
        return bool;
    }

    /**
     * 删除单个文件
     * 
     * @param fileName
     *            *
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String fileName) {
        boolean bool = false;
        File file = new File(fileName);
        // A missing path or a directory returns false. Only an existing regular file that delete
        // removes gives true.
        if (file.isFile() && file.exists()) {
            bool = file.delete();
            return bool;
        }
        return bool;
    }

    /**
     * 删除单个文件
     * 
     * @param filePath
     *            文件所在的路径。
     * @param fileName
     *            被删除的文件名。
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath, String fileName) {

        boolean bool = false;

        // An empty name skips the deletion and returns false.
        if (!fileName.equals("")) {
            String destDirName = filePath;
            if (!destDirName.endsWith(File.separator)) {
                destDirName = destDirName + File.separator;
            }
            File file = new File(destDirName + fileName);
            if (file.isFile() && file.exists()) {
                bool = file.delete();
            }
        }
        return bool;
    }

    /**
     * 删除目录中除了except之外的文件
     * 
     * @param dirName
     *            need to delete files
     * @param except
     *            do not delete except
     * @return 成功->true，否则返回false
     */
    public static boolean deleteFilesExcept(String dirName, String except) {
        boolean bool = false;
        // A null except returns false without touching anything.
        if (except == null) {
            return bool;
        }
        String dest_dir_name = dirName;
        if (!dest_dir_name.endsWith(File.separator)) {
            dest_dir_name = dest_dir_name + File.separator;
        }
        File directory = new File(dest_dir_name);
        // bool starts as true, so an empty directory reports success.
        bool = true;
        if (!directory.exists() || !directory.isDirectory()) {
            Log.d(Tag, "目录不存在或者不是目录");
            return bool = false;
        }
        File[] files = directory.listFiles();
        for (int i = 0; i != files.length; i++) {
            if (files[i].isFile()) {
                // The excepted file is skipped, but bool keeps its previous value. The check below
                // therefore uses the result of the last deletion, or true if the excepted file
                // comes first.
                if (!files[i].getName().equals(except)) {
                    bool = deleteFile(files[i].getAbsolutePath());
                }
                if (!bool) {
                    break;
                }
            } else {
                // 删除子目录
                bool = deleteDirectory(files[i].getAbsolutePath());
                // Subdirectories are removed whole by deleteDirectory, even if they contain a file
                // named like except. The first failure stops the loop and the method returns
                // false.
                if (!bool) {
                    break;
                }
            }
        }
        if (!bool) {
            return false;
        }
        return true;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     * 
     * @param dirName
     *            被删除的目录所在的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String dirName) {
        boolean bool = false;

        String dest_dir_name = dirName;
        if (!dest_dir_name.endsWith(File.separator)) {
            dest_dir_name = dest_dir_name + File.separator;
        }
        File directory = new File(dest_dir_name);
        bool = true;
        // A missing path or a plain file returns false before anything is deleted.
        if (!directory.exists() || !directory.isDirectory()) {
            Log.d(Tag, "目录不存在或者不是目录");
            return bool = false;
        }
        File[] files = directory.listFiles();
        // Works depth first: the contents go before the directory itself, because File.delete
        // removes only empty directories. The first failure stops the loop and leaves the
        // remaining entries in place.
        for (int i = 0; i != files.length; i++) {
            if (files[i].isFile()) {
                bool = deleteFile(files[i].getAbsolutePath());
                if (!bool) {
                    break;
                }
            } else {
                // 删除子目录
                bool = deleteDirectory(files[i].getAbsolutePath());
                if (!bool) {
                    break;
                }
            }
        }
        if (!bool) {
            Log.d(Tag, "删除目录失败");
            return false;
        }
        // 删除当前目录
        if (directory.delete()) {
            Log.d(Tag, "删除目录成功");
            return true;
        } else {
            Log.d(Tag, "删除目录失败");
            return false;
        }
    }

    /**
     * 复制文件到一个新的路径。
     * 
     * @param src_file_path
     *            被复制的文件路径。
     * @param src_file_name
     *            被复制的文件名字。
     * @param tar_file_path
     *            目标路径
     * @param tar_file_name
     *            目标名字。
     * @return 复制成功->true。
     */
    public static boolean copyFile(String src_file_path, String src_file_name,
            String tar_file_path, String tar_file_name) {
        boolean bool = false;

        // The name is joined after the separator is added. For example, "/sdcard/a" and "b.jpg"
        // give "/sdcard/a/b.jpg".
        if (!src_file_path.endsWith(File.separator)) {
            src_file_path = src_file_path + File.separator;
        }
        Log.d("********", src_file_path + src_file_name);
        File f = new File(src_file_path + src_file_name);
        if (!f.exists() || !f.isFile()) {
            Log.d("copyFile", "文件不存在或者不是文件");
            return bool;
        }

        // createFile deletes any existing target first, so a copy replaces it. It also fails
        // whenever external storage is not mounted, even if the target lies elsewhere.
        if (!createFile(tar_file_path, tar_file_name)) {
            Log.d("copyFile", "创建文件失败");
            return bool;
        }
        String tar_dir_path = tar_file_path;
        if (!tar_dir_path.endsWith(File.separator)) {
            tar_dir_path = tar_dir_path + File.separator;
        }

        File f_tar = new File(tar_dir_path + tar_file_name);

        try {
            InputStream is = new FileInputStream(f);
            OutputStream os = new FileOutputStream(f_tar);
            // Copies in chunks of 1024 bytes. Only the output stream is closed here.
            byte[] bytes = new byte[1024];
            int len = -1;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            os.flush();
            os.close();
            Log.d("copyFile", "复制文件成功");
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bool;
    }

    /**
     * Works the same as the four-argument copy, except the source is given as a single full path.
     */
    public static boolean copyFile(String src_file_name, String tar_file_path, String tar_file_name) {
        boolean bool = false;

        File f = new File(src_file_name);
        if (!f.exists() || !f.isFile()) {
            Log.d("copyFile", "文件不存在或者不是文件");
            return bool;
        }

        if (!createFile(tar_file_path, tar_file_name)) {
            Log.d("copyFile", "创建文件失败");
            return bool;
        }
        String tar_dir_path = tar_file_path;
        if (!tar_dir_path.endsWith(File.separator)) {
            tar_dir_path = tar_dir_path + File.separator;
        }

        File f_tar = new File(tar_dir_path + tar_file_name);

        try {
            InputStream is = new FileInputStream(f);
            OutputStream os = new FileOutputStream(f_tar);
            byte[] bytes = new byte[1024];
            int len = -1;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            os.flush();
            os.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bool;
    }

    public static void writeFileFromStream(String tar_file_path,
            String tar_file_name,
            InputStream inputStream) {

        // Unlike createFile, this method checks the mount state up front and just returns when
        // storage is not mounted.
        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            Log.d(Tag, "没有SD卡");
            return;
        }
        if (!tar_file_path.endsWith(File.separator)) {
            tar_file_path = tar_file_path + File.separator;
        }
        File saveFile = new File(tar_file_path + tar_file_name);
        Log.e(Tag, tar_file_path + tar_file_name);
        // An existing file is never replaced. In that case the input stream is left unread.
        if (saveFile.exists()) {
            Log.d(Tag, "文件已经存在");
            return;
        }

        File savePath = new File(tar_file_path);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        try {
            if (!saveFile.createNewFile()) {
                Log.d(Tag, "创建文件失败");
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(Tag, "创建文件出现异常");
            return;
        }

        try {
            OutputStream os = new FileOutputStream(saveFile);
            byte[] bytes = new byte[1024];
            int len = -1;
            // The loop stops when read returns 0 or -1. The caller's input stream is not closed
            // here.
            while ((len = inputStream.read(bytes)) > 0) {
                os.write(bytes, 0, len);
            }
            os.flush();
            os.close();
            Log.d(Tag, "成功将流数据写入到文件");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(Tag, "没有找到文件");
            // The partial file is deleted after a write failure, so a later call does not stop at
            // the exists check.
            saveFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(Tag, "写文件异常");
            saveFile.delete();
        }
    }

    /**
     * 判断一个文件是否存在。
     * 
     * @param fileName
     * @return 存在返回true。
     */
    public static boolean isFileExists(String fileName) {
        // This is also true for directories, not only for files.
        File file = new File(fileName);
        return file.exists();
    }
}
