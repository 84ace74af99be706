/*
 * Tests the first-access screen, which sends an SMS code. pedirCodigo types a mobile number,
 * presses send and returns the intent of the code screen. The tests check the empty-number
 * warning, the number and code that reach the code screen, the task's null result when the token
 * is rejected, main-thread freedom, and the server message when the send endpoint fails.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.content.Intent;
import android.widget.EditText;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.webservice.EnvioCodigoSmsTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: first access by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PrimeiroAcessoActivityTest extends AppTestCase {

    /** Asks for the SMS code on the first-access screen; returns the intent of the code screen. */
    static Intent pedirCodigo(String celular) {
        // Each call starts a new screen, so any other test can reuse it without state left over
        // from a previous call.
        PrimeiroAcessoActivity tela = start(PrimeiroAcessoActivity.class, new Intent());
        ((EditText) tela.findViewById(R.id.primeiroAcesso_smsEdt)).setText(celular);
        tela.findViewById(R.id.primeiroAcesso_smsBtn).performClick();
        Intent[] aberta = new Intent[1];
        // This polls the application's queue of started activities until an intent shows up. The
        // one-element array carries that intent out of the lambda.
        waitUntil("the code screen", () -> (aberta[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return aberta[0];
    }

    @Test
    public void knownMobileGetsACodeAndOpensTheCodeScreenEmptyNumberWarns() throws Exception {
        PrimeiroAcessoActivity tela = start(PrimeiroAcessoActivity.class, new Intent());
        tela.findViewById(R.id.primeiroAcesso_smsBtn).performClick();
        // awaitDialog(null) accepts any dialog, since no earlier dialog exists at this point.
        assertTrue(awaitDialog(null).contains(app.getString(R.string.activity_primeiro_acesso_smsEdtVazio)));

        Intent codigo = pedirCodigo("43966660001");
        assertEquals(ValidarSmsActivity.class.getName(), codigo.getComponent().getClassName());
        assertEquals("43966660001", codigo.getStringExtra("numCelular"));
        // The GET on the stub returns the code sent to that number as JSON. The numSms extra must
        // equal it, and -1 marks a missing extra.
        JSONObject enviado = new JSONObject(standIn("GET", "stub/codigoSms?numCelular=43966660001"));
        assertEquals(enviado.getInt("numSms"), codigo.getIntExtra("numSms", -1));
    }

    @Test
    public void codeRequestTheServiceRefusesEndsWithoutAnAnswer() throws Exception {
        // With a rejected token the task returns null instead of an answer.
        assertNull(new EnvioCodigoSmsTask().execute("43966660001", app.getString(R.string.origem), "token-vencido").get());
    }

    @Test
    public void codeRequestLeavesTheMainThreadFree() {
        PrimeiroAcessoActivity tela = start(PrimeiroAcessoActivity.class, new Intent());
        tela.findViewById(R.id.primeiroAcesso_smsBtn).performClick();
        // The empty-number warning is awaited first, so the dialog does not remain pending when
        // the timed click below runs.
        awaitDialog(null);
        ((EditText) tela.findViewById(R.id.primeiroAcesso_smsEdt)).setText("43966660001");
        assertMainThreadFree(() -> tela.findViewById(R.id.primeiroAcesso_smsBtn).performClick());
        assertEquals(ValidarSmsActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void failedCodeRequestShowsTheServerProblem() {
        PrimeiroAcessoActivity tela = start(PrimeiroAcessoActivity.class, new Intent());
        ((EditText) tela.findViewById(R.id.primeiroAcesso_smsEdt)).setText("43966660001");
        standIn("POST", "stub/falha?caminho=envioSms/enviarCodigo");
        assertTrue(clickForDialog(tela.findViewById(R.id.primeiroAcesso_smsBtn)).contains(CompraDadosActivityTest.SERVIDOR));
    }
}
