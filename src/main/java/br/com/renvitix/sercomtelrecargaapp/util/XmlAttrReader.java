package br.com.renvitix.sercomtelrecargaapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Classe disponibilizar métodos para acesso aos atributos em um arquivo xml
 */
public class XmlAttrReader {
    // constantes
    private final String textAttrName = "text";
    private final String textSizeAttrName = "textSize";
    private final String textColorAttrName = "textColor";

    private Context context;
    private Resources resources;
    private AttributeSet attrs;
    private String androidNamespace = "http://schemas.android.com/apk/res/android";

    /**
     * Reads the raw android-namespace attribute strings from attrs. References are resolved by
     * name only inside this app's package.
     */
    public XmlAttrReader(Context context, AttributeSet attrs)
    {
        this.context = context;
        this.resources = this.context.getResources();
        this.attrs = attrs;
    }

    /**
     * Pega o texto configurado no componente. Aceita valores hardcoded e que estejam em um xml de
     * string.
     *
     * @return String texto
     */
    public String getText()
    {
        String text = this.attrs.getAttributeValue(this.androidNamespace, this.textAttrName);

        // Only "@string/" references are resolved. Any other value, including a reference in
        // another form, is returned literally.
        if (text == null) {
            text = "";
        }
        else if (text.length() > 1 && text.charAt(0) == '@' && text.contains("@string/")) {
            // getIdentifier returns 0 when the name does not exist, and getString(0) then throws
            // Resources.NotFoundException.
            text = this.resources.getString(
                this.resources.getIdentifier(
                    this.context.getPackageName() + ":"+ text.substring(1), null, null
                )
            );
        }

        return text;
    }

    /**
     * Método para pegar a cor do texto. Aceita apenas valores hardcoded ou que estejam em um xml
     * de cores
     *
     * @return Integer cor do texto
     */
    public int getTextColor()
    {
        String textColor = this.attrs.getAttributeValue(
            this.androidNamespace,
            this.textColorAttrName
        );

        // Black is the default for a missing attribute and for any value Color.parseColor rejects.
        // An "@color/" reference is resolved from resources.
        int iTextColor = Color.BLACK;

        if (textColor == null) {
            textColor = "#FF000000";
        }
        else if (textColor.length() > 1 && textColor.charAt(0) == '@' && textColor.contains("@color/")) {
            iTextColor = this.resources.getColor(
                this.resources.getIdentifier(
                    this.context.getPackageName() + ":"+ textColor.substring(1), null, null
                )
            );
        }
        else {
            try {
                iTextColor = Color.parseColor(textColor);
            }
            catch (Exception e) {
                iTextColor = Color.BLACK;
            }
        }

        return iTextColor;
    }

    /**
     * Método para pegar o tamanho do texto configurado no componente. Aceita valores inteiros
     * hardcoded ou que estejam em um xml de dimensões
     *
     * @return int Tamanho da fonte configurado no xml do componente
     */
    public int getTextSize()
    {
        // Returns only the number. The unit comes from getTextSizeUnit. The last two characters
        // are dropped as the unit, so "18sp" gives 18, while "18.5sp" fails to parse and gives 12.
        // An "@dimen/" reference returns a value already converted to pixels.
        String textSize = this.attrs.getAttributeValue(this.androidNamespace, this.textSizeAttrName);

        int iTextSize = 12;

        if (textSize == null) {
            iTextSize = 12;
        }
        else if (textSize.length() > 1 && textSize.charAt(0) == '@' && textSize.contains("@dimen/")) {
            iTextSize = this.resources.getDimensionPixelSize(
                this.resources.getIdentifier(
                    this.context.getPackageName() + ":"+ textSize.substring(1), null, null
                )
            );
        }
        else {
            try {
                iTextSize = Integer.parseInt(textSize.substring(0, textSize.length() - 2));
            }
            catch (Exception e) {
                iTextSize = 12;
            }
        }

        return iTextSize;
    }

    /**
     * Método para pegar a unidade de medida configurada no xml do componente.
     *
     * @return int ID da unidade de medida da fonte configurada no componente
     */
    public int getTextSizeUnit()
    {
        // Maps the last two characters to a TypedValue unit, for example "16dp" to
        // COMPLEX_UNIT_DIP. A missing attribute gives SP. An unknown suffix such as "12dip", or a
        // string shorter than two characters, gives -1, which callers must handle before passing
        // it to setTextSize.
        String textSize = this.attrs.getAttributeValue(this.androidNamespace, this.textSizeAttrName);
        int iTextSizeType = TypedValue.COMPLEX_UNIT_SP;

        if (textSize == null) {
            iTextSizeType = TypedValue.COMPLEX_UNIT_SP;
        }
        else {
            try {
                String textSizeType = textSize.substring(
                    textSize.length() - 2,
                    textSize.length()
                );

                if (textSizeType.equals("dp")) {
                    iTextSizeType = TypedValue.COMPLEX_UNIT_DIP;
                }
                else if (textSizeType.equals("sp")) {
                    iTextSizeType = TypedValue.COMPLEX_UNIT_SP;
                }
                else if (textSizeType.equals("pt")) {
                    iTextSizeType = TypedValue.COMPLEX_UNIT_PT;
                }
                else if (textSizeType.equals("mm")) {
                    iTextSizeType = TypedValue.COMPLEX_UNIT_MM;
                }
                else if (textSizeType.equals("in")) {
                    iTextSizeType = TypedValue.COMPLEX_UNIT_IN;
                }
                else if (textSizeType.equals("px")) {
                    iTextSizeType = TypedValue.COMPLEX_UNIT_PX;
                }
                else {
                    iTextSizeType = -1;
                }
            }
            catch (Exception e) {
                iTextSizeType = -1;
            }
        }

        return iTextSizeType;
    }

}
