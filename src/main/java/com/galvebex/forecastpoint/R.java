package com.galvebex.forecastpoint;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int background = 0x7f030002;

    public static int on_surface = 0x7f030007;

    public static int primary = 0x7f030008;

    public static int surface = 0x7f030009;

    public static int widget_bg = 0x7f03000c;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_buy_me_a_coffee = 0x7f050004;

    public static int ic_github = 0x7f05000b;

    public static int ic_launcher = 0x7f05000c;

    public static int ic_launcher_background = 0x7f05000d;

    public static int ic_launcher_foreground = 0x7f05000e;

    public static int ic_launcher_sun = 0x7f05000f;

    public static int ic_map_my_location = 0x7f050010;

    public static int ic_map_report_pin = 0x7f050011;

    public static int ic_map_selection_pin = 0x7f050012;

    public static int ic_map_storm_pin = 0x7f050013;

    public static int ic_radar_colorful = 0x7f050018;

    public static int ic_sunrise = 0x7f050019;

    public static int ic_sunset = 0x7f05001a;

    public static int ic_widget_refresh = 0x7f05001b;

    public static int widget_background = 0x7f050039;
  }

  public static final class id {
    private id() {}

    public static int day0_hi = 0x7f060032;

    public static int day0_icon = 0x7f060033;

    public static int day0_lo = 0x7f060034;

    public static int day0_name = 0x7f060035;

    public static int day1_hi = 0x7f060036;

    public static int day1_icon = 0x7f060037;

    public static int day1_lo = 0x7f060038;

    public static int day1_name = 0x7f060039;

    public static int day2_hi = 0x7f06003a;

    public static int day2_icon = 0x7f06003b;

    public static int day2_lo = 0x7f06003c;

    public static int day2_name = 0x7f06003d;

    public static int day3_hi = 0x7f06003e;

    public static int day3_icon = 0x7f06003f;

    public static int day3_lo = 0x7f060040;

    public static int day3_name = 0x7f060041;

    public static int day4_hi = 0x7f060042;

    public static int day4_icon = 0x7f060043;

    public static int day4_lo = 0x7f060044;

    public static int day4_name = 0x7f060045;

    public static int day5_hi = 0x7f060046;

    public static int day5_icon = 0x7f060047;

    public static int day5_lo = 0x7f060048;

    public static int day5_name = 0x7f060049;

    public static int day_hi = 0x7f06004a;

    public static int day_icon = 0x7f06004b;

    public static int day_lo = 0x7f06004c;

    public static int day_name = 0x7f06004d;

    public static int widget_current_icon = 0x7f06007a;

    public static int widget_datetime = 0x7f06007b;

    public static int widget_location = 0x7f06007c;

    public static int widget_root = 0x7f06007d;

    public static int widget_sunrise = 0x7f06007e;

    public static int widget_sunset = 0x7f06007f;

    public static int widget_temp = 0x7f060080;
  }

  public static final class layout {
    private layout() {}

    public static int weather_widget = 0x7f08000a;

    public static int weather_widget_day = 0x7f08000b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f090000;

    public static int ic_launcher_round = 0x7f090001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0a0003;

    public static int cancel = 0x7f0a0008;

    public static int city_name = 0x7f0a000b;

    public static int rename_confirm = 0x7f0a0060;

    public static int widget_description = 0x7f0a0088;

    public static int widget_name = 0x7f0a0089;

    public static int widget_refresh = 0x7f0a008a;
  }

  public static final class style {
    private style() {}

    public static int Theme_ForecastPoint = 0x7f0b000a;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f0d0000;

    public static int weather_widget_info = 0x7f0d0001;
  }
}
