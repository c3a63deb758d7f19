/*
 * Per-page tables for the intro pager, each indexed by zero-based page and holding seven entries
 * to match maxPages.
 */
package it.zenreno.ssidwifimanager;

public class TutorialActivityUtils {

    /**
     * Indicator view ids; TutorialActivity builds its dot list from these, and that list's size is
     * the page total it shows.
     */
    public final static int[] ivArray = {R.id.iv_step1, R.id.iv_step2, R.id.iv_step3, R.id.iv_step4, R.id.iv_step5, R.id.iv_step6, R.id.iv_step7};

    /**
     * Adapter page count; onPageScrolled treats maxPages - 1 as the last page when reading the
     * colour table.
     */
    public final static int maxPages = 7;

    /**
     * Read by page position through ContextCompat.getColor for the pager background.
     */
    public final static int[] bkgColorArray = {
            2131099702,
            2131099846,
            2131099751,
            2131099877,
            2131099754,
            2131099690,
            2131099856};

    public final static int[] textColorArray = {
            android.R.color.white,
            android.R.color.white,
            android.R.color.white,
            android.R.color.white,
            android.R.color.white,
            android.R.color.white,
            android.R.color.white};

    /**
     * Image per page for each language table; a negative entry makes the fragment hide its image.
     */
    public static final int[] bgs_en = {R.drawable.intro1_180px,
            R.drawable.intro2_180px,
            R.drawable.intro3_180px,
            R.drawable.intro4_180px,
            R.drawable.intro5_180px,
            R.drawable.intro6_180px,
            R.drawable.intro7_180px};

    public static final int[] bgs_it = {R.drawable.intro1_180px,
            R.drawable.intro2_180px,
            2131230835,
            2131230837,
            R.drawable.intro5_180px,
            2131230840,
            R.drawable.intro7_180px};

    public final static int[] txt = {R.string.intro_text1,
            R.string.intro_text2_trial,
            R.string.intro_text3,
            R.string.intro_text4,
            R.string.intro_text5,
            R.string.intro_text6,
            R.string.intro_text7};

}
