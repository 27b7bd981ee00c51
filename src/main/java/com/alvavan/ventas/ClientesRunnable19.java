package com.alvavan.ventas;

import com.airbnb.lottie.LottieAnimationView;

// Runnable that forwards its captured values to the onClick lambda of ClientesFragment$19


public final class ClientesRunnable19 implements Runnable {
    /**
     * The outer instance whose lambda method run() calls. It holds that instance for as long as
     * this Runnable is queued.
     */
    public final ClientesFragment$19 owner;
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
    public final LottieAnimationView loader;

    /**
     * The twelve strings are passed on in the same order they were given, so reordering either
     * list changes which value each lambda parameter receives.
     */
    public ClientesRunnable19(ClientesFragment$19 clientesFragment19,String str,String str2,String str3,String str4,String str5,String str6,String str7,String str8,String str9,String str10,String str11,String str12,LottieAnimationView lottieAnimationView) {
        this.owner = clientesFragment19;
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
        this.loader = lottieAnimationView;
    }

    @Override
    public final void run() {
        this.owner._lambda$onClick$1$ClientesFragment$19(this.text1, this.text2, this.text3, this.text4, this.text5, this.text6, this.text7, this.text8, this.text9, this.text10, this.text11, this.text12, this.loader);
    }
}
