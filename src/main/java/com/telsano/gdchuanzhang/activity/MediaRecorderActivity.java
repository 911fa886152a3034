/*
 * Reuses PhotographActivity's capture and upload flow for video by overriding its three hooks: the
 * output file, the capture action and the result. After a successful upload it writes a JPEG frame
 * of the video as a preview and returns result code 2 with the preview path and the upload key.
 */
package com.telsano.gdchuanzhang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.telsano.gdchuanzhang.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录像：没有自己的界面，交给系统相机录一段视频存到Constants.VIDEO_PATH，上传到七牛，
 * 成功后取第一帧存为预览图，返回结果码2，附带预览图路径"mapPath"和上传的文件名"fileName"
 */
public class MediaRecorderActivity extends PhotographActivity {

    @Override
    protected File newFile() {
        new File(Constants.VIDEO_PATH).mkdirs();
        return new File(Constants.VIDEO_PATH + System.currentTimeMillis() + ".mp4");
    }

    @Override
    protected String captureAction() {
        return MediaStore.ACTION_VIDEO_CAPTURE;
    }

    @Override
    protected void setUploadResult(String key) {
        // savePreview runs before setResult, so the preview is written by the time the caller gets
        // the path.
        setResult(2, new Intent().putExtra("mapPath", savePreview()).putExtra("fileName", key));
    }

    /**
     * 取视频的第一帧存为jpg
     *
     * @return 预览图路径（取不到帧时文件不存在）
     */
    private String savePreview() {
        new File(Constants.IMG_PATH).mkdirs();
        // A video 12345.mp4 gets the preview IMG_PATH + "12345.jpg"; this path is returned even
        // when no frame was written.
        String mapPath = Constants.IMG_PATH + file.getName().replace(".mp4", ".jpg");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            Bitmap bitmap = retriever.getFrameAtTime();
            // A null frame means nothing could be decoded, and no file is written.
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(mapPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
            retriever.release();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return mapPath;
    }
}
