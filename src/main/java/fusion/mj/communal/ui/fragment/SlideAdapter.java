/*
 * Backs a ViewPager with a list of image views and a parallel list of their file paths, which is
 * used to drop duplicates. Both lists grow together, so index i in one always matches index i in
 * the other. The pager adds the stored view itself as a page and removes it again when the page is
 * destroyed.
 */
package fusion.mj.communal.ui.fragment;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of slide images, in the order they were added. An image file already shown is not added
 * twice.
 */
class SlideAdapter extends PagerAdapter {
    private final List<ImageView> views = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();

    void addSlide(ImageView imageView, String path) {
        // For a duplicate path, the method returns before anything is stored, so the new ImageView
        // is discarded and no change is signalled.
        if (paths.contains(path)) {
            return;
        }
        paths.add(path);
        views.add(imageView);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
