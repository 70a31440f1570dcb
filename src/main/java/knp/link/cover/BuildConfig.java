package knp.link.cover;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
