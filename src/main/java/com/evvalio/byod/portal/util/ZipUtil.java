/*
 * Packs a file or a directory tree into one zip archive, and unpacks an archive into a directory.
 * The public zip method prepares the output folder and the archive, then hands off to a private
 * recursive helper that walks the source and writes one entry per regular file. Entry names are
 * each file's absolute path with the base path cut off. Unzip writes every file entry below a
 * destination folder and skips any entry whose canonical path lands outside it.
 */
package com.evvalio.byod.portal.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * 文件夹压缩
     * @param sourcePath	待压缩的文件夹路径
     * @param basePath		虚基准路径(用于构建压缩包中的路径)
     */
    private static void zip(String basePath, File sourcePath, ZipOutputStream zos) throws Exception
    {
        // A null source writes nothing and leaves the archive unchanged.
        if(sourcePath==null)
        {
            return;
        }

        // Only regular files become entries. Directories add nothing themselves, so an empty
        // directory leaves no trace in the archive.
        if(sourcePath.isFile())
        {
            byte[] buf = new byte[1024];
            int len;

            String sourceFilePath = sourcePath.getAbsolutePath();
            // If basePath is not found anywhere in the path, the entry name stays the full
            // absolute path.
            String zipEntryName = sourceFilePath;

            // 去掉前面路径
            int beginIndex = sourceFilePath.indexOf(basePath);
            if (beginIndex != -1)
            {
                // Strips everything up to the end of basePath plus a following separator, e.g. "/a/b"
                // and "/a/b/c/d.txt" give the entry "c/d.txt".
                zipEntryName = sourceFilePath.substring(beginIndex + basePath.length());
                // Dropping the leading separator keeps names relative, e.g. "c/d.txt" rather than
                // "/c/d.txt".
                if (zipEntryName.startsWith(File.separator))
                {
                    zipEntryName = zipEntryName.substring(File.separator.length());
                }
            }

            ZipEntry ze = new ZipEntry(zipEntryName);
            zos.putNextEntry(ze);

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourcePath));
            // Copies the file into the current entry in chunks of up to 1024 bytes until read
            // returns -1 at end of file.
            while ((len=bis.read(buf, 0, 1024)) != -1)
            {
                zos.write(buf, 0, len);
            }
            bis.close();

            // The entry must be closed before the next putNextEntry call starts another one in the
            // same stream.
            zos.closeEntry();
        }
        else
        {
            File[] listFiles = sourcePath.listFiles();
            for(int i=0; i<listFiles.length; i++)
            {
                int beginIndex = listFiles[i].getAbsolutePath().indexOf(sourcePath.getAbsolutePath());
                // The unchanged basePath is passed down at every depth, so all entry names stay
                // relative to the top of the walk.
                zip(basePath, listFiles[i], zos);
            }
        }

    }

    /**
     * Writes the archive to zipPath/zipName, creating zipPath if needed and replacing any earlier
     * archive with that name. Any failure is thrown on to the caller.
     */
    public static void zip(String sourcePath, String zipPath, String zipName) throws Exception {
        // 检测，如果zipPath在sourcePath中，那么无法进行sourcePath的压缩，会造成死循环。
        // 当前压缩操作只处理zipPath不在sourcePath中的情况。

        ZipOutputStream zipOut=null;
        try
        {
            File sourceF = new File(sourcePath);
            // This is a substring test, so any zipPath whose text contains a directory sourcePath
            // is refused. For example, source "/data/src" and target "/data/src/out" throw here,
            // before any file is created.
            if(sourceF.isDirectory() && zipPath.indexOf(sourcePath) != -1)
            {
                throw new IllegalArgumentException("zipPath must not be the child directory of srcPath.");
            }

            File zipFile = new File(zipPath);
            // mkdirs builds every missing parent of zipPath.
            if(!zipFile.exists() || !zipFile.isDirectory())
            {
                zipFile.mkdirs();
            }

            String zipFilePath = zipPath + File.separator + zipName;
            File zipDestF = new File(zipFilePath);
            // An existing archive is deleted only after the security manager, when one is
            // installed, permits it.
            if (zipDestF.exists()) {
                SecurityManager sm=System.getSecurityManager();
                if (sm != null) {
                    sm.checkDelete(zipFilePath);
                }
                zipDestF.delete();
            }
            // Every byte written to the archive also feeds a CRC32 checksum through the
            // CheckedOutputStream wrapper.
            CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(zipDestF), new CRC32());
            zipOut = new ZipOutputStream(cos);

            // 如果是文件文件，需要把源文件的上一级目录去掉最后一级目录
            if(sourceF.isFile())
            {
                // For a single file the base becomes its parent directory, so the entry is just
                // the file name. For example, "/a/b/c.txt" gives base "/a/b" and entry "c.txt".
                int beginIndex = sourcePath.lastIndexOf(File.separator);
                if(beginIndex != -1)
                {
                    sourcePath = sourcePath.substring(0, beginIndex);
                }
            }

            zip(sourcePath, sourceF, zipOut);

            zipOut.flush();
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
            // A failure while closing is printed rather than thrown, so it cannot replace an
            // exception already in flight from the try block.
            if(zipOut!=null)
            {
                try
                {
                    zipOut.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally {
                    zipOut=null;
                }
            }
        }
    }

    /**
     * 解压缩文件
     */
    public static void unzip(String zipFilePath, String destinationPointPath, boolean includeZipName) throws Exception {
        // Extracts into destinationPointPath, or into a subfolder named after the archive when
        // includeZipName is true.
        File zipFile = new File(zipFilePath);

        String parentPath = destinationPointPath;

        if (includeZipName) {
            // 获取压缩文件的名称
            String zipFileName = zipFile.getName();

            String zipBaseName = zipFileName;
            if (zipFileName != null && zipFileName.length() > 0) {
                // Only the last extension is removed, e.g. "data.tar.zip" gives "data.tar". A name
                // with no dot is used as it is.
                int dotIndex = zipFileName.lastIndexOf(".");
                zipBaseName = dotIndex != -1 ? zipFileName.substring(0, dotIndex) : zipFileName;
            }

            // 分割标识
            String separator = File.separator;

            // For example, destination "/out" and archive "pack.zip" give "/out/pack".
            parentPath += (separator+zipBaseName);
        }

        File parentFilePath = new File(parentPath);
        if (!parentFilePath.exists() || !parentFilePath.isDirectory()) {
            parentFilePath.mkdirs();
        }
        // 用于拒绝解压到目标目录之外的条目
        String canonicalParentPath = parentFilePath.getCanonicalPath() + File.separator;

        byte[] buf = new byte[1024];
        // The ZipFile is opened only after the target folder exists.
        ZipFile zip = new ZipFile(zipFile);
        // 枚举方法，枚举出所有文件名称
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while(entries.hasMoreElements()) {// 迭代所有元素
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // Entry names are joined to the folder path as they stand, so "sub/f.txt" lands in
            // parentPath/sub/f.txt.
            String entryPath = parentPath + File.separator + entry.getName();
            File zipEntryPathFile = new File(entryPath);
            // The trailing separator added to canonicalParentPath stops a sibling such as
            // "/out2/x" from matching "/out". It also means an entry that resolves to the folder
            // itself is skipped.
            if (!zipEntryPathFile.getCanonicalPath().startsWith(canonicalParentPath)) {
                continue;
            }

            if(entry.isDirectory()){// 如果是文件夹先创建
                zipEntryPathFile.mkdirs();
            }else{// 如果是文件，则使用IO输出流将文件写入到本地磁盘
                // Archives may list files with no matching directory entries, so parent folders
                // are created on demand.
                File parentFile = zipEntryPathFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                if (!zipEntryPathFile.exists()) {
                    zipEntryPathFile.createNewFile();
                }
                // Opening a FileOutputStream truncates any existing file, so a file already in
                // place is overwritten with the entry's bytes.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zipEntryPathFile));// 打开磁盘文件的输出流
                BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(entry));// 从压缩包中读取文件字符输入流

                int bytesRead;// 每次读取的字节长度
                while((bytesRead = bis.read(buf, 0, 1024)) != -1) {
                    bos.write(buf, 0, bytesRead);
                }
                bos.flush();
                bos.close();
            }
        }
        zip.close();
    }

    /**
     * 使用实例
     */
    public static void main(String[] args) {
        try {
            // Extracts straight into the out folder, with no subfolder named after the archive.
            ZipUtil.unzip("c:\\ziptest\\ziptest.zip", "c:\\ziptest\\out", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
