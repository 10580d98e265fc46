package elrolio.com.emailComposerPlugin;

public final class R {
  private R() {}

  public static final class id {
    public static final int ParentLayout = 0x7f010000;
    public static final int button = 0x7f010001;
    public static final int navigationView = 0x7f010005;
    public static final int titleTextView = 0x7f010006;
    public static final int webView = 0x7f010008;
    private id() {}
  }

  public static final class layout {
    public static final int fragment_web_view = 0x7f020000;
    private layout() {}
  }

  public static final class string {
    public static final int app_name = 0x7f040005;
    public static final int hello_blank_fragment = 0x7f040007;
    private string() {}
  }

  public static final class xml {
    public static final int provider_paths = 0x7f060000;
    private xml() {}
  }
}
