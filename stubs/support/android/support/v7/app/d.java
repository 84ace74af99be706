package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for a shrunk name of the support library: {@code d} is AlertDialog and {@code d.a}
 * its Builder. No registry serves the shrunk names, so this thin class hands each call to the
 * real android.support.v7.app.AlertDialog.Builder.
 */
public class d {

    public static class a extends AlertDialog.Builder {

        public a(Context context) {
            super(context);
        }

        public a(Context context, int themeResId) {
            super(context, themeResId);
        }

        /** setTitle */
        public a a(CharSequence title) {
            setTitle(title);
            return this;
        }

        /** setMessage */
        public a b(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** setView */
        public a b(View view) {
            setView(view);
            return this;
        }

        /** setPositiveButton */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** create */
        public AlertDialog b() {
            return create();
        }

        /** show */
        public AlertDialog c() {
            return show();
        }
    }
}
