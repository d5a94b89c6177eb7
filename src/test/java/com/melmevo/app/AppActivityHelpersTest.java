/*
 * Robolectric tests of three AppActivity helpers: the symbol check on passwords, first-letter
 * capitalisation in an EditText, and the conversion of month-first dates to day-first.
 */
package com.melmevo.app;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppActivityHelpersTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own activity that has been
     * set up.
     */
    private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

    @Test
    public void passwordSymbolIsAnythingButAsciiLettersAndDigits() {
        assertFalse(activity.isPasswordContainsSymbol("abcXYZ123"));
        assertTrue(activity.isPasswordContainsSymbol("abc 123"));
        // A non-ASCII letter counts as a symbol, and so does a space.
        assertTrue(activity.isPasswordContainsSymbol("pässword"));
        assertTrue(activity.isPasswordContainsSymbol("a#b"));
    }

    @Test
    public void firstCharacterIsCapitalisedAndTheCursorStays() {
        EditText name = new EditText(activity);
        activity.setCapitaliseFirstCharacter(name);
        name.append("j");
        name.append("ohn");
        assertEquals("John", name.getText().toString());
        // The cursor sits at 4, the end of the four-letter text, after the first letter was
        // replaced.
        assertEquals(4, name.getSelectionStart());
    }

    @Test
    public void datesTurnFromMonthFirstToDayFirst() {
        assertEquals("25/03/2024", activity.changeDateformatDDMMYYYY("03/25/2024"));
        // Input in any other pattern returns null rather than throwing.
        assertNull(activity.changeDateformatDDMMYYYY("2024-03-25"));
    }
}
