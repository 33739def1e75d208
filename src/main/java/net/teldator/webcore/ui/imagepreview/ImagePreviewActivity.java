/*
 * Shows a full-screen black pager of the images passed in the launch intent's serializable
 * "previewList" extra, one page per entry. Each page is a new ImageView that Glide fills from the
 * entry's url. The pager opens at the "position" int extra, or at the first page when that extra
 * is absent.
 */
package net.teldator.webcore.ui.imagepreview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.teldator.webcore.model.bean.js.ImageListBean;

/**
 * Swipes through the "previewList" images, starting at "position".
 */
public class ImagePreviewActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the "previewList" extra must be a List of ImageListBean; the cast is
        // unchecked, and getCount reads this list for every page.
        final List<ImageListBean> images = (List<ImageListBean>) getIntent().getSerializableExtra("previewList");
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView returned by instantiateItem, so an
                // identity comparison matches a view to its page.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                Glide.with(ImagePreviewActivity.this).load(images.get(position).url).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the same ImageView that instantiateItem added, because that view is also
                // the page's key object.
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter, so the starting index refers to the pages this adapter supplies.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        setContentView(viewPager);
    }
}
