package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.webservice.FavoritePhoneValidationTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaRecargasTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.ParcelasRecargaTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.PlatformValidationTask;
import br.com.renvitix.sercomtelrecargaapp.webservice.PrepaidBalanceTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: paying a top-up of R$ 40 to Paulo's line by card; then the card form's checks. */
@RunWith(RobolectricTestRunner.class)
public class RecargaCartaoCreditoActivityTest extends AppTestCase {

    /**
     * These are the brand spinner positions used for a Visa and an Amex card.
     */
    private static final int VISA = 0, AMEX = 3;
    private Activity screen;
    /**
     * The controller is kept so a test can pause and resume the screen while its background work
     * runs.
     */
    private ActivityController<RecargaCartaoCreditoActivity> controller;

    /** The screen for R$ 40 to Paulo's line, its installments loaded. */
    private void open() throws Exception {
        // The installments arrive after the screen opens, so the tests wait until the payment
        // spinner has options before using it.
        open(intent("40"));
        waitUntil("the installments", () -> ((Spinner) screen.findViewById(R.id.spPagamento)).getCount() > 0);
    }

    private Intent intent(String valor) throws Exception {
        String origem = app.getString(R.string.origem);
        // The line validation answer becomes the respostaValidaTelefone extra. The next two lines
        // add the top-up's duration and value to it.
        Resposta paulo = new FavoritePhoneValidationTask().execute("43955550001", origem, token()).get();
        // The platform validation for R$ 40 supplies the duration that the confirmation shows,
        // such as 60 Dias.
        paulo.putResposta("duracao", new PlatformValidationTask().execute("43955550001", "40", origem, token()).get()
                .getResposta().get("duracao"));
        paulo.putResposta("valor", valor);
        // An empty favourites list is enough here, since the payment screen is the only one under
        // test.
        return new Intent(app, RecargaCartaoCreditoActivity.class)
                .putExtra("usuarioLogado", usuario("43999990001", "T")).putExtra("respostaValidaTelefone", paulo)
                .putExtra("lista", new ArrayList<TelefoneFavoritoRecarga>());
    }

    private void open(Intent intent) {
        // setup() runs the screen through create, start and resume, so it is visible and has begun
        // loading the installments.
        controller = Robolectric.buildActivity(RecargaCartaoCreditoActivity.class, intent).setup();
        screen = controller.get();
    }

    /** Fills the form (spinner positions, -1 none; month 12, year next year), sends it, returns the dialog it leads to. */
    private String send(String card, String cvv, int brand, int month, int year, int payment) {
        fill(card, cvv, brand, month, year, payment);
        // The latest dialog before the click is the baseline, so a dialog left over from an
        // earlier send is never returned.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.cadastro_proximo).performClick();
        // A click that shows a progress dialog first is waited past that progress dialog, so the
        // dialog returned is the one shown after the work. Otherwise any dialog newer than the
        // baseline counts.
        return awaitDialog(ShadowDialog.getLatestDialog() instanceof ProgressDialog ? ShadowDialog.getLatestDialog() : before);
    }

    private void fill(String card, String cvv, int brand, int month, int year, int payment) {
        ((EditText) screen.findViewById(R.id.etNumeroCartao)).setText(card);
        ((EditText) screen.findViewById(R.id.etCodigoVereificador)).setText(cvv);
        int[] ids = {R.id.spBandeira, R.id.spMes, R.id.spAno, R.id.spPagamento};
        // Positions line up with ids: brand, month, year, payment. A negative position leaves that
        // spinner as it is.
        int[] positions = {brand, month, year, payment};
        for (int i = 0; i < ids.length; i++) {
            if (positions[i] >= 0) {
                ((Spinner) screen.findViewById(ids[i])).setSelection(positions[i]);
            }
        }
    }

    private String confirm() {
        // Confirmar triggers the payment. The message that follows is awaited against the dialog
        // that was latest before the click.
        Dialog before = ShadowDialog.getLatestDialog();
        clickInDialog("Confirmar");
        return awaitMessage(before);
    }

    @Test
    public void installmentsFromServerShortCvvUnpaidThenApprovedTopUpShowsInBalanceAndStatement() throws Exception {
        open();
        Spinner parcelas = screen.findViewById(R.id.spPagamento);
        // The server offers three payment options. Position 2 is two installments, R$ 40 split
        // into 2x de R$ 20,00.
        assertEquals(3, parcelas.getCount());
        assertEquals("2x de R$ 20,00", parcelas.getItemAtPosition(2));
        // A two-digit code is rejected before anything is sent to the server.
        assertTrue(send("4111111111111111", "12", VISA, 12, 2, 2).contains("código verificador com três ou quatro dígitos"));

        // A valid form gives a confirmation dialog that shows the line, the holder, the
        // installments and the validity.
        String dados = send("4111111111111111", "123", VISA, 12, 2, 2);
        assertTrue(dados, dados.contains("Pré-Pago: (43)955550001\nTitular: Paulo Rocha\nPagamento: 2x de R$ 20,00\n\nValidade: 60 Dias"));
        assertTrue(confirm().contains("Pagamento não autorizado pela operadora do cartão."));

        standIn("POST", "stub/pagamento?aprovar=true");
        send("4111111111111111", "123", VISA, 12, 2, 2);
        String sucesso = confirm();
        // The balance shows R$ 40,00, the whole top-up, with nothing taken for the installments.
        assertTrue(sucesso, sucesso.contains("Sucesso no Pagamento") && sucesso.contains("Saldo atual: R$ 40,00."));
        // The protocol printed in the success message must reappear in the statement below.
        Matcher protocolo = Pattern.compile("Protocolo: (\\d+)").matcher(sucesso);
        assertTrue(protocolo.find());

        String origem = app.getString(R.string.origem);
        Map<String, Object> saldo = new PrepaidBalanceTask().execute("43955550001", origem, token()).get().getResposta().get(0);
        assertEquals("R$ 40,00", saldo.get("valorSaldoFormatado"));
        // The statement is asked for today only, so the single entry must be the payment just
        // made.
        String hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        List<Map<String, String>> extrato = (List<Map<String, String>>) new ListaRecargasTask()
                .execute("1001", hoje, hoje, origem, token()).get().getResposta();
        assertEquals(1, extrato.size());
        assertEquals(protocolo.group(1), extrato.get(0).get("codProtocolo"));
        // The entry records the line, the amount and the number of installments (2) that were
        // chosen.
        assertEquals("43955550001 R$ 40,00 2", extrato.get(0).get("numFoneRecarga") + " "
                + extrato.get(0).get("valorPedido") + " " + extrato.get(0).get("qtdParcelas"));
    }

    @Test
    public void installmentsLoadWithoutHoldingTheMainThread() throws Exception {
        Intent intent = intent("40");
        assertMainThreadFree(() -> open(intent));
        waitUntil("the installments", () -> ((Spinner) screen.findViewById(R.id.spPagamento)).getCount() == 3);
    }

    @Test
    public void failedInstallmentsShowTheServerProblemAndTheFormAsksForThePaymentForm() throws Exception {
        // With the installments endpoint failing, the payment spinner stays empty after the server
        // dialog.
        standIn("POST", "stub/falha?caminho=transacaoRecargaCartaoCredito/parcelasDaRecarga");
        open(intent("40"));
        assertTrue(awaitDialog(null).contains(app.getString(R.string.activity_geral_servidorProblema)));
        // Passing -1 leaves the payment spinner untouched, and it has no options, so the form asks
        // for the payment method.
        assertTrue(send("4111111111111111", "123", VISA, 12, 2, -1).contains("Informe a forma de pagamento."));
    }

    @Test
    public void failedPaymentOrTokenRequestShowsTheServerProblem() throws Exception {
        open();
        String servidor = app.getString(R.string.activity_geral_servidorProblema);
        // The payment endpoint failing surfaces only after Confirmar, as the server message.
        standIn("POST", "stub/falha?caminho=transacaoRecargaCartaoCredito/efetuarTransacaoPayzen");
        send("4111111111111111", "123", VISA, 12, 2, 2);
        assertTrue(confirm().contains(servidor));
        send("4111111111111111", "123", VISA, 12, 2, 2);
        // The token endpoint fails here, after the confirmation dialog is already up. So confirm
        // fails, and the next send fails before any confirmation.
        standIn("POST", "stub/falha?caminho=oauth/token");
        assertTrue(confirm().contains(servidor));
        assertTrue(send("4111111111111111", "123", VISA, 12, 2, 2).contains(servidor));
    }

    @Test
    public void paymentWhoseAnswerIsLostAfterTheChargeSaysItsOutcomeIsUnknown() throws Exception {
        open();
        standIn("POST", "stub/pagamento?aprovar=true");
        // The charge is approved, but its answer cannot be read. The screen reports the outcome as
        // unknown, while the balance shows the credit did go through.
        standIn("POST", "stub/ilegivel?caminho=transacaoRecargaCartaoCredito/efetuarTransacaoPayzen");
        send("4111111111111111", "123", VISA, 12, 2, 2);
        String mensagem = confirm();
        assertTrue(mensagem, mensagem.contains("Não foi possível confirmar o pagamento. Consulte o extrato de recargas"));
        Map<String, Object> saldo = new PrepaidBalanceTask().execute("43955550001", app.getString(R.string.origem), token())
                .get().getResposta().get(0);
        assertEquals("R$ 40,00", saldo.get("valorSaldoFormatado"));
    }

    @Test
    public void leavingTheScreenDuringTheChecksAndThePaymentStillShowsTheConfirmation() throws Exception {
        open();
        standIn("POST", "stub/pagamento?aprovar=true");
        // The one-second delay keeps the checks and the payment running while the screen is
        // paused.
        standIn("POST", "stub/atraso?ms=1000");
        fill("4111111111111111", "123", VISA, 12, 2, 2);
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.cadastro_proximo).performClick();
        // The screen is paused while the checks are still running. The confirmation dialog must
        // still appear.
        controller.pause();
        assertTrue(awaitDialog(before).contains("Confirma os Dados?"));
        controller.resume();
        clickInDialog("Confirmar");
        Dialog confirma = ShadowDialog.getLatestDialog();
        // The screen is paused again during the payment itself. The success dialog, with the R$
        // 40,00 balance, must still follow.
        controller.pause();
        String sucesso = awaitDialog(confirma);
        assertTrue(sucesso, sucesso.contains("Sucesso no Pagamento") && sucesso.contains("Saldo atual: R$ 40,00."));
    }

    @Test
    public void emptyFormAsksForEachItem() throws Exception {
        open();
        // Position 0 of month, year and payment selects nothing, so those three are reported
        // together with the empty card number and code.
        String erros = send("", "", VISA, 0, 0, 0);
        for (String item : new String[]{"o numero do cartão.", "o código verificador.", "o mês de validade do cartão.",
                "o ano de validade do cartão.", "a forma de pagamento."}) {
            assertTrue(item, erros.contains("Informe " + item));
        }
    }

    @Test
    public void verifierLengthFollowsTheBrand() throws Exception {
        open();
        // A four-digit code is allowed only for Amex. A three-digit Amex code is refused at 758.
        assertTrue(send("4111111111111111", "1234", VISA, 12, 2, 1).contains("Somente a Bandeira Amex possui código verificador com quatro dígitos."));
        assertTrue(send("371449635398431", "123", AMEX, 12, 2, 1).contains("Para a Bandeira Amex é necessário informar o código verificador com quatro dígitos."));
        // With a valid four-digit Amex code, only the missing month is reported, and no code
        // message appears.
        String amex = send("371449635398431", "1234", AMEX, 0, 2, 1);
        assertTrue(amex.contains("Informe o mês de validade do cartão."));
        assertFalse(amex.contains("verificador"));
    }

    @Test
    public void installmentsTheServiceRefusesEndWithoutAnAnswer() throws Exception {
        // With a rejected token the installments task returns null instead of an answer.
        assertNull(new ParcelasRecargaTask().execute(app.getString(R.string.origem), "40", "token-vencido").get());
    }
}
