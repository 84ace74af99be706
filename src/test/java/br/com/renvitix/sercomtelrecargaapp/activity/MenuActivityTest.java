/*
 * Tests the list-style menu, which is opened by passing a Usuario in the usuarioLogado extra.
 * abrir starts the screen and reads the titles of the list's children. clicar clicks every child
 * with a matching title, and tocar also asserts which activity that click opened. The tests check
 * which entries each line gets and what extras the opened screens receive. They also cover
 * main-thread freedom, a user without the other line lists, and a failing package list.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.ExtratoPreSaldo;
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

/** Job 14: the list menu, reached by an intent with the extra it reads. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppTestCase {

    /**
     * This is the list of the screen most recently opened by abrir, or by the direct start in the
     * second test. clicar searches it.
     */
    private ListView lista;

    private List<String> abrir(String telefone) throws Exception {
        // usuario(telefone, "T") builds the user as a phone login for that line. The menu reads
        // its entries from that user.
        Usuario usuario = usuario(telefone, "T");
        lista = start(MenuActivity.class, new Intent().putExtra("usuarioLogado", usuario)).findViewById(R.id.menuListaOpcoes);
        List<String> titulos = new ArrayList<>();
        // Only the children already laid out are counted, which is why the titles are read after
        // start() has set up the screen.
        for (int i = 0; i < lista.getChildCount(); i++) {
            titulos.add(((TextView) lista.getChildAt(i).findViewById(R.id.itemMenuTxtTitulo)).getText().toString());
        }
        return titulos;
    }

    private Intent tocar(String titulo, Class<?> tela) {
        clicar(titulo);
        Intent aberta = awaitStarted();
        assertEquals(tela.getName(), aberta.getComponent().getClassName());
        return aberta;
    }

    @Test
    public void entriesFollowTheUsersLinesAndOpenTheDrawersScreens() throws Exception {
        // This line has a prepaid balance, so it gets the Saldo Pré-Pago entry. The second line,
        // at 308, has none and gets four entries.
        assertEquals(List.of("Recarga", "Cartão Físico", "Extrato de Recargas", "Saldo Pré-Pago", "Pacote de Dados"), abrir("43999990001"));
        Usuario maria = (Usuario) tocar("Extrato de Recargas", PeriodoExtratoActivity.class).getSerializableExtra("usuarioLogado");
        assertEquals("Maria Souza", maria.getNomPessoa());
        List<String> saldos = new ArrayList<>();
        // The balances travel to the balance screen as the listaSaldoPre extra: two values, R$
        // 35,50 then R$ 2,00.
        for (ExtratoPreSaldo s : (ArrayList<ExtratoPreSaldo>) tocar("Saldo Pré-Pago", SaldoPrePagoActivity.class).getSerializableExtra("listaSaldoPre")) {
            saldos.add(s.getValorSaldoFormatado());
        }
        assertEquals(List.of("R$ 35,50", "R$ 2,00"), saldos);

        assertEquals(List.of("Recarga", "Cartão Físico", "Extrato de Recargas", "Pacote de Dados"), abrir("43988880010"));
        ArrayList<TelefoneFavoritoRecarga> favoritos = (ArrayList<TelefoneFavoritoRecarga>)
                tocar("Recarga", TelefoneFavoritoListaActivity.class).getSerializableExtra("lista");
        assertEquals("43999990001 Maria", favoritos.get(0).getTelefone() + " " + favoritos.get(0).getApelido());
        assertEquals(1, favoritos.size());
    }

    @Test
    public void menuWorkLeavesTheMainThreadFreeServesAUserWithoutTheOtherLineListAndAFailedListSaysSo() throws Exception {
        abrir("43999990001");
        assertMainThreadFree(() -> clicar("Recarga"));
        assertEquals(TelefoneFavoritoListaActivity.class.getName(), awaitStarted().getComponent().getClassName());

        Usuario semFixos = usuario("43999990001", "T");
        // Clearing both line lists checks that the balance and data entries still open their
        // screens without them.
        semFixos.setListaInscricaoFixPre(null);
        semFixos.setListaInscricaoCelPos(null);
        lista = start(MenuActivity.class, new Intent().putExtra("usuarioLogado", semFixos)).findViewById(R.id.menuListaOpcoes);
        tocar("Saldo Pré-Pago", SaldoPrePagoActivity.class);
        tocar("Pacote de Dados", CompraDadosActivity.class);

        standIn("POST", "stub/falha?caminho=extrato/listaPacoteDadosJSON");
        // The latest dialog is the baseline, so awaitMessage returns the failure message raised by
        // this click, not an earlier dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        clicar("Pacote de Dados");
        assertThat(awaitMessage(before), containsString(CompraDadosActivityTest.SERVIDOR));
    }

    /**
     * When no title matches, nothing is clicked, and a caller such as tocar then waits in vain for
     * a started intent.
     */
    private void clicar(String titulo) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (titulo.equals(((TextView) lista.getChildAt(i).findViewById(R.id.itemMenuTxtTitulo)).getText().toString())) {
                lista.performItemClick(lista.getChildAt(i), i, i);
            }
        }
    }
}
