/*
 * Drives the physical-card top-up screen under Robolectric: it opens the screen from the menu
 * drawer, submits a phone and a card code, types an e-mail into the confirmation dialog and reads
 * the result dialog. The first test must run its steps in order, because the card code it redeems
 * is the same one it later expects to be refused. The second test makes the protocol-mail request
 * fail and still expects the top-up itself to succeed.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.AlertDialog;
import android.widget.EditText;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.webservice.PrepaidBalanceTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: top-up with a physical card code, from the menu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class RecargaFisicoActivityTest extends AppTestCase {

    @Test
    public void validCodeCreditsTheBalanceAndShowsTheProtocolThenTheUsedCodeIsRefused() throws Exception {
        // The drawer tap only queues the start intent, so the screen is built from the intent that
        // awaitStarted returns.
        tapDrawer("43999990001", R.id.fisico_id);
        RecargaFisicoActivity screen = start(RecargaFisicoActivity.class, awaitStarted());
        // With both fields still empty, the first tap must show the required-fields message
        // instead of a confirmation.
        assertTrue(clickForDialog(screen.findViewById(R.id.proximoBtn)).contains("O preenchimento de todos os campos são obrigatórios!"));

        ((EditText) screen.findViewById(R.id.telefone_edt)).setText("43999990001");
        ((EditText) screen.findViewById(R.id.solicitanteEdt)).setText("1111222233334444");
        String confirm = clickForDialog(screen.findViewById(R.id.proximoBtn));
        // The confirmation names the line's subscriber, the plan and the card's face value of R$
        // 20,00.
        assertTrue(confirm, confirm.contains("Maria Souza") && confirm.contains("Pré Super Recarga") && confirm.contains("R$ 20,00"));

        // The e-mail field belongs to the confirmation dialog, so it has to be taken as the newest
        // dialog before the next click opens another one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edEmail)).setText("maria.souza@example.com");
        String success = clickForDialog(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The expected protocol is today's date as yyyyMMdd followed by the sequence 000001, so
        // this must be the first protocol issued in the test's data.
        String protocolo = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "000001";
        assertTrue(success, success.contains("R$ 55,50") && success.contains(" " + protocolo + "\n Protocolo enviado para \n maria.souza@example.com!"));
        // The balance service must agree with the dialog: the line's earlier R$ 35,50 plus the
        // card's R$ 20,00 gives R$ 55,50.
        assertEquals("R$ 55,50", new PrepaidBalanceTask().execute("43999990001", app.getString(R.string.origem), token()).get()
                .getResposta().get(0).get("valorSaldoFormatado"));

        // The fields still hold the same card code, so this tap reuses a code that was just
        // redeemed.
        assertTrue(clickForDialog(screen.findViewById(R.id.proximoBtn)).contains("Código do cartão inválido!"));
    }

    @Test
    public void protocolMailThatFailsIsReportedNotSent() throws Exception {
        tapDrawer("43999990001", R.id.fisico_id);
        RecargaFisicoActivity screen = start(RecargaFisicoActivity.class, awaitStarted());
        ((EditText) screen.findViewById(R.id.telefone_edt)).setText("43999990001");
        ((EditText) screen.findViewById(R.id.solicitanteEdt)).setText("1111222233334444");
        clickForDialog(screen.findViewById(R.id.proximoBtn));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edEmail)).setText("maria.souza@example.com");
        // Only the mail request is redirected, and only after the confirmation, so the credit goes
        // through and just the protocol notice changes.
        standIn("POST", "stub/falha?caminho=usuario/enviarEmailRecargaProtocolo");
        String success = clickForDialog(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(success, success.contains("R$ 55,50") && success.contains("Não foi possível enviar protocolo para \n maria.souza@example.com!"));
    }
}
