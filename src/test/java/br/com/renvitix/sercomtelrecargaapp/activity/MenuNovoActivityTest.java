/*
 * Tests the drawer-based main menu, opened with a Usuario built by usuario(telefone, "T") in the
 * usuarioLogado extra. They check the drawer header and where the main button leads: the
 * favourites list when the line has favourites, otherwise the registration screen. They also check
 * that the button and the balance and data drawer items do not block the main thread. The last
 * test covers users without the other line lists and a failing package list.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

/** Job 5: the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuNovoActivityTest extends AppTestCase {

    private Intent menu(String telefone) throws Exception {
        return new Intent().putExtra("usuarioLogado", usuario(telefone, "T"));
    }

    @Test
    public void headerShowsTheUserAndTheButtonOpensTheFavouritesOrTheRegisterScreen() throws Exception {
        MenuNovoActivity tela = start(MenuNovoActivity.class, menu("43999990001"));
        NavigationView gaveta = tela.findViewById(R.id.nav_view);
        // The header view holds the user's name and e-mail, one text per line.
        assertEquals("Maria Souza\nmaria.souza@example.com\n", texts(gaveta.getHeaderView(0)));

        tela.findViewById(R.id.main_botao).performClick();
        Intent lista = awaitStarted();
        assertEquals(TelefoneFavoritoListaActivity.class.getName(), lista.getComponent().getClassName());
        List<String> favoritos = new ArrayList<>();
        for (TelefoneFavoritoRecarga f : (ArrayList<TelefoneFavoritoRecarga>) lista.getSerializableExtra("lista")) {
            favoritos.add(f.getTelefone() + " " + f.getApelido());
        }
        // The favourites reach the list screen in the lista extra, in the server's order.
        assertEquals(List.of("43999990002 Meu segundo chip", "43977770001 Ana", "43955550001 Paulo"), favoritos);

        // This line has no favourites, so the same button opens the registration screen and passes
        // the logged-in user along.
        start(MenuNovoActivity.class, menu("43977770001")).findViewById(R.id.main_botao).performClick();
        Intent cadastro = awaitStarted();
        assertEquals(TelefoneFavoritoCadastroActivity.class.getName(), cadastro.getComponent().getClassName());
        assertEquals("Ana Lima", ((Usuario) cadastro.getSerializableExtra("usuarioLogado")).getNomPessoa());
    }

    @Test
    public void menuWorkLeavesTheMainThreadFreeWhileTheServerAnswers() throws Exception {
        MenuNovoActivity tela = start(MenuNovoActivity.class, menu("43999990001"));
        // Each action must return while its server call is still running. The awaitStarted call
        // that follows then proves the call finished and opened the expected screen.
        assertMainThreadFree(() -> tela.findViewById(R.id.main_botao).performClick());
        assertEquals(TelefoneFavoritoListaActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertMainThreadFree(() -> gaveta(tela, R.id.saldo_id));
        assertEquals(SaldoPrePagoActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertMainThreadFree(() -> gaveta(tela, R.id.dados_id));
        assertEquals(CompraDadosActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void balanceAndDataServeAUserWithoutTheOtherLineListAndAFailedListSaysSo() throws Exception {
        Usuario semFixos = usuario("43999990001", "T");
        semFixos.setListaInscricaoFixPre(null);
        semFixos.setListaInscricaoCelPos(null);
        MenuNovoActivity tela = start(MenuNovoActivity.class, new Intent().putExtra("usuarioLogado", semFixos));
        gaveta(tela, R.id.saldo_id);
        assertEquals(SaldoPrePagoActivity.class.getName(), awaitStarted().getComponent().getClassName());
        gaveta(tela, R.id.dados_id);
        assertEquals(CompraDadosActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // The failing list call shows its error in a dialog newer than the baseline taken just
        // below.
        standIn("POST", "stub/falha?caminho=extrato/listaPacoteDadosJSON");
        Dialog before = ShadowDialog.getLatestDialog();
        gaveta(tela, R.id.dados_id);
        assertThat(awaitMessage(before), containsString(CompraDadosActivityTest.SERVIDOR));
    }

    /**
     * The activity's listener is called with the menu item directly, which skips opening and
     * tapping the drawer view.
     */
    private static void gaveta(MenuNovoActivity tela, int item) {
        tela.onNavigationItemSelected(((NavigationView) tela.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }
}
