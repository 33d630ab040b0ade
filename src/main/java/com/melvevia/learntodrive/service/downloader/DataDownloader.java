/*
 * Keeps a queue of question images and a queue of question videos that still have no local HD
 * copy, and downloads them one file at a time in the background. loadDownloadStatus fills each
 * queue from the database once, and requestDownload switches a type on or off. Each finished
 * DownloadTask either removes the queue head and starts the next file, or moves the head to the
 * tail and stops. The queues, totals and running flags live in one shared instance, and progress
 * is reported as the total minus the files still queued. initialize must run before any path is
 * built, because both folders are empty strings until then.
 */
package com.melvevia.learntodrive.service.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.melvevia.learntodrive.common.defines.AppDefine;
import com.melvevia.learntodrive.common.defines.AppEnum;
import com.melvevia.learntodrive.common.helper.FileHelper;
import com.melvevia.learntodrive.common.helper.LogHelper;
import com.melvevia.learntodrive.service.database.SQLiteDao;
import com.melvevia.learntodrive.service.dataobject.Question;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class DataDownloader {

    /**
     * Callbacks are tagged with AppEnum.DownloadImage or AppEnum.DownloadVideo; the progress value
     * is a count of finished files, not a percentage.
     */
    public interface OnDownloadListener {
        void onStatusChanged(int type, boolean isDownloading);
        void onProgressChanged(int type, int progress);
        void onErrorOccur(int type, String error);
    }

    /**
     * Created eagerly, so every caller works on the same queues and flags.
     */
    private static final DataDownloader mInstance = new DataDownloader();

    /**
     * Makes initialize run only once: later calls with another Context leave the folders
     * unchanged.
     */
    private boolean mInitialized;

    private String mImageFolder;
    private String mVideoFolder;
    /**
     * Number of questions read from the database; zero also means the queue has not been loaded
     * yet, so loadDownloadStatus will scan again.
     */
    private int mImageQuestionCount;
    private int mVideoQuestionCount;
    private boolean mIsDownloadingImage;
    private boolean mIsDownloadingVideo;
    /**
     * File names (question id plus extension) still waiting to download; the head is the file in
     * flight, and it is removed only after its download succeeds.
     */
    private LinkedList<String> mImageQuestions;
    private LinkedList<String> mVideoQuestions;

    /**
     * Only one listener is held; setting another replaces it, and null turns the callbacks off.
     */
    private OnDownloadListener mDownloadListener;

    private DataDownloader() {
        mInitialized = false;
        mImageFolder = "";
        mVideoFolder = "";
        mImageQuestionCount = 0;
        mVideoQuestionCount = 0;
        mIsDownloadingImage = false;
        mIsDownloadingVideo = false;
        mImageQuestions = new LinkedList<>();
        mVideoQuestions = new LinkedList<>();
        mDownloadListener = null;
    }

    public static DataDownloader getInstance() {
        return mInstance;
    }

    /**
     * Resolves both target folders as app-private directories through Context.getDir, which
     * creates them if they are absent.
     */
    public void initialize(Context context) {
        if (!mInitialized) {
            mInitialized = true;
            mImageFolder = context.getDir("video_hd", Context.MODE_PRIVATE).getAbsolutePath();
            mVideoFolder = context.getDir("image_hd", Context.MODE_PRIVATE).getAbsolutePath();
        }
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * Returns null when decoding fails or throws, e.g. when the HD file has not been downloaded
     * yet.
     */
    public Bitmap getQuestionImage(String fileName) {
        try {
            String filePath = getQuestionImagePath(fileName);
            return BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            LogHelper.log("getQuestionImage " + e.toString());
            return null;
        }
    }

    /**
     * Joins folder, separator and name without checking that the file exists, e.g. folder + "/" +
     * "123.jpg".
     */
    public String getQuestionImagePath(String fileName) {
        return mImageFolder.concat(File.separator).concat(fileName);
    }

    public String getQuestionVideoPath(String fileName) {
        return mVideoFolder.concat(File.separator).concat(fileName);
    }

    /**
     * Scans the database once per type and queues each file whose HD copy is missing. Files
     * already on disk still count toward the total, so they show up as progress. If the database
     * returns no questions, the count stays zero and the scan repeats on the next call.
     */
    public void loadDownloadStatus(Context context, int type) {
        // check questions has image need to download. Just load one time
        if (type == AppEnum.DownloadImage) {
            if (mImageQuestionCount == 0) {
                LinkedList<Question> questions = SQLiteDao.getInstance().getDownloadImageQuestions();
                for (int i = 0; i < questions.size(); i++) {
                    String questionId = questions.get(i).questionId();
                    String fileName = questionId.concat(".jpg");
                    InputStream assetStream;
                    // The bundled asset decides the extension: a .jpg under Image/ means the HD
                    // file is .jpg, otherwise .png is assumed. The stream is opened only to test
                    // that the asset exists and is closed at once.
                    try {
                        assetStream = context.getAssets().open("Image/".concat(fileName));
                        assetStream.close();
                    } catch (IOException e) {
                        fileName = questionId.concat(".png");
                    }
                    String hdPath = getQuestionImagePath(fileName);
                    File file = new File(hdPath);
                    // Only missing files are queued; e.g. 40 questions with 25 already on disk
                    // give a queue of 15 and a progress of 25.
                    if (!file.exists()) {
                        mImageQuestions.add(fileName);
                    }
                }
                mImageQuestionCount = questions.size();
            }
        } else {
            if (mVideoQuestionCount == 0) {
                LinkedList<Question> questions = SQLiteDao.getInstance().getDownloadVideoQuestions();
                for (int i = 0; i < questions.size(); i++) {
                    String questionId = questions.get(i).questionId();
                    String fileName = questionId.concat(".mp4");
                    String hdPath = getQuestionVideoPath(fileName);
                    File file = new File(hdPath);
                    if (!file.exists()) {
                        mVideoQuestions.add(fileName);
                    }
                }
                mVideoQuestionCount = questions.size();
            }
        }
    }

    /**
     * Finished count is the total minus the files still queued, e.g. 40 - 15 = 25; it is 0 before
     * loadDownloadStatus has run.
     */
    public int getDownloadProgress(int type) {
        if (type == AppEnum.DownloadImage) {
            return mImageQuestionCount - mImageQuestions.size();
        } else {
            return mVideoQuestionCount - mVideoQuestions.size();
        }
    }

    public int getDownloadTotal(int type) {
        return type == AppEnum.DownloadImage ? mImageQuestionCount : mVideoQuestionCount;
    }

    /**
     * Scales the question count by a fixed factor and truncates through integer division: 40
     * images give 40*15/100 = 6, and 40 videos give 40*520/100 = 208.
     */
    public int getDownloadSize(int type) {
        return type == AppEnum.DownloadImage ? (mImageQuestionCount * 15) / 100 : (mVideoQuestionCount * 520) / 100;
    }

    public boolean isDownloading(int type) {
        return type == AppEnum.DownloadImage ? mIsDownloadingImage : mIsDownloadingVideo;
    }

    /**
     * Toggles the type: a call while idle starts downloading, and a call while running stops it.
     */
    public void requestDownload(int type) {
        if (type == AppEnum.DownloadImage) {
            requestDownloadImage(!mIsDownloadingImage);
        } else {
            requestDownloadVideo(!mIsDownloadingVideo);
        }
    }

    /**
     * The flag is set and the status callback sent under the instance lock; the first download
     * starts outside it. Stopping leaves a task already in flight running, but when it completes
     * it finds the flag false and starts nothing further.
     */
    private void requestDownloadImage(boolean isDownloading) {
        synchronized (this) {
            mIsDownloadingImage = isDownloading;
            if (mDownloadListener != null) {
                mDownloadListener.onStatusChanged(AppEnum.DownloadImage, isDownloading);
            }
        }
        if (mIsDownloadingImage) {
            downloadOneImage();
        }
    }

    private void requestDownloadVideo(boolean isDownloading) {
        synchronized (this) {
            mIsDownloadingVideo = isDownloading;
            if (mDownloadListener != null) {
                mDownloadListener.onStatusChanged(AppEnum.DownloadVideo, isDownloading);
            }
        }
        if (mIsDownloadingVideo) {
            downloadOneVideo();
        }
    }

    /**
     * Starts one background task for the queue head. It returns without doing anything when
     * downloading is off or the queue is empty, which is how the chain of downloads ends.
     */
    private void downloadOneImage() {
        if (mIsDownloadingImage) {
            if (mImageQuestions.size() == 0) {
                return;
            }
        } else {
            return;
        }
        String localPath = getQuestionImagePath(mImageQuestions.get(0));
        String serverPath = AppDefine.CONST_HDImageURL(mImageQuestions.get(0));
        File file = new File(localPath);
        // Any file already at the target path is deleted so the copy writes into a fresh file.
        if (file.exists()) {
            boolean ret = file.delete();
            LogHelper.log("delete file: ".concat(localPath).concat(", ret: ").concat(String.valueOf(ret)));
        }
        DownloadTask task = new DownloadTask(new OnDownloadTaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String error) {
                LogHelper.log("onPostExecute image ret: ".concat(String.valueOf(error)));
                // Runs on the main thread after the task ends; a null error means the copy
                // succeeded.
                if (error == null) {
                    // next image
                    if (mImageQuestions.size() > 0) {
                        mImageQuestions.remove(0);
                    }
                    if (mDownloadListener != null) {
                        mDownloadListener.onProgressChanged(AppEnum.DownloadImage, getDownloadProgress(AppEnum.DownloadImage));
                    }
                    downloadOneImage();
                } else {
                    // redownload and stop now
                    if (mImageQuestions.size() > 0) {
                        String localPath = getQuestionImagePath(mImageQuestions.get(0));
                        File file = new File(localPath);
                        if (file.exists()) {
                            boolean ret = file.delete();
                            LogHelper.log("delete file: ".concat(localPath).concat(", ret: ").concat(String.valueOf(ret)));
                        }

                        String fileName = mImageQuestions.get(0);
                        mImageQuestions.remove(0);
                        mImageQuestions.add(fileName);
                    }
                    // Clears the flag and sends onStatusChanged(false) before onErrorOccur, so the
                    // listener sees the stop before the error.
                    requestDownloadImage(false);
                    if (mDownloadListener != null) {
                        mDownloadListener.onErrorOccur(AppEnum.DownloadImage, error);
                    }
                }
            }
        });
        task.execute(localPath, serverPath);
    }

    /**
     * Same flow as downloadOneImage, applied to the video queue with its own flag, folder and URL
     * builder.
     */
    private void downloadOneVideo() {
        if (mIsDownloadingVideo) {
            if (mVideoQuestions.size() == 0) {
                return;
            }
        } else {
            return;
        }
        String localPath = getQuestionVideoPath(mVideoQuestions.get(0));
        String serverPath = AppDefine.CONST_HDVideoURL(mVideoQuestions.get(0));
        File file = new File(localPath);
        if (file.exists()) {
            boolean ret = file.delete();
            LogHelper.log("delete file: ".concat(localPath).concat(", ret: ").concat(String.valueOf(ret)));
        }
        DownloadTask task = new DownloadTask(new OnDownloadTaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String error) {
                LogHelper.log("onPostExecute video ret: ".concat(String.valueOf(error)));
                if (error == null) {
                    // next video
                    if (mVideoQuestions.size() > 0) {
                        mVideoQuestions.remove(0);
                    }
                    if (mDownloadListener != null) {
                        mDownloadListener.onProgressChanged(AppEnum.DownloadVideo, getDownloadProgress(AppEnum.DownloadVideo));
                    }
                    downloadOneVideo();
                } else {
                    // redownload and stop now
                    if (mVideoQuestions.size() > 0) {
                        String localPath = getQuestionVideoPath(mVideoQuestions.get(0));
                        File file = new File(localPath);
                        if (file.exists()) {
                            boolean ret = file.delete();
                            LogHelper.log("delete file: ".concat(localPath).concat(", ret: ").concat(String.valueOf(ret)));
                        }

                        String fileName = mVideoQuestions.get(0);
                        mVideoQuestions.remove(0);
                        mVideoQuestions.add(fileName);
                    }
                    requestDownloadVideo(false);
                    if (mDownloadListener != null) {
                        mDownloadListener.onErrorOccur(AppEnum.DownloadVideo, error);
                    }
                }
            }
        });
        task.execute(localPath, serverPath);
    }

    /**
     * Runs one HTTP request into a local file. execute must get the local path first and the
     * server URL second; AsyncTask runs doInBackground off the main thread and then onPostExecute
     * on it.
     */
    static class DownloadTask extends AsyncTask<String, Integer, String> {

        private OnDownloadTaskListener mListener;

        DownloadTask(OnDownloadTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            if (mListener != null) {
                mListener.onPostExecute(error);
            }
        }

        /**
         * Returns null on success, otherwise the HTTP response message for a non-200 status or the
         * exception's message. The connection is disconnected in finally on every path.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            HttpURLConnection connection = null;
            String error = null;
            String localPath = sUrl[0];
            String serverPath = sUrl[1];

            LogHelper.log("doInBackground localPath: " + localPath);
            LogHelper.log("doInBackground serverPath: " + serverPath);

            try {
                connection = (HttpURLConnection) (new URL(serverPath).openConnection());
                connection.connect();

                // Only status 200 is accepted; any other status is reported as an error and
                // nothing is written.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    FileHelper.copyStream(is, localPath);
                    is.close();
                } else {
                    error = connection.getResponseMessage();
                    LogHelper.log(connection.getResponseMessage());
                }
            } catch (Exception e) {
                error = e.getLocalizedMessage();
                LogHelper.log("download: " + e.getLocalizedMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return error;
        }

    }

    /**
     * Forwards the task's main-thread callbacks to DataDownloader; onPreExecute is passed on, but
     * both users leave it empty.
     */
    interface OnDownloadTaskListener {
        void onPreExecute();
        void onPostExecute(String error);
    }

}
