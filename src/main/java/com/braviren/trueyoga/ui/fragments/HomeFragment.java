/*
 * Builds the home screen from three parts: a main promotion pager fed from the local promotions
 * table, a small banner pager fed from a JSON copy kept in shared preferences, and a grid of
 * buttons that open web pages or the class schedule. onCreateView shows the stored main banners at
 * once. onViewCreated sizes the sections from the screen height, fills the small banner and starts
 * two auto-scroll timers. onResume asks the API for fresh lists of both banners, and each
 * successful reply replaces the adapter contents and writes the data back to the table or
 * preferences for the next view. The adapters and lists live in fields and outlive the view, while
 * the timers are stopped in onDestroyView.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.HomePromotionPagerAdapter;
import com.braviren.trueyoga.adapters.SmallBannerAdapter;
import com.braviren.trueyoga.api.APIService;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.base.ResponseListener;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.HomePromotion;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.models.response.MessageResponse;
import com.braviren.trueyoga.models.response.PromotionResponse;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Constants;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.ParserUtil;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.utils.Utils;
import com.braviren.trueyoga.widget.CustomViewPager;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Class home fragment for tab buttons.
 */

public class HomeFragment extends BaseFragment {

    private ImageView buttonAbout;
    private ImageView buttonNews;
    private ImageView buttonHealth;
    private ImageView buttonPromotion;
    private ImageView buttonFacility;
    private ImageView buttonSchedule;

    private LinearLayout layoutHomeMenu;
    private LinearLayout lnRow2;
    private View lnTopBanner;

    private CirclePageIndicator mIndicator;
    private HomePromotionPagerAdapter mPagerAdapter;
    /**
     * Main banner items. onCreateView replaces this list with the one from the database, and
     * loadMainBanner clears and refills it in place.
     */
    private ArrayList<PromotionClass> promotionList;

    private CustomViewPager mpager;
    private CustomViewPager vpPromoBottom;

    /**
     * Small banner items. This stays null until the first onViewCreated reads the preferences
     * cache; after that it is kept, and loadSmallBanner clears and refills it.
     */
    private List<HomePromotion> homePromotions;
    private SmallBannerAdapter promotionAdapter;
    /**
     * Both timers are created anew in each onViewCreated and unsubscribed in onDestroyView.
     */
    private Subscription smallBannerTimer, mainBannerTimer;

    public static int LOADER_GET_PROMO = 10;
    /**
     * Seconds between auto-advances of both pagers.
     */
    private final int INTERVAL = 5;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getActionBar().setTitle("HOME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        final MainPanelActivity act = (MainPanelActivity) getActivity();
        act.getTvBarTitle().setText("");

        buttonAbout = (ImageView) view.findViewById(R.id.btnAbout);
        buttonNews = (ImageView) view.findViewById(R.id.btnNews);
        buttonHealth = (ImageView) view.findViewById(R.id.btnHealth);
        buttonPromotion = (ImageView) view.findViewById(R.id.btnPromotion);
        buttonFacility = (ImageView) view.findViewById(R.id.btnFacility);
        buttonSchedule = (ImageView) view.findViewById(R.id.btnSchedule);

        vpPromoBottom = (CustomViewPager) view.findViewById(R.id.vp_promo_bottom);
        layoutHomeMenu = (LinearLayout) view.findViewById(R.id.layout_home_menu);
        lnRow2 = (LinearLayout) view.findViewById(R.id.lnRow2);
        lnTopBanner = view.findViewById(R.id.layout_promo_top);

        // Must come after the button lookups above, since it sets listeners on those fields.
        addListenerOnButton();

        mpager = (CustomViewPager) view.findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.homeIndicator);

        // These fields outlive the view, so a recreated view reuses the list and adapter from
        // before.
        if (promotionList == null) promotionList = new ArrayList<>();
        if (mPagerAdapter == null) {
            mPagerAdapter = new HomePromotionPagerAdapter(getActivity().getSupportFragmentManager(), promotionList);
            mpager.setAdapter(mPagerAdapter);
            mIndicator.setViewPager(mpager);
        }
        else {
            mPagerAdapter.setPromotionList(promotionList);
            mPagerAdapter.notifyDataSetChanged();
            // A recreated view has a new pager and indicator, which get the kept adapter.
            mpager.setAdapter(mPagerAdapter);
            mIndicator.setViewPager(mpager);
        }

        // The pager first shows whatever promotions the table holds; loadMainBanner, called from
        // onResume, replaces them later.
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        dbHelper.open();
        promotionList = dbHelper.getAllPromotions(getContext());
        for (PromotionClass item : promotionList) {
            String url = item.getPromoUrl();
            // A link starting with http: is changed to start with https:. An https link is left as
            // it is, because it does not contain the text http:.
            if (url.contains(":")) {
                url = url.replace("http:", "https:");
                item.setPromoUrl(url);
            }
        }
        // promotionList now points to the new list read from the table, so it has to be handed to
        // the adapter again.
        mPagerAdapter.setPromotionList(promotionList);
        mPagerAdapter.notifyDataSetChanged();
        dbHelper.close();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vpPromoBottom.setScrollDurationFactor(3);
        mpager.setScrollDurationFactor(3);

        // Split the screen height below the action bar into fifths for the banners and the menu
        int contentHeight = (int) (Utils.getScreenHeight(getBaseActivity()) - Utils.convertDpToPixel(48f, getContext()));
        // Integer division drops any remainder. The bottom banner absorbs it, because its height
        // is taken as contentHeight minus four rows.
        int rowHeight = contentHeight / 5;
        int spacing = (int) Utils.convertDpToPixel(4f, getContext());

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) vpPromoBottom.getLayoutParams();
        // Example: a content height of 1000 px gives rows of 200 px. With 12 px of spacing, the
        // bottom banner is 1000 - 800 - 12 = 188 px, the menu is 400 px and the top banner is 412
        // px.
        bottomParams.height = contentHeight - rowHeight * 4 - spacing;
        vpPromoBottom.setLayoutParams(bottomParams);

        RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) layoutHomeMenu.getLayoutParams();
        int menuHeight = rowHeight * 2;
        menuParams.height = menuHeight;
        layoutHomeMenu.setLayoutParams(menuParams);

        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) lnTopBanner.getLayoutParams();
        topParams.height = menuHeight + spacing;
        lnTopBanner.setLayoutParams(topParams);

        FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
        // Places the page indicator 17 dp above the bottom of a menu-height area, plus the
        // spacing. With a 400 px menu, 12 px of spacing and 17 dp at 51 px, the margin is 400 - 51
        // + 12 = 361 px.
        indicatorParams.topMargin = (int) (menuHeight - Utils.convertDpToPixel(17f, getContext()) + spacing);
        mIndicator.setLayoutParams(indicatorParams);

        // The preferences cache is read only while the list is null, that is, on the first view.
        // Later views reuse the list that loadSmallBanner has refilled.
        if (homePromotions == null) {
            String data = SharePreferenceUtils.get(getContext(), SharePreferenceUtils.SMALL_BANNER_EN);
            // English reads the EN copy and any other language the TW copy; loadSmallBanner saves
            // under the same choice.
            if (!Utils.isEn(getContext())) data = SharePreferenceUtils.get(getContext(), SharePreferenceUtils.SMALL_BANNER_TW);

            try {
                if (!TextUtils.isEmpty(data))
                    homePromotions = ((PromotionResponse) ParserUtil.fromJson(data, new TypeToken<PromotionResponse>(){}.getType())).getPromotions();
                else {
                    homePromotions = new ArrayList<>();
                }
            } catch (Exception e) {
                Log.e(e);
                homePromotions = new ArrayList<>();
            }

        }

        if (promotionAdapter == null) {
            promotionAdapter = new SmallBannerAdapter(getActivity().getSupportFragmentManager());
        }
        // The adapter is set again on every new view, because the ViewPager is a new instance
        // after each onCreateView. It is set once the fragment transaction that shows this view
        // has finished, since filling the pager runs fragment transactions of its own.
        vpPromoBottom.post(new Runnable() {
            @Override
            public void run() {
                vpPromoBottom.setAdapter(promotionAdapter);
            }
        });
        // The adapter is refilled now, so the pager shows these items once the posted setAdapter
        // runs. Visibility follows the item count.
        promotionAdapter.clear();
        promotionAdapter.addAll(homePromotions);
        if (promotionAdapter.getCount() > 0) vpPromoBottom.setVisibility(View.VISIBLE);
        else vpPromoBottom.setVisibility(View.INVISIBLE);

        // Auto-advances the small banner every 5 seconds, starting about 10 seconds in, until the
        // view is destroyed.
        smallBannerTimer = Observable.interval(INTERVAL, TimeUnit.SECONDS)
                .delay(INTERVAL, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                // Skips the tick when the adapter or pager is missing, or when the
                                // adapter is empty, since an empty adapter would make the modulo
                                // below divide by zero.
                                if (promotionAdapter != null && (vpPromoBottom != null)) {
                                    if (promotionAdapter.getCount() == 0) return;

                                    // Wraps from the last page back to the first: with 3 items,
                                    // position 2 goes to (2 + 1) % 3 = 0.
                                    int pos = (vpPromoBottom.getCurrentItem() + 1) % promotionAdapter.getCount();
                                    vpPromoBottom.setCurrentItem(pos, true);
                                    vpPromoBottom.setCurrentItem(pos, true);
                                    Log.d("Page Small: Pos " + pos);
                                    Log.d("Page Small: Count " + promotionAdapter.getCount());
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(throwable);
                            }
                        });

        // interval emits at 5, 10, 15 s and so on, and delay shifts each emission by 2 s. The main
        // banner therefore first advances about 7 s in, then every 5 s.
        mainBannerTimer = Observable.interval(INTERVAL, TimeUnit.SECONDS)
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                if (mPagerAdapter != null && (mpager != null)) {
                                    if (mPagerAdapter.getCount() == 0) return;

                                    // Same wrap-around as the small banner: with 4 items, position
                                    // 3 moves to (3 + 1) % 4 = 0.
                                    int pos = (mpager.getCurrentItem() + 1) % mPagerAdapter.getCount();
                                    mpager.setCurrentItem(pos, true);
                                    Log.d("Page Main: Pos " + pos);
                                    Log.d("Page Main: Count " + mPagerAdapter.getCount());
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(throwable);
                            }
                        });

        // Runs after the menu is laid out, so the code reads its real width and height rather than
        // the height set above.
        layoutHomeMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layouts, including the one its own
                // margin change causes, do not run it again. Below Jelly Bean only the older
                // method name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layoutHomeMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else {
                    layoutHomeMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                double w = layoutHomeMenu.getWidth();
                double h = layoutHomeMenu.getHeight();
                double ratio = h / w;

                // If the menu is taller than two thirds of its width, the excess becomes a bottom
                // margin. For example, a width of 900 px and a height of 700 px give a ratio of
                // 0.78 and a margin of 700 - 600 = 100 px.
                if (ratio > (float) 2/3) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutHomeMenu.getLayoutParams();
                    params.bottomMargin = (int) (h - w * 2/3);
                    layoutHomeMenu.setLayoutParams(params);
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both subscriptions are set in onViewCreated, which has to have run before this.
        smallBannerTimer.unsubscribe();
        mainBannerTimer.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both banners are fetched again on every resume, and each reply updates its adapter in
        // place.
        loadMainBanner();
        loadSmallBanner();

        ((MainPanelActivity)getActivity()).sendTracker("Home Screen");
    }

    private void loadSmallBanner() {
        requestAPI(APIService.getAPI().getSmallBannerHome(), new ResponseListener<PromotionResponse>() {
            @Override
            public void onSuccess(PromotionResponse result) {
                // Shows the pager and replaces both the list and the adapter contents with the
                // reply.
                vpPromoBottom.setVisibility(View.VISIBLE);
                homePromotions.clear();
                promotionAdapter.clear();
                homePromotions.addAll(result.getPromotions());
                promotionAdapter.addAll(homePromotions);
                try {
                    // The reply is kept as JSON under the key for the current language;
                    // onViewCreated reads it back on a later start.
                    String json = ParserUtil.toJson(result);

                    if (Utils.isEn(getContext()))
                        SharePreferenceUtils.save(getContext(), SharePreferenceUtils.SMALL_BANNER_EN, json);
                    else
                        SharePreferenceUtils.save(getContext(), SharePreferenceUtils.SMALL_BANNER_TW, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(MessageResponse messageResponse) {
                // On failure, the current small banner items stay as they are.
                Log.d(messageResponse.getMessage());
            }
        });
    }

    private void loadMainBanner() {
        requestAPI(APIService.getAPI().getMainBannerHome(), new ResponseListener<PromotionResponse>() {
            @Override
            public void onSuccess(PromotionResponse result) {
                // The table is emptied and refilled with the reply, so the next onCreateView
                // starts from the last successful fetch.
                DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
                dbHelper.open();
                dbHelper.deleteAllPromotions();
                String timeNow = Utils.formatDate(new Date(), Constants.DATE_FORMAT);

                // Cleared in place, keeping the same list object that the adapter already holds.
                promotionList.clear();
                // Each non-null item is mapped this way: its image URL goes to promoUrl, its
                // target URL to promoID and the fetch time to cachePoint.
                // HomePromoTemplateFragment reads these values back under those names.
                for (HomePromotion item : result.getPromotions()) {
                    if (item == null) continue;
                    PromotionClass promotionClass = new PromotionClass();
                    promotionClass.setPromoUrl(item.getImageUrl());
                    promotionClass.setPromoID(item.getUrl());
                    promotionClass.setCachePoint(timeNow);
                    promotionList.add(promotionClass);
                    dbHelper.insert(promotionClass, getActivity());
                }
                mPagerAdapter.setPromotionList(promotionList);
                mPagerAdapter.notifyDataSetChanged();
                dbHelper.close();
            }

            @Override
            public void onError(MessageResponse message) {
                Log.d(message.getMessage());

                // Unlike a small banner failure, a main banner failure also shows a connection
                // alert.
                DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
            }
        });
    }

    /**
     * Called from onCreateView after the buttons are found. Each button except Schedule opens a
     * WebViewFragment for a fixed page, with its own title and screen name.
     */
    public void addListenerOnButton() {
        buttonAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(WebViewFragment.create(Config.API_ABOUT_US, getResources().getString(R.string.lbl_about_us),
                        "About Screen", DatabaseHelper.MODULE_ABOUT, false), true);
            }
        });

        buttonFacility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(WebViewFragment.create(Config.API_FACILITIES, getResources().getString(R.string.lbl_facilities),
                        "Facility Screen", "sg_Facilities", false), false);
            }
        });

        buttonPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(WebViewFragment.create(Config.API_PROMOTIONS, getResources().getString(R.string.lbl_privileges),
                        "Promotion Screen", "sg_Privileges", false), false);
            }
        });

        buttonNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(WebViewFragment.create(Config.API_NEWS, getResources().getString(R.string.lbl_news_event),
                        "News Screen", DatabaseHelper.MODULE_NEWS, false), false);
            }
        });

        buttonHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(WebViewFragment.create(Config.API_HEALTH_TIPS, getResources().getString(R.string.lbl_health_tips),
                        "Health Tips Screen", "sg_HealthTipsBanner", false), false);
            }
        });

        buttonSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The schedule fragment is looked up by tag so that an existing instance is
                // reused. A detached one is reattached; otherwise it replaces the content area
                // under the same tag.
                Fragment classFragment = getActivity().getSupportFragmentManager().findFragmentByTag("ClassSchedule");
                if(classFragment == null) {
                    classFragment = new ClassListingFragment();
                }
                if(classFragment.isDetached()) {
                    transaction.attach(classFragment);
                } else {
                    transaction.replace(R.id.fl_content, classFragment, "ClassSchedule");
                }
                // Going onto the back stack lets a back stack pop undo this transaction.
                transaction.addToBackStack("ClassSchedule");
                transaction.commit();
            }
        });
    }
}
