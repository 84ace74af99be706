/*
 * Tests the login screen. entrar picks the login type, waits for that type's field and fills it
 * with the password. menu starts a fresh screen, logs in, asserts the main menu opened and returns
 * the user it carries. The tests cover empty-field and wrong-password dialogs, what "remember me"
 * saves and restores, the code each login type sends, main-thread freedom and a failing login
 * endpoint.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: sign in by login and password, "remember me"; and the login-type codes. */
@RunWith(RobolectricTestRunner.class)
public class LoginFixoActivityTest extends AppTestCase {

    /**
     * CAMPOS is indexed by the spinner position: 0 phone, 1 registration number, 2 CPF, 3 CNPJ.
     * The codes test expects T, I, F and J in the same order.
     */
    private static final int[] CAMPOS = {R.id.main_loginTelefone, R.id.main_loginInscricao, R.id.main_loginCPF, R.id.main_loginCNPJ};

    /**
     * Each start() replaces tela, so entrar always works on the screen most recently opened.
     */
    private LoginFixoActivity tela;

    /** Chooses the login type, types login and password; returns the "Entrar" button. */
    private View entrar(int tipo, String login, String senha) {
        ((Spinner) tela.findViewById(R.id.main_tipoLogin)).setSelection(tipo);
        // Changing the login type swaps which field is visible. Typing before the chosen field is
        // shown would fill a field the screen then ignores.
        waitUntil("the login field", () -> tela.findViewById(CAMPOS[tipo]).isShown());
        ((EditText) tela.findViewById(CAMPOS[tipo])).setText(login);
        ((EditText) tela.findViewById(R.id.main_senhaCampo)).setText(senha);
        return tela.findViewById(R.id.main_botaoLogar);
    }

    private Usuario menu(int tipo, String login, String senha) {
        // A new screen per login means each call starts from the restored preferences rather than
        // from the previous attempt's fields.
        tela = start(LoginFixoActivity.class, new Intent());
        entrar(tipo, login, senha).performClick();
        Intent menu = awaitStarted();
        assertEquals(MenuNovoActivity.class.getName(), menu.getComponent().getClassName());
        return (Usuario) menu.getSerializableExtra("usuarioLogado");
    }

    @Test
    public void phoneAndCpfLoginRememberedEmptyFieldsAndWrongPasswordShowTheirMessages() {
        tela = start(LoginFixoActivity.class, new Intent());
        assertTrue(clickForDialog(entrar(0, "", "")).contains(app.getString(R.string.activity_main_camposVazios)));
        // This is a known phone with a wrong password. It must give the incorrect-login message,
        // not the empty-fields one.
        assertTrue(clickForDialog(entrar(0, "43999990002", "errada")).contains(app.getString(R.string.activity_main_login_incorreto)));

        Usuario maria = menu(0, "43999990002", "maria123");
        assertEquals("Maria Souza", maria.getNomPessoa());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // After a phone login the phone and its registration number are saved, plain and
        // unformatted.
        assertEquals("43999990002", prefs.getString("numeroTelefone", null));
        assertEquals("200002", prefs.getString("numeroInscricao", null));

        tela = start(LoginFixoActivity.class, new Intent());
        // The reopened screen shows the saved phone masked as (43)999990002 and the password
        // filled back in.
        assertEquals("(43)999990002", ((EditText) tela.findViewById(R.id.main_loginTelefone)).getText().toString());
        assertEquals("maria123", ((EditText) tela.findViewById(R.id.main_senhaCampo)).getText().toString());

        // Type 2 logs in by CPF. The saved phone and registration number then switch to that
        // user's line, and the CPF is saved with its mask.
        Usuario carlos = menu(2, "39053344705", "carlos01");
        assertEquals("Carlos Alves", carlos.getNomPessoa());
        assertEquals("43966660001", prefs.getString("numeroTelefone", null));
        assertEquals("200030", prefs.getString("numeroInscricao", null));
        assertEquals("390.533.447-05", prefs.getString("campoLogin", null));
        assertEquals(2, prefs.getInt("tipoLogin", -1));
    }

    @Test
    public void eachLoginTypeReachesTheServerAsItsCode() {
        String[] logins = {"43988880010", "200010", "52998224725", "11222333000181"};
        String[] senhas = {"joao2024", "joao2024", "maria123", "joao2024"};
        String[] codigos = {"T", "I", "F", "J"};
        for (int tipo = 0; tipo < 4; tipo++) {
            Usuario usuario = menu(tipo, logins[tipo], senhas[tipo]);
            assertEquals(codigos[tipo], usuario.getTipoLogin());
            // Only the CPF login (type 2) belongs to another user. The phone, registration and
            // CNPJ logins all reach the same account.
            assertEquals(tipo == 2 ? "Maria Souza" : "João Pereira", usuario.getNomPessoa());
        }
    }

    @Test
    public void loginLeavesTheMainThreadFree() {
        tela = start(LoginFixoActivity.class, new Intent());
        View entrar = entrar(0, "43999990002", "maria123");
        assertMainThreadFree(entrar::performClick);
        assertEquals(MenuNovoActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void failedLoginShowsTheServerProblem() {
        tela = start(LoginFixoActivity.class, new Intent());
        // With the login endpoint failing, the dialog carries the shared server-problem text
        // defined in CompraDadosActivityTest.
        standIn("POST", "stub/falha?caminho=usuario/login");
        assertTrue(clickForDialog(entrar(0, "43999990002", "maria123")).contains(CompraDadosActivityTest.SERVIDOR));
    }
}
