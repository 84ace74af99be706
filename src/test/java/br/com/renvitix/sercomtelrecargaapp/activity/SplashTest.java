/*
 * Tests the launcher activity's routing. launch() starts Splash from the package's launch intent
 * and returns the next activity it opens: the menu when a saved phone and subscription belong
 * together, and first access otherwise. Further tests cover an outdated version code, the
 * permission prompt and a failing user-data request. The saved login lives in the default shared
 * preferences, so each test writes it with commit() before starting Splash.
 */
package br.com.renvitix.sercomtelrecargaapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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

    /**
     * Starting from the launcher intent runs the same path that opening the app from the home
     * screen does.
     */
    private Intent launch() {
        start(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return awaitStarted();
    }

    @Test
    public void savedLoginOpensTheMenuWithTheUserElseFirstAccess() {
        // With nothing saved yet, the start must lead to first access.
        assertEquals(PrimeiroAcessoActivity.class.getName(), launch().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("numeroTelefone", "43999990001").putString("numeroInscricao", "200001").commit();
        Intent menu = launch();
        assertEquals(MenuNovoActivity.class.getName(), menu.getComponent().getClassName());
        // The menu receives the user loaded for the saved phone, which is checked here by the
        // subscriber's name.
        assertEquals("Maria Souza", ((Usuario) menu.getSerializableExtra("usuarioLogado")).getNomPessoa());

        // a saved subscription that is not the phone's own goes to first access
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("numeroInscricao", "200002").commit();
        assertEquals(PrimeiroAcessoActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void savedLoginStartLeavesTheMainThreadFree() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("numeroTelefone", "43999990001").putString("numeroInscricao", "200001").commit();
        // Only the start runs inside the main-thread check; the menu intent is awaited after it.
        assertMainThreadFree(() -> start(Splash.class, new Intent(app, Splash.class)));
        assertEquals(MenuNovoActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void outdatedVersionShowsTheServersMessage() {
        // A version code of 0 makes the installed app older than the version the server requires,
        // so Splash shows the server's update message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        start(Splash.class, new Intent(app, Splash.class));
        assertTrue(awaitDialog(null).contains("Há uma nova versão do aplicativo"));
    }

    @Test
    public void grantingThePromptedPermissionsStartsOnce() {
        String[] pedidas = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Denying both permissions makes Splash ask for them instead of going on.
        shadowOf(app).denyPermissions(pedidas);
        Splash splash = start(Splash.class, new Intent(app, Splash.class));
        // The permission prompt is requested from a background step, so the test polls until it
        // has been recorded.
        waitUntil("the permission prompt", () -> shadowOf(splash).getLastRequestedPermission() != null);

        shadowOf(app).grantPermissions(pedidas);
        // The result is sent straight to Splash, with both permissions granted, in the same order
        // as the request.
        splash.onRequestPermissionsResult(1, pedidas, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        int[] inicios = {0};
        // Every started intent is drained for the whole 3000 ms window, so a duplicate start that
        // arrives late is still counted.
        poll(3000, () -> {
            for (Intent aberta = nextStarted(); aberta != null; aberta = nextStarted()) {
                // the prompt itself is an intent without a component
                inicios[0] += aberta.getComponent() != null && aberta.getComponent().getClassName().equals(PrimeiroAcessoActivity.class.getName()) ? 1 : 0;
            }
            // Returning false keeps the poll running until the time runs out, instead of stopping
            // at the first start.
            return false;
        });
        // Granting the permissions must open first access exactly once.
        assertEquals("starts of first access", 1, inicios[0]);
    }

    @Test
    public void savedLoginWithoutItsUserShowsTheServerProblem() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("numeroTelefone", "43999990001").putString("numeroInscricao", "200001").commit();
        // The saved login is valid, but the user-data request fails, so Splash must show a message
        // instead of opening the menu.
        standIn("POST", "stub/falha?caminho=usuario/dadosUsuario");
        start(Splash.class, new Intent(app, Splash.class));
        assertTrue(awaitMessage(null).contains(CompraDadosActivityTest.SERVIDOR));
    }
}
