/*
 * Empty abstract base type with no members, available for subclasses to extend.
 */
package com.tencent.keepalive;

public abstract  class KeepAliveBase {
}
