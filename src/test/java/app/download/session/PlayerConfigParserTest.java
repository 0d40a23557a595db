/*
 * Checks that PlayerConfigParser, built on a CoordinatorLayout, hands window insets to the
 * behaviors of children that fit system windows in child order, and stops at the first behavior
 * that consumes them. Each of the two children gets a behavior that records its view and returns
 * CONSUMED. So only the first child's behavior should run, and the result must be CONSUMED itself.
 */
package app.download.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The coordinator layout's window insets handling. */
@RunWith(RobolectricTestRunner.class)
public class PlayerConfigParserTest {

    @Test
    public void insetsGoToTheBehaviorsOfFittingChildrenUntilOneConsumesThem() {
        Context context = RuntimeEnvironment.getApplication();
        CoordinatorLayout layout = new CoordinatorLayout(context);
        List<View> seen = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View child = new View(context);
            child.setFitsSystemWindows(true);
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -1);
            params.setBehavior(new CoordinatorLayout.Behavior<View>() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout parent, View view, WindowInsetsCompat insets) {
                    seen.add(view);
                    return WindowInsetsCompat.CONSUMED;
                }
            });
            layout.addView(child, params);
        }
        // A 24 px top system inset leaves the behaviors something unconsumed to receive.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build();

        WindowInsetsCompat result = new PlayerConfigParser(layout, 0).onApplyWindowInsets(layout, insets);
        // A single recorded call shows that the second child was skipped once the first one
        // consumed the insets.
        assertEquals(1, seen.size());
        assertSame(layout.getChildAt(0), seen.get(0));
        assertSame(WindowInsetsCompat.CONSUMED, result);
    }
}
