package android.support.v7.app;

/**
 * Stand-in for a shrunk name of the support library: {@code e} is AppCompatActivity. No registry
 * serves the shrunk name, so this thin class is the real AppCompatActivity under it.
 */
public class e extends AppCompatActivity {
}
