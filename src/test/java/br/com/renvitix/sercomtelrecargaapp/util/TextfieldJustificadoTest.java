/*
 * Tests the justified text view and XmlAttrReader under Robolectric. One test builds attribute
 * sets from literal XML and checks how the reader resolves a string resource, a dp size and an
 * ARGB colour. It also checks the defaults the reader falls back to for values it can't parse and
 * for missing attributes. The other test lays the view out at a fixed width and draws it into a
 * Canvas that records every drawText call. It rebuilds the lines from the recorded y positions to
 * check the text size, that no word is lost, and that multi-word lines are stretched to the right
 * padding edge.
 */
package br.com.renvitix.sercomtelrecargaapp.util;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View.MeasureSpec;

import br.com.renvitix.sercomtelrecargaapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The justified text view, as TermoActivity sets it up, and the attributes XmlAttrReader reads for it. */
@RunWith(RobolectricTestRunner.class)
public class TextfieldJustificadoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The attributes as written in a layout's XML. */
    private static AttributeSet attributes(String attributes) throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        // Without namespace processing the "android:" prefix would not map to the Android
        // namespace URI declared on the element, and the attributes would not be found by
        // namespace.
        xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xml.setInput(new StringReader("<v xmlns:android='http://schemas.android.com/apk/res/android' " + attributes + "/>"));
        // Moves the parser onto the start tag: asAttributeSet reads the attributes of the element
        // the parser is on.
        xml.next();
        return Xml.asAttributeSet(xml);
    }

    @Test
    public void xmlAttrReaderResolvesStringReferencesSizesUnitsAndColours() throws Exception {
        XmlAttrReader escrito = new XmlAttrReader(app, attributes(
                "android:text='@string/contrato' android:textSize='18dp' android:textColor='#FF0000FF'"));
        assertEquals(app.getString(R.string.contrato), escrito.getText());
        assertEquals(18, escrito.getTextSize());
        assertEquals(TypedValue.COMPLEX_UNIT_DIP, escrito.getTextSizeUnit());
        // The colour is ARGB: alpha FF, red 00, green 00, blue FF, which is Color.BLUE.
        assertEquals(Color.BLUE, escrito.getTextColor());

        XmlAttrReader invalido = new XmlAttrReader(app, attributes(
                "android:text='Aceito' android:textSize='18.5dip' android:textColor='azul'"));
        assertEquals("Aceito", invalido.getText());
        // "18.5dip" is unreadable here and falls back to size 12 with unit -1. A missing textSize
        // (below) gives 12 with COMPLEX_UNIT_SP, so the two cases are told apart by the unit.
        assertEquals(12, invalido.getTextSize());
        assertEquals(-1, invalido.getTextSizeUnit());
        assertEquals(Color.BLACK, invalido.getTextColor());

        XmlAttrReader vazio = new XmlAttrReader(app, attributes(""));
        assertEquals("", vazio.getText());
        assertEquals(12, vazio.getTextSize());
        assertEquals(TypedValue.COMPLEX_UNIT_SP, vazio.getTextSizeUnit());
        assertEquals(Color.BLACK, vazio.getTextColor());
    }

    @Test
    public void drawsTheTextInItsSizeInJustifiedLines() {
        TextfieldJustificado campo = new TextfieldJustificado(app);
        campo.setText(app.getString(R.string.contrato));
        campo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        campo.setPadding(10, 0, 10, 0);
        // Width is fixed at 120 and height is left unspecified, so the view chooses its height
        // from its lines. With 10 px padding on each side the text must end at x = 110, which the
        // check below expects.
        campo.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        campo.layout(0, 0, 120, campo.getMeasuredHeight());
        // This is the pixel size 18 sp gives under the test display metrics, and every drawText
        // call must use a paint of that size.
        float tamanho = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, app.getResources().getDisplayMetrics());

        // A TreeMap keyed by baseline y gives the lines top to bottom. Words drawn one by one on
        // the same y form one line.
        Map<Float, List<String>> linhas = new TreeMap<>();
        Map<Float, Float> fimDaLinha = new TreeMap<>();
        campo.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                assertEquals(tamanho, paint.getTextSize(), 0.01f);
                linhas.computeIfAbsent(y, k -> new ArrayList<>()).add(text);
                // This keeps the end of the last word drawn on that y, which the check below takes
                // as the line's right edge.
                fimDaLinha.put(y, x + paint.measureText(text));
            }
        });

        StringBuilder desenhado = new StringBuilder();
        int esticadas = 0;
        for (Float y : linhas.keySet()) {
            desenhado.append(String.join(" ", linhas.get(y))).append(' ');
            // A line drawn with a single call is not stretched, so only lines of several words are
            // held to the 110 edge.
            if (linhas.get(y).size() > 1) {
                esticadas++;
                assertEquals(110, fimDaLinha.get(y), 0.5f);
            }
        }
        // Runs of whitespace are collapsed on both sides, so only the words and their order are
        // compared.
        assertEquals(app.getString(R.string.contrato).replaceAll("\\s+", " ").trim(), desenhado.toString().replaceAll("\\s+", " ").trim());
        // More than five lines must be stretched, and the measured height must give every recorded
        // line at least one text size of room.
        assertTrue(esticadas > 5 && campo.getMeasuredHeight() >= linhas.size() * tamanho);
    }
}
