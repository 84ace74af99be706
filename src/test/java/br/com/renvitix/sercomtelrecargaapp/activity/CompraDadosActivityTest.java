/*
 * Tests the data-package purchase screen reached from the menu drawer. One test runs a full
 * purchase, then switches the line spinner, waits for the reload and checks that the second line
 * is refused for balance. Another checks that the confirm click and the reload do not block the
 * main thread, and that failures on the list and purchase endpoints show the server message. A
 * third runs the list task directly with a rejected token.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaPacotesDadosTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;

/** Job 13: buying a data package, from the menu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class CompraDadosActivityTest extends AppTestCase {

    /**
     * This package-private constant is shared by the login, menu and first-access tests as the
     * text every server failure dialog must contain.
     */
    static final String SERVIDOR = "Não foi possível se comunicar com o servidor.";
    /**
     * Each package gives two lines, size then price. The expected text is the four packages in
     * list order, as rows() joins them.
     */
    private static final String PACOTES = "50 Mb\nR$ 2,50\n100 Mb\nR$ 4,00\n500 Mb\nR$ 9,90\n1024 Mb\nR$ 14,90\n";

    /**
     * Each row view comes straight from the adapter with a null convertView, so every item is
     * rendered, not only the children the ListView has laid out.
     */
    private static String rows(CompraDadosActivity compra) {
        ListView list = compra.findViewById(R.id.compraDadosListView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    /**
     * The click uses position for both the position and the id. The confirmation activity it
     * starts is then built from the intent the click produced.
     */
    private ConfirmarCompraDadosActivity pick(CompraDadosActivity compra, int position) {
        ListView list = compra.findViewById(R.id.compraDadosListView);
        list.performItemClick(list.getChildAt(position), position, position);
        return start(ConfirmarCompraDadosActivity.class, awaitStarted());
    }

    @Test
    public void packageBoughtForALineAndRefusedForAPrepaidLineShortOfBalance() throws Exception {
        // tapDrawer logs in as the given line and picks the data item from the drawer. The intent
        // it leads to is the purchase screen.
        tapDrawer("43999990001", R.id.dados_id);
        CompraDadosActivity compra = start(CompraDadosActivity.class, awaitStarted());
        assertEquals(PACOTES, rows(compra));

        ConfirmarCompraDadosActivity confirmar = pick(compra, 0);
        // For the first line, position 0 is the 50 Mb package at R$ 2,50, charged to the next
        // bill.
        assertEquals("Telefone: (43)988880001\nPacote: 50 Mb\nValor: R$ 2,50\nO valor será cobrado na sua próxima fatura.\nConfirmar\n",
                texts(confirmar.findViewById(android.R.id.content)));
        confirmar.findViewById(R.id.confirmarCompraDado_confirmarBtn).performClick();
        Intent confirmado = awaitStarted();
        assertEquals("Compra realizada com sucesso!\nTelefone: (43)988880001\nPacote: 50 Mb\nValor: R$ 2,50\n",
                texts(start(ConfirmadoCompraDadosActivity.class, confirmado).findViewById(android.R.id.content)));

        // The reload shows a dialog. Remembering the latest one lets the wait tell the reload's
        // dialog apart from any earlier dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        ((Spinner) compra.findViewById(R.id.compraDadosCelularesSpinner)).setSelection(2);
        // The reload is finished once a newer dialog exists and has stopped showing.
        waitUntil("the reload", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PACOTES, rows(compra));
        confirmar = pick(compra, 0);
        // The same 50 Mb package at R$ 2,50 is refused here because the selected line holds only
        // R$ 2,00.
        assertThat(clickForDialog(confirmar.findViewById(R.id.confirmarCompraDado_confirmarBtn)),
                containsString("Saldo insuficiente para o pacote de 50 MB (R$ 2,50). Saldo atual: R$ 2,00."));
    }

    @Test
    public void purchaseAndReloadLeaveTheMainThreadFreeAndFailuresSaySo() throws Exception {
        tapDrawer("43999990001", R.id.dados_id);
        CompraDadosActivity compra = start(CompraDadosActivity.class, awaitStarted());
        ConfirmarCompraDadosActivity confirmar = pick(compra, 1);
        // Position 1 is the 100 Mb package. The purchase must run off the main thread, and it
        // still ends on the success screen.
        assertMainThreadFree(() -> confirmar.findViewById(R.id.confirmarCompraDado_confirmarBtn).performClick());
        assertEquals(ConfirmadoCompraDadosActivity.class.getName(), awaitStarted().getComponent().getClassName());

        Spinner celulares = compra.findViewById(R.id.compraDadosCelularesSpinner);
        Dialog before = ShadowDialog.getLatestDialog();
        assertMainThreadFree(() -> celulares.setSelection(2));
        waitUntil("the reload", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PACOTES, rows(compra));

        // With the list endpoint failing too, the later spinner change reloads into an error
        // rather than into packages.
        standIn("POST", "stub/falha?caminho=extrato/listaPacoteDadosJSON");
        standIn("POST", "stub/falha?caminho=produtos/pacoteDados/novoPacoteDados");
        assertThat(clickForDialog(pick(compra, 0).findViewById(R.id.confirmarCompraDado_confirmarBtn)), containsString(SERVIDOR));
        // The dialog from the failed purchase is the baseline, so the next message comes from the
        // reload triggered below.
        Dialog reload = ShadowDialog.getLatestDialog();
        celulares.setSelection(0);
        assertThat(awaitMessage(reload), containsString(SERVIDOR));
    }

    @Test
    public void packageListTheServiceRefusesEndsWithoutAnAnswer() throws Exception {
        // The task returns null rather than an answer when the service rejects the token.
        assertNull(new ListaPacotesDadosTask().execute(app.getString(R.string.origem), "200001", "token-vencido").get());
    }
}
