/*
 * Exercises PhoneMaskWatcher on real EditText fields and the static PhoneFormatter helpers. The
 * text is recorded after each typed digit to show when the mask's literal characters appear. Then
 * two deletions must not bring back a mask character and must leave the cursor at the end.
 */
package br.com.renvitix.sercomtelrecargaapp.util;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The phone and document masks: applied while typing, removed for the server, kept on deletion. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFormatterTest {

    @Test
    public void masksWhileTypingUnmasksAndLeavesDeletionsAsTyped() {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        campo.addTextChangedListener(new PhoneMaskWatcher("(##)#########", campo));
        StringBuilder mostrado = new StringBuilder();
        for (char digito : "439999".toCharArray()) {
            campo.append(String.valueOf(digito));
            mostrado.append(campo.getText()).append(' ');
        }
        // The opening parenthesis comes with the first digit, but ")" only comes when the third
        // digit needs the next slot: "(43" and then "(43)9".
        assertEquals("(4 (43 (43)9 (43)99 (43)999 (43)9999 ", mostrado.toString());
        campo.getText().delete(campo.length() - 1, campo.length());
        campo.getText().delete(campo.length() - 1, campo.length());
        assertEquals("(43)99", campo.getText().toString());
        assertEquals(campo.length(), campo.getSelectionEnd());

        EditText cpf = new EditText(RuntimeEnvironment.getApplication());
        cpf.addTextChangedListener(new PhoneMaskWatcher("###.###.###-##", cpf));
        // Fourteen digits go into an eleven-slot mask, and the digits past the last # are dropped.
        cpf.setText("39053344705123");
        assertEquals("390.533.447-05", cpf.getText().toString());

        assertEquals("43999990001", PhoneFormatter.unmask("(43)999990001"));
        assertEquals("39053344705", PhoneFormatter.unformat("390.533.447-05"));
        // removeMask maps null to "" rather than throwing.
        assertEquals("", PhoneFormatter.removeMask(null));
        // applyMask first keeps only the digits, here ten of them. It then fills the eleven-slot
        // mask from the left, so the dash is gone and the last slot stays empty.
        assertEquals("(43)33334444", PhoneFormatter.applyMask("(##)#########", "(43)3333-4444"));
    }
}
