/*
 * Runs as a background thread that starts logcat filtered to the Vog tag and appends each line to
 * a numbered file in the given directory, prefixed with a local timestamp. run first calls
 * initFile to choose and open the file. It then reads logcat until the stream ends or stopLogs
 * clears the volatile flag. When the current file disappears or grows past 4 MB, it calls initFile
 * again to open a new one. The finally block destroys the logcat process and closes the reader and
 * the file stream.
 */
package com.renvenix.golo.travel.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 将logcat中Vog标签的日志保存到文件
 */
public class LogDumper extends Thread {

    private static String pid = null;
    private Process logcatProc = null;
    private BufferedReader reader = null;
    private volatile boolean runningFlag = true;
    private String cmd = null;
    private FileOutputStream out = null;
    private String pathString = null;
    private File curFile;
    private String currentLogName;

    /**
     * @param pid 进程标识
     * @param path 需要保存的路径
     */
    public LogDumper(String pid, String path) {
        // The pid goes into a static field, so it is shared by every instance.
        LogDumper.pid = pid;
        this.pathString = path;
        runningFlag = true;
    }

    public void stopLogs() {
        runningFlag = false;
    }

    /**
     * 创建文件
     */
    private void initFile() {
        try {
            File f = new File(pathString);
            File[] fs = f.listFiles();
            // With more than 24 entries in the directory, one file is deleted per call: the one
            // with the oldest modification time. When two times are equal, the name that sorts
            // higher comes first.
            if (fs != null && fs.length > 24) {
                // 删除最老的文件
                List<File> fileList = Arrays.asList(fs);
                Collections.sort(fileList, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return f1.lastModified() < f2.lastModified() ? -1 : f1.lastModified() > f2.lastModified() ? 1 : f2.getName().compareTo(f1.getName());
                    }
                });
                fileList.get(0).delete();
            }

            // A missing or empty directory starts numbering at 1 in the else branch.
            if (fs != null && fs.length > 0) {
                int num = 0;
                // Names follow N_yyyyMMdd-HH.log. Only the numeric prefix before the first
                // underscore drives numbering, and names without an underscore are ignored.
                if (fs[0].getName().split("_") != null && fs[0].getName().split("_").length > 1) {
                    // 所有日志文件的tag
                    num = Integer.valueOf(fs[0].getName().split("_")[0]);
                }

                // Takes the largest prefix across all files and adds one: with files 3_… and 7_…
                // present, the new name starts with 8_. A prefix that is not a number makes
                // Integer.valueOf throw, and initFile does not catch that.
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].getName().split("_") != null && fs[i].getName().split("_").length > 1) {
                        if (Integer.valueOf(fs[i].getName().split("_")[0]) >= num) {
                            // 获取到最大的tag值，将tag+1，创建新的文件
                            num = Integer.valueOf(fs[i].getName().split("_")[0]);
                        }
                    }
                }
                currentLogName = String.valueOf(num + 1) + "_" + new SimpleDateFormat("yyyyMMdd-HH").format(new java.util.Date()) + ".log";
            } else {
                // 第一次创建日志文件
                currentLogName = String.valueOf(1) + "_" + new SimpleDateFormat("yyyyMMdd-HH").format(new java.util.Date()) + ".log";
            }
            curFile = new File(pathString, currentLogName);
            // The file opens in append mode, so reusing an existing name adds to its end. The
            // previous file's stream is closed first.
            if (out != null) {
                out.close();
            }
            out = new FileOutputStream(curFile, true);
        } catch (IOException e) {
            Log.e("异常",e.toString());
            e.printStackTrace();
        }
        // Set after the try, so the command is assigned even when opening the file failed.
        cmd = "logcat -s Vog";
    }

    @Override
    public void run() {
        try {
            setName("VOG_LogDumper");
            initFile();
            // Relies on initFile having set cmd just before.
            logcatProc = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(
                    logcatProc.getInputStream()), 1024);
            while (runningFlag) {
                // 采集特定应用的日志
                // readLine blocks, so stopLogs takes effect only after the next line arrives or
                // logcat ends.
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // 1024 * 1024 * 4 is 4,194,304 bytes. The check runs before each write, so a file
                // can end past that size by the one line that crossed it.
                if (!curFile.exists() || curFile.length() > 1024 * 1024 * 4) {
                    // 该日志文件不存在，或者文件超过4M时重新建一个新的文件
                    initFile();
                    // After a new file is opened, the thread pauses one second before writing the
                    // pending line.
                    this.sleep(1000);
                }
                // Rechecked because stopLogs may have been called while readLine or the sleep was
                // waiting.
                if (!runningFlag) {
                    break;
                }
                if (line.length() == 0) {
                    continue;
                }
                if (out != null) {
                    // Each line is stamped with the time it was read here, not logcat's own time,
                    // using a format object created per line.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
                    out.write((date + " " + line + "\n").getBytes());
                }
            }

        } catch (Exception e) {
            Log.e("异常",e.toString());
            e.printStackTrace();
        } finally {
            // Runs on every exit path: stopLogs, end of stream or an exception.
            if (logcatProc != null) {
                logcatProc.destroy();
                logcatProc = null;
            }

            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                    Log.e("异常",e.toString());
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("异常",e.toString());
                    e.printStackTrace();
                }
                out = null;
            }
        }
    }
}
