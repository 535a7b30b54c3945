/*
 * Five-page guide screen. onCreateView inflates the layout and groups each page's views into
 * pageViews. It wires the pet image to advance pages and the last page's image to leave the guide,
 * then posts a BlurBackgroundTask that builds the blurred background and shows the first page.
 * page is a 1-based counter shared with NextPageClickListener, which increments it, and with
 * showCurrentPage, which hides the previous page's views and shows the current ones.
 */
package com.evtaro.desktoppet.business.guide;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.anquao.wedoyr.R;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment
{

    View contentView;
    View contentsView;
    View backgroundView;
    public GuideListener listener;
    ImageView bayminImage;
    /**
     * 1-based page number, 1 to 5 while pages are shown; NextPageClickListener can raise it past 5
     * but then stops calling showCurrentPage.
     */
    int page;
    /**
     * One List of views per page at index page-1, filled in onCreateView and empty before it.
     */
    List pageViews;
    View bgView;

    public GuideFragment()
    {
        page = 1;
        pageViews = new ArrayList();
    }

    /**
     * Moves the display from page-1 to page: for page 3, group index 1 is hidden and group index 2
     * shown. On page 5 the pet image is hidden, and bgView gets a fixed background that replaces
     * the blurred one.
     */
    static void showCurrentPage(GuideFragment fragment)
    {
        // The guide images of pages 1 to 4 use consecutive drawable ids
        if(fragment.page != 5)
            fragment.bayminImage.setImageResource(2130837623 + fragment.page - 1);
        // On page 1 this is -1, so nothing is hidden.
        int previous = fragment.page - 2;
        if(previous >= 0)
        {
            for(View view : (List<View>)fragment.pageViews.get(previous))
                view.setVisibility(8);
        }
        int current = fragment.page - 1;
        // Keeps the index within the five groups; callers keep page at 5 or below.
        if(current < 5)
        {
            for(View view : (List<View>)fragment.pageViews.get(current))
                view.setVisibility(0);
        }
        if(fragment.page == 5)
        {
            fragment.bayminImage.setVisibility(8);
            fragment.bgView.setBackgroundResource(R.drawable.welcome_bg_5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        contentView = layoutinflater.inflate(R.layout.fragment_guide, null);
        contentsView = contentView.findViewById(R.id.relative_guide_contents);
        backgroundView = contentView.findViewById(R.id.linear_guide_background);
        bgView = contentView.findViewById(R.id.linear_guide_bg);
        View view = contentView;
        bayminImage = (ImageView)view.findViewById(R.id.img_welcome_guide_baymin);
        // Each tap on the pet image advances one page.
        bayminImage.setOnClickListener(new NextPageClickListener(this));
        // Groups are added in page order, which showCurrentPage relies on when it indexes by
        // page-1.
        List page1Views = new ArrayList();
        page1Views.add(view.findViewById(R.id.chat_guide_1));
        pageViews.add(page1Views);
        List page2Views = new ArrayList();
        page2Views.add(view.findViewById(R.id.chat_guide_2));
        page2Views.add(view.findViewById(R.id.img_welcome_progress_bar));
        page2Views.add(view.findViewById(R.id.img_poke_2));
        pageViews.add(page2Views);
        List page3Views = new ArrayList();
        page3Views.add(view.findViewById(R.id.chat_guide_3));
        page3Views.add(view.findViewById(R.id.img_poke_3));
        page3Views.add(view.findViewById(R.id.img_welcome_task_3));
        pageViews.add(page3Views);
        List page4Views = new ArrayList();
        page4Views.add(view.findViewById(R.id.chat_guide_4));
        page4Views.add(view.findViewById(R.id.img_poke_4));
        page4Views.add(view.findViewById(R.id.img_welcome_shop_4));
        pageViews.add(page4Views);
        List page5Views = new ArrayList();
        page5Views.add(view.findViewById(R.id.chat_guide_5));
        View finishView = view.findViewById(R.id.img_guide_5);
        // Only the page-5 image leaves the guide, through the listener.
        finishView.setOnClickListener(new SkipClickListener(this));
        page5Views.add(finishView);
        pageViews.add(page5Views);
        // Posted rather than run here, because the views are not laid out yet when onCreateView
        // returns and the task needs their drawn size.
        contentsView.post(new BlurBackgroundTask(this));
        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
