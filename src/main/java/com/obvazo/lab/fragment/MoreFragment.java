package com.obvazo.lab.fragment;

/**
 * The "more" tab: like the 首页 tab, a server-decorated page drawn by HomePageAdapter (with
 * fragment_home_page), but the page with id {@link #MORE_PAGE_ID}, so the server decides what it
 * offers.
 */
public class MoreFragment extends HomePageFragment {

    /**
     * The "more" tab is the decorated page with this id (GET /api/front/pagediy/info/1).
     */
    public static final Integer MORE_PAGE_ID = 1;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public MoreFragment() {
        // Required empty public constructor
    }

    @Override
    protected Integer getPageId() {
        return MORE_PAGE_ID;
    }
}
