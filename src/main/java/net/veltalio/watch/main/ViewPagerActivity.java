/*
 * Shows a full-screen, paged image guide chosen for the device, and leaves it when the user taps a
 * page. getGuideImages picks one drawable array from Build.MANUFACTURER and the default locale's
 * language. onCreate passes that array to PageFrameLayout along with the page layout, two banner
 * drawables and a shared click listener, which opens MainActivity or just finishes. The back key
 * is swallowed, so a page tap is the only way out.
 */
package net.veltalio.watch.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.widget.guideViewPager.PageFrameLayout;

public class ViewPagerActivity extends FragmentActivity {
    private PageFrameLayout pageLayout;
    private View.OnClickListener pageClickListener;
    /**
     * Image arrays for the Chinese-language table; each holds four or five pages, while the
     * fallback holds one.
     */
    private int[] xiaomiGuideIds = { R.drawable.guide_mi_1, R.drawable.guide_mi_2, R.drawable.guide_mi_3, R.drawable.guide_mi_4, R.drawable.guide_mi_5};
    private int[] huaweiGuideIds = { R.drawable.guide_huawei_1, R.drawable.guide_huawei_2, R.drawable.guide_huawei_3, R.drawable.guide_huawei_4};
    private int[] meizuGuideIds = { R.drawable.guide_meizu_1, R.drawable.guide_meizu_2, R.drawable.guide_meizu_3, R.drawable.guide_meizu_4, R.drawable.guide_meizu_5};
    private int[] vivoGuideIds = { R.drawable.guide_vivo_1, R.drawable.guide_vivo_2, R.drawable.guide_vivo_3, R.drawable.guide_vivo_4};
    private int[] oppoGuideIds = { R.drawable.guide_oppo_1, R.drawable.guide_oppo_2, R.drawable.guide_oppo_3, R.drawable.guide_oppo_4};
    private int[] otherGuideIds = { R.drawable.guide_other_1};

    /**
     * Arrays for every other language, again with a single-image fallback.
     */
    private int[] huaweiEnGuideIds = { R.drawable.guide_huawei_en_1, R.drawable.guide_huawei_en_2, R.drawable.guide_huawei_en_3, R.drawable.guide_huawei_en_4};
    private int[] samsungEnGuideIds = { R.drawable.guide_samsung_en_1, R.drawable.guide_samsung_en_2, R.drawable.guide_samsung_en_3, R.drawable.guide_samsung_en_4, R.drawable.guide_samsung_en_5};
    private int[] oneplusEnGuideIds = { R.drawable.guide_oneplus_en_1, R.drawable.guide_oneplus_en_2, R.drawable.guide_oneplus_en_3, R.drawable.guide_oneplus_en_4, R.drawable.guide_oneplus_en_5};
    private int[] otherEnGuideIds = { R.drawable.guide_other_1};


    /**
     * Language code zh selects the first table and any other language selects the second. The
     * manufacturer is upper-cased first, so letter case never matters. An unlisted manufacturer,
     * or one listed only in the other table, gets that table's one-page fallback.
     */
    public int[] getGuideImages() {
        String manufacturer = Build.MANUFACTURER;
        boolean localLanguageIsZh = Locale.getDefault().getLanguage().equals("zh");

        if (localLanguageIsZh) {
            switch (manufacturer.toUpperCase()) {
                case "XIAOMI":
                // Two manufacturer strings share the same array.
                case "MI": {
                    return xiaomiGuideIds;
                }
                case "HUAWEI": {
                    return huaweiGuideIds;
                }
                case "HONOR": {
                    return huaweiGuideIds;
                }
                case "MEIZU": {
                    return meizuGuideIds;
                }
                case "VIVO": {
                    return vivoGuideIds;
                }
                case "OPPO": {
                    return oppoGuideIds;
                }
                default: {
                    return otherGuideIds;
                }
            }
        }

        switch (manufacturer.toUpperCase()) {
            case "HUAWEI": {
                return huaweiEnGuideIds;
            }
            case "HONOR": {
                return huaweiEnGuideIds;
            }
            case "SAMSUNG": {
                return samsungEnGuideIds;
            }
            case "ONEPLUS": {
                return oneplusEnGuideIds;
            }
            default: {
                return otherEnGuideIds;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is added before super.onCreate and before the content view is set.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//translucent status bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        pageLayout = (PageFrameLayout) findViewById(R.id.contentFrameLayout);
        pageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppSettings decides whether the guide leads on to MainActivity; the activity
                // finishes either way.
                if (AppSettings.getInstance().shouldStartMain()) {
                    Intent mainIntent = new Intent(ViewPagerActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                }
                finish();
            }
        };
        // Every page shares the one click listener.
        pageLayout.setGuidePages(R.layout.page_tab, getGuideImages(), R.drawable.banner_on, R.drawable.banner_off, pageClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing, while other keys get the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
