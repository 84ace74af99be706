/*
 * Exercises the screen for registering a phone number: the number is typed twice, a nickname is
 * entered, and a box decides whether it is saved as a favourite. fill() starts the screen for the
 * user in the maria field and fills the form; register() also presses next and returns the
 * amount-screen intent. The favourites stored on the server are read back through favoritos(), so
 * the first test depends on the order of its steps. Failing registration and failing validation
 * each lead to their own message.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaTelefoneFavoritoTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: register a number, saved as a favourite or not, then the amount screen. */
@RunWith(RobolectricTestRunner.class)
public class TelefoneFavoritoCadastroActivityTest extends AppTestCase {

    /**
     * Each test sets this before calling fill, because fill passes it to the screen as the
     * logged-in user.
     */
    private Usuario maria;

    /**
     * Fetches the favourites stored for "1001" synchronously, to check what registration left on
     * the server.
     */
    private ArrayList<TelefoneFavoritoRecarga> favoritos() throws Exception {
        return new ListaTelefoneFavoritoTask().execute("1001", app.getString(R.string.origem), token()).get();
    }

    private Intent register(String telefone, String confirmacao, String apelido, boolean salvar) {
        fill(telefone, confirmacao, apelido, salvar).findViewById(R.id.cadastro_proximo).performClick();
        // When the two numbers differ, no screen is expected to start, so null is returned and the
        // caller reads the dialog instead.
        return telefone.equals(confirmacao) ? awaitStarted() : null;
    }

    /**
     * Every call starts a new screen with an empty favourites extra, so no form state carries over
     * between calls.
     */
    private Activity fill(String telefone, String confirmacao, String apelido, boolean salvar) {
        Activity screen = start(TelefoneFavoritoCadastroActivity.class, new Intent(app, TelefoneFavoritoCadastroActivity.class)
                .putExtra("usuarioLogado", maria).putExtra("lista", new ArrayList<TelefoneFavoritoRecarga>()));
        ((EditText) screen.findViewById(R.id.cadastro_telefoneEdit)).setText(telefone);
        ((EditText) screen.findViewById(R.id.cadastro_telefone2Edit)).setText(confirmacao);
        ((EditText) screen.findViewById(R.id.cadastro_apelido)).setText(apelido);
        ((CheckBox) screen.findViewById(R.id.cadastro_salvar)).setChecked(salvar);
        return screen;
    }

    @Test
    public void savedNumberIsListedUnsavedIsNotDifferentNumbersAreRefused() throws Exception {
        maria = usuario("43999990001", "T");
        // The two numbers differ in their last digit, which is the mismatch case.
        register("43966660001", "43966660002", "Carlos", true);
        assertTrue(awaitDialog(null).contains("Os números de telefone informados são diferentes!"));

        // The numbers now match and saving is ticked, so Carlos is registered and validated.
        Intent valor = register("43966660001", "43966660001", "Carlos", true);
        assertEquals(RecargaValorActivity.class.getName(), valor.getComponent().getClassName());
        assertEquals("Carlos Alves", ((Resposta) valor.getSerializableExtra("respostaValidaTelefone")).getResposta().get("nomeAssinante"));
        ArrayList<TelefoneFavoritoRecarga> lista = (ArrayList<TelefoneFavoritoRecarga>) valor.getSerializableExtra("lista");
        // The data already holds three favourites, so the forwarded list has 4 entries, with
        // Carlos appended at index 3.
        assertEquals(4, lista.size());
        assertEquals("43966660001", lista.get(3).getTelefone());
        assertEquals("Carlos", lista.get(3).getApelido());

        // The user's own number, with saving off, still validates and opens the amount screen.
        valor = register("43999990001", "43999990001", "Eu", false);
        assertEquals("Maria Souza", ((Resposta) valor.getSerializableExtra("respostaValidaTelefone")).getResposta().get("nomeAssinante"));
        // The server list stays at 4, which shows that the unticked number was not stored.
        assertEquals(4, favoritos().size());
    }

    @Test
    public void nextLeavesTheMainThreadFree() throws Exception {
        maria = usuario("43999990001", "T");
        Activity screen = fill("43966660001", "43966660001", "Carlos", false);
        assertMainThreadFree(() -> screen.findViewById(R.id.cadastro_proximo).performClick());
        assertEquals(RecargaValorActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void failedRegistrationOrValidationShowsItsMessage() throws Exception {
        maria = usuario("43999990001", "T");
        // With the registration request failing, the screen shows the server-problem text.
        standIn("POST", "stub/falha?caminho=telefoneFavoritoRecarga/cadastrarTelefoneFavorito");
        assertTrue(clickForDialog(fill("43966660001", "43966660001", "Carlos", true).findViewById(R.id.cadastro_proximo))
                .contains(app.getString(R.string.activity_geral_servidorProblema)));
        // A failing validation request leads to a different message, the general problem text.
        standIn("POST", "stub/falha?caminho=telefoneFavoritoRecarga/validarTelefoneFavorito");
        assertTrue(clickForDialog(fill("43966660001", "43966660001", "Carlos", true).findViewById(R.id.cadastro_proximo))
                .contains(app.getString(R.string.activity_geral_ocorreuProblema)));
    }
}
