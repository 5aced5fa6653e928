/* Stand-in for the map SDK (no registry serves it): a layer on the map; it draws nothing. */
package com.baidu.mapapi;

public abstract class Overlay {
}
