/*
 * Runs a fixed-length intro pager whose pages, background colours, texts and images all come from
 * the arrays in TutorialActivityUtils. The adapter creates one fragment per page with a 1-based
 * section number in its arguments, and each fragment looks up its content at that number minus
 * one. The activity keeps the current index in page, which both the page-change listener and the
 * arrow buttons update, and uses it to drive the indicator dots, the "n / total" label and which
 * arrows are enabled. During a swipe the background is blended between neighbouring page colours.
 */
package it.zenreno.ssidwifimanager;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Zero-based index of the shown page; the arrow buttons change it before asking the pager to
     * move, and onPageSelected overwrites it with the pager's own position.
     */
    public int page = 0;

    public Context context;

    public SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public ViewPager mViewPager;
    public ImageView mPrevBtn;
    public ImageView mNextBtn;
    public Button mSkipBtn;
    public Button mFinishBtn;

    /**
     * One entry per id in TutorialActivityUtils.ivArray, in page order; a null from findViewById
     * is still added, so size() equals that array's length and serves as the page total for the
     * label and the next button.
     */
    public ArrayList<ImageView> indicators;

    /**
     * Wraps the drawable so DrawableCompat tinting also works on older platforms, then paints it
     * white with SRC_IN, which keeps the drawable's shape (its alpha) and replaces its colour.
     */
    public static Drawable tintMyDrawable(Drawable drawable) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, Color.WHITE);
        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_IN);
        return wrapDrawable;
    }

    /**
     * Fills the dot at position and empties the rest, and writes a 1-based counter: position 2
     * with seven indicators gives "3 / 7". Each part runs only if its view is found and visible.
     */
    private void updateIndicators(int position) {
        LinearLayout linearLayoutIndicator = findViewById(R.id.linearLayout_indicator_images);
        if (linearLayoutIndicator != null) {
            if (linearLayoutIndicator.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < indicators.size(); i++) {
                    ImageView ivIndicator = indicators.get(i);
                    if (ivIndicator != null) {
                        ivIndicator.setImageResource(i == position ? R.drawable.ic_baseline_circle_full : R.drawable.ic_baseline_circle_empty);
                    }
                }
            }
        }
        TextView tvIndicators = findViewById(R.id.section_label_bottomline);
        if (tvIndicators != null) {
            if (tvIndicators.getVisibility() == View.VISIBLE) {
                String indicatorsString = (position + 1) + " / " + indicators.size();
                tvIndicators.setText(indicatorsString);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, content is laid out behind the status bar, which is given the
        // black_trans80 colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        }

        context = this;
        setContentView(R.layout.firstrun_activity_pager);

        // Create the adapter that will return a fragment for each of the tutorial pages.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, TutorialActivityUtils.maxPages);

        mPrevBtn = findViewById(R.id.intro_btn_prev);
        mNextBtn = findViewById(R.id.intro_btn_next);
        mSkipBtn = findViewById(R.id.intro_btn_skip);
        mFinishBtn = findViewById(R.id.intro_btn_finish);

        // Only on Lollipop and earlier are the arrow icons replaced with white-tinted copies.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {

            Drawable drawablePrevBtn = ContextCompat.getDrawable(this, R.drawable.ic_chevron_left_48px);
            mPrevBtn.setImageDrawable(tintMyDrawable(drawablePrevBtn));

            Drawable drawableNextBtn = ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_48px);
            mNextBtn.setImageDrawable(tintMyDrawable(drawableNextBtn));
        }

        // The width in dp selects one of three button layouts. Under 360 removes padding and
        // lowers minimum widths to 40 px. At 480 and above, the arrows get 40 px side padding and
        // minimum widths rise to 200 px. From 360 to 479 the layout's own values are kept, and a
        // non-positive width skips all of this.
        int deviceWidthDP = Utils.GetDeviceDPWidth(context);

        if (deviceWidthDP > 0) {
            if (deviceWidthDP < 360) {
                mPrevBtn.setPadding(0, 0, 0, 0);
                mNextBtn.setPadding(0, 0, 0, 0);
                mSkipBtn.setMinimumWidth(40);
                mSkipBtn.setPadding(0, 0, 0, 0);
                mFinishBtn.setMinimumWidth(40);
                mFinishBtn.setPadding(0, 0, 0, 0);
            } else if (deviceWidthDP >= 480) {
                mPrevBtn.setPadding(40, mSkipBtn.getPaddingTop(), 40, mSkipBtn.getPaddingBottom());
                mNextBtn.setPadding(40, mSkipBtn.getPaddingTop(), 40, mSkipBtn.getPaddingBottom());
                mSkipBtn.setMinimumWidth(200);
                mFinishBtn.setMinimumWidth(200);
            }
        }

        // Set up the ViewPager with the sections adapter.
        indicators = new ArrayList<>();
        mViewPager = findViewById(R.id.container);
        // The adapter is attached before the listener is added, so the initial
        // setCurrentItem(page) does not reach onPageSelected; the end of onCreate calls
        // updateIndicators itself instead.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setCurrentItem(page);

        final ArgbEvaluator evaluator = new ArgbEvaluator();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Handles a settled page: syncs page, dots and background colour, and disables the
            // previous arrow on the first page and the next arrow on the last.
            public void onPageSelected(int position) {
                TutorialActivity.this.page = position;
                updateIndicators(page);
                int color = ContextCompat.getColor(context, TutorialActivityUtils.bkgColorArray[position]);
                mViewPager.setBackgroundColor(color);
                mPrevBtn.setEnabled(position != 0);
                mNextBtn.setEnabled(position != indicators.size() - 1);
            }

            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float fraction, int positionOffsetPixels) {
                // Blends from this page's colour to the next one by the scroll fraction; for
                // example, position 2 at fraction 0.5 gives the midpoint of entries 2 and 3. On
                // the last page both ends use the same entry, so the index never goes past
                // maxPages - 1.
                int colorUpdate = (Integer) evaluator.evaluate(fraction,
                        ContextCompat.getColor(context, TutorialActivityUtils.bkgColorArray[position]),
                        ContextCompat.getColor(context, TutorialActivityUtils.bkgColorArray[position == (TutorialActivityUtils.maxPages - 1) ? position : position + 1]));
                mViewPager.setBackgroundColor(colorUpdate);
            }
        });

        // set click listeners
        mPrevBtn.setEnabled(false);
        // Each arrow moves page by one before requesting a smooth scroll, so page already holds
        // the target index when the pager starts moving.
        mPrevBtn.setOnClickListener(v -> mViewPager.setCurrentItem(--page, true));
        mNextBtn.setOnClickListener(view -> mViewPager.setCurrentItem(++page, true));

        mSkipBtn.setOnClickListener(view -> finish());
        // Only Finish records the intro flag through Utils; Skip closes without it.
        mFinishBtn.setOnClickListener(v -> {
            Utils.setPreferenceExecuteIntroPage(context, true);
            finish();
        });

        // add indicators
        for (int idIv : TutorialActivityUtils.ivArray) {
            ImageView iv = findViewById(idIv);
            indicators.add(iv);
        }
        // Draws the first dot and counter now, because the listener above fires only on later page
        // changes.
        updateIndicators(page);
    }

    /**
     * Pager adapter with a fixed count; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page's fragment reaches the resumed state, while the others stop at started.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {
        public final int maxPages;

        public SectionsPagerAdapter(FragmentManager fm, int behavior, int maxPages) {
            super(fm, behavior);
            this.maxPages = maxPages;
        }

        /**
         * Section numbers are 1-based: pager position 0 becomes section 1.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return maxPages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the same 1-based numbering, e.g. "SECTION 1" for position 0.
            return "SECTION " + (position + 1);
        }
    }

    /**
     * Shows one intro page; its content is chosen only from the section number in its arguments,
     * which the framework restores when it recreates the fragment.
     */
    public static class PlaceholderFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.firstrun_fragment_pager, container, false);
            // Section number read from the arguments, 1-based; the arrays below are indexed at
            // position - 1.
            int position = 0;
            if (getArguments() != null) {
                position = getArguments().getInt(ARG_SECTION_NUMBER);
            }
            // mainText
            TextView tvMainText = rootView.findViewById(R.id.section_maintext);
            if (tvMainText != null) {
                // The text resource is parsed as HTML, so it may carry simple markup; the colour
                // is applied only while a context is attached.
                if (position <= TutorialActivityUtils.txt.length) {
                    tvMainText.setText(Html.fromHtml(getString(TutorialActivityUtils.txt[position - 1])));
                    Context context = getContext();
                    if (context != null) {
                        tvMainText.setTextColor(ContextCompat.getColor(context, TutorialActivityUtils.textColorArray[position - 1]));
                    }
                }
            }
            // label
            TextView tvText = rootView.findViewById(R.id.section_label);
            if (tvText != null) {
                tvText.setText(getString(R.string.section_format, position));
            }
            // img top
            ImageView imageView = rootView.findViewById(R.id.section_img);
            if (imageView != null) {
                if (position <= TutorialActivityUtils.bgs_en.length) {
                    Context context = getContext();
                    if (context != null) {
                        // The image's share of the vertical space shrinks on short screens. Height
                        // under 430 dp gives 0.3 when narrower than 500 dp, 0.6 when narrower than
                        // 750, and otherwise 1.0. Height from 430 to 539 gives 0.5, and taller
                        // screens keep 1.0. For example, 400 x 600 dp gives 0.6.
                        int heightDps = Utils.GetDeviceDPHeight(context);
                        int widthDps = Utils.GetDeviceDPWidth(context);
                        float imgWeight = 1.0f;
                        MyDebug.Log_d("___height___width___", heightDps+" - "+widthDps);
                        if (heightDps < 430) {
                            if(widthDps < 500)
                                imgWeight = 0.3f;
                            else if(widthDps < 750)
                                imgWeight = 0.6f;
                        } else if(heightDps < 540)
                            imgWeight = 0.5f;
                        // A height of 0 with a weight lets the LinearLayout parent size the image
                        // from that weight rather than from the picture.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, imgWeight);
                        imageView.setLayoutParams(params);
                    }
                    // The language string resource picks the image table: "EN" in any letter case
                    // uses bgs_en, and any other value uses bgs_it; a negative entry hides the
                    // image.
                    if (getString(R.string.current_language_values).equalsIgnoreCase("EN")) {
                        if (TutorialActivityUtils.bgs_en[position - 1] >= 0) {
                            imageView.setImageResource(TutorialActivityUtils.bgs_en[position - 1]);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    } else {
                        if (TutorialActivityUtils.bgs_it[position - 1] >= 0) {
                            imageView.setImageResource(TutorialActivityUtils.bgs_it[position - 1]);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return rootView;
        }
    }
}
