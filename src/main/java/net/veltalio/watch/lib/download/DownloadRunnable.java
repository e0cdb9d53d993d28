/*
 * Carries out one DownloadTask on an executor thread. It checks any existing target file,
 * downloads into a sibling file ending in .temp, checks the result against the hash in the task's
 * name when one is given, and renames it into place. A partial .temp file is resumed with an HTTP
 * Range request, so a pause or a failed attempt keeps the bytes already written. Status goes back
 * to DownloadManager through ProgressListener. shouldContinue polls the task's action and
 * isRunning flag, which DownloadManager can change through bindTask, before each read.
 */
package net.veltalio.watch.lib.download;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.HashUtils;

public class DownloadRunnable implements Runnable {
    private static final String TAG = "DownloadRunnable";

    private DownloadTask task;
    private DownloadManager.ProgressListener listener;

    DownloadRunnable(DownloadTask task, final DownloadManager.ProgressListener listener){
        this.task = task;
        this.listener = listener;
    }

    // Maps an operation to the status reported to the listener
    private int operationToStatus(DownloadTask.DownloadAction action){
        // Any other action falls back to status 2.
        switch (action) {
            case DOWNLOAD:
                return 2;
            case PAUSE:
                return 3;
            case CANCEL:
                return 6;
        }
        return 2;
    }

    /**
     * Throws on network or file errors so that run() can retry, and the .temp file is kept so a
     * retry resumes from its length. The task's downloaded field holds the expected size and its
     * total field holds the bytes written. Every onProgress call passes getTotal() as downloaded
     * and getDownloaded() as total.
     */
    private void downloadToFile(File tmpFileForDownload) throws IOException{
        BufferedInputStream buffered_input_stream = null;
        RandomAccessFile output_file = null;

        try {
            if(!shouldContinue())
                return;

            int buffer_chunk_size = 2048 * 1024; //2MB
            byte[] buffer = new byte[buffer_chunk_size];

            int chunk_size;

            long bytes_expected;

            output_file = new RandomAccessFile(tmpFileForDownload, "rw");

            long downloaded_size = output_file.length();

            URL download_url = new URL(task.getUrl());
            URLConnection urlConnection = download_url.openConnection();
            // Set both the connect timeout and the read timeout
            urlConnection.setConnectTimeout(20*1000);
            urlConnection.setReadTimeout(30*1000);
            // Resumes from what is already on disk: a 500-byte .temp file sends Range bytes=500-
            // and writing continues at offset 500.
            urlConnection.setRequestProperty("Range", "bytes=" + downloaded_size + "-");

            int content_length = urlConnection.getContentLength(); // get the expected content length of the body

            // The content length is what remains, so 500 on disk plus 1500 remaining gives 2000.
            // An unknown length (-1), as in a chunked answer, is read to the end of the stream.
            bytes_expected = content_length < 0 ? Long.MAX_VALUE : content_length + downloaded_size;

            task.setDownloaded(bytes_expected);
            task.setTotal(downloaded_size);

            // When the file already holds the expected bytes, as with content_length 0 after a
            // complete earlier attempt, nothing is read and the hash check follows.
            if (downloaded_size < bytes_expected) {
                //seek file to right position
                output_file.seek(downloaded_size);

                // resume download
                buffered_input_stream = new BufferedInputStream(urlConnection.getInputStream());

                long currentTime = 0;
                while (downloaded_size < bytes_expected) {
                    if(!shouldContinue())
                        return;

                    chunk_size = buffered_input_stream.read(buffer); // read the buffer from InputSteam

                    if (chunk_size > 0) {
                        output_file.write(buffer, 0, chunk_size);
                        downloaded_size += chunk_size;
                        task.setTotal(downloaded_size);

                        long now = System.currentTimeMillis();
                        // Progress is reported at most about once a second. currentTime starts at
                        // 0, so the first chunk always reports, and Math.abs keeps reports coming
                        // if the clock moves backwards.
                        if(Math.abs(now - currentTime) >= 1000){
                            currentTime = now;
                            listener.onProgress(task, 2, task.getTotal(), task.getDownloaded());
                        }
                    } else if (chunk_size < 0) {
                        // With an unknown length, the end of the stream is the real end, so the
                        // byte count becomes the expected size. With a known length, an early end
                        // is an error that run() retries.
                        if (content_length < 0) {
                            task.setDownloaded(downloaded_size);
                            break;
                        }
                        throw new IOException("Stream ended before the expected size");
                    }
                }
            }else if (downloaded_size > bytes_expected){
                // if size larger than expected, abort.
                listener.onProgress(task, 5, task.getTotal(), task.getDownloaded());
                if(Logger.enabled) Logger.fifthLog.debug(TAG, "The download file larger than expected");
                tmpFileForDownload.delete();
                return;
            }

            // A non-empty task name is compared with the file hash. On a mismatch the .temp file
            // is deleted, so the next attempt starts from zero.
            if (!TextUtils.isEmpty(task.getName())) {
                if (!TextUtils.equals(task.getName(), HashUtils.fileHash(tmpFileForDownload))) {
                    listener.onProgress(task, 5, task.getTotal(), task.getDownloaded());
                    if(Logger.enabled) Logger.fifthLog.debug(TAG, "The download file's md5 does not match");
                    tmpFileForDownload.delete();
                    return;
                }
            }

            listener.onProgress(task, 2, task.getTotal(), task.getDownloaded());
            // Status 4 is sent only once the file sits at its final path.
            if (tmpFileForDownload.renameTo(task.getFile()))
                // successful download
                listener.onProgress(task, 4, task.getTotal(), task.getDownloaded());
            else {
                listener.onProgress(task, 5, task.getTotal(), task.getDownloaded());
                if(Logger.enabled) Logger.fifthLog.debug(TAG, "The download file rename failed");
                tmpFileForDownload.delete();
            }
        } finally {
            // close resource access to the file and stream
            if (buffered_input_stream != null) {
                try {
                    buffered_input_stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output_file != null) {
                try {
                    output_file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs on every exit, including early returns from shouldContinue. A cancelled task
            // loses its partial .temp file, while a paused one keeps it for resuming.
            if(DownloadTask.DownloadAction.CANCEL == task.getAction()){
                tmpFileForDownload.delete();
            }
        }
    }

    /**
     * A set isRunning flag reports status 3, which makes DownloadManager put the task back at the
     * head of its queue. Any action other than DOWNLOAD reports its mapped status: 3 for PAUSE, 6
     * for CANCEL. In either case the caller stops.
     */
    private boolean shouldContinue(){
        if(task.isRunning()){
            listener.onProgress(task, 3, task.getTotal(), task.getDownloaded());
            if(Logger.enabled) Logger.fifthLog.debug(TAG, "status changed, status=3");
            return false;
        }else if(DownloadTask.DownloadAction.DOWNLOAD != task.getAction()){
            listener.onProgress(task, operationToStatus(task.getAction()), task.getTotal(), task.getDownloaded());
            if(Logger.enabled) Logger.fifthLog.debug(TAG, "Operation changed, Operation=" + task.getAction());
            return false;
        }
        return true;
    }

    /**
     * Copies a new request into the task this runnable polls, so a changed action is seen at the
     * next shouldContinue call.
     */
    protected void bindTask(DownloadTask newTask){
        this.task.updateFrom(newTask);
    }

    @Override
    public void run() {
        File outputFile = task.getFile();

        // If the outputFile already exists, then check the md5 code or delete it
        if (outputFile.exists()) {
            if (!TextUtils.isEmpty(task.getName())) {
                if (!TextUtils.equals(task.getName(), HashUtils.fileHash(outputFile))) {
                    if (!outputFile.delete()) {
                        listener.onProgress(task, 5, 0, 0);
                        if(Logger.enabled) Logger.fifthLog.debug(TAG, "Delete old file failed");
                        return;
                    }
                }else {
                    listener.onProgress(task, 4, outputFile.length(), outputFile.length());
                    if(Logger.enabled) Logger.fifthLog.debug(TAG, "File exist");
                    return;
                }
            } else {
                if (!outputFile.delete()) {
                    listener.onProgress(task, 5, 0, 0);
                    if(Logger.enabled) Logger.fifthLog.debug(TAG, "Delete old file failed");
                    return;
                }
            }
        }

        if(!shouldContinue())
            return;

        // The .temp path is derived from the target, so a later run for the same file finds it and
        // resumes.
        File tmpFileForDownload = new File(task.getFile().getAbsolutePath() + ".temp");
        if (!tmpFileForDownload.exists()) {
            try {
                boolean ret = tmpFileForDownload.createNewFile();
                if (!ret) { // Create file failed
                    listener.onProgress(task, 5, 0, 0);
                    if(Logger.enabled) Logger.fifthLog.debug(TAG, "Create file failed");
                    return;
                }
            } catch (IOException e) {
                listener.onProgress(task, 5, 0, 0);
                if(Logger.enabled) Logger.fifthLog.debugWithThrowable(TAG, "Create file failed", e);
                return;
            }
        }

        // Makes up to three attempts, one second apart, and reports only the last failure, as
        // status 5. A normal return, including a stop by shouldContinue, ends the loop.
        int downloadRetryCount = 3;
        for(int i = 0; i < downloadRetryCount; ++i) {
            try {
                downloadToFile(tmpFileForDownload);
                break;
            } catch (Exception e) {
                if(Logger.enabled) Logger.fifthLog.debugWithThrowable(TAG, "Error occurred during the download", e);
                if (i == downloadRetryCount - 1) {
                    listener.onProgress(task, 5, task.getTotal(), task.getDownloaded());
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
