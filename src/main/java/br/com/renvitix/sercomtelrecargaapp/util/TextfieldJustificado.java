/*
 * Splits the text into paragraphs on '\n', then greedily into lines by measured word width, and
 * caches those lines per width. onMeasure sizes the view from the line count, and onDraw walks the
 * same cached lines. Setters that change the text or the font drop the cache and request a new
 * layout, because the line count and the height depend on them.
 */
package br.com.renvitix.sercomtelrecargaapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Componente que desenha um texto justificado: as palavras são distribuídas em linhas da largura
 * do componente e o espaço que sobra é repartido entre elas. A última linha de cada parágrafo
 * (separados por '\n') e as linhas de uma só palavra não são esticadas; seguem o alinhamento de
 * setAlignment. A altura medida é a do texto todo, então funciona dentro de um ScrollView.
 */
public class TextfieldJustificado extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private int lineSpacing = 0;
    private Paint.Align alignment = Paint.Align.LEFT;

    // linhas já quebradas para a largura larguraLinhas; null quando o texto ou a fonte mudam
    private List<Linha> linhas;
    /**
     * Width the cached lines were broken for; any other width forces a new break.
     */
    private int larguraLinhas;

    /**
     * One output line. larguraPalavras is the sum of the word widths without the spaces, and
     * onDraw uses it to share out the leftover space.
     */
    private static class Linha {
        List<String> palavras = new ArrayList<>();
        float larguraPalavras;
        boolean ultimaDoParagrafo;
    }

    public TextfieldJustificado(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    /**
     * Lê text, textColor e textSize do xml pelo XmlAttrReader.
     */
    public TextfieldJustificado(Context context, AttributeSet attrs) {
        super(context, attrs);
        XmlAttrReader leitor = new XmlAttrReader(context, attrs);
        text = leitor.getText();
        paint.setColor(leitor.getTextColor());
        // -1: referência @dimen (getTextSize já devolve pixels) ou unidade desconhecida
        int unidade = leitor.getTextSizeUnit();
        setTextSize(unidade == -1 ? TypedValue.COMPLEX_UNIT_PX : unidade, leitor.getTextSize());
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        // Dropping the cache makes the next measure or draw break the new text again.
        linhas = null;
        requestLayout();
        invalidate();
    }

    /**
     * @param unit unidade de TypedValue, por exemplo TypedValue.COMPLEX_UNIT_SP
     */
    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        linhas = null;
        requestLayout();
        invalidate();
    }

    /**
     * @param lineSpacing espaço extra entre as linhas, em pixels
     */
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        // Only the height depends on this, so the cached lines stay valid and a new layout is
        // enough.
        requestLayout();
        invalidate();
    }

    /**
     * Alinhamento das linhas que não são esticadas.
     */
    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        invalidate();
    }

    private List<Linha> quebrarLinhas(int largura) {
        if (linhas != null && largura == larguraLinhas) {
            return linhas;
        }
        linhas = new ArrayList<>();
        larguraLinhas = largura;
        float espaco = paint.measureText(" ");
        // The -1 limit keeps empty paragraphs, including trailing ones, so "a\n" yields two lines,
        // the second one blank.
        for (String paragrafo : text.split("\n", -1)) {
            Linha linha = new Linha();
            for (String palavra : paragrafo.trim().split("\\s+")) {
                // An empty paragraph splits into a single empty string. Skipping it leaves a Linha
                // with no words, which is still added below as a blank line.
                if (palavra.isEmpty()) {
                    continue;
                }
                float larguraPalavra = paint.measureText(palavra);
                // uma palavra maior que a linha fica sozinha na sua
                if (!linha.palavras.isEmpty()
                        && linha.larguraPalavras + espaco * linha.palavras.size() + larguraPalavra > largura) {
                    linhas.add(linha);
                    linha = new Linha();
                }
                linha.palavras.add(palavra);
                linha.larguraPalavras += larguraPalavra;
            }
            linha.ultimaDoParagrafo = true;
            linhas.add(linha);
        }
        return linhas;
    }

    private float alturaLinha() {
        // sem métricas da fonte (getFontSpacing 0), usa o tamanho do texto
        return Math.max(paint.getFontSpacing(), paint.getTextSize()) + lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = getPaddingLeft() + getPaddingRight();
        // With no width limit, the view asks for the whole text on one line plus padding.
        // Otherwise it takes the width it is offered.
        int largura = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) Math.ceil(paint.measureText(text)) + padding
                : MeasureSpec.getSize(widthMeasureSpec);
        int n = quebrarLinhas(largura - padding).size();
        // Each alturaLinha already includes lineSpacing, so one is subtracted to leave no gap
        // under the last line. For example, 3 lines of 20px with spacing 4 give 3*24-4 = 68, plus
        // vertical padding.
        int altura = (int) Math.ceil(n * alturaLinha() - lineSpacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(largura, resolveSize(altura, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int largura = getWidth() - getPaddingLeft() - getPaddingRight();
        // ascent is negative, so subtracting it puts the first baseline low enough below the top
        // padding for the tallest glyphs.
        float y = getPaddingTop() - paint.getFontMetrics().ascent;
        for (Linha linha : quebrarLinhas(largura)) {
            float x = getPaddingLeft();
            int n = linha.palavras.size();
            if (!linha.ultimaDoParagrafo && n > 1) {
                // The leftover width is shared among the n-1 gaps. A width of 100 with three words
                // totaling 70 gives gaps of 15.
                float espaco = (largura - linha.larguraPalavras) / (n - 1);
                for (String palavra : linha.palavras) {
                    canvas.drawText(palavra, x, y, paint);
                    x += paint.measureText(palavra) + espaco;
                }
            } else {
                String texto = TextUtils.join(" ", linha.palavras);
                // paint keeps its default left alignment, so the offset is computed here. A word
                // wider than the line makes sobra negative, which shifts it left when centered or
                // right-aligned.
                float sobra = largura - paint.measureText(texto);
                if (alignment == Paint.Align.CENTER) {
                    x += sobra / 2;
                } else if (alignment == Paint.Align.RIGHT) {
                    x += sobra;
                }
                canvas.drawText(texto, x, y, paint);
            }
            y += alturaLinha();
        }
    }
}
