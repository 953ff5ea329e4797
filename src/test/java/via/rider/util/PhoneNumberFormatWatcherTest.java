/*
 * Attaches PhoneNumberFormatWatcher to a plain EditText and checks the text it leaves after typing
 * and after deleting a separator.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Edit phone: the watcher the phone field uses formats the digits as they are typed. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormatWatcherTest {

    @Test
    public void typingTenDigitsFormatsTheNumberAndDeletingASeparatorDropsTheDigitBeforeIt() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneNumberFormatWatcher(field));
        for (char digit : "2125551234".toCharArray()) {
            // Inserts at the cursor one character at a time, so the watcher runs once per
            // keystroke, as with typing.
            field.getText().insert(field.getSelectionEnd(), String.valueOf(digit));
        }
        assertEquals("(212) 555-1234", field.getText().toString());

        field.setText("(212) ");
        field.setSelection(6);
        // Deletes the space at index 5; the watcher also drops the "2" before it, leaving "21",
        // formatted as "(21".
        field.getText().delete(5, 6);
        assertEquals("(21", field.getText().toString());
    }
}
