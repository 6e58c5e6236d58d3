package android.net.wifi;

/**
 * Carries no connection state; every instance reports the same values.
 */
public class WifiInfo {
  /**
   * Returns the wifi IPv4 address as an integer.
   *
   * @return the IPv4 address as described above; always 0 here
   */
  public int getIpAddress() {
    return 0;
  }
}
