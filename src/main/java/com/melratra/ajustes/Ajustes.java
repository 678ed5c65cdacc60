package com.melratra.ajustes;

/**
 * Valores de la pantalla de introducir ecuación que se conservan mientras se visitan otras
 * pantallas: la ecuación, el punto a y, para cada cuadro de texto, la posición del cursor
 * (p_actual) y el primer carácter visible (p_primera); los de sufijo 1 son los del punto.
 */
public class Ajustes {
    private static String ecuacion = "";
    private static String a = "";
    private static int p_actual = 0;
    private static int p_primera = 0;
    private static int p_actual1 = 0;
    private static int p_primera1 = 0;

    public static String getecuacion() {
        return ecuacion;
    }

    public static void setecuacion(String ecuacion) {
        Ajustes.ecuacion = ecuacion;
    }

    public static String geta() {
        return a;
    }

    public static void seta(String a) {
        Ajustes.a = a;
    }

    public static int getp_actual() {
        return p_actual;
    }

    public static void setp_actual(int p_actual) {
        Ajustes.p_actual = p_actual;
    }

    public static int getp_primera() {
        return p_primera;
    }

    public static void setp_primera(int p_primera) {
        Ajustes.p_primera = p_primera;
    }

    public static int getp_actual1() {
        return p_actual1;
    }

    public static void setp_actual1(int p_actual1) {
        Ajustes.p_actual1 = p_actual1;
    }

    public static int getp_primera1() {
        return p_primera1;
    }

    public static void setp_primera1(int p_primera1) {
        Ajustes.p_primera1 = p_primera1;
    }
}
