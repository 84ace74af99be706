/*
 * Drives ValidarSmsActivity under Robolectric against the server reached through AppTestCase's
 * standIn calls. Each test starts the screen with the intent from
 * PrimeiroAcessoActivityTest.pedirCodigo for one number, reads the code the server holds for that
 * number, types it and clicks advance. The tests check four things: the wrong-code dialog; the
 * menu intent with the logged user and the saved preferences; that the check runs off the main
 * thread; and that a failing dadosUsuario or validarCodigo path shows
 * CompraDadosActivityTest.SERVIDOR in a dialog.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: the SMS code saves the login and opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class ValidarSmsActivityTest extends AppTestCase {

    @Test
    public void rightCodeSavesTheLoginAndOpensTheMenuWrongCodeShowsTheServersMessage() throws Exception {
        ValidarSmsActivity tela = start(ValidarSmsActivity.class, PrimeiroAcessoActivityTest.pedirCodigo("43966660001"));
        // stub/codigoSms answers with "codigo" and "numSms" only while a code is pending for the
        // digits of the number. Otherwise it answers 404 with just "mensagem", and getString
        // throws, so the screen's start must leave a code pending.
        String codigo = new JSONObject(standIn("GET", "stub/codigoSms?numCelular=43966660001")).getString("codigo");
        EditText campo = tela.findViewById(R.id.validarSms_codigoEdt);

        // Codes are six digits padded with zeros. This picks a value that surely differs from the
        // real code: 111111 if the code happens to be 000000, else 000000.
        campo.setText(codigo.equals("000000") ? "111111" : "000000");
        assertTrue(clickForDialog(tela.findViewById(R.id.validarSms_avancarBtn)).contains("Código inválido. Confira o código recebido por SMS."));

        // A rejected code does not clear the pending one, because the server removes it only on a
        // match, so the right code still validates after the failed try.
        campo.setText(codigo);
        tela.findViewById(R.id.validarSms_avancarBtn).performClick();
        Intent menu = awaitStarted();
        assertEquals(MenuNovoActivity.class.getName(), menu.getComponent().getClassName());
        // The logged user travels to the menu as a Serializable extra named "usuarioLogado", built
        // from the server's user answer for this number.
        Usuario usuario = (Usuario) menu.getSerializableExtra("usuarioLogado");
        assertEquals("Carlos Alves", usuario.getNomPessoa());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both preferences go in the default SharedPreferences. The subscription is the one the
        // server links to this phone.
        assertEquals("43966660001", prefs.getString("numeroTelefone", null));
        assertEquals("200030", prefs.getString("numeroInscricao", null));
    }

    @Test
    public void codeCheckLeavesTheMainThreadFree() throws Exception {
        ValidarSmsActivity tela = start(ValidarSmsActivity.class, PrimeiroAcessoActivityTest.pedirCodigo("43966660001"));
        ((EditText) tela.findViewById(R.id.validarSms_codigoEdt)).setText(
                new JSONObject(standIn("GET", "stub/codigoSms?numCelular=43966660001")).getString("codigo"));
        // Only the click runs inside assertMainThreadFree, so the server round trip must not block
        // the UI thread. The menu intent is awaited afterwards.
        assertMainThreadFree(() -> tela.findViewById(R.id.validarSms_avancarBtn).performClick());
        assertEquals(MenuNovoActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void failedUserLookupOrCodeCheckShowsTheServerProblem() throws Exception {
        ValidarSmsActivity tela = start(ValidarSmsActivity.class, PrimeiroAcessoActivityTest.pedirCodigo("43966660001"));
        ((EditText) tela.findViewById(R.id.validarSms_codigoEdt)).setText(
                new JSONObject(standIn("GET", "stub/codigoSms?numCelular=43966660001")).getString("codigo"));
        // From here on the server answers 500 for usuario/dadosUsuario, whatever the method, until
        // a reset.
        standIn("POST", "stub/falha?caminho=usuario/dadosUsuario");
        assertTrue(clickForDialog(tela.findViewById(R.id.validarSms_avancarBtn)).contains(CompraDadosActivityTest.SERVIDOR));
        // Failed paths add up in a set, so this second click meets both dadosUsuario and
        // validarCodigo failing.
        standIn("POST", "stub/falha?caminho=envioSms/validarCodigo");
        assertTrue(clickForDialog(tela.findViewById(R.id.validarSms_avancarBtn)).contains(CompraDadosActivityTest.SERVIDOR));
    }
}
