/*
 * Shows each file of a list as a zoomable PhotoView page in a ViewPager, with one PhotoView slot
 * per file. instantiateItem creates the view when its slot is empty, adds it to the container, and
 * loads the photo on every visit. destroyItem removes the view and empties its slot, so the next
 * visit builds a fresh view.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.zalrabex.baseframe.third.photoview.PhotoView;
import cn.zalrabex.kidcamera.image.ImageProvider;

import java.io.File;
import java.util.List;

public class DiaryViewPagerAdapter extends PagerAdapter
{
    private Context context;
    private List<File> files;
    private PhotoView[] photoViews;

    public DiaryViewPagerAdapter(Context context, List<File> data)
    {
        this.context = context;
        files = data;
        // Sized once from the list, so the list must keep its length while the pager uses this
        // adapter.
        photoViews = new PhotoView[files.size()];
    }

    @Override
    public int getCount()
    {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        if (photoViews[position] == null)
        {
            photoViews[position] = new PhotoView(context);
        }

        container.addView(photoViews[position], 0);

        String filePath = files.get(position).getPath();

        ImageProvider.getInstance().displayPhoto(photoViews[position], filePath);

        return photoViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The null check covers calls that arrive after release has cleared the array.
        if (photoViews != null
                && photoViews[position] != null)
        {
            container.removeView(photoViews[position]);
            photoViews[position] = null;
        }
    }

    public void release()
    {
        files = null;
        photoViews = null;
        context = null;
    }
}
