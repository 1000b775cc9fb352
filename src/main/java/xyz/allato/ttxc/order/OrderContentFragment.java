/*
 * Shows one pager page per day of orders, with a PagerSlidingTabStrip of day titles above it.
 * onCreate reads the day count from AppConfig. onCreateView inflates the layout and runs initView,
 * which sizes the tabs, attaches OrderViewPagerAdapter and links the strip to the pager. The
 * adapter builds its titles once, in its constructor: today, tomorrow and the third day, then
 * titles from CalendarUtil for any further days. Each page is an OrderContentPanelFragment created
 * for its position. show_days must be read before the view is built, because both initView and the
 * adapter depend on it.
 */
package xyz.allato.ttxc.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import xyz.allato.ttxc.R;
import xyz.allato.ttxc.util.AppConfig;
import xyz.allato.ttxc.util.CalendarUtil;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OrderContentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderContentFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OrderViewPagerAdapter orderViewPagerAdapter;
    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    private LinearLayout root;
    private View todayTab;
    private View tomorrowTab;
    private View third_dayTab;
    private LinearLayout tabsTitleLinearLayout;
    /**
     * The adapter uses this to call getActivity on the outer fragment.
     */
    private OrderContentFragment self = this;
    /**
     * The number of day tabs requested. Today and tomorrow are always added, so for example a
     * value of 1 still yields two tabs.
     */
    private int show_days;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrderContentFragment.
     */
    public static OrderContentFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle so the framework can hand them back when it recreates the
        // fragment.
        OrderContentFragment fragment = new OrderContentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Read here so the value is ready before onCreateView calls initView.
        show_days = AppConfig.getShowDays();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = (LinearLayout) inflater.inflate(R.layout.fragment_order_content, container, false);
        // initView looks its views up under root, so root has to be assigned first.
        initView();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView() {
        // Converts 4dp to pixels. For example, at a display density of 2.0 this gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        tabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        // With three or fewer days, the tabs stretch to fill the strip's width with no side
        // padding. With more days, each tab keeps its own width plus 32dp of padding on either
        // side.
        if (show_days <= 3) {
            tabs.setTabPaddingLeftRight(0);
            tabs.setShouldExpand(true);
        } else {
            int tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getActivity().getResources().getDisplayMetrics());
            tabs.setTabPaddingLeftRight(tabPadding);
        }
        viewPager = (ViewPager) root.findViewById(R.id.order_viewpager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        orderViewPagerAdapter = new OrderViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(orderViewPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(pageMargin);
        // The strip builds its tabs from the pager's adapter and page titles, so the adapter has
        // to be set before this call.
        tabs.setViewPager(viewPager);
    }

    /**
     * FragmentStatePagerAdapter destroys pages that go off screen and saves their state, which
     * suits a variable number of day pages.
     */
    class OrderViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The size of this list is the page count. Each entry is the tab title for its position.
         */
        private ArrayList<String> TITLES = new ArrayList<>();

        public OrderViewPagerAdapter(FragmentManager fm) {
            super(fm);
            TITLES.add(getActivity().getResources().getString(R.string.today));
            TITLES.add(getActivity().getResources().getString(R.string.tomorrow));
            // For example, with show_days = 5 the titles are today, tomorrow and the third day,
            // then two titles from CalendarUtil for i = 3 and i = 4, giving five tabs.
            if (show_days > 2) {
                TITLES.add(getActivity().getResources().getString(R.string.third_day));
                if (show_days > 3) {
                    for (int i = 3; i < show_days; i++) {
                        long day_date = CalendarUtil.getInstace(self.getActivity()).getMillis(i, 0);
                        String title = CalendarUtil.getInstace(self.getActivity()).getShortTime(day_date);
                        TITLES.add(title);
                    }
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // position is the day index matching the tab title. It is passed to the panel, with
            // null as its second argument.
            return OrderContentPanelFragment.newInstance(position, null);
        }

        @Override
        public int getCount() {
            return TITLES.size();
        }
    }
}
