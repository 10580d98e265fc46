package com.qualarel.unity;

public final class R {
  private R() {}

  public static final class id {
    /**
     * The icon of the target 
     */
    public static final int native_share_app_icon = 0x7f010002;
    /**
     * The name of the target 
     */
    public static final int native_share_app_name = 0x7f010003;
    public static final int native_share_grid_view_holder = 0x7f010004;
    private id() {}
  }

  public static final class layout {
    public static final int native_share_custom_dialog_holder = 0x7f020001;
    public static final int native_share_grid_element = 0x7f020002;
    public static final int native_share_grid_view = 0x7f020003;
    private layout() {}
  }

  public static final class style {
    public static final int Theme_NativeShareTransparent = 0x7f050001;
    private style() {}
  }
}
