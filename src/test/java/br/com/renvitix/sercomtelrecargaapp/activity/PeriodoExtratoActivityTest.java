/*
 * Tests the statement period screen reached from the drawer. ask types both dates as bare digits
 * and returns the dialog that pressing Avançar shows, so it suits only the cases that end in a
 * dialog. The test covers an impossible date, a range without top-ups, and a range that opens the
 * statement screen off the main thread. isValidDate is also checked directly on valid, impossible
 * and wrongly formatted strings.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.widget.EditText;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

/** Job 11: the top-up statement for a date range, from the menu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class PeriodoExtratoActivityTest extends AppTestCase {

    /**
     * The field is emptied first so the digits are entered into an empty field instead of into
     * whatever the last call left there.
     */
    private static void type(EditText field, String digits) {
        field.setText("");
        field.setText(digits);
    }

    private String ask(PeriodoExtratoActivity screen, String inicio, String fim) {
        type(screen.findViewById(R.id.periodoExtrato_dataInicioEdt), inicio);
        type(screen.findViewById(R.id.periodoExtrato_dataFimEdt), fim);
        return clickForDialog(screen.findViewById(R.id.periodoExtrato_avancarBtn));
    }

    @Test
    public void dateRangeListsTheServersTopUps() throws Exception {
        tapDrawer("43999990001", R.id.extrato_id);
        PeriodoExtratoActivity screen = start(PeriodoExtratoActivity.class, awaitStarted());
        // 31022026 reads as 31/02/2026, a day that does not exist, so the range is rejected before
        // any server call.
        assertThat(ask(screen, "31022026", "30112026"), containsString("Data inválida!"));
        assertThat(ask(screen, "01012026", "31012026"), containsString("Nenhuma recarga encontrada no período informado."));

        // Here the fields are filled without ask, because this range opens the statement screen
        // and shows no dialog.
        type(screen.findViewById(R.id.periodoExtrato_dataInicioEdt), "01112026");
        type(screen.findViewById(R.id.periodoExtrato_dataFimEdt), "30112026");
        assertMainThreadFree(() -> screen.findViewById(R.id.periodoExtrato_avancarBtn).performClick());
        ExtratoCreditosActivity extrato = start(ExtratoCreditosActivity.class, awaitStarted());
        // The statement lists the top-ups newest first: 25/11 before 10/11.
        assertEquals("Data: 25/11/2026 18:40\nValor: R$ 15,00\nPré-pago: (43)999990002\nProtocolo: 20261125000102\n"
                        + "Data: 10/11/2026 10:15\nValor: R$ 20,00\nPré-pago: (43)999990001\nProtocolo: 20261110000101\n",
                texts(extrato.findViewById(R.id.extratoCredito_listView)));
    }

    @Test
    public void isValidDateTakesOnlyRealDaysAsDdMmYyyy() {
        // 29/02 passes in 2024, a leap year, and fails in 2026. 31/04 and month 13 fail too. A
        // string with dashes, or an empty string, is not in dd/MM/yyyy form.
        assertTrue(PeriodoExtratoActivity.isValidDate("29/02/2024"));
        assertTrue(PeriodoExtratoActivity.isValidDate("31/12/2026"));
        assertFalse(PeriodoExtratoActivity.isValidDate("29/02/2026"));
        assertFalse(PeriodoExtratoActivity.isValidDate("31/04/2026"));
        assertFalse(PeriodoExtratoActivity.isValidDate("01/13/2026"));
        assertFalse(PeriodoExtratoActivity.isValidDate("2026-11-01"));
        assertFalse(PeriodoExtratoActivity.isValidDate(""));
    }
}
