/*
 * Static helpers for phone numbers. unmask and its aliases reduce any input to its digits, and
 * applyMask rebuilds a display form from those digits, so a value can go back and forth between
 * masked and plain form.
 */
package br.com.renvitix.sercomtelrecargaapp.util;

/**
 * Métodos para retirar e aplicar máscaras como "(##)#########": cada '#' recebe o próximo
 * dígito, os demais caracteres são copiados.
 */
public class PhoneFormatter {

    /**
     * Retira a máscara: mantém apenas os dígitos. Null dá "".
     */
    public static String unmask(String s) {
        // Any character outside 0-9 is dropped, so "(43) 9999-0001" gives "43999990001".
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    public static String removeMask(String s) {
        return unmask(s);
    }

    public static String unformat(String s) {
        return unmask(s);
    }

    /**
     * Forma gravada e enviada de um número digitado: só os dígitos, "(43)999990001" dá
     * "43999990001".
     */
    public static String format(String s) {
        return unmask(s);
    }

    /**
     * Distribui os dígitos de digits na máscara e para quando eles acabam, sem copiar os
     * caracteres fixos que vêm depois do último dígito: ("(##)#########", "439") dá "(43)9".
     * Dígitos além da máscara são descartados. Só os dígitos de digits contam, então um valor
     * já mascarado dá o mesmo resultado. Dez dígitos dão "(43)33334444".
     */
    public static String applyMask(String mask, String digits) {
        String numeros = unmask(digits);
        StringBuilder resultado = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            // The check runs before each append, so a fixed mask character is written only while
            // digits remain. Input with no numerals gives an empty result, and a null mask fails
            // at toCharArray.
            if (i >= numeros.length()) {
                break;
            }
            resultado.append(m == '#' ? numeros.charAt(i++) : m);
        }
        return resultado.toString();
    }

    /**
     * Unlike the one-argument format, which strips the mask, this overload applies it.
     */
    public static String format(String mask, String digits) {
        return applyMask(mask, digits);
    }
}
