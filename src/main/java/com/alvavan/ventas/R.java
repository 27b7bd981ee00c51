package com.alvavan.ventas;

public final class R {
    private R() {}

    public static final class anim {
        public static final int slide_in_left = 0x7f010024;
        public static final int slide_in_right = 0x7f010025;
        public static final int slide_out_left = 0x7f010026;
        public static final int slide_out_right = 0x7f010027;

        private anim() {}
    }

    public static final class color {
        public static final int black = 0x7f050021;
        public static final int colorDivider = 0x7f05002f;
        public static final int dark = 0x7f05003b;
        public static final int dark2 = 0x7f05003c;
        public static final int dark3 = 0x7f05003d;
        public static final int eliminar_red = 0x7f05006a;
        public static final int estado_green = 0x7f05006d;
        public static final int estado_orange = 0x7f05006e;
        public static final int estado_orange2 = 0x7f05006f;
        public static final int estado_red = 0x7f050070;
        public static final int estado_yellow = 0x7f050071;
        public static final int gray = 0x7f050074;
        public static final int gray2 = 0x7f050075;
        public static final int gray3 = 0x7f050076;
        public static final int gray_light = 0x7f050077;
        public static final int gray_transparent = 0x7f050078;
        public static final int green = 0x7f050079;
        public static final int ic_launcher_background = 0x7f05007c;
        public static final int item_color = 0x7f05007d;
        public static final int primary = 0x7f0500d6;
        public static final int primary_light = 0x7f0500d9;
        public static final int primary_transparent = 0x7f0500e0;
        public static final int purple_200 = 0x7f0500e1;
        public static final int purple_500 = 0x7f0500e2;
        public static final int purple_700 = 0x7f0500e3;
        public static final int red2 = 0x7f0500e5;
        public static final int secondary = 0x7f0500e8;
        public static final int teal_200 = 0x7f0500f3;
        public static final int teal_700 = 0x7f0500f4;
        public static final int transparent = 0x7f0500f9;
        public static final int white = 0x7f050113;
        public static final int white2 = 0x7f050114;

        private color() {}
    }

    public static final class drawable {
        public static final int add = 0x7f070055;
        public static final int add_circle = 0x7f070056;
        public static final int arrow_left = 0x7f070057;
        public static final int arrow_right = 0x7f070058;
        public static final int bg_nav_drawer = 0x7f07005b;
        public static final int box = 0x7f07005c;
        public static final int cart = 0x7f070065;
        public static final int category = 0x7f070066;
        public static final int chart = 0x7f070067;
        public static final int chart2 = 0x7f070068;
        public static final int check = 0x7f070069;
        public static final int check_circle = 0x7f07006a;
        public static final int check_circle2 = 0x7f07006b;
        public static final int checklist = 0x7f07006c;
        public static final int close = 0x7f07006d;
        public static final int close_circle = 0x7f07006e;
        public static final int close_circle3 = 0x7f07006f;
        public static final int cursor_color = 0x7f070083;
        public static final int danger_triangle = 0x7f070084;
        public static final int danger_triangle2 = 0x7f070085;
        public static final int dark_background = 0x7f070086;
        public static final int dark_background2 = 0x7f070087;
        public static final int document = 0x7f07008d;
        public static final int dollar = 0x7f07008e;
        public static final int dollar2 = 0x7f07008f;
        public static final int edit = 0x7f070090;
        public static final int email = 0x7f070091;
        public static final int error_placeholder = 0x7f070092;
        public static final int eye = 0x7f070093;
        public static final int eye2 = 0x7f070094;
        public static final int eye_closed = 0x7f070095;
        public static final int factura = 0x7f070096;
        public static final int filter = 0x7f070097;
        public static final int flag = 0x7f070098;
        public static final int gallery = 0x7f070099;
        public static final int gallery2 = 0x7f07009a;
        public static final int home = 0x7f07009d;
        public static final int ic_launcher_background = 0x7f0700a0;
        public static final int ic_launcher_foreground = 0x7f0700a1;
        public static final int icon_add_store = 0x7f0700a8;
        public static final int icon_promos = 0x7f0700a9;
        public static final int info = 0x7f0700aa;
        public static final int iso_disnav = 0x7f0700ab;
        public static final int isologo_in_dark = 0x7f0700ac;
        public static final int isologo_in_white = 0x7f0700ad;
        public static final int isologo_alvavan_in_dark = 0x7f0700ae;
        public static final int isologo_alvavan_in_dark_horizontal = 0x7f0700af;
        public static final int isologo_vertical_in_dark = 0x7f0700b0;
        public static final int isologo_vertical_in_white = 0x7f0700b1;
        public static final int lock = 0x7f0700b2;
        public static final int logo_dark = 0x7f0700b3;
        public static final int logo_white = 0x7f0700b4;
        public static final int logout = 0x7f0700b5;
        public static final int map_pin_user = 0x7f0700b6;
        public static final int map_point = 0x7f0700b7;
        public static final int menu = 0x7f0700c2;
        public static final int menu_back = 0x7f0700c3;
        public static final int menu_back_state = 0x7f0700c4;
        public static final int menu_item_padding = 0x7f0700c5;
        public static final int minus = 0x7f0700c6;
        public static final int pass_selector = 0x7f0700de;
        public static final int pedido = 0x7f0700df;
        public static final int phone = 0x7f0700e0;
        public static final int pin_store = 0x7f0700e1;
        public static final int pin_store_check = 0x7f0700e2;
        public static final int profile = 0x7f0700e3;
        public static final int progressbar_states = 0x7f0700e4;
        public static final int promo = 0x7f0700e5;
        public static final int radio_button_checked = 0x7f0700e6;
        public static final int radio_button_unchecked = 0x7f0700e7;
        public static final int radiobutton_selector = 0x7f0700e8;
        public static final int refresh = 0x7f0700e9;
        public static final int routing = 0x7f0700ea;
        public static final int routing2 = 0x7f0700eb;
        public static final int search = 0x7f0700ec;
        public static final int search_close = 0x7f0700ed;
        public static final int selector_btn_primary = 0x7f0700ee;
        public static final int shape_45dp = 0x7f0700ef;
        public static final int shape_bottom_bar = 0x7f0700f0;
        public static final int shape_cantidad = 0x7f0700f1;
        public static final int shape_dark = 0x7f0700f2;
        public static final int shape_dark3 = 0x7f0700f3;
        public static final int shape_edittext = 0x7f0700f4;
        public static final int shape_gradient = 0x7f0700f5;
        public static final int shape_gradient2 = 0x7f0700f6;
        public static final int shape_gradient_rectangle = 0x7f0700f7;
        public static final int shape_gray = 0x7f0700f8;
        public static final int shape_gray_linear_dark = 0x7f0700f9;
        public static final int shape_light_linear = 0x7f0700fa;
        public static final int shape_linear_gray = 0x7f0700fb;
        public static final int shape_primary = 0x7f0700fc;
        public static final int shape_primary_onclick = 0x7f0700fd;
        public static final int shape_white = 0x7f0700fe;
        public static final int shape_white2 = 0x7f0700ff;
        public static final int spinner_factura = 0x7f070100;
        public static final int spinner_metodo_pago = 0x7f070101;
        public static final int store = 0x7f070102;
        public static final int store2 = 0x7f070103;
        public static final int toolbar_dark = 0x7f070105;
        public static final int trash = 0x7f070108;
        public static final int user = 0x7f07011c;
        public static final int user2 = 0x7f07011d;
        public static final int user_id = 0x7f07011e;
        public static final int user_speak = 0x7f07011f;

        private drawable() {}
    }

    public static final class font {
        public static final int satoshi_black = 0x7f080000;
        public static final int satoshi_blackitalic = 0x7f080001;
        public static final int satoshi_bold = 0x7f080002;
        public static final int satoshi_bolditalic = 0x7f080003;
        public static final int satoshi_italic = 0x7f080004;
        public static final int satoshi_light = 0x7f080005;
        public static final int satoshi_lightitalic = 0x7f080006;
        public static final int satoshi_medium = 0x7f080007;
        public static final int satoshi_mediumitalic = 0x7f080008;
        public static final int satoshi_regular = 0x7f080009;

        private font() {}
    }

    public static final class id {
        public static final int btn_aceptar_alertdialog = 0x7f090066;
        public static final int btn_agregar_tienda_home = 0x7f090067;
        public static final int btn_back_crear_pedido = 0x7f090068;
        public static final int btn_delete_producto_carrito = 0x7f090069;
        public static final int btn_eliminar_pedido = 0x7f09006a;
        public static final int btn_finalizar_pedido = 0x7f09006b;
        public static final int btn_guardar_alert_mapa_cliente = 0x7f09006c;
        public static final int btn_guardar_cambios_agregar_cliente = 0x7f09006d;
        public static final int btn_guardar_cambios_editar_cliente = 0x7f09006e;
        public static final int btn_iniciar_sesion = 0x7f09006f;
        public static final int btn_next = 0x7f090070;
        public static final int btn_prev = 0x7f090071;
        public static final int btn_promociones_home = 0x7f090072;
        public static final int cardView = 0x7f090077;
        public static final int cardView2 = 0x7f090078;
        public static final int cardView3 = 0x7f090079;
        public static final int cardView4 = 0x7f09007a;
        public static final int catalogo_item = 0x7f09007c;
        public static final int cerrar_sesion_item = 0x7f090080;
        public static final int check_actualizar_ubicacion = 0x7f090083;
        public static final int cl_disabled_cantidad = 0x7f09008d;
        public static final int cl_disabled_cantidad_carrito = 0x7f09008e;
        public static final int cl_disabled_cantidad_pedido = 0x7f09008f;
        public static final int cl_enabled_cantidad = 0x7f090090;
        public static final int cl_enabled_cantidad_carrito = 0x7f090091;
        public static final int cl_estadisticas = 0x7f090092;
        public static final int cl_home = 0x7f090093;
        public static final int clientes_item = 0x7f090095;
        public static final int close_alert_agregar_cliente = 0x7f090099;
        public static final int close_alert_carrito = 0x7f09009a;
        public static final int close_alert_dp = 0x7f09009b;
        public static final int close_alert_editar_cliente = 0x7f09009c;
        public static final int close_alert_mapa_cliente = 0x7f09009d;
        public static final int close_alert_pedido = 0x7f09009e;
        public static final int close_alert_venta_no_efectiva = 0x7f09009f;
        public static final int close_alertdialog = 0x7f0900a0;
        public static final int close_alertdialog_detalles_tienda = 0x7f0900a1;
        public static final int close_alertdialog_foto = 0x7f0900a2;
        public static final int container_home = 0x7f0900a8;
        public static final int cv_map_ruta = 0x7f0900b6;
        public static final int cv_producto_carrito = 0x7f0900b7;
        public static final int cv_producto_catalogo = 0x7f0900b8;
        public static final int cv_producto_pedido = 0x7f0900b9;
        public static final int cv_ruta_item = 0x7f0900ba;
        public static final int divider_productos_catalogo = 0x7f0900d0;
        public static final int divider_productos_pedido = 0x7f0900d1;
        public static final int drawer = 0x7f0900da;
        public static final int end = 0x7f0900e2;
        public static final int et_apellidos_agregar_cliente = 0x7f0900e7;
        public static final int et_apellidos_editar_cliente = 0x7f0900e8;
        public static final int et_cantidad_producto_carrito_item = 0x7f0900e9;
        public static final int et_cantidad_producto_pedido_item = 0x7f0900ea;
        public static final int et_contacto_agregar_cliente = 0x7f0900eb;
        public static final int et_contacto_editar_cliente = 0x7f0900ec;
        public static final int et_contraseña = 0x7f0900ed;
        public static final int et_correo_agregar_cliente = 0x7f0900ee;
        public static final int et_correo_editar_cliente = 0x7f0900ef;
        public static final int et_direccion_agregar_cliente = 0x7f0900f0;
        public static final int et_direccion_editar_cliente = 0x7f0900f1;
        public static final int et_disabled_cantidad_carrito = 0x7f0900f2;
        public static final int et_disabled_cantidad_pedido = 0x7f0900f3;
        public static final int et_disabled_cantidad_producto = 0x7f0900f4;
        public static final int et_establecimiento_agregar_cliente = 0x7f0900f5;
        public static final int et_establecimiento_editar_cliente = 0x7f0900f6;
        public static final int et_identificacion_agregar_cliente = 0x7f0900f7;
        public static final int et_identificacion_editar_cliente = 0x7f0900f8;
        public static final int et_nombres_agregar_cliente = 0x7f0900f9;
        public static final int et_nombres_editar_cliente = 0x7f0900fa;
        public static final int et_nota_agregar_cliente = 0x7f0900fb;
        public static final int et_nota_editar_cliente = 0x7f0900fc;
        public static final int et_otro_motivo_venta = 0x7f0900fd;
        public static final int et_telefono_agregar_cliente = 0x7f0900fe;
        public static final int et_telefono_editar_cliente = 0x7f0900ff;
        public static final int et_user = 0x7f090100;
        public static final int header_distribuidora = 0x7f09011a;
        public static final int header_name = 0x7f09011b;
        public static final int home_item = 0x7f090120;
        public static final int imageView = 0x7f09012b;
        public static final int imageView064 = 0x7f09012c;
        public static final int imageView087 = 0x7f09012d;
        public static final int imageView2 = 0x7f09012e;
        public static final int imageView3 = 0x7f09012f;
        public static final int imageView346 = 0x7f090130;
        public static final int imageView4 = 0x7f090131;
        public static final int imageView5 = 0x7f090132;
        public static final int imageView6 = 0x7f090133;
        public static final int imageView827 = 0x7f090134;
        public static final int imageView9 = 0x7f090135;
        public static final int imageView_iso = 0x7f090136;
        public static final int img_add_producto_carrito = 0x7f09013c;
        public static final int img_add_producto_pedido_item = 0x7f09013d;
        public static final int img_alert_agregar_cliente = 0x7f09013e;
        public static final int img_alert_editar_cliente = 0x7f09013f;
        public static final int img_categoria_item = 0x7f090140;
        public static final int img_check_ruta_item = 0x7f090141;
        public static final int img_foto_test = 0x7f090142;
        public static final int img_minus_producto_carrito = 0x7f090143;
        public static final int img_minus_producto_pedido_item = 0x7f090144;
        public static final int img_no_ruta_item = 0x7f090145;
        public static final int img_producto_alert_dp = 0x7f090146;
        public static final int img_producto_carrito = 0x7f090147;
        public static final int img_producto_catalogo_item = 0x7f090148;
        public static final int img_producto_pedido = 0x7f090149;
        public static final int img_producto_pedido_item = 0x7f09014a;
        public static final int img_zoom = 0x7f09014b;
        public static final int intentar_de_nuevo_catalogo = 0x7f09014f;
        public static final int intentar_de_nuevo_clientes = 0x7f090150;
        public static final int intentar_de_nuevo_crear_pedido = 0x7f090151;
        public static final int intentar_de_nuevo_home = 0x7f090152;
        public static final int intentar_de_nuevo_ruta = 0x7f090153;
        public static final int layout_pag = 0x7f09015d;
        public static final int linearLayout = 0x7f090167;
        public static final int linearLayout2 = 0x7f090168;
        public static final int linearLayout235 = 0x7f090169;
        public static final int linearLayout3 = 0x7f09016a;
        public static final int linearLayout4 = 0x7f09016b;
        public static final int linearLayout5 = 0x7f09016c;
        public static final int linearLayout6 = 0x7f09016d;
        public static final int linearLayoutdisabled_cantidad = 0x7f09016e;
        public static final int linearLayoutdisabled_cantidad_carrito = 0x7f09016f;
        public static final int linearLayoutdisabled_cantidad_pedido = 0x7f090170;
        public static final int linearlayout_1287 = 0x7f090171;
        public static final int ll_cantidad_producto_carrito = 0x7f090174;
        public static final int ll_cantidad_producto_pedido = 0x7f090175;
        public static final int ll_cantidad_producto_pedido_item = 0x7f090176;
        public static final int ll_error_catalogo = 0x7f090177;
        public static final int ll_error_clientes = 0x7f090178;
        public static final int ll_error_crear_pedido = 0x7f090179;
        public static final int ll_error_home = 0x7f09017a;
        public static final int ll_error_ruta = 0x7f09017b;
        public static final int ll_header = 0x7f09017c;
        public static final int ll_promo_categoria_catalogo = 0x7f09017d;
        public static final int ll_promo_categoria_item_pedido = 0x7f09017e;
        public static final int ll_ruta_home = 0x7f09017f;
        public static final int ll_subtotales_linea = 0x7f090180;
        public static final int ll_subtotales_linea_home = 0x7f090181;
        public static final int ll_subtotales_linea_pedido = 0x7f090182;
        public static final int ll_ver_carrito_crear_pedido = 0x7f090183;
        public static final int loader_alert_agregar_cliente = 0x7f090184;
        public static final int loader_alert_editar_cliente = 0x7f090185;
        public static final int loader_alert_mapa_cliente = 0x7f090186;
        public static final int loader_catalogo = 0x7f090187;
        public static final int loader_clientes = 0x7f090188;
        public static final int loader_crear_pedido = 0x7f090189;
        public static final int loader_foto = 0x7f09018a;
        public static final int loader_foto_alert_dp = 0x7f09018b;
        public static final int loader_home = 0x7f09018c;
        public static final int loader_img_agregar_cliente = 0x7f09018d;
        public static final int loader_img_editar_cliente = 0x7f09018e;
        public static final int loader_map_ruta = 0x7f09018f;
        public static final int loader_mapa_agregar_cliente = 0x7f090190;
        public static final int loader_mapa_editar_cliente = 0x7f090191;
        public static final int loader_pedido = 0x7f090192;
        public static final int loader_ruta = 0x7f090193;
        public static final int loading_login = 0x7f090194;
        public static final int loading_venta_no_efectiva = 0x7f090195;
        public static final int map_agregar_cliente = 0x7f090199;
        public static final int map_alert_cliente = 0x7f09019a;
        public static final int map_editar_cliente = 0x7f09019b;
        public static final int map_ruta = 0x7f09019c;
        public static final int nav_view = 0x7f0901da;
        public static final int no_hay_producto_pedido_search = 0x7f0901e5;
        public static final int no_hay_producto_search = 0x7f0901e6;
        public static final int no_hay_ruta = 0x7f0901e7;
        public static final int progressbar_meta = 0x7f090203;
        public static final int radiogroup_venta_alert = 0x7f090205;
        public static final int rb_cerrado_venta_alert = 0x7f090207;
        public static final int rb_otro_venta_alert = 0x7f090208;
        public static final int rb_sin_dinero_venta_alert = 0x7f090209;
        public static final int recycler_carrito = 0x7f09020b;
        public static final int recycler_categorias_catalogo = 0x7f09020c;
        public static final int recycler_categorias_pedido = 0x7f09020d;
        public static final int recycler_clientes = 0x7f09020e;
        public static final int recycler_pedido = 0x7f09020f;
        public static final int recycler_productos_catalogo = 0x7f090210;
        public static final int recycler_productos_pedido = 0x7f090211;
        public static final int recycler_ruta = 0x7f090212;
        public static final int recycler_search_catalogo = 0x7f090213;
        public static final int recycler_search_pedido = 0x7f090214;
        public static final int rl_header_345 = 0x7f09021c;
        public static final int ruta_item = 0x7f090220;
        public static final int scrollView_agregar_cliente = 0x7f09022c;
        public static final int scrollView_editar_cliente = 0x7f09022d;
        public static final int snippet = 0x7f09024a;
        public static final int sp_factura_agregar_cliente = 0x7f09024d;
        public static final int sp_factura_editar_cliente = 0x7f09024e;
        public static final int sp_metodo_pago_agregar_cliente = 0x7f09024f;
        public static final int sp_metodo_pago_editar_cliente = 0x7f090250;
        public static final int sp_tipo_identificacion_agregar_cliente = 0x7f090251;
        public static final int sp_tipo_identificacion_editar_cliente = 0x7f090252;
        public static final int start = 0x7f09025f;
        public static final int sw_buscar_clientes = 0x7f09026e;
        public static final int sw_buscar_productos = 0x7f09026f;
        public static final int textInputLayout = 0x7f090286;
        public static final int textView = 0x7f09028b;
        public static final int textView10 = 0x7f09028c;
        public static final int textView11 = 0x7f09028d;
        public static final int textView12 = 0x7f09028e;
        public static final int textView13 = 0x7f09028f;
        public static final int textView14 = 0x7f090290;
        public static final int textView15 = 0x7f090291;
        public static final int textView16 = 0x7f090292;
        public static final int textView17 = 0x7f090293;
        public static final int textView18 = 0x7f090294;
        public static final int textView19 = 0x7f090295;
        public static final int textView2 = 0x7f090296;
        public static final int textView20 = 0x7f090297;
        public static final int textView3 = 0x7f090298;
        public static final int textView4 = 0x7f090299;
        public static final int textView5 = 0x7f09029a;
        public static final int textView6 = 0x7f09029b;
        public static final int textView7 = 0x7f09029c;
        public static final int textView8 = 0x7f09029d;
        public static final int textView9 = 0x7f09029e;
        public static final int title2 = 0x7f0902ad;
        public static final int toolBar = 0x7f0902b1;
        public static final int transparent_img_agregar_cliente = 0x7f0902be;
        public static final int transparent_img_editar_cliente = 0x7f0902bf;
        public static final int tvEmptyCart = 0x7f0902c1;
        public static final int tv_agregar_cliente = 0x7f0902c2;
        public static final int tv_cancelar_venta_alert = 0x7f0902c3;
        public static final int tv_cantidad_crear_pedido = 0x7f0902c4;
        public static final int tv_categoria_alert_dp = 0x7f0902c5;
        public static final int tv_categoria_item = 0x7f0902c6;
        public static final int tv_cliente_alert_detalles_tienda = 0x7f0902c7;
        public static final int tv_clientes_ruta_home = 0x7f0902c8;
        public static final int tv_contacto_alert_detalles_tienda = 0x7f0902c9;
        public static final int tv_correo_alert_detalles_tienda = 0x7f0902ca;
        public static final int tv_descripcion_alert_dp = 0x7f0902cb;
        public static final int tv_descripcion_foto_alert = 0x7f0902cc;
        public static final int tv_descripcion_producto_catalogo_item = 0x7f0902cd;
        public static final int tv_descripcion_producto_pedido_item = 0x7f0902ce;
        public static final int tv_detalles_ruta_item = 0x7f0902cf;
        public static final int tv_direccion_agregar_cliente = 0x7f0902d0;
        public static final int tv_direccion_alert_detalles_tienda = 0x7f0902d1;
        public static final int tv_direccion_alert_mapa_cliente = 0x7f0902d2;
        public static final int tv_direccion_cliente_item = 0x7f0902d3;
        public static final int tv_direccion_editar_cliente = 0x7f0902d4;
        public static final int tv_direccion_map_ruta = 0x7f0902d5;
        public static final int tv_direccion_ruta_item = 0x7f0902d6;
        public static final int tv_distribuidor_home = 0x7f0902d7;
        public static final int tv_editar_cliente_item = 0x7f0902d8;
        public static final int tv_elegir_imagen_agregar_cliente = 0x7f0902d9;
        public static final int tv_elegir_imagen_alert = 0x7f0902da;
        public static final int tv_elegir_imagen_editar_cliente = 0x7f0902db;
        public static final int tv_establecimiento_venta_alert = 0x7f0902dc;
        public static final int tv_factura_alert_detalles_tienda = 0x7f0902dd;
        public static final int tv_fecha = 0x7f0902de;
        public static final int tv_foto_cliente_item = 0x7f0902df;
        public static final int tv_foto_ruta_item = 0x7f0902e0;
        public static final int tv_hacer_pedido_item = 0x7f0902e1;
        public static final int tv_hoy = 0x7f0902e2;
        public static final int tv_indicador_categoria_catalogo = 0x7f0902e3;
        public static final int tv_indicador_categoria_catalogo2 = 0x7f0902e4;
        public static final int tv_indicador_categoria_pedido = 0x7f0902e5;
        public static final int tv_indicador_categoria_pedido2 = 0x7f0902e6;
        public static final int tv_iniciar_ruta_home = 0x7f0902e7;
        public static final int tv_linea_producto_catalogo_item = 0x7f0902e8;
        public static final int tv_linea_producto_detalle_pedido = 0x7f0902e9;
        public static final int tv_linea_producto_pedido_item = 0x7f0902ea;
        public static final int tv_mapa_cliente_item = 0x7f0902eb;
        public static final int tv_mes = 0x7f0902ec;
        public static final int tv_message_alertdialog = 0x7f0902ed;
        public static final int tv_meta = 0x7f0902ee;
        public static final int tv_meta_title = 0x7f0902ef;
        public static final int tv_monto_de_venta = 0x7f0902f0;
        public static final int tv_monto_total_ruta = 0x7f0902f1;
        public static final int tv_no_hay_cliente_search = 0x7f0902f2;
        public static final int tv_nombre_alert_detallestienda = 0x7f0902f3;
        public static final int tv_nombre_alert_dp = 0x7f0902f4;
        public static final int tv_nombre_cliente_item = 0x7f0902f5;
        public static final int tv_nombre_foto_alert = 0x7f0902f6;
        public static final int tv_nombre_producto_carrito = 0x7f0902f7;
        public static final int tv_nombre_producto_catalogo_item = 0x7f0902f8;
        public static final int tv_nombre_producto_pedido = 0x7f0902f9;
        public static final int tv_nombre_producto_pedido_item = 0x7f0902fa;
        public static final int tv_nombre_ruta_home = 0x7f0902fb;
        public static final int tv_nombre_ruta_item = 0x7f0902fc;
        public static final int tv_nombre_vendedor = 0x7f0902fd;
        public static final int tv_nota_alert_detalles_tienda = 0x7f0902fe;
        public static final int tv_pago_alert_detalles_tienda = 0x7f0902ff;
        public static final int tv_precio_alert_dp = 0x7f090300;
        public static final int tv_precio_producto_carrito = 0x7f090301;
        public static final int tv_precio_producto_catalogo_item = 0x7f090302;
        public static final int tv_precio_producto_pedido = 0x7f090303;
        public static final int tv_precio_producto_pedido_item = 0x7f090304;
        public static final int tv_progressbar = 0x7f090305;
        public static final int tv_ruc_alert_detalles_tienda = 0x7f090306;
        public static final int tv_semana = 0x7f090307;
        public static final int tv_sin_stock = 0x7f090308;
        public static final int tv_sin_stock_alert_dp = 0x7f090309;
        public static final int tv_sin_stock_carrito = 0x7f09030a;
        public static final int tv_sin_stock_catalogo = 0x7f09030b;
        public static final int tv_subir_imagen_alert = 0x7f09030c;
        public static final int tv_telefono_alert_detalles_tienda = 0x7f09030d;
        public static final int tv_tiendas_visitadas = 0x7f09030e;
        public static final int tv_title_alertdialog = 0x7f09030f;
        public static final int tv_total_alert_carrito = 0x7f090310;
        public static final int tv_total_alert_pedido = 0x7f090311;
        public static final int tv_total_crear_pedido = 0x7f090312;
        public static final int tv_venta_no_efectiva = 0x7f090313;
        public static final int tv_ventas_efectivas = 0x7f090314;
        public static final int tv_ver_como_listado_ruta = 0x7f090315;
        public static final int tv_ver_como_mapa_ruta = 0x7f090316;
        public static final int tv_ver_pedido_item = 0x7f090317;
        public static final int tv_version = 0x7f090318;
        public static final int txtBuscar_pedido = 0x7f090319;
        public static final int view = 0x7f090323;
        public static final int view2 = 0x7f090324;
        public static final int view_gray_alert_dp = 0x7f090325;

        private id() {}
    }

    public static final class layout {
        public static final int activity_login = 0x7f0c001c;
        public static final int activity_main = 0x7f0c001d;
        public static final int activity_pedido = 0x7f0c001e;
        public static final int activity_splash = 0x7f0c001f;
        public static final int alert_agregar_cliente = 0x7f0c0020;
        public static final int alert_carrito = 0x7f0c0021;
        public static final int alert_detalles_producto = 0x7f0c0022;
        public static final int alert_detalles_tienda = 0x7f0c0023;
        public static final int alert_dialog = 0x7f0c0024;
        public static final int alert_dialog_finalizar_pedido = 0x7f0c0025;
        public static final int alert_editar_cliente = 0x7f0c0026;
        public static final int alert_editar_cliente_ruta = 0x7f0c0027;
        public static final int alert_foto = 0x7f0c0028;
        public static final int alert_mapa_cliente = 0x7f0c0029;
        public static final int alert_pedido = 0x7f0c002a;
        public static final int alert_promocion = 0x7f0c002b;
        public static final int alert_venta_no_efectiva = 0x7f0c002c;
        public static final int carrito_item = 0x7f0c002d;
        public static final int category_item = 0x7f0c002e;
        public static final int cliente_item = 0x7f0c002f;
        public static final int custom_info_contents = 0x7f0c0031;
        public static final int fragment_catalogo = 0x7f0c0042;
        public static final int fragment_clientes = 0x7f0c0043;
        public static final int fragment_home = 0x7f0c0044;
        public static final int fragment_ruta = 0x7f0c0045;
        public static final int item_spinner = 0x7f0c0046;
        public static final int nav_header = 0x7f0c0072;
        public static final int producto_catalogo = 0x7f0c0082;
        public static final int producto_detalle_pedido_item = 0x7f0c0083;
        public static final int producto_pedido_item = 0x7f0c0084;
        public static final int ruta_item = 0x7f0c0085;

        private layout() {}
    }

    public static final class menu {
        public static final int drawer_menu = 0x7f0d0000;

        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_round = 0x7f0e0001;

        private mipmap() {}
    }

    public static final class raw {
        public static final int loader = 0x7f100000;

        private raw() {}
    }

    public static final class string {
        public static final int app_name = 0x7f11001c;
        public static final int close = 0x7f110025;
        public static final int hello_blank_fragment = 0x7f110042;
        public static final int maps_key = 0x7f110047;
        public static final int open = 0x7f110081;
        public static final int todas_las_categorias = 0x7f11008d;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme_AppBarOvelay = 0x7f120008;
        public static final int AppTheme_popUpOvelay = 0x7f120009;
        public static final int SearchTextView = 0x7f120113;
        public static final int Spinner = 0x7f120129;
        public static final int Spinner2 = 0x7f12012a;
        public static final int TextViewStyle1 = 0x7f12018f;
        public static final int Theme_AlvaVanVentas = 0x7f1201de;
        public static final int Theme_AlvaVanVentas_Dark = 0x7f1201df;
        public static final int navigationDrawerStyle = 0x7f1202df;

        private style() {}
    }

    public static final class xml {
        public static final int activity_splash_scene = 0x7f140000;
        public static final int backup_rules = 0x7f140001;
        public static final int data_extraction_rules = 0x7f140002;

        private xml() {}
    }
}
