/*
 * Extracts a zip file into an existing directory and returns that directory with a trailing
 * separator. unzip checks the inputs and opens the stream. extractEntries then walks the entries
 * in order: it skips any entry whose path resolves outside the destination, creates the
 * intermediate directories and copies each file's bytes.
 */
package com.cmcm.cmgame.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件解压缩工具类
 *
 */
public class ZipUtils {

    /**
     * 解压 zip 文件到指定目录
     *
     * @param fileZip  zip 文件路径
     * @param destPath 输出目录
     * @return 以分隔符结尾的输出目录
     * @throws IOException 读写失败时抛出
     */
    public static String unzip(String fileZip, String destPath) throws IOException {
        File file = new File(fileZip);
        // Only an existing directory fails here. A path that does not exist passes, and
        // FileInputStream then throws FileNotFoundException.
        if (file.isDirectory()) {
            throw new RuntimeException("需要解压的文件不合法!");
        }
        File destDir = new File(destPath);
        // The destination must already exist as a directory; this method never creates it.
        if (!destDir.isDirectory()) {
            throw new RuntimeException("输出路径不合法!");
        }
        // destPath 结尾添加分隔符
        if (!destPath.endsWith(File.separator)) {
            // Later paths are built by plain string concatenation, so the separator must be
            // present: a destPath of "out" becomes "out" followed by the separator.
            destPath += File.separator;
        }
        FileInputStream fileInputStream = new FileInputStream(fileZip);
        ZipInputStream inZip = new ZipInputStream(fileInputStream);
        // 解压
        try {
            extractEntries(destPath, inZip);
        } catch (Exception e) {
            // Any failure during extraction, IOException included, is rethrown as an unchecked
            // RuntimeException that carries the cause. Only opening or closing the streams
            // surfaces a plain IOException.
            throw new RuntimeException("解压失败：", e);
        }
        inZip.close();
        fileInputStream.close();
        LogUtils.logDebug("gamesdk_ZipUtils", "decompressionFile: " + destPath);
        return destPath;
    }

    private static void extractEntries(String destPath, ZipInputStream inZip) throws IOException {
        ZipEntry nextEntry = inZip.getNextEntry();
        if (nextEntry != null) {
            LogUtils.logDebug("gamesdk_ZipUtils", "decompressionFile nextEntry: " + nextEntry.getName());
        }
        while (nextEntry != null) {
            String entryName = nextEntry.getName();
            // 跳过会解压到输出目录之外的条目
            if (!new File(destPath, entryName).getCanonicalPath()
                    .startsWith(new File(destPath).getCanonicalPath() + File.separator)) {
                inZip.closeEntry();
                nextEntry = inZip.getNextEntry();
                continue;
            }
            // 假如 entryName 为 images/test/test1/test3.bmp，则 images/，images/test/  等也要构造
            String[] split = entryName.split("/");
            StringBuilder pathBuilder = new StringBuilder();
            // The last part names the entry itself; only the parts before it are directories.
            for (int i = 0; i < split.length - 1; i++) {
                String name = split[i];
                if (!name.contains(".")) {
                    pathBuilder.append(name).append("/");
                    DirectoryUtil.createDirectory(destPath + pathBuilder.toString());
                }
            }
            String filePath = destPath + entryName;
            // 如果是目录，则直接创建
            if (filePath.endsWith("/")) {
                DirectoryUtil.createDirectory(filePath);
            } else {
                File outFile = new File(filePath);
                // The parent directory is created again from the full entry path before the output
                // file is opened.
                DirectoryUtil.createParentDirectory(filePath);

                LogUtils.logDebug("gamesdk_ZipUtils", "decompressionFile: " + outFile.getAbsolutePath());

                FileOutputStream fos = new FileOutputStream(outFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                int size;
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the current entry, not at the end of the archive,
                // and at most 1024 bytes move per pass.
                while ((size = inZip.read(buffer)) != -1) {
                    bos.write(buffer, 0, size);
                }
                bos.close();
                fos.close();
            }
            // closeEntry skips any unread data of this entry before getNextEntry moves on.
            inZip.closeEntry();
            nextEntry = inZip.getNextEntry();
        }
    }
}
