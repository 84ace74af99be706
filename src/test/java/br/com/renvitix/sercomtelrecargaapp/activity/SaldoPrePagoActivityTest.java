/*
 * Checks the prepaid-balance drawer item for a user with no prepaid line and for one with two.
 * expira turns a day offset into the dd/MM/yyyy date the list shows, so the expected text follows
 * the day the test runs.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: the prepaid balance of each prepaid line, from the menu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SaldoPrePagoActivityTest extends AppTestCase {

    /**
     * For example, expira(30) is the date 30 days after today, written in the list's
     * day/month/year format.
     */
    private static String expira(int dias) {
        return LocalDate.now().plusDays(dias).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void drawerItemListsTheBalanceOfEachPrepaidLine() throws Exception {
        tapDrawer("43988880010", R.id.saldo_id);
        // For this number the drawer shows a dialog instead of starting the balance screen.
        assertTrue(awaitDialog(null).contains("Você não possui linha pré-paga."));

        tapDrawer("43999990001", R.id.saldo_id);
        SaldoPrePagoActivity saldo = start(SaldoPrePagoActivity.class, awaitStarted());
        // texts joins every row of the list, and each row holds four fields: the line, its type,
        // its balance and its expiry date.
        assertEquals("Pré-Pago: (43)999990001\nTipo: Principal\nSaldo: R$ 35,50\nExpiração: " + expira(30) + "\n"
                        + "Pré-Pago: (43)999990002\nTipo: Principal\nSaldo: R$ 2,00\nExpiração: " + expira(5) + "\n",
                texts(saldo.findViewById(R.id.saldoPrePago_listView)));
    }
}
