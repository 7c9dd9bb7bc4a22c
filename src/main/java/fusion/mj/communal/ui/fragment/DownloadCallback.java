/*
 * Handles the outcome of downloading one slide image. It carries the temp file, the final cache
 * file, the slide item and the owning fragment through to display via PostRefresh.
 */
package fusion.mj.communal.ui.fragment;

import fusion.mj.communal.download.DownloadTask;
import fusion.mj.communal.bean.SlideshowData;
import fusion.mj.communal.utils.various.FLogger;

import java.io.File;

class DownloadCallback implements DownloadTask.DownloadListener {
    final File tempFile;
    final File cacheFile;
    final SlideshowData.SlideItem item;
    final SlideFragment fragment;

    DownloadCallback(SlideFragment fragment, File file, File cacheFile, SlideshowData.SlideItem slideItem) {
        this.fragment = fragment;
        this.tempFile = file;
        this.cacheFile = cacheFile;
        this.item = slideItem;
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 100) {
            FLogger.d("progress:" + progress);
        }
    }

    @Override
    public void onSuccess() {
        // The rename happens first so the cache file exists before PostRefresh decodes it. onError
        // instead deletes the partial temp file so a later load starts fresh.
        tempFile.renameTo(cacheFile);
        if (fragment.isDetached()){
            return;
        }
        fragment.handler.post(new PostRefresh(this));
    }

    @Override
    public void onError() {
        tempFile.delete();
    }
}
