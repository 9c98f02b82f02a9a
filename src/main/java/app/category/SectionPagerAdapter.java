/*
 * Feeds a ViewPager2 one CategoryFragment per decor section, six pages in the order SMALL, BIG,
 * HANG, RUG, WALL, FLOOR, all sharing the same scene node and asset index.
 */
package app.category;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import asset.AssetIndex;
import room.SceneData;

public class SectionPagerAdapter extends FragmentStateAdapter {
    private final SceneData.SceneNode node;
    private final AssetIndex assets;

    public SectionPagerAdapter(FragmentActivity activity,
                               SceneData.SceneNode node,
                               AssetIndex assets) {
        super(activity);
        this.node   = node;
        this.assets = assets;
    }

    @Override public Fragment createFragment(int i) {
        // The array follows the Section declaration order. A position outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        ItemCounts.Section s = new ItemCounts.Section[]{
                ItemCounts.Section.SMALL,
                ItemCounts.Section.BIG,
                ItemCounts.Section.HANG,
                ItemCounts.Section.RUG,
                ItemCounts.Section.WALL,
                ItemCounts.Section.FLOOR
        }[i];
        return CategoryFragment.newInstance(s, node, assets);
    }

    /**
     * Must equal the length of the section array in createFragment().
     */
    @Override public int getItemCount() { return 6; }
}
