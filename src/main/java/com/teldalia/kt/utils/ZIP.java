/*
 * Zip helpers that extract an archive into one or two flat folders, compress a file or folder
 * tree, open one entry as a stream, and list entry names as File objects. Extraction strips each
 * entry's path with getImgName, so entries that share a file name in different folders overwrite
 * each other. Target folder paths are joined to names by plain concatenation and must end with a
 * separator.
 */
package com.teldalia.kt.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZIP {

    /**
     * 解压文件：.png 文件放到 bannerImgPath，其他文件放到 iconImgPath（不保留目录结构）
     */
    public static void UnZipFolder(String zipFile, String bannerImgPath, String iconImgPath) throws Exception {
        // Only names ending in lowercase .png go to bannerImgPath. Directory entries still create
        // their folders under bannerImgPath, even though no file is ever written into them.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // 获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(bannerImgPath + szName);
                folder.mkdirs();
            } else {
                File file = null;
                if (szName.endsWith(".png")) {
                    file = new File(bannerImgPath + ZIP.getImgName(szName));
                } else {
                    file = new File(iconImgPath + ZIP.getImgName(szName));
                }
                // The parent is created in case the target folder does not exist yet; with a
                // flattened name, that parent is the target folder itself.
                String path = file.getParent();
                if (!TextUtils.isEmpty(path)) {
                    File parent = new File(path);
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * 解压文件：所有文件放到 bannerImgPath（不保留目录结构）
     */
    public static void UnZipFolder(String zipFile, String bannerImgPath) throws Exception {
        // Directory entries are skipped entirely in this variant.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (!zipEntry.isDirectory()) {
                File file = null;
                file = new File(bannerImgPath + ZIP.getImgName(szName));
                String path = file.getParent();
                if (!TextUtils.isEmpty(path)) {
                    File parent = new File(path);
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    // 去掉路径部分，只保留最后一个 "/" 之后的文件名
    private static String getImgName(String imgName) {
        // For example, "a/b/c.png" becomes "b/c.png" and then "c.png"; a name without "/" is
        // returned unchanged.
        int i = imgName.indexOf("/");
        while (i > -1) {
            imgName = imgName.substring(i + 1, imgName.length());
            i = imgName.indexOf("/");
        }
        return imgName;
    }

    /**
     * 将文件或文件夹压缩到 zipFileName
     */
    public static void ZipFolder(String inputFileName, String zipFileName) throws Exception {
        // For example, "/sdcard/logs" gives folderPath "/sdcard/" and filePath "logs", so entries
        // are named "logs/..." and the archive keeps the top folder's name. finish writes the
        // archive's closing data before the stream closes.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
        File file = new File(inputFileName);
        ZipFiles(file.getParent() + File.separator, file.getName(), out);
        out.finish();
        out.close();
    }

    /**
     * Recurses with folderPath fixed and filePath growing, so every entry name is relative to the
     * parent of the original input. An empty folder gets its own entry ending in a separator so it
     * is kept. The input path must exist, because file.list() gives null otherwise.
     */
    private static void ZipFiles(String folderPath, String filePath, ZipOutputStream zipOutputSteam) throws Exception {
        if (zipOutputSteam == null)
            return;
        File file = new File(folderPath + filePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            inputStream.close();
            zipOutputSteam.closeEntry();
        } else {
            String fileList[] = file.list();
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }

            for (int i = 0; i < fileList.length; i++) {
                ZipFiles(folderPath, filePath + File.separator + fileList[i], zipOutputSteam);
            }
        }
    }

    /**
     * 获取 zip 文件中的文件，返回一个输入流
     */
    public static InputStream UpZip(String zipFileString, String fileString) throws Exception {
        // The ZipFile stays open to back the returned stream.
        ZipFile zipFile = new ZipFile(zipFileString);
        ZipEntry entry = zipFile.getEntry(fileString);
        return zipFile.getInputStream(entry);
    }

    /**
     * 获取zip文件列表
     */
    public static List<File> GetFileList(String zipFileString, boolean bContainFolder, boolean bContainFile)
            throws Exception {
        // Files are built from entry names only and nothing is extracted, so they are relative
        // paths that need not exist on disk. The two flags choose whether folder entries and file
        // entries are included.
        File folder;
        List<File> fileList = new ArrayList<File>();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        String szName = "";

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // 获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                folder = new File(szName);
                if (bContainFolder) {
                    fileList.add(folder);
                }
            } else {
                File file = new File(szName);
                if (bContainFile) {
                    fileList.add(file);
                }
            }
        }
        inZip.close();
        return fileList;
    }

}
