/*
 * Checks that EasePageIndicator's setup makes one child per page and that setItemChecked selects
 * only one of them. Selection is read as a string with x for the selected child and o for the
 * others.
 */
package bike.school.com.xiaoan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import bike.school.com.xiaoan.AppTest;

import org.junit.Test;

/** The page indicator's dots. */
public class EasePageIndicatorTest extends AppTest {

    private static String selected(EasePageIndicator indicator) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            dots.append(indicator.getChildAt(i).isSelected() ? 'x' : 'o');
        }
        return dots.toString();
    }

    @Test
    public void setupShowsDotsAndOneIsChecked() {
        EasePageIndicator indicator = new EasePageIndicator(app);
        indicator.setup(3);
        indicator.setItemChecked(1);
        assertEquals("oxo", selected(indicator));
        indicator.setItemChecked(2);
        assertEquals("oox", selected(indicator));
    }

    @Test
    public void growKeepsShrinkCutsFromTheEndAndCheckedStaysInRange() {
        EasePageIndicator indicator = new EasePageIndicator(app);
        indicator.setup(3);
        View first = indicator.getChildAt(0);
        indicator.setItemChecked(2);
        indicator.setup(5);
        assertSame(first, indicator.getChildAt(0));
        // Growing from 3 to 5 keeps the existing children and keeps checked position 2.
        assertEquals("ooxoo", selected(indicator));

        indicator.setup(2);
        assertSame(first, indicator.getChildAt(0));
        // Shrinking to 2 drops children from the end; position 2 no longer exists, so no child is
        // selected.
        assertEquals("oo", selected(indicator));
        indicator.setItemChecked(2);
        indicator.setItemChecked(-1);
        // After the out-of-range values 2 and -1, the checked position still reads 2 and no
        // exception is thrown.
        assertEquals(2, indicator.getCheckedPosition());
        indicator.setItemChecked(0);
        assertEquals("xo", selected(indicator));

        indicator.setup(-1);
        // A negative count is expected to leave no children.
        assertEquals(0, indicator.getChildCount());
    }
}
