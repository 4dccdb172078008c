package com.lannolor.aztecavideo;

/** Android library module's R */
@SuppressWarnings("all")
public final class R {
  private R() {}
  public static final class array {
    private array() {}
    public static int aztecavideo_features=0x7f030000;
  }
  public static final class color {
    private color() {}
    public static int black=0x7f060029;
  }
  public static final class drawable {
    private drawable() {}
    public static int logodigital=0x7f08030d;
  }
  public static final class id {
    private id() {}
    public static int adUiContainer=0x7f0b0054;
    public static int cast_background=0x7f0b00ca;
    public static int cast_block=0x7f0b00cb;
    public static int cast_leyend=0x7f0b00da;
    public static int device_leyend=0x7f0b0151;
    public static int innerContainer=0x7f0b025f;
    public static int mediaStreamContainer=0x7f0b034d;
    public static int media_route_button=0x7f0b0350;
    public static int media_route_button_block=0x7f0b0351;
    public static int media_route_menu_item=0x7f0b0352;
    public static int playerView=0x7f0b0410;
  }
  public static final class integer {
    private integer() {}
    public static int aztecavideo_compile_sdk=0x7f0c0003;
    public static int aztecavideo_min_sdk=0x7f0c0004;
    public static int aztecavideo_target_sdk=0x7f0c0005;
  }
  public static final class layout {
    private layout() {}
    public static int fragment_mediastream=0x7f0e004c;
  }
  public static final class menu {
    private menu() {}
    public static int cast_expanded_controller_menu=0x7f100000;
  }
  public static final class string {
    private string() {}
    public static int app_name=0x7f140028;
    public static int aztecavideo_changelog_url=0x7f14002e;
    public static int aztecavideo_compose_bom_version=0x7f14002f;
    public static int aztecavideo_developer_email=0x7f140030;
    public static int aztecavideo_developer_name=0x7f140031;
    public static int aztecavideo_developer_url=0x7f140032;
    public static int aztecavideo_docs_url=0x7f140033;
    public static int aztecavideo_exoplayer_version=0x7f140034;
    public static int aztecavideo_kotlin_version=0x7f140035;
    public static int aztecavideo_library_artifact=0x7f140036;
    public static int aztecavideo_library_description=0x7f140037;
    public static int aztecavideo_library_group=0x7f140038;
    public static int aztecavideo_library_name=0x7f140039;
    public static int aztecavideo_library_version=0x7f14003a;
    public static int aztecavideo_license=0x7f14003b;
    public static int aztecavideo_license_url=0x7f14003c;
    public static int aztecavideo_media3_version=0x7f14003d;
    public static int aztecavideo_mediastream_version=0x7f14003e;
    public static int aztecavideo_scm_connection=0x7f14003f;
    public static int aztecavideo_scm_url=0x7f140040;
    public static int cast_route_menu_title=0x7f140070;
    public static int casting_leyend=0x7f14007e;
    public static int cerrar=0x7f140080;
    public static int device_leyend=0x7f1400ad;
    public static int en_vivo=0x7f1400b9;
    public static int minimizar=0x7f14021b;
    public static int pausar=0x7f14029c;
    public static int reproducir=0x7f1402ab;
  }
}
