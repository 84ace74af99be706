/*
 * Tests the terms screen for joining the weekly plan, started directly with the user and the
 * subscription in the extras it reads. Accepting sends the activation and shows a dialog with the
 * protocol. A second accept for the same subscription reports the protocol that already exists.
 * "Agora não" opens the menu with the same user and finishes the screen.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.content.Intent;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

/** Job 15: joining the weekly plan from its terms, reached by an intent with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class TermoActivityTest extends AppTestCase {

    @Test
    public void acceptShowsTheProtocolOnceAndNotNowGoesBackToTheMenu() throws Exception {
        // The subscription 200001 is the one the saved-login test pairs with this phone.
        TermoActivity termo = start(TermoActivity.class, new Intent(app, TermoActivity.class)
                .putExtra("usuarioLogado", usuario("43999990001", "T")).putExtra("inscricaoLivreSemanal", "200001"));
        // The expected protocol is today's date as yyyyMMdd followed by 000001, the first one
        // issued in the test's data.
        String protocolo = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "000001";
        assertThat(clickForDialog(termo.findViewById(R.id.activity_aceite_btn)),
                containsString("Adesão realizada com sucesso. Protocolo: " + protocolo));
        // A second accept creates no new protocol; it quotes the first one back.
        assertThat(clickForDialog(termo.findViewById(R.id.activity_aceite_btn)),
                containsString("Esta inscrição já aderiu ao Livre Semana (protocolo " + protocolo + ")."));

        termo.findViewById(R.id.activity_agora_nao_btn).performClick();
        // Declining starts the menu and passes on the logged-in user unchanged.
        Intent menu = nextStarted();
        assertEquals(MenuNovoActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Maria Souza", ((Usuario) menu.getSerializableExtra("usuarioLogado")).getNomPessoa());
        // The terms screen closes itself, so going back does not return to it.
        assertTrue(termo.isFinishing());
    }

    @Test
    public void acceptLeavesTheMainThreadFree() throws Exception {
        TermoActivity termo = start(TermoActivity.class, new Intent(app, TermoActivity.class)
                .putExtra("usuarioLogado", usuario("43999990001", "T")).putExtra("inscricaoLivreSemanal", "200001"));
        // Only the click runs inside the main-thread check; the success dialog appears later.
        assertMainThreadFree(() -> termo.findViewById(R.id.activity_aceite_btn).performClick());
        // the newest dialog is still the progress dialog: the web service answers later
        assertThat(awaitDialog(ShadowDialog.getLatestDialog()), containsString("Adesão realizada com sucesso."));
    }

    @Test
    public void failedActivationShowsTheServerProblem() throws Exception {
        TermoActivity termo = start(TermoActivity.class, new Intent(app, TermoActivity.class)
                .putExtra("usuarioLogado", usuario("43999990001", "T")).putExtra("inscricaoLivreSemanal", "200001"));
        // When the activation request fails, accepting must show the shared server-problem text.
        standIn("POST", "stub/falha?caminho=produtos/livreSemana/geraOSAtivacaoLivreSemana");
        assertThat(clickForDialog(termo.findViewById(R.id.activity_aceite_btn)), containsString(CompraDadosActivityTest.SERVIDOR));
    }
}
