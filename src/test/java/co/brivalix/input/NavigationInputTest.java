package co.brivalix.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Left-stick navigation and key states of NavigationInput.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationInputTest {

    /**
     * Pushes the stick up, centres it, then pulls it down, and expects exactly one navigation
     * event for each push.
     */
    @Test
    public void stickUpNavigatesUpAndEveryKeyCodeIsTracked() throws Exception {
        NavigationInput input = new NavigationInput();
        List<String> fired = new ArrayList<String>();
        for (String name : new String[] {NavigationInput.NAV_UP, NavigationInput.NAV_DOWN}) {
            // The lambda captures this iteration's name, so fired records which navigation fired
            // and in what order.
            input.addNamedListener(keyCode -> fired.add(name), name);
        }

        // The platform reports the stick pushed up as a negative Y, then pulled down as a positive one.
        stick(input, -0.9f);
        stick(input, 0f);
        stick(input, 0.9f);
        assertEquals(List.of(NavigationInput.NAV_UP, NavigationInput.NAV_DOWN), fired);

        // The highest key code has a state slot like any other.
        input.onKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.getMaxKeyCode()));
        // State storage must cover getMaxKeyCode() itself, inclusive, not just the codes below it.
        assertTrue(input.isKeyDown(KeyEvent.getMaxKeyCode()));
    }

    /** Stores a left-stick Y reading as onAxisMotion does and runs the vertical update. */
    @SuppressWarnings("unchecked")
    private static void stick(NavigationInput input, float y) throws Exception {
        // Reaches the private axisValues field and updateVertical by name, so renaming either
        // breaks this test only at run time.
        Field values = NavigationInput.class.getDeclaredField("axisValues");
        values.setAccessible(true);
        ((Map<Integer, Float>) values.get(input)).put(MotionEvent.AXIS_Y, y);
        Method update = NavigationInput.class.getDeclaredMethod("updateVertical");
        update.setAccessible(true);
        update.invoke(input);
    }
}
