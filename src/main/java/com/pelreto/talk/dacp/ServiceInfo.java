/*
 * Immutable record of an advertised service: instance name, host, port and TTL, where name and
 * host must be non-null.
 */
package com.pelreto.talk.dacp;

final class ServiceInfo {

  final String name;
  final String host;
  final int port;
  final int ttl;

  
  ServiceInfo(
              String name,
              String host,
              int port,
              int ttl
              ) throws IllegalArgumentException {
    
    if ((name == null) || (host == null)) {
      throw new IllegalArgumentException();
    }
    this.name = name;
    this.host = host;
    this.port = port;
    this.ttl = ttl;
    
  }

  
  /**
   * matches the service instance name
   */
  private boolean matchesName(String otherName) {
    return this.name.equals(otherName);
  }

  
  /**
   * Identity is the name alone, so two records for one name with different host or port are equal
   * and replace each other as map keys.
   */
  public final boolean equals(Object obj) {
    if (obj instanceof ServiceInfo) {
      ServiceInfo that = (ServiceInfo)obj;
      return this.name.equals(that.name);
    }
    return false;
  }

  
  /**
   * Hashes the name to stay consistent with equals.
   */
  public final int hashCode() {
    return this.name.hashCode();
  }

  
  public final String toString() {
    return new StringBuffer("Service<")
      .append(this.name)
      .append(" ")
      .append(this.host)
      .append(" ")
      .append(this.port)
      .append(" ")
      .append(this.ttl)
      .append(">")
      .toString();
  }

  
}
