/*
 * Builds the shared screen for a tag page and an equipment page: a collapsible header with a
 * blurred cover image, title, description and participant avatars above a tab strip and a
 * ViewPager of feed fragments. The static factory picks the concrete subclass from the arguments,
 * and onCreate reads the tag fields from them. onCreateView binds every view field, and
 * onViewCreated creates the pager adapter and log helper before calling loadData. Subclasses then
 * fill the header through setTagInfo, updateCounts, setParticipants, setDescription and
 * setEditUrl, and build the tabs once through setupTabs. Header scrolling drives onHeaderScroll,
 * which cross-fades the open and closed title bars and tints the status bar.
 */
package com.ss.android.evvidex.detail.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bytedance.bdtracker.PageIdProvider;
import com.bytedance.bdtracker.AdjustOptions;
import com.bytedance.common.utility.UIUtils;
import com.nineoldandroids.view.ViewHelper;
import com.ss.android.glide.GlideRequests;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.application.EvviDexApplication;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.app.WebViewActivity;
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper;
import com.ss.android.evvidex.common.applog.ViewPagerLogHelper;
import com.ss.android.evvidex.common.base.BackHandledFragment;
import com.ss.android.evvidex.common.base.Refreshable;
import com.ss.android.evvidex.common.model.UserModel;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.ScreenUtil;
import com.ss.android.evvidex.common.util.TCConstants;
import com.ss.android.evvidex.common.view.CircularImageView;
import com.ss.android.evvidex.common.view.HeaderViewPager;
import com.ss.android.evvidex.common.view.HeaderViewPagerTabFragmentPagerAdapter;
import com.ss.android.evvidex.common.view.HeaderViewPagerUtil;
import com.ss.android.evvidex.common.view.PagerSlidingTabStrip;
import com.ss.android.evvidex.common.view.explore.HeaderUtils;
import com.ss.android.evvidex.common.view.fragment.TabFragmentDelegate;
import com.ss.android.evvidex.feed.controller.CircleFeedListFragment;
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.photomovie.controller.MusicAlbumTabFragment;
import com.ss.android.evvidex.publish.model.FilterKindModel;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.jetbrains.annotations.NotNull;

import platform.android.extension.ActivityKt;
import platform.android.extension.ViewKt;
import platform.android.util.ImmersedStatusBarHelper;

import rx.functions.Action1;

/**
 * 标签页与器材页的公共基类，主要包含公共方法。
 */
public abstract class BaseTagPageFragment extends BackHandledFragment implements PageIdProvider, Refreshable, BaseFeedViewHolder.CircleTagProvider {
    //参数
    protected String tagId = "";
    /**
     * Set from the "tag_name" argument and replaced by setTagInfo; buildTabFragments matches it
     * against filter names to find a filter author.
     */
    protected String tagName = "";
    /**
     * Passed to every feed tab, and when true it keeps the tag name out of the log helper and
     * keeps the new-post button hidden.
     */
    protected boolean isEquipment = false;
    /**
     * Tab text that setupTabs selects first if it is among the built tab names; the fallback "动态"
     * is the first default tab, which is index 0.
     */
    protected String defaultTagName = "动态";
    /**
     * Stays null until setEditUrl; onEditClick opens nothing while it is empty.
     */
    private String editUrl = null;

    private HeaderViewPager headerViewPager;
    private PagerSlidingTabStrip tabStrip;
    private View titlebarOpenView;
    private View titlebarCloseView;
    private TextView titlebarTitleView;
    private ImageView headerImageView;
    protected View editIcon;
    protected TextView tagNameView;
    protected TextView descriptionView;
    protected CheckedTextView titleFollowCheck;
    protected CheckedTextView followTopicCheck;
    protected TextView workCountView;
    protected TextView participantCountView;
    protected LinearLayout participantAvatarLayout;
    protected View viewPoint;
    protected ViewPager viewPager;
    protected HeaderViewPagerTabFragmentPagerAdapter pagerAdapter;
    protected ImageView newTopicButton;
    protected ViewPagerLogHelper pagerLogHelper;

    private Bundle fragmentArguments;
    /**
     * Index of the tab currently shown in bold, so the page listener can un-bold it when a new
     * page is selected.
     */
    private int currentPageIndex = 0;

    /**
     * Read from the application instance when the fragment is constructed, so that instance must
     * already exist.
     */
    private int avatarSize = EvviDexApplication.instance().getResources().getDimensionPixelSize(R.dimen.topic_follow_avatar_size);
    /**
     * Negated so that it works as a negative left margin, making each avatar after the first
     * overlap the previous one.
     */
    private int avatarOverlapOffset = -EvviDexApplication.instance().getResources().getDimensionPixelOffset(R.dimen.topic_follow_avatar_translation_padding);

    /**
     * A null bundle or a missing "is_equipment" gives a TagPageFragment; with null arguments,
     * onCreate finds both tagId and tagName empty and finishes the activity.
     */
    public static BaseTagPageFragment newInstance(Bundle bundle) {
        BaseTagPageFragment fragment;
        boolean isEquipment = bundle != null ? bundle.getBoolean("is_equipment", false) : false;
        if (isEquipment) {
            fragment = new EquipmentPageFragment();
        } else {
            fragment = new TagPageFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @NotNull
    @Override
    public String getPageId() {
        // Concatenating with "" turns the id into a string; the result follows setTagInfo, which
        // can replace tagId after loading.
        return tagId + "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentArguments = getArguments();
        if (fragmentArguments != null) {
            tagName = fragmentArguments.getString("tag_name", "");
            tagId = fragmentArguments.getString("tag_id", "");
            isEquipment = fragmentArguments.getBoolean("is_equipment", false);
            defaultTagName = fragmentArguments.getString("default_tag_name", "动态");
        }
        // A page with neither an id nor a name has nothing to load, so the hosting activity is
        // closed while the fragment is still being created.
        if (TextUtils.isEmpty(tagId) && TextUtils.isEmpty(tagName)) {
            this.getActivity().finish();
        }
    }

    protected abstract void loadData(@NotNull String tagId);

    protected abstract void initViews();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tag_page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of getLayoutResId's layout to be a RelativeLayout. Every view
        // field below is null until this method has run.
        RelativeLayout rel = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        setLoadView(rel.findViewById(R.id.loading_view));

        View titleBarLayout = rel.findViewById(R.id.tag_list_titlebar_layout);
        ImmersedStatusBarHelper.setTranslucentForImageView(mBaseActivity, 0, titleBarLayout);
        titlebarOpenView = titleBarLayout.findViewById(R.id.tag_titlebar_open);
        titlebarCloseView = titleBarLayout.findViewById(R.id.tag_titlebar_close);
        titlebarTitleView = (TextView) titleBarLayout.findViewById(R.id.titlebar_title);
        titleFollowCheck = (CheckedTextView) titleBarLayout.findViewById(R.id.ctv_title_follow);
        followTopicCheck = (CheckedTextView) rel.findViewById(R.id.tv_follow_topic);
        headerImageView = (ImageView) rel.findViewById(R.id.header_top_imagview);
        tagNameView = (TextView) rel.findViewById(R.id.tag_list_name);
        descriptionView = (TextView) rel.findViewById(R.id.tv_topic_description);
        participantAvatarLayout = (LinearLayout) rel.findViewById(R.id.participant_avatar_layout);
        workCountView = (TextView) rel.findViewById(R.id.tv_work_count);
        participantCountView = (TextView) rel.findViewById(R.id.tv_participant_count);
        viewPoint = rel.findViewById(R.id.view_point);
        headerViewPager = (HeaderViewPager) rel.findViewById(R.id.tag_page_header_view_pager);
        // Sets how far from the top the header stops collapsing, using a value worked out from
        // resources.
        headerViewPager.setTopOffset(HeaderViewPagerUtil.getTopOffset(headerViewPager.getContext().getResources()));
        tabStrip = (PagerSlidingTabStrip) rel.findViewById(R.id.pagertabs);
        tabStrip.setMaxWidthByIndicator(true, 8);
        viewPager = (ViewPager) rel.findViewById(R.id.view_pager);
        // Shows a flat colour until setTagInfo loads the blurred cover, which uses the same colour
        // as its placeholder.
        headerImageView.setImageDrawable(new ColorDrawable(headerImageView.getContext().getResources().getColor(R.color.sezhi_3)));
        newTopicButton = (ImageView) rel.findViewById(R.id.iv_new_topic_post);

        Action1<Void> onEditClickAction = ignored -> onEditClick(ignored);
        editIcon = rel.findViewById(R.id.tag_list_title_iv_edit_icon);
        // The edit icon is wired here, but setEditUrl decides whether it is visible.
        ViewKt.noDoubleClick(editIcon, onEditClickAction);
        return rel;
    }

    private void onEditClick(Void ignored) {
        ButtonClickLogHelper.clickEditCircle(getPageName(), tagId, tagName);
        // When logged out, this starts login with REQUEST_CODE_LOGIN instead of opening the edit
        // page, and only if the fragment is still attached to an activity.
        if (AccountManager.instance().isLogin()) {
            if (!TextUtils.isEmpty(editUrl)) {
                Intent intent = WebViewActivity.makeIntent(editUrl,
                        getString(R.string.circle_owner_edit_webactivity_title),
                        getPageName());
                // Sets the target class on the intent explicitly before starting it.
                intent.setClass(getContext(), WebViewActivity.class);
                startActivity(intent);
            }
        } else {
            if (getActivity() != null) {
                IntentUtils.startLoginStartActivityForResult(this, getPageName(), TCConstants.REQUEST_CODE_LOGIN);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Action1<Void> onClickAction = ignored -> onBackClick(ignored);
        // Both title bar variants share one back handler, because onHeaderScroll shows only one of
        // them at a time.
        ViewKt.noDoubleClick(titlebarOpenView.findViewById(R.id.titlebar_whiteback), onClickAction);
        ViewKt.noDoubleClick(titlebarCloseView.findViewById(R.id.titlebar_back), onClickAction);

        // initViews runs before the adapter exists, so subclass setup here must not touch
        // pagerAdapter or pagerLogHelper.
        initViews();

        FragmentManager fragmentManager = getChildFragmentManager();
        // The adapter gets the header pager so the tab fragments can scroll together with the
        // collapsing header.
        pagerAdapter = new HeaderViewPagerTabFragmentPagerAdapter(getActivity(), fragmentManager, headerViewPager);
        pagerLogHelper = new ViewPagerLogHelper(pagerAdapter);
        if (!isEquipment) {
            pagerLogHelper.setTagName(tagName);
        }
        pagerLogHelper.setOuterEnterFrom(mReferer);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, which with the default tabs means none is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setViewPager(viewPager);

        // The adapter and log helper must exist before loading starts, because setupTabs and
        // setTagInfo use them.
        showLoading();
        loadData(tagId);
    }

    private void onBackClick(Void ignored) {
        this.getActivity().onBackPressed();
    }

    protected void onAvatarClick() {
    }

    /**
     * Builds the tabs only while the adapter is empty, so calling it again after a reload does not
     * add duplicate tabs or page listeners.
     */
    protected void setupTabs(String tagType) {
        if (pagerAdapter.getCount() == 0) {
            List<String> tabNames = buildTabFragments(tagType);
            tabStrip.notifyDataSetChanged();
            updateTabStripWidth();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Un-bolds the tab that was selected before, using the remembered index, then
                    // bolds the new one and stores its position.
                    View unselectTabView = tabStrip.getTabsContainer().getChildAt(currentPageIndex);
                    if (unselectTabView instanceof TextView) {
                        setTabUnselected((TextView) unselectTabView);
                    }
                    View selectTabView = tabStrip.getTabsContainer().getChildAt(position);
                    if (selectTabView instanceof TextView) {
                        setTabSelected((TextView) selectTabView);
                    }
                    currentPageIndex = position;
                    // For a tag page, the new-post button shows only on the first two pages; every
                    // other page, and every page of an equipment page, hides it.
                    if (!isEquipment && (position == 0 || position == 1)) {
                        //动态页和最新页显示发图按钮
                        newTopicButton.setVisibility(View.VISIBLE);
                    } else {
                        newTopicButton.setVisibility(View.GONE);
                    }
                }
            });
            // No page-selected event fires for the initial page, so the first tab is bolded by
            // hand.
            View startTabView = tabStrip.getTabsContainer().getChildAt(0);
            if (startTabView instanceof TextView) {
                setTabSelected((TextView) startTabView);
            }
            headerViewPager.setOnScrollListener((scrollY, maxY) -> onHeaderScroll(scrollY, maxY));
            // Calling the listener with (0, 0) applies the fully expanded state at once: maxY is
            // 0, so percent is 1, the header info is opaque and the collapsed title bar is
            // transparent.
            headerViewPager.getOnScrollListener().onScroll(0, 0);
            // Searches the tab names instead of the adapter pages, so the index is applied only
            // when it falls inside the adapter's page count.
            if (tabNames.contains(defaultTagName)) {
                int defaultPosition = tabNames.indexOf(defaultTagName);
                if (defaultPosition >= 0 && defaultPosition < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(defaultPosition);
                }
            }
        }
    }

    private void updateTabStripWidth() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Gives each tab a fixed 70dp, so four tabs make the strip 280dp wide after conversion
            // to pixels.
            float textWidth = UIUtils.dip2Px(activity, 70);
            int tabCount = pagerAdapter.getCount();
            int tabTotalWidth = (int) (textWidth * tabCount);
            ViewGroup.LayoutParams lp = tabStrip.getLayoutParams();
            lp.width = tabTotalWidth;
            tabStrip.setLayoutParams(lp);
            // The first child of the strip, which holds the tabs, gets the same width as the strip
            // itself.
            if (tabStrip.getChildCount() > 0) {
                View child = tabStrip.getChildAt(0);
                child.getLayoutParams().width = tabTotalWidth;
            }
        }
    }

    private void setTabSelected(TextView view) {
        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    private void setTabUnselected(TextView view) {
        view.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Subclasses can override this list; buildTabFragments matches each name by exact text, and a
     * name with no matching branch produces no page.
     */
    protected ArrayList<String> getDefaultTabNames() {
        ArrayList<String> tabNames = new ArrayList<>();
        tabNames.add("动态");
        tabNames.add("最新");
        tabNames.add("摄影师");
        tabNames.add("介绍");
        return tabNames;
    }

    private List<String> buildTabFragments(String tagType) {
        // Looks for a filter whose name plus "滤镜" equals tagName; for example, a tag named "X滤镜"
        // matches the filter "X", and that filter's user id becomes the author of the intro tab.
        List<FilterKindModel> filterKindModelList = AdjustOptions.INSTANCE.getFilterKindsByType("联名");
        String author_id = "";
        for (FilterKindModel model : filterKindModelList) {
            if (TextUtils.equals(model.getFilterName() + "滤镜", tagName)) {
                author_id = model.getFilterUserId();
                break;
            }
        }
        List<TabFragmentDelegate> fragmentDelegateList = new ArrayList<>();
        List<String> tabList = getDefaultTabNames();
        for (String tabName : tabList) {
            PagerSlidingTabStrip.Tab tab = new PagerSlidingTabStrip.Tab(tabName, tabName);
            // Each tab gets its own clone of the page arguments, so the keys added for one tab do
            // not leak into the others.
            Bundle bundle = (Bundle) fragmentArguments.clone();
            if ("介绍".equals(tabName)) {
                // The intro tab is added only when a filter author was found, so most tags end up
                // with three pages.
                if (!TextUtils.isEmpty(author_id)) {
                    bundle.putString("user_id", author_id);
                    fragmentDelegateList.add(new TabFragmentDelegate(tab, FilterAuthorTagInfoFragment.class, bundle));
                }
            } else if ("动态".equals(tabName)) {
                bundle.putString("page_type", "recommend");
                bundle.putBoolean("is_equipment", isEquipment);
                bundle.putString("tag_type", tagType);
                fragmentDelegateList.add(new TabFragmentDelegate(tab, CircleFeedListFragment.class, bundle));
            } else if ("最新".equals(tabName)) {
                bundle.putString("page_type", "new");
                bundle.putBoolean("is_equipment", isEquipment);
                bundle.putString("tag_type", tagType);
                fragmentDelegateList.add(new TabFragmentDelegate(tab, TagPageListFragment.class, bundle));
            } else if ("精选".equals(tabName)) {
                bundle.putString("page_type", "excellent");
                bundle.putBoolean("is_equipment", isEquipment);
                bundle.putString("tag_type", tagType);
                fragmentDelegateList.add(new TabFragmentDelegate(tab, TagPageListFragment.class, bundle));
            } else if ("摄影师".equals(tabName)) {
                // This tab receives the equipment flag under the key "equipment", not
                // "is_equipment" as the feed tabs do.
                bundle.putBoolean("equipment", isEquipment);
                bundle.putString("tag_type", tagType);
                fragmentDelegateList.add(new TabFragmentDelegate(tab, TagHotAuthorsFragment.class, bundle));
            }
        }
        pagerAdapter.setFragments(fragmentDelegateList);
        // Returns every name from the list, including any that produced no page, and setupTabs
        // uses these names to find the default tab.
        return tabList;
    }

    @Override
    public void firstLoad() {
        // Repeats the loading step from onViewCreated: it shows the loading view, then asks the
        // subclass to fetch data for the current tagId.
        showLoading();
        loadData(tagId);
    }

    /**
     * 设置头图（模糊处理）、标签id与标题
     */
    protected void setTagInfo(int id, String name, String coverUrl, boolean flag) {
        // Needs onViewCreated to have run first, because pagerLogHelper is used below.
        Context context = headerImageView.getContext();
        Resources resources = context.getResources();
        if (!TextUtils.isEmpty(coverUrl)) {
            GlideRequests requests = ImageLoaderUtils.genGlideRequests(this, headerImageView.getContext());
            if (requests != null) {
                // Blurs the cover with a radius of 2.5dp in pixels and cross-fades it in over a
                // placeholder of the same colour as the initial header.
                requests.load(coverUrl).transform(new BlurTransformation((int) UIUtils.dip2Px(context, 2.5f)))
                        .placeholder(new ColorDrawable(resources.getColor(R.color.sezhi_3)))
                        .transition(DrawableTransitionOptions.withCrossFade()).into(headerImageView);
            }
        }
        String idText = String.valueOf(id);
        if (!TextUtils.isEmpty(idText)) {
            tagId = idText;
        }
        this.tagName = name;
        if (!isEquipment) {
            pagerLogHelper.setTagName(name);
        }
        // Both the expanded name view and the collapsed title bar get the same formatted title; an
        // empty name leaves the old text in place.
        if (!TextUtils.isEmpty(name)) {
            String title = resources.getString(R.string.topic_title, name);
            tagNameView.setText(title);
            titlebarTitleView.setText(title);
        }
    }

    /**
     * @param userCount 参与数
     * @param postCount 作品数
     */
    protected void updateCounts(int userCount, int postCount) {
        // With no participants the avatar row is hidden, and the count texts are set only when it
        // is shown.
        if (userCount == 0) {
            participantAvatarLayout.setVisibility(View.GONE);
        } else {
            participantAvatarLayout.setVisibility(View.VISIBLE);
            workCountView.setText(workCountView.getContext().getString(R.string.work_count, postCount));
            participantCountView.setText(participantCountView.getContext().getString(R.string.participant_count, userCount));
        }
    }

    /**
     * 在参与数布局测量完成后显示参与者头像
     */
    protected void setParticipants(ArrayList<UserModel> users) {
        if (users != null && !users.isEmpty()) {
            // Waits for the next pre-draw pass so the two count views have measured widths, which
            // showParticipantAvatars subtracts from the screen width.
            participantCountView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    showParticipantAvatars(users);
                    // The listener removes itself after one run so the avatars are not rebuilt on
                    // every frame; returning true lets that frame draw.
                    participantCountView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    private void showParticipantAvatars(ArrayList<UserModel> users) {
        Context context = participantAvatarLayout.getContext();
        Resources resources = context.getResources();
        //头像可用的剩余宽度
        int availableWidth = ScreenUtil.getScreen_width() - resources.getDimensionPixelSize(R.dimen.margin_page) * 2
                - participantCountView.getMeasuredWidth() - workCountView.getMeasuredWidth()
                - resources.getDimensionPixelSize(R.dimen.image_margin_20);
        ArrayList<UserModel> usersWithIcon = new ArrayList<>();
        for (UserModel user : users) {
            if (!TextUtils.isEmpty(user.icon)) {
                usersWithIcon.add(user);
            }
        }
        // Only CircularImageView children are removed, so any other children in the row, such as
        // the count texts, stay in place.
        int childCount = participantAvatarLayout.getChildCount();
        ArrayList<ImageView> oldAvatars = new ArrayList<>();
        for (int index = 0; index < childCount; index++) {
            View child = participantAvatarLayout.getChildAt(index);
            if (child instanceof CircularImageView) {
                oldAvatars.add((ImageView) child);
            }
        }
        for (ImageView avatar : oldAvatars) {
            participantAvatarLayout.removeView(avatar);
        }
        //最多显示3个头像
        int avatarCount = usersWithIcon.size() <= 3 ? usersWithIcon.size() : 3;
        int usedWidth = 0;
        // Widths add up as avatarSize plus the negative offset for the first avatar and avatarSize
        // for each one after it. With a size of 30, an offset of -8 and 60 available, the running
        // total goes 22, then 52, then 82, so the third avatar breaks the loop and only two are
        // shown.
        for (int index = 0; index < avatarCount; index++) {
            UserModel user = usersWithIcon.get(index);
            ImageView avatarView = createAvatarView(context, user.siteId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            int avatarWidth;
            if (index != 0) {
                params.leftMargin = avatarOverlapOffset;
                avatarWidth = avatarSize;
            } else {
                avatarWidth = avatarSize + avatarOverlapOffset;
            }
            usedWidth += avatarWidth;
            // The avatar that would reach the limit is never added, and neither is any avatar
            // after it.
            if (usedWidth >= availableWidth) {
                break;
            }
            ImageLoaderUtils.displayImage(this, user.icon, avatarView);
            participantAvatarLayout.addView(avatarView, index, params);
        }
    }

    private ImageView createAvatarView(Context context, int userId) {
        CircularImageView avatarView = new CircularImageView(context);
        avatarView.setBorderWidth(HeaderUtils.dp2px(context, 0.5f));
        avatarView.setBorderColor(context.getResources().getColor(R.color.gray_9a));
        // Clicking an avatar goes to onAvatarClick, which does nothing in this class.
        avatarView.setOnClickListener(v -> onAvatarClick());
        return avatarView;
    }

    /**
     * 设置文字描述
     */
    protected void setDescription(String des) {
        // Screens with a density of 2.25 or less get 12sp text with 1.2 line spacing; denser
        // screens get 14sp with 1.3 line spacing.
        if (getResources().getDisplayMetrics().density <= 2.25) {
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            descriptionView.setLineSpacing(0, 1.2f);
        } else {
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            descriptionView.setLineSpacing(0, 1.3f);
        }
        if (!TextUtils.isEmpty(des)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(des);
            // Uses the height from the last measure pass; while it is 0 the line limit below is
            // skipped.
            int desHeight = descriptionView.getMeasuredHeight();
            Rect lineRect = new Rect();
            descriptionView.getLineBounds(0, lineRect);
            int lineHeight = lineRect.height();
            // If the text needs more lines than fit, the view is cut to whole lines; for example,
            // a height of 100 with 30px lines and 4 lines of text gives floor(3.33) = 3 lines.
            if (descriptionView.getLineCount() * lineHeight > desHeight && desHeight > 0) {
                //确认显示的行数
                int lineCount = (int) Math.floor((double) desHeight / (double) lineHeight);
                descriptionView.setLines(lineCount);
            }
        } else {
            descriptionView.setVisibility(View.GONE);
            // Without a description the header image is resized so it does not leave an empty gap.
            adjustHeaderRatio();
        }
    }

    protected void adjustHeaderRatio() {
        ViewGroup.LayoutParams params = headerImageView.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            int screenWidth = ScreenUtil.getScreen_width();
            // The spare gap between the name view and the avatar row, minus 11dp, is removed from
            // the image height when it is positive.
            int margin = participantAvatarLayout.getTop() - tagNameView.getBottom() - HeaderUtils.dp2px(headerImageView.getContext(), 11);
            //计算调整之后的图片高
            int imageHeight = 0;
            if (margin > 0) {
                imageHeight = headerImageView.getMeasuredHeight() - margin;
            }
            if (imageHeight <= 0) {
                // Falls back to a 214:375 ratio of the screen width; for example, 1080 × 214 / 375
                // = 616 by integer division.
                imageHeight = (screenWidth * 214 / 375);//默认图片高度
            }
            ((ConstraintLayout.LayoutParams) params).dimensionRatio = "w," + imageHeight + ":" + screenWidth;
        }
    }

    private void onHeaderScroll(int scrollY, int maxY) {
        // Here percent is 1 when the header is fully expanded and 0 when it is fully collapsed.
        float percent = 1.0f; //maxY 不大于 0 时视为在顶部
        if (maxY > 0) {
            percent = (float) scrollY * 1.0f / (float) maxY;
            percent = 1 - percent;
        }
        // For example, scrollY 30 of maxY 100 gives percent 0.7, so the header info alpha is 0.4
        // and the collapsed bar alpha is 0; scrollY 80 gives percent 0.2, so the info alpha is 0
        // and the bar alpha is 0.6.
        float topInfoAlpha = Math.max((percent - 0.5f) * 2, 0); //0.5-1之间由0-1，低于0.5为0
        ViewHelper.setAlpha(tagNameView, topInfoAlpha);
        ViewHelper.setAlpha(descriptionView, topInfoAlpha);
        ViewHelper.setAlpha(participantAvatarLayout, topInfoAlpha);
        ViewHelper.setAlpha(titlebarOpenView, topInfoAlpha);
        ViewHelper.setAlpha(followTopicCheck, topInfoAlpha);
        // The open title bar is removed from layout once it is fully transparent.
        titlebarOpenView.setVisibility(topInfoAlpha <= 0 ? View.GONE : View.VISIBLE);

        float titlebarAlpha = Math.max((0.5f - percent) * 2, 0); // 0-0.5为1-0
        ViewHelper.setAlpha(titlebarCloseView, titlebarAlpha);
        updateStatusBar(titlebarAlpha);
    }

    private void updateStatusBar(float percent) {
        // Scales the 0–1 fraction to 0–255; for example, 0.6 gives 153.
        int alpha = (int) (255 * percent);
        // On API 23 and above, the status bar is filled with a colour and a 249-grey overlay is
        // added; older versions get only an overlay with different RGB values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityKt.fillStatusBarColor(mBaseActivity, R.color.sezhi_1, alpha != 0, percent);
            ImmersedStatusBarHelper.addTranslucentView(mBaseActivity, alpha, 249, 249, 249);
        } else {
            ImmersedStatusBarHelper.addTranslucentView(mBaseActivity, alpha, 128, 131, 135);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The log helper follows the fragment's resume and pause, so it must have been created in
        // onViewCreated before this runs.
        pagerLogHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pagerLogHelper.onPause();
    }

    @Override
    public boolean resumeActiveMemoryByBase() {
        // Returns false when the host activity is MainActivity or the parent fragment is a
        // MusicAlbumTabFragment, and true in every other case.
        if (this.getActivity() instanceof MainActivity) {
            return false;
        }
        if (this.getParentFragment() instanceof MusicAlbumTabFragment) {
            return false;
        }
        return true;
    }

    protected void setEditUrl(String url) {
        editUrl = url;
        // The icon shows only for a non-empty URL, matching the check in onEditClick; its
        // visibility is changed only when it differs.
        int visibility = TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE;
        if (editIcon.getVisibility() != visibility) {
            editIcon.setVisibility(visibility);
        }
    }
}
