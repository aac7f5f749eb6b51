/*
 * Serves a fixed list of ready-made page views to a ViewPager, using each view itself as the page
 * key. A view is added at index 0 of the container when shown and removed when the pager drops it.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CollageComposeViewPagerAdapter extends PagerAdapter
{
    private List<View> pages;

    public CollageComposeViewPagerAdapter(List<View> data)
    {
        pages = data;
    }

    @Override
    public int getCount()
    {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        container.addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Guards against calls after release has cleared the list, and against positions past its
        // end.
        if (pages != null && position < pages.size())
        {
            container.removeView(pages.get(position));
        }
    }

    public void release()
    {
        pages = null;
    }
}
