/*
 * Covers the screen that takes a top-up amount for a number the favourites list has already
 * validated. open() builds that screen as the list would: it validates the number with
 * FavoritePhoneValidationTask and passes the logged-in user, the validation Resposta and an empty
 * favourites list as extras. The tests enter amounts, press next, and check either the message
 * dialog or the credit-card intent that follows a confirmation. One test checks that pressing next
 * does not block the main thread, and another makes the amount validation request fail.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.webservice.FavoritePhoneValidationTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: the top-up amount, for a number the favourites list validated. */
@RunWith(RobolectricTestRunner.class)
public class RecargaValorActivityTest extends AppTestCase {

    /** The amount screen for Paulo's line, as the favourites list opens it. */
    private Activity open() throws Exception {
        // Runs the favourite-number validation synchronously through get(), so the Resposta is
        // complete before the screen receives it.
        Resposta paulo = new FavoritePhoneValidationTask().execute("43955550001", app.getString(R.string.origem), token()).get();
        return start(RecargaValorActivity.class, new Intent(app, RecargaValorActivity.class)
                .putExtra("usuarioLogado", usuario("43999990001", "T")).putExtra("respostaValidaTelefone", paulo)
                .putExtra("lista", new ArrayList<TelefoneFavoritoRecarga>()));
    }

    @Test
    public void validAmountConfirmsWithItsValidityRefusedAndEmptyShowTheirMessages() throws Exception {
        Activity screen = open();
        EditText valor = screen.findViewById(R.id.edValor);
        screen.findViewById(R.id.cadastro_proximo).performClick();
        // Pressing next with an empty field must be refused before any amount check.
        assertTrue(awaitDialog(null).contains("Informe o valor da recarga!"));

        valor.setText("5");
        screen.findViewById(R.id.cadastro_proximo).performClick();
        // 5 is below the allowed range, so the dialog states the limits of R$ 10,00 to R$ 150,00.
        assertTrue(awaitDialog(ShadowDialog.getLatestDialog()).contains("O valor da recarga deve ficar entre R$ 10,00 e R$ 150,00."));

        valor.setText("40");
        screen.findViewById(R.id.cadastro_proximo).performClick();
        String confirma = awaitDialog(ShadowDialog.getLatestDialog());
        // The confirmation shows the number as (43) followed by the rest of its digits, the amount
        // as R$ 40,00, and the validity the server returned for that amount.
        assertTrue(confirma, confirma.contains("Pré-Pago: (43)955550001\nValor R$ 40,00\n\nValidade: 60 Dias"));
        // Confirming is what moves the flow on to the credit-card screen.
        clickInDialog("Confirmar");
        Intent cartao = awaitStarted();
        assertEquals(RecargaCartaoCreditoActivity.class.getName(), cartao.getComponent().getClassName());
        Resposta paraPagar = (Resposta) cartao.getSerializableExtra("respostaValidaTelefone");
        // The forwarded Resposta carries the raw amount "40", not the formatted text, together
        // with the duration "60".
        assertEquals("40", paraPagar.getResposta().get("valor"));
        assertEquals("60", paraPagar.getResposta().get("duracao"));
    }

    @Test
    public void newResponseTakesTheAmount() {
        // A new Resposta stores whatever putResposta is given, and getResposta returns it under
        // the same key.
        Resposta resposta = new Resposta();
        resposta.putResposta("valor", "40");
        assertEquals("40", resposta.getResposta().get("valor"));
    }

    @Test
    public void submittingAnAmountLeavesTheMainThreadFree() throws Exception {
        Activity screen = open();
        ((EditText) screen.findViewById(R.id.edValor)).setText("40");
        // Only the click runs inside the main-thread check; the confirmation dialog arrives
        // afterwards and is awaited outside it.
        assertMainThreadFree(() -> screen.findViewById(R.id.cadastro_proximo).performClick());
        String confirma = awaitDialog(ShadowDialog.getLatestDialog());
        assertTrue(confirma, confirma.contains("Confirmar Valor?") && confirma.contains("Valor R$ 40,00"));
    }

    @Test
    public void failedValidationShowsTheServerProblem() throws Exception {
        Activity screen = open();
        ((EditText) screen.findViewById(R.id.edValor)).setText("40");
        // With the amount validation request failing, the click must end in the app's generic
        // server-problem text.
        standIn("POST", "stub/falha?caminho=transacaoRecargaCartaoCredito/validarValorRecarga");
        assertTrue(clickForDialog(screen.findViewById(R.id.cadastro_proximo)).contains(app.getString(R.string.activity_geral_servidorProblema)));
    }
}
