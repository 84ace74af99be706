/*
 * Walks the app screen by screen from its launcher. Each loop turn builds the activity that the
 * current intent names, then polls for up to 6000 for either a newly started intent or a dialog
 * newer than the one present at launch. A started intent inside the app package becomes the next
 * screen. A run ends on three cases: nothing happens, a dialog appears, or an intent leaves the
 * package.
 */
package br.com.renvitix.sercomtelrecargaapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command of the README (not part of the test run): Robolectric, the app's host here,
 * starts the launcher activity that the manifest declares, the user having granted the
 * permissions, and this prints each screen it reaches, the texts of the one it stops on (waiting
 * for the user) and the dialog, if any, that it ends on. With
 * -Dstart.telefone=... -Dstart.inscricao=... it starts with that login saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        String telefone = System.getProperty("start.telefone", "");
        // With no start.telefone given, the default empty string skips this block, so the app
        // starts with whatever preferences it already has.
        if (!telefone.isEmpty()) {
            // commit() writes synchronously, so the saved login is in place before the launcher
            // activity reads it.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("numeroTelefone", telefone)
                    .putString("numeroInscricao", System.getProperty("start.inscricao", "")).commit();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The dialog present before any screen starts is the baseline, so an older dialog is never
        // reported as the one the walk ends on.
        Dialog before = ShadowDialog.getLatestDialog();
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("== screen: " + activity.getClass().getSimpleName());
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda hand the started intent back out. A dialog
            // only counts when it differs from the baseline and is not null.
            boolean moved = poll(6000, () -> (next[0] = nextStarted()) != null
                    || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null));
            // Either nothing happened or only a dialog appeared. The current screen's texts are
            // printed, followed by the dialog's texts when there is one.
            if (!moved || next[0] == null) {
                System.out.print(texts(activity.getWindow().getDecorView()));
                if (moved) {
                    System.out.println("== dialog:");
                    System.out.print(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
                }
                return;
            }
            intent = next[0];
            // An intent aimed at another package ends the walk without printing, because that
            // activity cannot be built from this app's classes.
            if (!intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return;
            }
        }
    }
}
