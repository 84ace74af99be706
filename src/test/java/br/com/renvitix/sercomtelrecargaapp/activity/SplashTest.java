package br.com.renvitix.sercomtelrecargaapp.activity;

import android.content.Intent;
import android.preference.PreferenceManager;

import br.com.renvitix.sercomtelrecargaapp.AppTestCase;
import br.com.renvitix.sercomtelrecargaapp.bean.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestCase {

    private Intent launch() {
        start(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return awaitStarted();
    }

    @Test
    public void savedLoginOpensTheMenuWithTheUserElseFirstAccess() {
        assertEquals(PrimeiroAcessoActivity.class.getName(), launch().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("numeroTelefone", "43999990001").putString("numeroInscricao", "200001").commit();
        Intent menu = launch();
        assertEquals(MenuNovoActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Maria Souza", ((Usuario) menu.getSerializableExtra("usuarioLogado")).getNomPessoa());

        // a saved subscription that is not the phone's own goes to first access
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("numeroInscricao", "200002").commit();
        assertEquals(PrimeiroAcessoActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void outdatedVersionShowsTheServersMessage() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        start(Splash.class, new Intent(app, Splash.class));
        assertTrue(awaitDialog(null).contains("Há uma nova versão do aplicativo"));
    }
}
