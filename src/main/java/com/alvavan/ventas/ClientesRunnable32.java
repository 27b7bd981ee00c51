package com.alvavan.ventas;

import com.airbnb.lottie.LottieAnimationView;

// Runnable that forwards its captured values to the onClick lambda of ClientesFragment$32


public final class ClientesRunnable32 implements Runnable {
    /**
     * The outer instance whose lambda method run() calls. Its variant takes one more string than
     * ClientesRunnable19.
     */
    public final ClientesFragment$32 owner;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final String text5;
    public final String text6;
    public final String text7;
    public final String text8;
    public final String text9;
    public final String text10;
    public final String text11;
    public final String text12;
    public final String text13;
    public final LottieAnimationView loader;

    /**
     * The last string argument is stored as text13 and passed thirteenth. The argument order must
     * match the lambda's parameter order exactly.
     */
    public ClientesRunnable32(ClientesFragment$32 clientesFragment$32,String str,String str2,String str3,String str4,String str5,String str6,String str7,String str8,String str9,String str10,String str11,String str12,String string,LottieAnimationView lottieAnimationView) {
        this.owner = clientesFragment$32;
        this.text1 = str;
        this.text2 = str2;
        this.text3 = str3;
        this.text4 = str4;
        this.text5 = str5;
        this.text6 = str6;
        this.text7 = str7;
        this.text8 = str8;
        this.text9 = str9;
        this.text10 = str10;
        this.text11 = str11;
        this.text12 = str12;
        this.text13 = string;
        this.loader = lottieAnimationView;
    }

    @Override
    public final void run() {
        this.owner._lambda$onClick$1$ClientesFragment$32(this.text1, this.text2, this.text3, this.text4, this.text5, this.text6, this.text7, this.text8, this.text9, this.text10, this.text11, this.text12, this.text13, this.loader);
    }
}
