/*
 * Runnable posted to the slide fragment's main-looper handler. It shows a downloaded slide from
 * its cache path on the UI thread.
 */
package fusion.mj.communal.ui.fragment;

class PostRefresh implements Runnable {
    final DownloadCallback callback;

    PostRefresh(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showSlide(this.callback.item, this.callback.cacheFile.getAbsolutePath());
    }
}
