package android.net.wifi;

public class WifiManager {
  /**
   * Inner class, so each lock is tied to the WifiManager that created it; its methods have empty
   * bodies.
   */
  public class MulticastLock {
    private WifiManager manager;

    public void setReferenceCounted(boolean refCounted) {}
    public void acquire() { }
    public void release() { }
  }

  public WifiInfo getConnectionInfo() {
    return new WifiInfo();
  }
  /**
   * The tag is ignored and a new, unconfigured lock is returned on every call.
   */
  public MulticastLock createMulticastLock(String tag) {
    return new MulticastLock();
  }
}
