// Stand-in for the Baidu map SDK (a renderer): a tapped map place (never produced here).
package com.baidu.mapapi.map;

public class MapPoi {
}
