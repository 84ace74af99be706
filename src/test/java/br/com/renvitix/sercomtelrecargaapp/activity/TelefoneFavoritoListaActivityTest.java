/*
 * Tests the favourites list, opened the way the menu opens it: with the logged-in user and the
 * favourites list as extras. The list comes from ListaTelefoneFavoritoTask; in its data, position
 * 0 is 43999990002, position 1 is 43977770001, which has a top-up in progress, and position 2 is
 * 43955550001. A tap validates the number and opens the amount screen, and a long press confirms a
 * delete, then reopens the list without that number. A hint dialog shows on opening until its
 * "don't show" box is ticked, and that choice carries over to later openings.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.R;
import br.com.renvitix.sercomtelrecargaapp.bean.Resposta;
import br.com.renvitix.sercomtelrecargaapp.bean.TelefoneFavoritoRecarga;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;
import br.com.renvitix.sercomtelrecargaapp.webservice.ListaTelefoneFavoritoTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: the favourites list, started as the menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class TelefoneFavoritoListaActivityTest extends AppTestCase {

    /**
     * Returns only the ListView, because the tests act through its item listeners.
     */
    private ListView open(Usuario usuario, ArrayList<TelefoneFavoritoRecarga> lista) {
        Intent intent = new Intent(app, TelefoneFavoritoListaActivity.class)
                .putExtra("usuarioLogado", usuario).putExtra("lista", lista);
        return start(TelefoneFavoritoListaActivity.class, intent).findViewById(R.id.menuListaOpcoesFavoritos);
    }

    /**
     * The intent extra comes back as an Object, so it is cast to the favourites list before the
     * numbers are taken out.
     */
    private static List<String> telefones(Object lista) {
        List<String> telefones = new ArrayList<>();
        for (TelefoneFavoritoRecarga f : (ArrayList<TelefoneFavoritoRecarga>) lista) {
            telefones.add(f.getTelefone());
        }
        return telefones;
    }

    @Test
    public void warningTapTopsUpPendingIsRefusedLongPressDeletes() throws Exception {
        Usuario maria = usuario("43999990001", "T");
        ArrayList<TelefoneFavoritoRecarga> lista = new ListaTelefoneFavoritoTask()
                .execute("1001", app.getString(R.string.origem), token()).get();
        ListView list = open(maria, lista);
        // The hint about pressing an item without lifting the finger appears as soon as the list
        // opens.
        assertTrue(awaitDialog(null).contains("selecione-o sem tirar o dedo"));
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_nao_mostrar)).setChecked(true);
        clickInDialog("OK");

        // Position 1 has a top-up in progress, so the tap is refused with a message that names its
        // number.
        list.performItemClick(null, 1, 1);
        assertTrue(awaitDialog(ShadowDialog.getLatestDialog())
                .contains("Já existe uma recarga em andamento para o telefone (43)977770001"));

        // Tapping position 0 validates that number and opens the amount screen.
        list.performItemClick(null, 0, 0);
        Intent valor = awaitStarted();
        assertEquals(RecargaValorActivity.class.getName(), valor.getComponent().getClassName());
        Resposta validado = (Resposta) valor.getSerializableExtra("respostaValidaTelefone");
        // The validated Resposta carries the tapped number and the name of its plan.
        assertEquals("43999990002", validado.getResposta().get("numeroTelefone"));
        assertEquals("Pré Internet Semanal", validado.getResposta().get("nomePlano"));

        // Clearing the recorded dialogs lets the null check below see only what the reopened list
        // shows.
        ShadowDialog.reset();
        list = open(maria, lista);
        // Since the box was ticked before OK, the reopened list shows no hint.
        assertNull("the warning was ticked off", ShadowDialog.getLatestDialog());
        // The long press is triggered through the listener directly, on position 2, the number
        // 43955550001.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        assertTrue(awaitDialog(null).contains("Confirma excluir o telefone 43955550001 dos favoritos?"));
        clickInDialog("Sim");
        Intent novaLista = awaitStarted();
        assertEquals(TelefoneFavoritoListaActivity.class.getName(), novaLista.getComponent().getClassName());
        // The reopened list keeps the other two numbers in their original order.
        assertEquals(List.of("43999990002", "43977770001"), telefones(novaLista.getSerializableExtra("lista")));
    }

    @Test
    public void tapAndDeleteLeaveTheMainThreadFree() throws Exception {
        Usuario maria = usuario("43999990001", "T");
        ArrayList<TelefoneFavoritoRecarga> lista = new ListaTelefoneFavoritoTask()
                .execute("1001", app.getString(R.string.origem), token()).get();
        ListView list = open(maria, lista);
        // The tap, which includes the validation request, must not block the main thread.
        assertMainThreadFree(() -> list.performItemClick(null, 0, 0));
        assertEquals(RecargaValorActivity.class.getName(), awaitStarted().getComponent().getClassName());

        ListView outra = open(maria, lista);
        outra.getOnItemLongClickListener().onItemLongClick(outra, null, 2, 2);
        // Confirming the delete must also return at once, with the request finishing in the
        // background.
        assertMainThreadFree(() -> clickInDialog("Sim"));
        assertEquals(List.of("43999990002", "43977770001"), telefones(awaitStarted().getSerializableExtra("lista")));
    }
}
